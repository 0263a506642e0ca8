/*
 * Consumes long clicks only on the view with id qa_more_edittext, returning false for every other
 * view.
 */
package com.brirozo.hk.view;

import android.view.View;

import com.brirozo.hk.R;

public class MyLongListener implements View.OnLongClickListener {

	@Override
	public boolean onLongClick(View v) {
		boolean flag = false;
		switch (v.getId()) {
		case R.id.qa_more_edittext:
			flag = true;
			break;

		default:
			break;
		}
		return flag;
	}

}
