/*
 * Wraps a map view that shows one marker per shop and reports which shop's marker was tapped.
 * init() must run after the view is injected: it takes the map object, zooms to level 14, draws
 * the list already held and registers the marker listener. setData() replaces the shop list,
 * clears old overlays and recycles old marker icons. It then adds markers in list order, so
 * markerList index i matches viewList index i, and the click listener relies on that match to map
 * a marker back to its shop.
 */
package cn.galdelix.android.view;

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
import org.seldario.fragment.GrapeView;

//地图控件
@ViewInject(id = R.layout.map_view)
public class GMapView extends GrapeView {
	@ViewInject(id = R.id.bmapView)
	private MapView map;
	// 地图对象
	private BaiduMap mBaiduMap;
	private List<Shop> viewList = new ArrayList<Shop>();
	private ArrayList<Marker> markerList = new ArrayList<Marker>();
	/**
	 * Holds every marker icon created since the last setData, so they can all be recycled
	 * together.
	 */
	private ArrayList<BitmapDescriptor> bitmapList = new ArrayList<BitmapDescriptor>();

	public void init() {
		mBaiduMap = map.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
		this.setData(viewList);

		mBaiduMap
				.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						if (clickHandler != null) {
							// Markers are matched by identity, and the matching index is the
							// shop's position. The size check keeps the lookup inside the shop
							// list.
							for (int i = 0; i < markerList.size(); i++) {
								if (markerList.get(i) == marker) {
									if(viewList.size() > i){
										clickHandler.onClick(viewList.get(i));
									}
									return true;
								}
							}
							// The listener returns true in every branch, whether or not a handler
							// is set or a shop matches.
							return true;
						} else {
							return true;
						}

					}

				});
	}

	/**
	 * Each marker gets its own icon loaded from map_tag, recorded in bitmapList and drawn at
	 * z-index 9. The returned Marker is what the click listener later compares against.
	 */
	private Marker addOverlay(double lat, double lng) {
		// 定义Maker坐标点
		LatLng point = new LatLng(lat, lng);

		// 构建Marker图标

		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.map_tag);

		this.bitmapList.add(bitmap);
		// 构建MarkerOption，用于在地图上添加Marker

		OverlayOptions option = new MarkerOptions().position(point)
				.icon(bitmap).zIndex(9);

		// 在地图上添加Marker，并显示

		return (Marker) mBaiduMap.addOverlay(option);

	}

	private void clearBitmap() {
		for (BitmapDescriptor bitmapDescriptor : this.bitmapList) {
			bitmapDescriptor.recycle();
		}
		this.bitmapList.clear();
	}

	private void clearOverlay() {
		// Errors from clearing the map are ignored, so icon recycling and redrawing in setData
		// still run.
		try {
			mBaiduMap.clear();
		} catch (Exception e) {
		}
	}

	/**
	 * mBaiduMap is null until init(). A non-empty list passed before then fails in addOverlay; an
	 * empty list just runs the clear steps. The list is kept by reference, so later changes by the
	 * caller change which shop a marker index resolves to.
	 */
	public void setData(List<Shop> viewList) {
		this.viewList = viewList;

		this.clearOverlay();
		this.clearBitmap();

		this.markerList = new ArrayList<Marker>();

		for (Shop model : viewList) {
			// Y_l is used as latitude and X_l as longitude.
			this.markerList.add(this.addOverlay(model.getY_l(), model.getX_l()));
		}

		// The map centers on the first shop only; with an empty list the view stays where it was.
		if (this.viewList.size() > 0) {
			MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLng(new LatLng(this.viewList.get(0).getY_l(),
							this.viewList.get(0).getX_l()));
			mBaiduMap.setMapStatus(u);
		}
	}

	// 点击事件
	private ClickHandler clickHandler;

	public void setClickHandler(ClickHandler clickHandler) {
		this.clickHandler = clickHandler;
	}

	public interface ClickHandler {
		void onClick(Shop shop);
	}
}
