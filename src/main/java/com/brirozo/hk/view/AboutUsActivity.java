/*
 * A static screen whose only behaviour is the back bar and Umeng session reporting through
 * onResume and onPause.
 */
package com.brirozo.hk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.brirozo.hk.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们: the layout holds the title and the texts; the back bar finishes.
 */
public class AboutUsActivity extends Activity {
	private LinearLayout point_back_lay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//hide our titlebar
		setContentView(R.layout.about_us);

		point_back_lay = (LinearLayout) findViewById(R.id.point_back_lay);
		point_back_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AboutUsActivity.this.finish();
			}
		});
	}

	// 统计
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below, so the analytics session for this screen opens and
		// closes.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
