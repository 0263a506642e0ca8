// Stand-in for the Baidu push client, with no push server: it only records whether push work is
// on, as the boolean "work" in the app's SharedPreferences "pushservice", and the api key that
// started it ("api_key").
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		context.getSharedPreferences("pushservice", Context.MODE_PRIVATE).edit()
				.putBoolean("work", true).putString("api_key", apiKey).commit();
	}

	public static void stopWork(Context context) {
		context.getSharedPreferences("pushservice", Context.MODE_PRIVATE).edit()
				.putBoolean("work", false).commit();
	}
}
