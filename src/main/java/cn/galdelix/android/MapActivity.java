/*
 * Shows one marker on a Baidu map at the static lat and lng, zoomed to level 14 and centered on
 * it. setLatLng writes those statics and onCreate reads them once, so they must hold the target
 * before the activity is created. Each marker icon is kept in bitmapList so clearBitmap can
 * recycle it on destroy, and the MapView's pause, resume and destroy are forwarded from the
 * activity's own, along with analytics session calls.
 */
package cn.galdelix.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MapActivity extends Activity {
    /**
     * Static so a value set before launch is seen by the new instance; both default to 0.
     */
    public static double lat = 0;
    public static double lng = 0;
    public ArrayList<Marker> markerList = new ArrayList<Marker>();
    public ArrayList<BitmapDescriptor> bitmapList = new ArrayList<BitmapDescriptor>();
    private MapView map;
    private BaiduMap mBaiduMap;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.map);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        map = (MapView) this.findViewById(R.id.bmapView);
        mBaiduMap = map.getMap();
        // Zoom is set first; initOverlay then moves the center without changing it.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        mBaiduMap.setMapStatus(msu);
        initOverlay(lat, lng);
    }

    public Marker addOverlay(double lat, double lng) {
        LatLng llA = new LatLng(lat, lng);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_tag);
        //为了释放
        bitmapList.add(bitmap);
        OverlayOptions ooA = new MarkerOptions().position(llA).icon(bitmap).zIndex(9);
        // The overlay returned for MarkerOptions is cast to Marker for markerList.
        return (Marker) mBaiduMap.addOverlay(ooA);
    }

    /**
     * 清除所有图片
     */
    public void clearBitmap() {

        for (BitmapDescriptor bitmap : bitmapList) {
            bitmap.recycle();
        }
        // Cleared after recycling so a second call never recycles the same bitmap twice.
        bitmapList.clear();
    }

    /**
     * 清除所有Overlay
     */
    public void clearOverlay() {

        try {
            // Any exception from clearing the map is swallowed.
            mBaiduMap.clear();
        } catch (Exception e) {
        }
    }

    /**
     * 初始化Marker浮层
     */
    private void initOverlay(double lat, double lng) {
        // A fresh list each call, so markerList holds only markers from the latest init.
        markerList = new ArrayList<Marker>();
        // add marker overlay
        markerList.add(addOverlay(lat, lng));
        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLng(new LatLng(lat, lng));
        mBaiduMap.setMapStatus(u);
    }

    public void setLatLng(double lat, double lng) {
        MapActivity.lat = lat;
        MapActivity.lng = lng;
    }

    @Override
    public void onDestroy() {
        // Bitmaps are recycled before the MapView is destroyed and before the activity's own
        // teardown.
        this.clearBitmap();
        map.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The map pauses before the activity does and resumes before it in onResume.
        map.onPause();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        map.onResume();
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
