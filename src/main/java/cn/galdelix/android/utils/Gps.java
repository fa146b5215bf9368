/*
 * Reports latitude and longitude to one callback from three sources: a cached fix delivered during
 * construction, platform LocationListener updates, and a polling runnable on a Handler.
 * requestLocationUpdates() starts both the polling and the platform updates, and removeUpdates()
 * stops both. The no-argument Handler binds to the constructing thread's looper, so Gps must be
 * built on a thread that has a Looper; polled callbacks run on that thread. Cached lookups try GPS
 * first, while live updates prefer the network provider.
 */
package cn.galdelix.android.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.baidu.location.LocationClient;

/**
 * Gps定位类
 * 
 */
public class Gps{

    /**
     * 定位接口
     * 
     */
    public interface OnLocationListener {
        void onChanged(double lat, double lon);
    }

    private LocationManager locationManager;
    private OnLocationListener onLocationListener;
    private LocationListener locationListener;
    private Handler handler = new Handler();
    private LocationRunnable locationRunnable;
    LocationClient mLocClient;

    public Gps( Context c, OnLocationListener onLocationListener ) {
        this.onLocationListener = onLocationListener;
        this.init(c);
    }

    /**
     * Reports a cached fix at once, trying the GPS provider first and then network. The callback
     * can fire from inside the constructor, before any updates are requested.
     */
    public void init(Context c) {
        locationManager = ((LocationManager) c.getSystemService(Context.LOCATION_SERVICE));
        Location l = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (l == null) {
            l = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (l != null && onLocationListener != null) {
            onLocationListener.onChanged(l.getLatitude(), l.getLongitude());
        }

        locationListener = new LocationListener() {
            public void onLocationChanged(Location l) {
                double lat = l.getLatitude();
                double lon = l.getLongitude();
                if (onLocationListener != null) {
                    onLocationListener.onChanged(lat, lon);
                }
            }
            public void onProviderDisabled(String arg0) {
                Log.e("onProviderDisabled", "onProviderDisabled:" + arg0);
            }

            public void onProviderEnabled(String arg0) {
                Log.e("onProviderEnabled", "onProviderEnabled:" + arg0);
            }
            public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
                Log.e("onStatusChanged", "onStatusChanged:" + arg0 + "<>" + arg1);
            }
        };
    }

    private class LocationRunnable implements Runnable{
        /**
         * Runs already queued with postDelayed stay in the queue. A stopped runnable sees this
         * flag on its next run and does not reschedule, so it dies out after at most one more
         * wake-up.
         */
        private boolean isStop = false;
        public void stop(){
            isStop = true;
        }
        @Override
        public void run() {
            if (!isStop) {
                Location l = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (l == null) {
                    l = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (l != null) {
                    if (onLocationListener != null) {
                    	onLocationListener.onChanged(l.getLatitude(), l.getLongitude());
                    }
                    // With a fix, the next poll comes 5 minutes (300000 ms) later. Without one, it
                    // retries every 5 seconds until a fix appears.
                    handler.postDelayed(this, 300000);
                } else {
                	handler.postDelayed(this, 5000);
                }
            }
        }
    }

    public void removeUpdates() {
        if(locationRunnable != null){
            locationRunnable.stop();
        }
        locationRunnable = null;
        // locationListener is always set, because init() runs in the constructor.
        locationManager.removeUpdates(locationListener);
    }

    public void requestLocationUpdates() {
        if(locationRunnable != null){
            locationRunnable.stop();
        }
        locationRunnable = new LocationRunnable();
        // Any earlier runnable has just been stopped, so only this one keeps polling. Its first
        // check comes 1 second after the request.
        handler.postDelayed(locationRunnable, 1000);
        // Network is tried first. Minimum time and distance of 0 deliver every update. If neither
        // provider is enabled, only the polling runnable reports.
        if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        }else if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
    }
}
