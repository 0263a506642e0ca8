/*
 * Shows the user agreement in a title-less window, with text sized from the stored text-size
 * level. The back layout closes the screen, and analytics is told about resume and pause.
 */
package com.brirozo.hk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.brirozo.hk.R;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.Tool;
import com.brirozo.hk.widget.MyTextView;
import com.umeng.analytics.MobclickAgent;

public class UserAgreementActivity extends Activity{
	private MyTextView agreementTextView;
	private MyTextView agreementTitle;
	private int textSize;
	private LinearLayout point_back_lay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//hide our titlebar
		setContentView(R.layout.user_agreement);
		// apply text size
		initViews();
		
	}

	private void initViews() {
		// Reads the stored text-size level, defaulting to 4, the same key ZoomListener writes 3
		// or 4 to. Tool.getTextSize maps the level to a size.
		textSize = Tool.getTextSize(Tool.loadInt(UserAgreementActivity.this, Constants.package_name + "text", Constants.text_size));
		// The net size is one less than the mapped size: with a mapped size of 18, the subtraction
		// and the +1 below give 17.
		textSize -= 2;
		agreementTextView = (MyTextView)this.findViewById(R.id.agreement_textview);
		agreementTitle = (MyTextView) this.findViewById(R.id.agreement_title);
		agreementTextView.setTextSize(textSize+1);
		agreementTitle.setTextSize(textSize+1);
		
		// set the listener 
		point_back_lay = (LinearLayout) findViewById(R.id.point_back_lay);
		// The back area is the only in-screen way out; it just finishes the activity.
		point_back_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserAgreementActivity.this.finish();
			}
		});
	}
	// 统计
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics sessions follow the activity's resume and pause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
