/*
 * An EditText that, from each of its three constructors, applies the shared Constants.typeface
 * when one has been set; while that is still null the platform default font stays in place.
 */
package com.brirozo.hk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.brirozo.hk.tool.Constants;

public class MyEditText extends EditText {

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		SetFontType(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		SetFontType(context);
	}

	public MyEditText(Context context) {
		super(context);
		SetFontType(context);

	}

	private void SetFontType(Context context) {
		if (Constants.typeface != null) {
			this.setTypeface(Constants.typeface);
		}
	}
}
