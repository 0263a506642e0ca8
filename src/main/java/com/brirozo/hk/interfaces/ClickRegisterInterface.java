package com.brirozo.hk.interfaces;

import android.view.View;

/**
 * Host callback for both third-step fragments; the reset screen passes empty username.
 */
public interface ClickRegisterInterface {
	public void Register(View v,String phone, String username,String password,String confirmPassword);
}
