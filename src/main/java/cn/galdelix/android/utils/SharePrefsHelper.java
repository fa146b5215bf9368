/*
 * Reads and writes strings in the private share_prefs file, which is looked up from MapApplication
 * on each call.
 */
package cn.galdelix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.galdelix.android.MapApplication;

/**
 * 应用级的首选项，不需要传入Context
 */
public class SharePrefsHelper {

    private static SharedPreferences getPrefs() {
        return MapApplication.getApplication().getSharedPreferences("share_prefs", Context.MODE_PRIVATE);
    }

    /**
     * value为null时删除该项
     */
    public static void putString(String key, String value) {
        // After removal, getString returns the caller's default. commit writes synchronously on
        // the calling thread, unlike apply.
        if (value == null) {
            getPrefs().edit().remove(key).commit();
        } else {
            getPrefs().edit().putString(key, value).commit();
        }
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }
}
