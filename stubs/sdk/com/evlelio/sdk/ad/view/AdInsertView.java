// Stand-in for the evlelio insert ad: there are never ads, so it reports a failure to show
// through the listener and answers false.
package com.evlelio.sdk.ad.view;

import android.app.Activity;

import com.evlelio.sdk.ad.AdStatusListener;
import com.evlelio.sdk.ad.data.AdShowState;

public class AdInsertView {

	public static boolean showInsertView(String pid, Activity activity, String adIdentify,
			AdStatusListener listener) {
		if (listener != null) {
			listener.onShowAdFailed(adIdentify, AdShowState.NO_AD);
		}
		return false;
	}
}
