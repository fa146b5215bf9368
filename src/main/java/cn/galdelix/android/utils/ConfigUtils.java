/*
 * Stores app flags and strings in the private SharedPreferences file "oldhelper", through
 * Common.context or a Context passed in. Boolean reads through getBool() default to true, so
 * isFirst() reports true until notFirst() stores false. Every write uses commit(), which writes to
 * disk synchronously on the calling thread.
 */
package cn.galdelix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.galdelix.android.Common;

import java.util.Map;

public class ConfigUtils {
    
    private static final String TOKEN = null;
    
    private static final int LOGIN_STATUS_ID = 1;
    private static final int FIRST_ID = 2;
    
    private static Map<Integer, String> configMap ;
    
    public static boolean isFirst(){
    	return getBool(Common.context, "first");
    }
    
    public static void notFirst(){
    	setBool(Common.context, "first", false);
    }

    
    /**
     * False until login() has stored true.
     */
    public static boolean isLogin(){
        // Reads the key directly because getBool() would default to true. A store that has never
        // had login() called must report false here.
        if ( Common.context.getSharedPreferences("oldhelper", Activity.MODE_PRIVATE).getBoolean("login", false) ) {
            return true;
        }
        
        return false;
    }
    
    public static void login(){
        setBool(Common.context,"login", true);
    }
    
    public static void logout(){
        setBool(Common.context,"login", false);
    }
    


    public static void setBool(Context con,String name,boolean value) {
	    SharedPreferences.Editor edit = con.getSharedPreferences("oldhelper", Activity.MODE_PRIVATE).edit();
	    edit.putBoolean(name, value);
	    edit.commit();
	}
	
    public static boolean getBool(Context con,String name) {
	    // A missing key yields true.
	    return con.getSharedPreferences("oldhelper", Activity.MODE_PRIVATE).getBoolean(name, true);
	}
    
    public static void setString(Context con,String name,String value) {
	    SharedPreferences.Editor edit = con.getSharedPreferences("oldhelper", Activity.MODE_PRIVATE).edit();
	    edit.putString(name, value);
	    edit.commit();
	}
	
    public static String getString(Context con,String name) {
	    // A missing key yields null.
	    return con.getSharedPreferences("oldhelper", Activity.MODE_PRIVATE).getString(name, null);
	}
}
