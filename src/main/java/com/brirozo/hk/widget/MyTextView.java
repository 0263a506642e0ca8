/*
 * Each constructor applies Constants.typeface once, when the view is built, so views made while it
 * is still null keep the default font, and later changes to it do not reach them.
 */
package com.brirozo.hk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brirozo.hk.tool.Constants;

/**
 * The TextView twin of MyEditText: the same shared font.
 */
public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		SetFontType(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SetFontType(context);
	}

	public MyTextView(Context context) {
		super(context);
		SetFontType(context);
	}

	private void SetFontType(Context context) {
		// A null typeface is skipped, so the TextView keeps the font its style gave it.
		if (Constants.typeface != null) {
			this.setTypeface(Constants.typeface);
		}
	}
}
