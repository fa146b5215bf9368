package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the Baidu map SDK's map view (a renderer that cannot be had here): a plain area
 * that draws each marker's icon at its offset from the centre (Web Mercator pixels at the
 * current zoom), and reports taps on a marker to the map's listener.
 */
public class MapView extends View {

    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
        setBackgroundColor(0xFFE8F0D8);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE8F0D8);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    private float x(Marker marker) {
        double scale = 256 * Math.pow(2, map.getMapStatus().zoom) / 360;
        return (float) (getWidth() / 2 + (marker.getPosition().longitude - map.getMapStatus().target.longitude) * scale);
    }

    private float y(Marker marker) {
        double scale = 256 * Math.pow(2, map.getMapStatus().zoom) / 360;
        return (float) (getHeight() / 2 - (marker.getPosition().latitude - map.getMapStatus().target.latitude) * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : map.getMarkers()) {
            canvas.drawBitmap(marker.icon, x(marker) - marker.icon.getWidth() / 2, y(marker) - marker.icon.getHeight(), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (Marker marker : map.getMarkers()) {
                if (Math.abs(event.getX() - x(marker)) <= marker.icon.getWidth() / 2
                        && event.getY() <= y(marker) && event.getY() >= y(marker) - marker.icon.getHeight()) {
                    return map.clickMarker(marker);
                }
            }
        }
        return true;
    }
}
