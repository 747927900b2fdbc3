/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): options for making a map.
 */
package com.baidu.mapapi.map;

public class BaiduMapOptions {
}
