/*
 * Displays a Baidu map at a fixed location with two markers, one at a centre point and one at a
 * nearby repair point, plus a button-styled info window over the repair point. onCreate builds
 * everything once. The lifecycle overrides forward resume, pause and destroy to the MapView so it
 * follows the activity's state.
 */
package com.example.zilayout;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.cyrofen.ulifeshop.R;

public class BaoXiuMapActivity extends Activity {
    // 地图相关
    private MapView mapView = null;
    private BaiduMap mBaiduMap;
    MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
    BaiduMapOptions mapOption = new BaiduMapOptions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baoxiumap);

        mapView = (MapView) findViewById(R.id.bmapView);
        // Only the second child of the MapView is checked; it is hidden only if it exists and is
        // an ImageView or ZoomControls, so a layout with fewer children is left untouched.
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);
        mBaiduMap = mapView.getMap();

        // ll serves both as the camera centre and as the dot marker's position, while repair holds
        // the car marker and the info window.
        LatLng ll = new LatLng(40.078436, 116.330608);
        LatLng repair = new LatLng(40.077895, 116.332445);

        Button btn = new Button(getApplicationContext());
        btn.setBackgroundResource(R.drawable.yuanjiao2);
        btn.setText("师傅正在赶往维修点");
        btn.setTextSize(15);
        // The -40 is a vertical pixel offset from the repair point, so the button sits off the
        // point rather than on it.
        InfoWindow infoWindow = new InfoWindow(btn, repair, -40);
        mBaiduMap.showInfoWindow(infoWindow);

        // The zoom level 17 is applied in one status update centred on ll.
        MapStatus mapStatus = new MapStatus.Builder().target(ll).zoom(17).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        mBaiduMap.setMapStatus(mapStatusUpdate);

        BitmapDescriptor dian = BitmapDescriptorFactory.fromResource(R.drawable.mapdian);
        BitmapDescriptor che = BitmapDescriptorFactory.fromResource(R.drawable.mapche);

        MarkerOptions marker1 = new MarkerOptions().position(ll).icon(dian);
        MarkerOptions marker2 = new MarkerOptions().position(repair).icon(che);

        mBaiduMap.addOverlay(marker1);
        mBaiduMap.addOverlay(marker2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view's own onDestroy must be forwarded, or its map resources stay allocated
        // after the activity ends.
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause are forwarded in step with the activity so the map resumes and
        // pauses with it.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

}
