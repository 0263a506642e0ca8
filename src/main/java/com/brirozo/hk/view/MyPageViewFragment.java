/*
 * Displays one image URL as a single pager page, loading it through ImageLoader with a default
 * icon as the placeholder. The context, URL and callback arrive only through the constructor,
 * which is why the class suppresses the valid-fragment lint check. Tapping the image finishes the
 * context, so that context has to be an Activity.
 */
package com.brirozo.hk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brirozo.hk.R;
import com.brirozo.hk.interfaces.ClickInterface;
import com.brirozo.hk.tool.asyncbymemory.ImageLoader;

@SuppressLint("ValidFragment")
public class MyPageViewFragment extends Fragment {
	RelativeLayout view;
	String url;
	Context context;
	ClickInterface clickInterface;
	int state_height;
	int window_width, window_height;
	ImageView img;
	int channel_num;
	private ImageLoader imageLoader;
	ViewTreeObserver viewTreeObserver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public MyPageViewFragment(Context context, String url,
			ClickInterface clickInterface) {
		this.url = url;
		this.context = context;
		this.clickInterface = clickInterface;
		// Each page builds its own loader, with default_icon as the placeholder image.
		imageLoader = new ImageLoader(context, R.drawable.default_icon, false);
	}

	Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = (RelativeLayout) inflater.inflate(R.layout.fragment_page, null);
		img = (ImageView) view.findViewById(R.id.page_img);
		// A null or empty URL gets the default icon as background and no load request.
		if (url != null && !url.equals("")) {
			imageLoader.DisplayImage(url, img);
		} else {
			img.setBackgroundResource(R.drawable.default_icon);
		}
		img.setOnClickListener(new View.OnClickListener() {
			// The cast fails for any context that is not an Activity.
			public void onClick(View v) {
				((Activity) context).finish();
			}
		});
		return view;
	}

}
