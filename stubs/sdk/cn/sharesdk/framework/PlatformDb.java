// Stand-in for the ShareSDK platform store: the signed-in identity of one platform, kept in the
// app's SharedPreferences under "sharesdk_<platform name>".
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {

	private final SharedPreferences sp;

	PlatformDb(Context context, String platformName) {
		sp = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	public String get(String key) {
		return sp.getString(key, null);
	}

	void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	void clear() {
		sp.edit().clear().commit();
	}

	public String getUserId() {
		return get("userId");
	}

	public String getUserName() {
		return get("nickname");
	}

	public String getUserIcon() {
		return get("icon");
	}
}
