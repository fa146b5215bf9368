package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for Umeng analytics (an outside reporting service): it reports nothing and shows
 * nothing.
 */
public class MobclickAgent {

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
    }
}
