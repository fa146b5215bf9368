package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's marker options: position and icon (the stacking order is not kept).
 */
public class MarkerOptions extends OverlayOptions {

    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        return this;
    }

    @Override
    Marker create() {
        return new Marker(position, icon.getBitmap());
    }
}
