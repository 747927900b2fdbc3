/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi): the SDK start-up call. There is no map
 * engine here, so there is nothing to start.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }
}
