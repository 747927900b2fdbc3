/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): a change of map status.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdate {

    final MapStatus mapStatus;

    MapStatusUpdate(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
    }
}
