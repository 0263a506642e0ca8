/*
 * Wraps one inflated share cell and finds its title, image and container views on first request,
 * caching each so later calls skip findViewById. The base view must contain share_text, share_img
 * and share_main, and share_text must be a MyTextView, since getTitleView casts it.
 */
package com.brirozo.hk.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirozo.hk.R;
import com.brirozo.hk.widget.MyTextView;

public class ShareAdapterCache {

	private View baseView;

	public ShareAdapterCache(View base) {

		this.baseView = base;

	}

	private MyTextView titleView;
	private ImageView imgView;
	private RelativeLayout relativelayout;//整个适配器
	public TextView getTitleView() {
		if (titleView == null) {
			titleView = (MyTextView) baseView.findViewById(R.id.share_text);
		}
		return titleView;
	}
	public RelativeLayout getRelativelayout() {
		if (relativelayout == null) {
			relativelayout = (RelativeLayout) baseView.findViewById(R.id.share_main);
		}
		return relativelayout;
	}
	
	public ImageView getImgView(){
		if(imgView == null){
			imgView = (ImageView) baseView.findViewById(R.id.share_img);
		}
		return imgView;
	}

}
