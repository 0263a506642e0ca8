/*
 * Shows a swipeable full-screen gallery of images whose URLs arrive as one comma-separated intent
 * extra, with a "current/total" label above the pages. onCreate binds the views first and then
 * getContent parses the extras, builds the fragment adapter and jumps to the requested page, so
 * the label and pager exist before they are filled. Page changes keep the label and the stored
 * position in step, and the back image closes the screen.
 */
package com.brirozo.hk.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brirozo.hk.R;
import com.brirozo.hk.adapter.MyPageViewAdapter;
import com.brirozo.hk.interfaces.ClickInterface;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MyPageActivity extends FragmentActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, ViewPager.OnPageChangeListener,
		ClickInterface {
	ViewPager viewPager;
	MyPageViewAdapter viewpagerAdapter;
	/**
	 * Placeholder count, replaced by the number of non-empty split URLs once getContent runs.
	 */
	int pagesize = 400;
	private String imgUrls;
	private ImageView imagesBack;
	private int position;
	TextView textpage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.img_pager);
		initViews();
		getContent();
	}

	public void initViews() {
		viewPager = (ViewPager) findViewById(R.id.page_viewpager);
		textpage = (TextView) findViewById(R.id.seekText);
		imagesBack = (ImageView) findViewById(R.id.images_back);
		imagesBack.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * Example: "a.jpg,,b.jpg" splits into three entries and the empty middle one is dropped, so
	 * pagesize becomes 2. With the extra position 2 the label reads "2/2" and the pager opens at
	 * index 1, because the extra is one-based and the pager is zero-based.
	 */
	public void getContent() {
		try {
			imgUrls = getIntent().getStringExtra("imgUrls");
			position = getIntent().getIntExtra("positon", 1);
			String[] urls = imgUrls.split(",");
			if (urls != null && urls.length > 0) {
				pagesize = urls.length;
				ArrayList<String> arrayList = new ArrayList<String>();
				for (int i = 0; i < pagesize; i++) {
					if (urls[i] != null && !urls[i].equals("")) {
						arrayList.add(urls[i]);
					}
				}
				pagesize = arrayList.size();
				textpage.setText(position + "/" + pagesize);
				viewpagerAdapter = new MyPageViewAdapter(MyPageActivity.this,
						getSupportFragmentManager(), pagesize, arrayList,
						MyPageActivity.this);
				viewPager.setAdapter(viewpagerAdapter);
				viewPager.setCurrentItem(position - 1);
			}
		} catch (NullPointerException e) {
			return;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.images_back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Treats the seek value directly as a zero-based page index.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		viewPager.setCurrentItem(progress);

	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public void myClick(View view, int position) {
	}

	public void onPageScrollStateChanged(int state) {

	}

	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	/**
	 * Receives a zero-based index, so the label adds one while the field keeps the zero-based
	 * value.
	 */
	public void onPageSelected(int position) {
		textpage.setText(position + 1 + "/" + pagesize);
		this.position = position;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking expects onResume and onPause to be called in pairs for each
		// activity.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
