package com.baidu.mapapi.map;

import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

/**
 * Stand-in for the Baidu map SDK's icon factory: decodes the application's drawable.
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(BitmapFactory.decodeResource(
                SDKInitializer.getContext().getResources(), resId));
    }
}
