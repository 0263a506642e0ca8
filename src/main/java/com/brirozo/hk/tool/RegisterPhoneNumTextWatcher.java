/*
 * Turns the get-code button on only while the edited text passes CommentTool.checkPhoneNum. After
 * every edit it also swaps the button's background between the active and disabled drawables.
 */
package com.brirozo.hk.tool;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.brirozo.hk.R;

public class RegisterPhoneNumTextWatcher implements TextWatcher {
	private Button mBtnGetCode;
	private Context mContext;
	public RegisterPhoneNumTextWatcher(Context context, View button) {
		// The view must be a Button, or this cast throws ClassCastException during construction.
		this.mBtnGetCode = (Button) button;
		this.mContext = context;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if(CommentTool.checkPhoneNum(s.toString())) {
			mBtnGetCode.setClickable(true);
			mBtnGetCode.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.login_big_btn_bg));
		}else {
			mBtnGetCode.setClickable(false);
			mBtnGetCode.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_big_disable));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

}
