/*
 * Parses a JSON object into a String map with Gson; the anonymous TypeToken keeps the generic type
 * at runtime.
 */
package cn.galdelix.android.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class MapUtil {

	public static Map<String, String> jsonToMap( String json){
		return new Gson().fromJson(json, new TypeToken<Map<String, String>>(){}.getType());
	}

}
