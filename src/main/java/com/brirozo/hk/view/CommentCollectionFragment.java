/*
 * Lists the comments the user has collected, read from the local ORMLite comment table. The query
 * keeps rows whose collect column is not "0" and sorts them descending on that column.
 * CommentFragment writes the collection time in milliseconds into that column, and resets it to
 * "0" when the item is uncollected. The query runs when the view is built and runs again on every
 * resume. The database helper is taken in initViews and released in onDestroyView.
 */
package com.brirozo.hk.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brirozo.hk.R;
import com.brirozo.hk.adapter.CollectionCommentAdapter;
import com.brirozo.hk.bean.CommentBean;
import com.brirozo.hk.tool.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class CommentCollectionFragment extends Fragment {
	private ListView listView;
	private View view;
	private List<CommentBean> dataList;
	private Dao<CommentBean, Integer> commentDao;
	private CollectionCommentAdapter adapter;
	private DatabaseHelper databaseHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// Any exception during inflation or setup makes this return null, so the fragment
			// shows no view.
			view = View.inflate(getActivity(), R.layout.collection_list, null);
			initViews();
			return view;
		} catch (Exception e) {
			return null;
		}

	}

	private void initViews() {
		listView = (ListView) view.findViewById(R.id.collection_listview);
		// Acquires a reference to the shared helper; the matching releaseHelper is in
		// onDestroyView.
		databaseHelper = OpenHelperManager.getHelper(getActivity(),
				DatabaseHelper.class);
		try {
			commentDao = databaseHelper.getCommentDao();

			dataList = commentDao
					.queryBuilder()
					.orderBy("collect", false)
					.where()
					.notIn("collect", new String[] { "0" })
					.query();// 查询collect不为0的
		} catch (SQLException e) {
			e.printStackTrace();
		}

		adapter = new CollectionCommentAdapter(getActivity(), dataList,
				R.layout.collection_comment_item);
		listView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		if (adapter != null && commentDao != null) {
			try {
				// Refills the existing list object instead of replacing it, because the adapter
				// holds that same reference; this picks up items collected or uncollected on other
				// screens.
				dataList.clear();
				dataList.addAll(commentDao
						.queryBuilder()
						.orderBy("collect", false)
						.where()
						.notIn("collect", new String[] { "0" })
						.query());// 查询collect不为0的
				adapter.notifyDataSetChanged();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Balances the getHelper call in initViews.
		OpenHelperManager.releaseHelper();
	}
}
