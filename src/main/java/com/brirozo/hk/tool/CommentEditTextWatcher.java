/*
 * Watches a comment field and shows a toast with the at_most_comment_str message the first time
 * its text goes over 500 characters.
 */
package com.brirozo.hk.tool;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.Toast;

import com.brirozo.hk.R;

/**
 * 评论输入框的监听：超过500字时提示一次。Input is not cut; the submit buttons reject it.
 */
public class CommentEditTextWatcher implements TextWatcher {
	private static final int MAX_LENGTH = 500;
	private Context mContext;
	/**
	 * Never reset, so each watcher shows the toast only once, even if the text drops under the
	 * limit and goes over it again.
	 */
	private boolean isShowed = false;

	public CommentEditTextWatcher(Context context) {
		this.mContext = context;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > MAX_LENGTH && !isShowed) {
			isShowed = true;
			Toast toast = Toast.makeText(mContext, mContext.getString(R.string.at_most_comment_str), Toast.LENGTH_SHORT);
			// Centred on screen, then shifted 200 px up.
			toast.setGravity(Gravity.CENTER, 0, -200);
			toast.show();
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
