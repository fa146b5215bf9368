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
     * Markers draw this bitmap, so release it only once they are gone.
     */
    public void recycle() {
        bitmap.recycle();
    }
}
