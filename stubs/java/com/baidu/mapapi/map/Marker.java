package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's marker: its icon at a position.
 */
public class Marker {

    private final LatLng position;
    final Bitmap icon;

    Marker(LatLng position, Bitmap icon) {
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }
}
