/*
 * Shows one ad as a fixed-size banner and handles its clicks. setAdcontent clears the view and
 * builds a text layout for view type "1" or a scaled image for types "2" and "3", then sizes
 * itself to Config's bar width and height. A click plays AdAnim's click animation on animView, or
 * on the whole banner. When the animation ends, the banner hands the ad to AdClickViewHelper and
 * reports the click with the father AdView's identifier. JumpView status events are forwarded
 * unchanged to the listener set through setJumpViewStatusListener.
 */
package com.evlelio.sdk.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlelio.sdk.ad.AdStatusListenerHelper;
import com.evlelio.sdk.ad.click.AdClickViewHelper;
import com.evlelio.sdk.ad.tool.AdAnim;
import com.evlelio.sdk.ad.tool.AdTool;
import com.evlelio.sdk.base.config.Config;
import com.evlelio.sdk.base.data.HqContent;
import com.evlelio.sdk.base.log.LogUtil;
import com.evlelio.sdk.base.tool.Tool;
import com.evlelio.sdk.base.view.JumpView;

public final class AdBanner extends FrameLayout implements Animation.AnimationListener , JumpView.JumpViewStatusListener{

	private static final String tag = AdBanner.class.getSimpleName();
	
	/**
	 * 点击反馈动画
	 */
	private Animation anim;
	
	/**
	 * 用于动画的view
	 */
	private View animView;
	
	/**
	 * 父View，用于回调
	 */
	private AdView father;
	
	/**
	 * 当前展示的广告内容
	 */
	private HqContent adcontent;
	
	public AdBanner(Context context) {
		super(context);
		init(context, null);
	}

	public AdBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	@SuppressWarnings("unused")
	private void init(Context context, AttributeSet attrs) {
		
	}

	/**
	 * Receives each JumpView callback this banner gets; while it is null those callbacks are
	 * dropped.
	 */
	private JumpView.JumpViewStatusListener listener;
	
	public void setJumpViewStatusListener(JumpView.JumpViewStatusListener listener){
		this.listener= listener;
	}
	

	/**
	 * 将广告内容设置给该实例
	 * @param content
	 * @param clickAble
	 */
	void setAdcontent(HqContent content,boolean clickAble) {
		// A null content leaves the current views and content untouched.
		if(content==null){
			return;
		}
		
		// 做好ad显示的准备
		removeAllViews();
		// Cleared so a click never animates a view from the previous ad; the create methods set it
		// again. For an unsupported type it stays null, and click() animates the banner itself.
		animView = null;
		
		long startTime = System.currentTimeMillis();
		adcontent = content;
		// The listener is only added here, so a later call with clickAble false keeps any listener
		// set earlier.
		if (clickAble) {
			setOnClickListener(new AdClickListener());
		}
		
		createContentView(content);
		long endTime = System.currentTimeMillis();
		// Replaces the layout params after the content is built, fixing the banner to the same bar
		// size the images are scaled to.
		setLayoutParams(new ViewGroup.LayoutParams(Config.getBarWidth(getContext()),Config.getBarHeight(getContext())));
	
		// The logged time covers only building the content views, since endTime is taken before
		// the layout params are set.
		LogUtil.d(tag, "AD init cost time:",
				Long.valueOf(endTime - startTime));	

	}

	/**
	 * Returns whether a view was added; setAdcontent ignores the result, so an unknown or null
	 * type leaves the banner empty.
	 */
	private boolean createContentView(HqContent content) {
		boolean done = false;
		String viewtype = content.getAdViewType();
		if (null != viewtype) {
	
			if (viewtype.equals("1")) {
				done = createContentViewWhenText();
			} else if (viewtype.equals("2") || viewtype.equals("3")) {
				done = createContentViewWhenImage();
			} else {
				LogUtil.e(tag, "not supply content type");
			}
		} else {
			LogUtil.e(tag, "content type is null");
		}
		return done;
	}

	private boolean createContentViewWhenImage() {
		boolean done = false;
		if( adcontent != null && adcontent.getAdViewPic1() != null ){
			// Stretches the picture to exactly the bar size without filtering and ignores its
			// aspect ratio; for example, a 640x100 picture with a 320x50 bar comes out 320x50.
			Bitmap bitmap = Bitmap.createScaledBitmap(adcontent.getAdViewPic1(), Config.getBarWidth(getContext()),Config.getBarHeight(getContext()), false);
			if (null != bitmap) {
				ImageView image0 = new ImageView(getContext());
				image0.setImageBitmap(bitmap);
				addView(image0);
				done = true;
				// For image ads the image view, not the banner, gets the click animation.
				animView = image0;
			}
		}

		return done;
	}

	private boolean createContentViewWhenText() {
		boolean done = false;
		if( adcontent != null ){
			// 内容组合
			LinearLayout main= new LinearLayout(getContext());
			LinearLayout section2= new LinearLayout(getContext());
			section2.setOrientation(LinearLayout.VERTICAL);
			String mainContent = adcontent.getAdTitle();
			Bitmap bkgBitmap=null;
			if(adcontent.getAdViewPic1() != null){
				bkgBitmap = Bitmap.createScaledBitmap(adcontent.getAdViewPic1(), Config.getBarWidth(getContext()),Config.getBarHeight(getContext()), false);
			}

			ImageView section1 = new ImageView(getContext());
			
			TextView text1= new TextView(getContext());
			TextView text2= new TextView(getContext());
			// text1 gets dis/2 above and dis/4 below, and text2 gets the reverse, so the two lines
			// sit close together. With dis = 10 that is 5 and 2 for text1 and 2 and 5 for text2,
			// because of integer division.
			int dis = Tool.pxToDip(5);
			
			text1.setPadding(dis, dis/2, dis, dis/4);
			text1.setGravity(Gravity.LEFT);
			text1.setLines(2);
			text1.setTextSize(12);
			
			text2.setTextSize(10);
			text2.setPadding(dis, dis/4, dis, dis/2);
			text2.setGravity(Gravity.LEFT);

			// 没有背景图时使用渐变色背景
			if(bkgBitmap==null){
				setGradientBackground(0x8800FFFF);
			}else{
				setBackgroundDrawable(new BitmapDrawable(this.getResources(),bkgBitmap));
			}
			text1.setText(mainContent);
			// section1 is an empty ImageView with weight 0 on the left, and section2 takes the
			// remaining width with weight 1. Inside section2, text1 (weight 1) takes the height
			// that text2 (weight 0) leaves.
			main.addView(section1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT,0));
			section2.addView(text1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));
			section2.addView(text2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,0));
			main.addView(section2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1));
			
			addView(main);
			done = true;
			// For text ads the whole banner is animated, since its background carries the picture
			// or the gradient.
			animView = this;
			
		}
		return done;
	}
	
	private void setGradientBackground(int color) {

		// AdTool.resetBkgColors turns the single color into the color stops drawn from top to
		// bottom.
		int[] colors = AdTool.resetBkgColors(color);
		setBackgroundDrawable(new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors));
	}
	
	private void click() {
		// Kept in a field so onAnimationEnd can ignore any animation other than this one.
		anim = AdAnim.getClickAnimation();
		if (anim != null) {
			anim.setAnimationListener(this);
			if (animView != null) {
				animView.startAnimation(anim);
			} else {
				startAnimation(anim);
			}
		} else {
			 // Without a click animation the helper processes the click at once, and
			 // AdStatusListenerHelper.onClick is not called on this path.
			 AdClickViewHelper.processAdContentClickEvent(father, adcontent,this);
		}
	}

	private class AdClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			click();
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the animation from the latest click counts; an earlier one that anim no longer
		// refers to is ignored when it ends.
		if( animation == anim){
			if(adcontent != null){

				LogUtil.d(tag, "onAnimationEnd");

				// The click reaches status listeners only when the helper reports that it handled
				// the ad and a father AdView is set.
				if ( AdClickViewHelper.processAdContentClickEvent(father, adcontent,this) ) {
					if(father != null){
						AdStatusListenerHelper.onClick(father.getAdIdentify());
					}
				}			
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
	
	@Override
	public void onJumpViewDismiss(JumpView jump) {
		// Like the other JumpView callbacks below, this passes the event on unchanged when a
		// listener is set.
		if(listener  !=null){
			listener.onJumpViewDismiss(jump);
		}
		
	}

	@Override
	public void onJumpViewLoadFinished(JumpView jump) {
		if(listener !=null){
			listener.onJumpViewLoadFinished(jump);	
		}
		
		
	}

	@Override
	public void onJumpViewLoadProgressChanged(JumpView jump, int percent100) {
		if(listener !=null){
			listener.onJumpViewLoadProgressChanged(jump, percent100);
		}
		
		
	}

	@Override
	public void onJumpViewLoadStarted(JumpView jump) {
		if(listener != null){
			listener.onJumpViewLoadStarted(jump);
		}

		
	}

	@Override
	public void onJumpViewShow(JumpView jump) {
		if(listener !=null){
			listener.onJumpViewShow(jump);
		}
		
	}
	
	/**
	 * 设置父view
	 * @param father
	 */
	public void setAdView(AdView father){
		// Should be set before clicks, because father is passed to the click helper and supplies
		// the identifier reported in click events.
		this.father = father;
	}

}
