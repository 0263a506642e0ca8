/*
 * Touch listener that toggles a TextView between two text sizes with a two-finger pinch and stores
 * the choice as level 3 or 4 under the package-prefixed "text" key, which UserAgreementActivity
 * reads back. mode counts the fingers that are down, and oldDist holds the finger spread at the
 * last step. Every event is consumed.
 */
package com.brirozo.hk.view;

import android.content.Context;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.Tool;

public class ZoomListener implements View.OnTouchListener {

	/** 按下的触点数 */
	private int mode = 0;// 初始状态  
	private TextView textView;
	float textSize =0 ;
	private Context mContext;
	
	public ZoomListener(TextView textView,Context context){
		this.textView = textView;
		this.mContext = context;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(textSize==0)
			textSize =  textView.getTextSize();
		
		// ACTION_MASK strips the pointer-index bits, so the second finger's down and up events
		// match the cases below.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 主点按下
		case MotionEvent.ACTION_DOWN:
			mode = 1;
			break;
		// 副点按下
		case MotionEvent.ACTION_POINTER_DOWN:
			// The spread is recorded each time another finger touches down.
			oldDist = spacing(event);
			mode += 1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves are ignored with fewer than two fingers, or when the fingers started under 100
			// px apart. Example: a 150 px start and a 185 px move exceed 180, so the text zooms in
			// and 185 becomes the new base.
			if(mode<2||oldDist<100) break;
			float newDist = spacing(event);
			if (newDist > oldDist + 30) {
				zoom(true);
				oldDist = newDist;
			}
			if (newDist < oldDist - 30) {
				zoom(false);
				oldDist = newDist;
			}
			break;
		// 副点松开
		case MotionEvent.ACTION_POINTER_UP:
			mode -= 1;
			break;
		// 主点松开
		case MotionEvent.ACTION_UP:
			mode = 0;
			break;
		}
		return true;
	}

	float oldDist;/** 上次记录的两指间距离 */

	/**
	 * 计算前两个触点之间的距离
	 */
	private float spacing(MotionEvent event) {
		// Only pointers 0 and 1 are measured, even when more fingers are down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 放大缩小文字
	 * 
	 * @param zoomIn
	 *            传入true表示放大，传入false表示缩小
	 */
	private void zoom(boolean zoomIn) {

		// Only two states exist: zooming in saves level 3 and sets BIG_TEXT_SIZE-1, and zooming
		// out saves level 4 and sets SMALL_TEXT_SIZE-1. Repeating the same direction reapplies the
		// same values.
		if(zoomIn){
			Tool.saveInt(mContext, Constants.package_name + "text", 3);
			textView.setTextSize(Constants.BIG_TEXT_SIZE-1);
		}
		else {
			Tool.saveInt(mContext, Constants.package_name + "text", 4);
			textView.setTextSize(Constants.SMALL_TEXT_SIZE-1);
		}
	}
}
