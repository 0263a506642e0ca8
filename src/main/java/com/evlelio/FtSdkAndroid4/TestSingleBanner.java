/*
 * Opens a test screen holding one banner ad. start() passes a publisher id as the "pid" extra.
 * onCreate sets that id, or "68" when getPid yields null, configures an AdBannerView, adds it to
 * main and registers this screen for ad status callbacks.
 */
package com.evlelio.FtSdkAndroid4;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.evlelio.sdk.ad.AdSdk;
import com.evlelio.sdk.ad.view.AdBannerView;

public class TestSingleBanner extends TestActivity {

	public final static void start(Activity activity,String pid) {
		Intent i =new Intent(activity, TestSingleBanner.class);
		i.putExtra("pid",pid);
        activity.startActivity(i);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		tag= TestSingleBanner.class.getSimpleName();
		super.onCreate(savedInstanceState);
		String pid =getPid(getIntent());
		// AdSdk.setPublisherId ignores an empty string, so an empty pid leaves the previous id in
		// place.
		AdSdk.setPublisherId(pid==null?"68":pid);
		AdBannerView  banner =	new AdBannerView(this);
		banner.setShowCloseButton(true);
		banner.setBackgroundColor(Color.TRANSPARENT);
		banner.setManagerDownloadInterval(15);
		banner.setAdIdentify("700");
		main.addView(banner);
		AdSdk.addAdStatusListener(this);
		Log.e("", "create");
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	

}
