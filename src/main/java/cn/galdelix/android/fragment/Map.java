/*
 * Shows a Baidu map at zoom level 14, centered on one marker at the coordinates given through
 * setLatLng. onActivityCreated reads the coordinates once, so they must be set before it runs;
 * unset fields stay 0.0. Marker icons are kept in bitmapList so clearBitmap can recycle them. The
 * fragment's destroy, pause and resume callbacks are passed on to the MapView.
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.R;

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

import java.util.ArrayList;

import org.seldario.annotation.view.Click;
import org.seldario.annotation.view.ViewInject;

@ViewInject(id = R.layout.map)
public class Map extends BaseFragment {
    @ViewInject(id = R.id.bmapView)
    private MapView map;

    public ArrayList<Marker> markerList = new ArrayList<Marker>();

    private BaiduMap mBaiduMap;

    /**
     * Only read in onActivityCreated, so calling setLatLng later does not move the map.
     */
    private double lat;
    private double lng;

    public ArrayList<BitmapDescriptor> bitmapList = new ArrayList<BitmapDescriptor>();

    @Click(id = R.id.back)
    public void backClick(){
        finish();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBaiduMap = map.getMap();
        // 设置级别
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        mBaiduMap.setMapStatus(msu);
        initOverlay(lat,lng);
    }

    public Marker addOverlay(double lat,double lng) {
        LatLng latLng = new LatLng(lat,lng);
        // Each marker gets a new descriptor, tracked so clearBitmap can recycle it. zIndex 9 sets
        // its stacking order among overlays.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_tag);
        bitmapList.add(bitmap);
        OverlayOptions opt = new MarkerOptions().position(latLng).icon(bitmap).zIndex(9);
        return (Marker) mBaiduMap.addOverlay(opt);
    }

    public void clearBitmap(){
        for(BitmapDescriptor bitmapDescriptor : bitmapList){
            bitmapDescriptor.recycle();
        }
        bitmapList.clear();
    }

    public void clearOverlay() {
        // Any exception from clearing the map is ignored.
        try {
            mBaiduMap.clear();
        } catch (Exception e) {
        }
    }

    private void initOverlay(double lat,double lng) {
        markerList = new ArrayList<Marker>();
        markerList.add(addOverlay(lat, lng));
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(lat, lng));
        mBaiduMap.setMapStatus(u);
    }

    public Map setLatLng(double lat,double lng){
        this.lat = lat;
        this.lng  = lng;
        return this;
    }

    @Override
    public void onDestroyView() {
        // The MapView is destroyed before the superclass tears down the view.
        map.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onPause(){
        map.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        map.onResume();
        super.onResume();
        // Runs on every resume, including the first one after onActivityCreated. So the descriptor
        // made for the first marker is recycled and the list is emptied.
        clearBitmap();
    }
}
