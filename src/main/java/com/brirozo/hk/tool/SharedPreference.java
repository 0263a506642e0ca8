/*
 * Every helper opens the same private preferences file. Map values are converted to and from
 * JSONObject text, and strings are stored as given.
 */
package com.brirozo.hk.tool;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 偏好设置读写，都存在 Constants.SHAREDPREFERENCESNAME 文件里。
 * A map is kept as the text of a JSON object under its key.
 */
public class SharedPreference {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(Constants.SHAREDPREFERENCESNAME, Context.MODE_PRIVATE);
	}

	/**
	 * 读取map，没有存过时返回null
	 */
	public static HashMap<String, String> readMapPreferences(Context context, String key) {
		String mapString = getPreferences(context).getString(key, null);
		if (mapString == null) {
			// Null here means the key was never written, which is different from an empty map.
			return null;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(mapString);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String mapKey = keys.next();
				// getString turns a non-string value into its text.
				map.put(mapKey, json.getString(mapKey));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Text that fails to parse still returns a map, holding whatever entries were read before
		// the error.
		return map;
	}

	/**
	 * 保存map
	 */
	public static void writeMapPreferences(Context context, String key, HashMap<String, String> map) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(key, new JSONObject(map).toString());
		// commit writes synchronously; its success result is ignored.
		editor.commit();
	}

	/**
	 * 读取字符串，没有存过时返回""
	 */
	public static String readPreferences(Context context, String key) {
		// A stored empty string and a missing key both read as "".
		return getPreferences(context).getString(key, "");
	}

	/**
	 * 保存字符串
	 */
	public static void writePreferences(Context context, String key, String value) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(key, value);
		editor.commit();
	}
}
