package com.brirozo.hk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The comment page's scroll view: tells its OnBorderListener when scrolling reaches the bottom or
 * the top of the content view.
 */
public class MyScrollView extends SlideScrollView {

	public interface OnBorderListener {
		public void onScrollBottom();

		public void onScrollTop();
	}

	private OnBorderListener mBorderListener;
	private View mContentView;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** contentView is the scroll view's child, whose height marks the bottom. */
	public void setBorderListener(OnBorderListener listener, View contentView) {
		mBorderListener = listener;
		mContentView = contentView;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mBorderListener == null) {
			return;
		}
		if (mContentView.getMeasuredHeight() <= getScrollY() + getHeight()) {
			mBorderListener.onScrollBottom();// 到底
		} else if (getScrollY() == 0) {
			mBorderListener.onScrollTop();// 到顶
		}
	}
}
