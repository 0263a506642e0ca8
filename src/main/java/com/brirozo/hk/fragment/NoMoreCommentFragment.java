/*
 * Shows the no_more_comment layout as a fragment with no logic or state.
 */
package com.brirozo.hk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirozo.hk.R;

/**
 * 评论列表底部的“没有更多评论”
 */
public class NoMoreCommentFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the inflater does not apply the layout params of the layout's root.
		return inflater.inflate(R.layout.no_more_comment, null);
	}
}
