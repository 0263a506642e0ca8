package com.brirozo.hk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that also tells its OnSingleTouchListener of a horizontal swipe across it, left or
 * right. Vertical scrolling and the children's taps go on as usual.
 */
public class SlideScrollView extends ScrollView {

	public interface OnSingleTouchListener {
		public void toLeft();

		public void toRight();
	}

	private OnSingleTouchListener mTouchListener;
	private float mDownX;
	private float mDownY;

	public SlideScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener listener) {
		mTouchListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && mTouchListener != null) {
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			// 横向滑过四分之一宽度，且横向是纵向的两倍以上
			if (Math.abs(dx) > getWidth() / 4 && Math.abs(dx) > 2 * Math.abs(dy)) {
				// a swipe is no tap: the children get a CANCEL
				ev.setAction(MotionEvent.ACTION_CANCEL);
				if (dx < 0) {
					mTouchListener.toLeft();
				} else {
					mTouchListener.toRight();
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
