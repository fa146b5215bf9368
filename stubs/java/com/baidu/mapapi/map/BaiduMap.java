package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's map (a renderer that cannot be had here): it keeps the status
 * and the markers it is given, and its MapView draws the markers around the centre.
 */
public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    private final List<Marker> markers = new ArrayList<Marker>();
    private OnMarkerClickListener onMarkerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.applyTo(status);
        view.invalidate();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public Marker addOverlay(OverlayOptions options) {
        Marker marker = options.create();
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    /**
     * A tap on a marker, as the map's touch handling would report it.
     */
    boolean clickMarker(Marker marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }
}
