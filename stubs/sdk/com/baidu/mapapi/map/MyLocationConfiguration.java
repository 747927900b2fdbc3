/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): how the map shows the user's place.
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        /** The map follows the user's place. */
        FOLLOWING
    }
}
