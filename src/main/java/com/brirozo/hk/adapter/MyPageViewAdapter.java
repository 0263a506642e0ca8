/*
 * Supplies MyPageViewFragment pages, each given the context, the string at its position and the
 * ClickInterface. The page count is the num passed in, not the list size. If num exceeds the list
 * size, getItem fails on a missing index.
 */
package com.brirozo.hk.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brirozo.hk.interfaces.ClickInterface;
import com.brirozo.hk.view.MyPageViewFragment;

import java.util.ArrayList;

public class MyPageViewAdapter extends FragmentPagerAdapter {

	int num = 0;
	ArrayList<String> arrayList;
	Context context;
	ClickInterface clickInterface;

	public MyPageViewAdapter(Context context, FragmentManager fm, int num, ArrayList<String> array, ClickInterface clickInterface) {
		super(fm);

		this.num = num;
		arrayList = array;
		this.context = context;
		this.clickInterface = clickInterface;
	}

	@Override
	public Fragment getItem(int position) {
		Bundle args;
		MyPageViewFragment fra;
		if (arrayList != null && arrayList.size() > 0) {
			fra = new MyPageViewFragment(context, arrayList.get(position), clickInterface);
			args = new Bundle();
			fra.setArguments(args);
		} else {

			// A null or empty list makes getItem return null.
			fra = null;
		}
		return fra;
	}

	@Override
	public int getCount() {
		return num;
	}
}
