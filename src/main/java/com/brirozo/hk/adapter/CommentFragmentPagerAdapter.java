/*
 * Pages through a list of CommentBean, building one CommentPagerFragment per item with
 * newInstance. The list is kept by reference, so its current size sets the page count. Off-screen
 * fragments may be destroyed and later rebuilt through getItem.
 */
package com.brirozo.hk.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brirozo.hk.bean.CommentBean;
import com.brirozo.hk.view.CommentPagerFragment;

import java.util.ArrayList;

public class CommentFragmentPagerAdapter extends FragmentStatePagerAdapter {
	private Context context;
	private ArrayList<CommentBean> list;

	public CommentFragmentPagerAdapter(FragmentManager fm, Context context, ArrayList<CommentBean> dataList) {
		super(fm);
		this.context = context;
		this.list = dataList;
	}

	@Override
	public Fragment getItem(int position) {
		return CommentPagerFragment.newInstance(list.get(position));
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
