package com.brirozo.hk.interfaces;

import android.view.View;

/**
 * Host callback receiving the clicked view and a phone number string.
 */
public interface ClickGetCodeInterface {
	public void clickGetCode(View v,String phone);
}
