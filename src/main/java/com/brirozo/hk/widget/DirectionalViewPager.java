package com.brirozo.hk.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A support ViewPager that can also page vertically. With setOrientation(VERTICAL) a vertical drag
 * turns the pages, and the pages are shown stacked top to bottom.
 */
public class DirectionalViewPager extends ViewPager {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private int mOrientation = HORIZONTAL;

	public DirectionalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOrientation(int orientation) {
		mOrientation = orientation;
		if (orientation == VERTICAL) {
			// no left/right edge glow on a vertical pager
			setOverScrollMode(OVER_SCROLL_NEVER);
		}
		placePages();
	}

	/**
	 * The pager lays its pages out in a row and scrolls along it. Vertically each page is moved
	 * from its place in that row to the same place in a column.
	 */
	private void placePages() {
		int width = getWidth();
		for (int i = 0; i < getChildCount(); i++) {
			View page = getChildAt(i);
			float offset = 0;
			if (mOrientation == VERTICAL && width > 0) {
				offset = (page.getLeft() - getScrollX()) / (float) width;
			}
			page.setTranslationX(-offset * width);
			page.setTranslationY(offset * getHeight());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		placePages();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		placePages();
	}

	/** Swaps x and y, each scaled to the other side, so a vertical drag reads as a horizontal one. */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mOrientation == HORIZONTAL) {
			return super.onInterceptTouchEvent(ev);
		}
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		swapXY(ev); // the pages get the event as it came
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mOrientation == HORIZONTAL) {
			return super.onTouchEvent(ev);
		}
		boolean handled = super.onTouchEvent(swapXY(ev));
		swapXY(ev);
		return handled;
	}
}
