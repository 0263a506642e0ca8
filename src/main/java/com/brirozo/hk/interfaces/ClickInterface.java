package com.brirozo.hk.interfaces;

import android.view.View;

/**
 * Host callback receiving the clicked view and an integer position.
 */
public interface ClickInterface {
	public void myClick(View v,int position);
}
