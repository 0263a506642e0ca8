package com.brirozo.hk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens MainActivity at once and closes, so back leaves the app from the main screen.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
