/*
 * Pages through PointBean items. For each item it builds a new PointPagerFragment that holds its
 * bean under the "pointBean" argument key. Off-screen fragments may be dropped and later rebuilt
 * from getItem.
 */
package com.brirozo.hk.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.brirozo.hk.bean.PointBean;
import com.brirozo.hk.view.PointPagerFragment;

import java.util.ArrayList;

public class PointFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private Context context;
	private ArrayList<PointBean> list;
	FragmentManager mFragmentManager;
	FragmentTransaction mCurTransaction;

	public PointFragmentPagerAdapter(FragmentManager fm, Context context, ArrayList<PointBean> dataList) {
		super(fm);
		mFragmentManager = fm;
		this.context = context;
		this.list = dataList;
	}

	@Override
	public Fragment getItem(int position) {
		PointPagerFragment fragment = new PointPagerFragment();
		Bundle args = new Bundle();
		// putSerializable only accepts PointBean here because PointBean implements Serializable.
		args.putSerializable("pointBean", list.get(position));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	// Forces pages to be recreated on notifyDataSetChanged while there is data
	@Override
	public int getItemPosition(Object object) {
		return list.size() > 0 ? POSITION_NONE : super.getItemPosition(object);
	}

}
