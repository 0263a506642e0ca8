/*
 * Shows three collection lists (point, comment and qa fragments) in a ViewPager, with a row of
 * three text tabs above it and a back button in the top bar. Tapping a tab only moves the pager to
 * its index. The page-change listener then restyles all three tabs, so taps and swipes update the
 * highlight through the same path. The order in which fragments are added to arrayList fixes the
 * indices that onClick and onPageSelected both depend on. Umeng analytics session hooks run in
 * onResume and onPause.
 */
package com.brirozo.hk.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ab.adapter.AbFragmentPagerAdapter;
import com.brirozo.hk.R;
import com.brirozo.hk.widget.MyTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class Collection extends FragmentActivity implements View.OnClickListener {
	/**
	 * The three tab buttons map to pager indices 0, 1 and 2 in this field order.
	 */
	private MyTextView pointTextView;
	private MyTextView commentTextView;
	private MyTextView qaTextView;
	private int currentIndex = 0;
	private ViewPager mPager;
	private ArrayList<Fragment> arrayList;
	private ImageView collectionBack;
	private LinearLayout topLayout;
	private LinearLayout backLayout;
	private MyTextView titleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView; Android rejects a
		// feature request once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collection);

		// Looks up the views, fills the pager and wires listeners; the views must exist, so this
		// runs after setContentView.
		initViews();

	}

	private void initViews() {

		pointTextView = (MyTextView) findViewById(R.id.collection_point_button);
		commentTextView = (MyTextView) findViewById(R.id.collection_comment_button);
		qaTextView = (MyTextView) findViewById(R.id.collection_qa_button);
		// The pager opens on page 0, and onPageSelected is not fired for that initial page, so the
		// point tab's bold state is set here by hand.
		pointTextView.getPaint().setFakeBoldText(true);
		commentTextView.getPaint().setFakeBoldText(false);
		qaTextView.getPaint().setFakeBoldText(false);

		pointTextView.setOnClickListener(this);
		commentTextView.setOnClickListener(this);
		qaTextView.setOnClickListener(this);

		mPager = (ViewPager) findViewById(R.id.collection_viewpager);

		Fragment commentFragment, qaFragment, pointFragment;
		commentFragment = new CommentCollectionFragment();
		qaFragment = new QaCollectionFragment();
		pointFragment = new PointCollectionFragment();
		arrayList = new ArrayList<Fragment>();
		// Insertion order sets the page indices: point is 0, comment is 1 and qa is 2. Reordering
		// these lines means updating both switch statements below.
		arrayList.add(pointFragment);
		arrayList.add(commentFragment);
		arrayList.add(qaFragment);
		FragmentManager fragmentManager = getSupportFragmentManager();
		AbFragmentPagerAdapter adapter = new AbFragmentPagerAdapter(
				fragmentManager, arrayList);
		mPager.setAdapter(adapter);
		mPager.setOnPageChangeListener(new MyPageChangeListen());

		topLayout = (LinearLayout) findViewById(R.id.top_lay);
		// Back and title are looked up inside the top_lay container rather than the whole window.
		backLayout = (LinearLayout) topLayout.findViewById(R.id.back);
		backLayout.setOnClickListener(this);
		titleTextView = (MyTextView) topLayout.findViewById(R.id.title);
		// 中间显示文字
		titleTextView.setText(getString(R.string.collection));
	}

	@Override
	public void onClick(View v) {
		// Tabs only change the current item; the visual restyle happens in onPageSelected once the
		// pager reports the new page.
		switch (v.getId()) {
		case R.id.collection_point_button:
			mPager.setCurrentItem(0);
			break;
		case R.id.collection_comment_button:
			mPager.setCurrentItem(1);
			break;
		case R.id.collection_qa_button:
			mPager.setCurrentItem(2);
			break;
		case R.id.back:
			// The back area closes the activity.
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Restyles the tab row whenever the pager settles on a page; the scroll callbacks are not
	 * needed and stay empty.
	 */
	public class MyPageChangeListen implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			// The selected tab gets tab_text_color, a fake-bold paint and its *_select background;
			// the other two get deploy_text, normal weight and *_normal backgrounds. Any index
			// outside 0–2 falls through and leaves the styling as it was.
			switch (index) {

			case 0:
				pointTextView.setTextColor(getResources().getColor(
						R.color.tab_text_color));
				commentTextView.setTextColor(getResources().getColor(
						R.color.deploy_text));
				qaTextView.setTextColor(getResources().getColor(
						R.color.deploy_text));
				pointTextView.getPaint().setFakeBoldText(true);
				commentTextView.getPaint().setFakeBoldText(false);
				qaTextView.getPaint().setFakeBoldText(false);
				pointTextView.setBackgroundResource(R.drawable.tab_left_select);
				commentTextView
						.setBackgroundResource(R.drawable.tab_mid_normal);
				qaTextView.setBackgroundResource(R.drawable.tab_right_normal);
				break;
			case 1:
				pointTextView.setTextColor(getResources().getColor(
						R.color.deploy_text));
				commentTextView.setTextColor(getResources().getColor(
						R.color.tab_text_color));
				qaTextView.setTextColor(getResources().getColor(
						R.color.deploy_text));
				pointTextView.getPaint().setFakeBoldText(false);
				commentTextView.getPaint().setFakeBoldText(true);
				qaTextView.getPaint().setFakeBoldText(false);
				pointTextView
						.setBackgroundResource(R.drawable.tab_left_normal);
				commentTextView.setBackgroundResource(R.drawable.tab_mid_select);
				qaTextView.setBackgroundResource(R.drawable.tab_right_normal);

				break;
			case 2:
				pointTextView.setTextColor(getResources().getColor(
						R.color.deploy_text));
				commentTextView.setTextColor(getResources().getColor(
						R.color.deploy_text));
				qaTextView.setTextColor(getResources().getColor(
						R.color.tab_text_color));
				pointTextView.getPaint().setFakeBoldText(false);
				commentTextView.getPaint().setFakeBoldText(false);
				qaTextView.getPaint().setFakeBoldText(true);
				pointTextView
						.setBackgroundResource(R.drawable.tab_left_normal);
				commentTextView
						.setBackgroundResource(R.drawable.tab_mid_normal);
				qaTextView.setBackgroundResource(R.drawable.tab_right_select);
				break;
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause are paired so Umeng can measure how long this screen is in the
		// foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
