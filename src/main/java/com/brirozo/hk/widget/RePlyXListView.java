package com.brirozo.hk.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The XListView for the replies under one comment. It sits in CommentList's scroll view, so it is
 * as tall as all its rows, and more replies load by tapping the footer.
 */
public class RePlyXListView extends XListView {

	public interface IXListViewListener extends XListView.IXListViewListener {
	}

	public RePlyXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 在ScrollView里：量出全部行的高度
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
