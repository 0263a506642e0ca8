package com.brirozo.hk.interfaces;

import android.view.View;

/**
 * Host callback receiving the clicked view, phone number and entered code.
 */
public interface ClickSubmitVerCodeInterface {
	public void submitVerCode(View v,String phone,String verCode);
}
