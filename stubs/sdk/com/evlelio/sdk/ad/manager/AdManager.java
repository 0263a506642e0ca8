// Stand-in for the evlelio ad download manager: there are never ads, so start and stop do nothing.
package com.evlelio.sdk.ad.manager;

import android.content.Context;

public class AdManager {

	public AdManager(Context context) {
	}

	public void start() {
	}

	public void stop() {
	}
}
