package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * Stand-in for the Baidu map SDK's marker icon: the bitmap that a marker draws.
 */
public class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The map copies the icon when a marker is added, so releasing it leaves the markers as they
     * are.
     */
    public void recycle() {
        bitmap.recycle();
    }
}
