/*
 * Base screen for the ad samples: onCreate builds a vertical LinearLayout, keeps it in main and
 * makes it the content view, so subclasses add their views to main after calling super.onCreate().
 * Every ad status callback only writes a debug log line under tag. A subclass must therefore
 * assign tag before super.onCreate(), or the onCreate log line carries this class's name instead
 * of its own.
 */
package com.evlelio.FtSdkAndroid4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evlelio.sdk.ad.AdStatusListener;
import com.evlelio.sdk.ad.data.AdReceiveState;
import com.evlelio.sdk.ad.data.AdShowState;

/**
 * Base of the sample screens: subclasses set tag before super.onCreate() and add their views to
 * main. The ad callbacks are only logged.
 */
public class TestActivity extends Activity implements AdStatusListener {

	protected String tag = TestActivity.class.getSimpleName();
	protected ViewGroup main;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// main is assigned before setContentView, so it is set by the time a subclass's onCreate
		// continues after the super call and adds its views.
		main = layout;
		setContentView(main);
		Log.d(tag, "onCreate");
	}

	/** The publisher id from the "pid" extra, null when there is none. */
	public String getPid(Intent intent) {
		// getStringExtra returns null when the intent has no "pid" extra, and the caller passes
		// that null on as it is.
		return intent.getStringExtra("pid");
	}

	@Override
	public void onReceiveAdSuccess(String adName) {
		Log.d(tag, "onReceiveAdSuccess " + adName);
	}

	@Override
	public void onReceiveAdFailad(String adName, AdReceiveState receiveState) {
		Log.d(tag, "onReceiveAdFailad " + adName);
	}

	@Override
	public void onShowAdSuccess(String adName) {
		Log.d(tag, "onShowAdSuccess " + adName);
	}

	@Override
	public void onShowAdFailed(String adName, AdShowState showState) {
		Log.d(tag, "onShowAdFailed " + adName + " " + showState);
	}

	@Override
	public void onClick(String adName) {
		Log.d(tag, "onClick " + adName);
	}

	@Override
	public void onAdClosed(String adName) {
		Log.d(tag, "onAdClosed " + adName);
	}

	@Override
	public void onAdFullScreenShow(String adName) {
		Log.d(tag, "onAdFullScreenShow " + adName);
	}

	@Override
	public void onAdFullScreenClose(String adName) {
		Log.d(tag, "onAdFullScreenClose " + adName);
	}
}
