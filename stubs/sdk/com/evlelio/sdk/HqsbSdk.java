// Stand-in for the evlelio ad SDK's set-up class: there are never ads, so there is nothing to set up.
package com.evlelio.sdk;

import android.content.Context;

public class HqsbSdk {

	public static void initSdkConfig(Context context, boolean flag) {
	}

	public static void releaseSdkConfig(Context context) {
	}
}
