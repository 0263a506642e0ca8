/*
 * A tab label for the wall's tab strip: black text that, while selected, has a bar painted along
 * its bottom edge in the same colour as the title banner. setSelect stores the flag and
 * invalidates, so dispatchDraw repaints the tab with or without the bar.
 */
package com.evlelio.sdk.wall.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.TextView;

/** 应用墙 */
public class WallSelectTitle extends TextView {
	private Paint paint;
	private boolean isSelect;
	private Rect rect;

	public WallSelectTitle(Context context) {
		super(context);
		setTextColor(Color.BLACK);
		paint = new Paint();
		paint.setColor(-34549);
		paint.setStyle(Paint.Style.FILL);
		rect = new Rect();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isSelect) {
			// The bar covers the bottom 10 pixels of the measured size and is drawn after the
			// text, so it lies on top of it.
			rect.set(0, getMeasuredHeight() - 10, getMeasuredWidth(), getMeasuredHeight());
			canvas.drawRect(rect, paint);
		}
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
		invalidate();
	}
}
