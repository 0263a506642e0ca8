// Stand-in for the ShareSDK entry class: there is nothing to set up, the platforms need no keys.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
