/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): a marker image, here the drawable
 * resource it was made from.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
