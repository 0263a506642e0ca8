package com.evlelio.FtSdkAndroid4;

import android.os.Bundle;

import com.evlelio.sdk.ad.AdSdk;

/**
 * Insert ad sample: asks for an insert ad once the screen is built.
 */
public class TestInsert extends TestActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		tag = TestInsert.class.getSimpleName();
		super.onCreate(savedInstanceState);
		AdSdk.showInsertView(getPid(getIntent()), this, tag, this);
	}
}
