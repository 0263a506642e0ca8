/*
 * Test screen for the offer wall: it sets the publisher id from the intent, or "69" when there is
 * none, registers itself for offer results, shows the wall and logs each reported point total.
 */
package com.evlelio.FtSdkAndroid4;

import android.os.Bundle;
import android.util.Log;

import com.evlelio.sdk.wall.OfferSdk;
import com.evlelio.sdk.wall.OfferStatusListener;

public class TestWall extends TestActivity implements OfferStatusListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		tag=TestWall.class.getSimpleName();
		super.onCreate(savedInstanceState);
		String pid =getPid(getIntent());
		OfferSdk.setPublisherId(pid==null?"69":pid);
		OfferSdk.setOfferStatusListener(this);
		OfferSdk.showOfferWall(this,1000);
	}
	
	@Override
	public void onTotalOfferResultBack(boolean isSuccess, int point) {
		Log.e("", point+"");
		
	}
	

}
