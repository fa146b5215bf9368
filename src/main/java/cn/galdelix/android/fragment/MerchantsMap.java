/*
 * Shows a list of shops as markers on a Baidu map and reports a tapped shop to a registered
 * ClickHandler. setData stores the shop list and, when asked to refresh, clears the old overlays,
 * recycles the old icon bitmaps and adds one marker per shop in list order, then centres the map
 * on the first shop. The marker listener maps a tapped marker back to its shop by its index in
 * markerList, so markerList and viewList must stay aligned. Pause, resume and view destruction are
 * forwarded to the MapView.
 */
package cn.galdelix.android.fragment;

import android.os.Bundle;

import cn.galdelix.android.BaseFragment;
import cn.galdelix.android.R;
import cn.galdelix.android.httpmodel.Shop;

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
import java.util.List;

import org.seldario.annotation.view.ViewInject;

@ViewInject(id=R.layout.merchants_map)
public class MerchantsMap extends BaseFragment{
	@ViewInject(id = R.id.bmapView)
	private MapView map;
	private BaiduMap mBaiduMap;
	public List<Shop> viewList = new ArrayList<Shop>();
	public ArrayList<Marker> markerList = new ArrayList<Marker>();
	public ArrayList<BitmapDescriptor> bitmapList = new ArrayList<BitmapDescriptor>();
	private ClickHandler clickHandler;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mBaiduMap is only assigned here, so setData with isRefreshView true must not run before
		// this method; the call below draws whatever list was stored earlier.
		mBaiduMap = map.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        mBaiduMap.setMapStatus(msu);
		setData(viewList,true);
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				if(clickHandler!=null){
					// markers are stored in the same order as the shops in viewList
					for(int i = 0;i<markerList.size();i++){
						if(markerList.get(i)==marker){
							if(viewList.size()>i){
								clickHandler.onClick(viewList.get(i));
							}
							return true;
						}
					}
				}
				// Returning true consumes every marker tap, including when no handler is set or
				// the marker is not found in markerList.
				return true;
			}
		});
	}
	/**
	 * Takes latitude first and longitude second, and setData passes getY_l as latitude and getX_l
	 * as longitude. Each call creates a new icon descriptor and keeps it in bitmapList so that
	 * clearBitmap can recycle it later.
	 */
	public Marker addOverlay(double latitude,double lontitude){
		LatLng map_latLng = new LatLng(latitude, lontitude);
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                .fromResource(R.drawable.map_tag);
		bitmapList.add(bitmapDescriptor);
		OverlayOptions option = new MarkerOptions().position(map_latLng)
                .icon(bitmapDescriptor).zIndex(9);
		return (Marker) mBaiduMap.addOverlay(option);
	}
	
	public void clearBitmap(){
		for (BitmapDescriptor bitmapDescriptor : bitmapList) {
			bitmapDescriptor.recycle();
		}
		bitmapList.clear();
	}
	public void clearOverlay(){
		try {
			mBaiduMap.clear();
		} catch (Exception e) {
		}
	}
	/**
	 * With isRefreshView false only the list reference is replaced, and the markers already on the
	 * map stay as they are. An empty list clears the map and leaves its centre unchanged.
	 */
	public void setData(List<Shop> viewList, boolean isRefreshView) {
		this.viewList = viewList;
		if(isRefreshView){
			clearOverlay();
			clearBitmap();
			markerList = new ArrayList<Marker>();
			for (Shop shop : viewList) {
				markerList.add(addOverlay(shop.getY_l(),shop.getX_l()));
			}
			if(viewList.size()>0){
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(viewList.get(0).getY_l(), viewList.get(0).getX_l())); 
		        mBaiduMap.setMapStatus(u);
			}
		}
	}

	public void setClickHandler(ClickHandler clickHandler) {
		this.clickHandler = clickHandler;
	}
	public interface ClickHandler{
		void onClick(Shop shop);
	}
	@Override
	public void onDestroyView() {
		map.onDestroy();
		super.onDestroyView();
	}
	@Override
	public void onPause() {
		map.onPause();
		super.onPause();
	}
	@Override
	public void onResume() {
		map.onResume();
		super.onResume();
		clearBitmap();
	}
	
}
