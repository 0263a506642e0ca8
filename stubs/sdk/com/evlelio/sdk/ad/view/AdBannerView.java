// Stand-in for the evlelio banner ad: a plain empty view, since there are never ads.
package com.evlelio.sdk.ad.view;

import android.content.Context;
import android.view.View;

public class AdBannerView extends View {

	public AdBannerView(Context context) {
		super(context);
	}

	public void setShowCloseButton(boolean show) {
	}

	public void setManagerDownloadInterval(int interval) {
	}

	public void setAdIdentify(String adIdentify) {
	}
}
