package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's initialiser (the real SDK is a renderer that cannot be had
 * here): it keeps the application context that the other map stand-ins load resources from.
 */
public class SDKInitializer {

    private static Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
