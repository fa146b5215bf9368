/*
 * Keeps this Application as a static Context for getApplication() and initializes the Baidu map
 * SDK; mInstance is set before super.onCreate, so getApplication returns null only before this
 * runs.
 */
package cn.galdelix.android;

import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;

public class MapApplication extends Application {
    @Override
    public void onCreate() {

        mInstance = this;

        super.onCreate();

        /***
         * 百度地图
         */
        SDKInitializer.initialize(this);

    }

    private static Context mInstance;

    public static Context getApplication() {
        return mInstance;
    }
}
