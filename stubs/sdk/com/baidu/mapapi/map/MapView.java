/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi.map): the map view, a plain FrameLayout
 * with a light background and no tiles, controls or renderer. An info window shown on its
 * BaiduMap appears in its middle.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xEE, 0xEC, 0xE4));
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** No zoom controls are drawn here. */
    public void showZoomControls(boolean show) {
    }

    /** No scale is drawn here. */
    public void showScaleControl(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
