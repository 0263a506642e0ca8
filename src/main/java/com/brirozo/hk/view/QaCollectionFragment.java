/*
 * Shows the collected question items in a list, read through the DAO that DatabaseHelper supplies.
 * onCreateView inflates the layout and runs initViews, which takes the helper from
 * OpenHelperManager and queries every QABean whose collect column is not "0", ordered by collect
 * descending. The result is bound to a CollectionQaAdapter. onResume reruns the same query into
 * the same list and notifies the adapter, so changes made elsewhere show when the fragment
 * returns. onDestroyView releases the helper taken in initViews.
 */
package com.brirozo.hk.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brirozo.hk.R;
import com.brirozo.hk.adapter.CollectionQaAdapter;
import com.brirozo.hk.bean.QABean;
import com.brirozo.hk.tool.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class QaCollectionFragment extends Fragment {

	private View view;
	private ListView listView;
	private DatabaseHelper databaseHelper;
	private List<QABean> dataList;
	private Dao<QABean, Integer> qaDao;
	private CollectionQaAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			view = View.inflate(getActivity(), R.layout.collection_list, null);
			initViews();
			return view;
		} catch (Exception e) {
			// Any failure while building the view leaves the fragment without a view.
			return null;
		}
	}

	private void initViews() {
		listView = (ListView) view.findViewById(R.id.collection_listview);
		databaseHelper = OpenHelperManager.getHelper(getActivity(),
				DatabaseHelper.class);
		try {
			qaDao = databaseHelper.getQADao();
			// Passing false to orderBy sorts descending, so the highest collect values come first.
			dataList = qaDao.queryBuilder()
					.orderBy("collect", false).where().notIn("collect", "0").query();
		} catch (SQLException e) {

			e.printStackTrace();
		}
		adapter = new CollectionQaAdapter(getActivity(), dataList,
				R.layout.collection_qa_item);
		listView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Also runs right after the first onCreateView, so the first display queries the table
		// twice.
		if(adapter!=null && qaDao!=null){
			try {
				// The list is refilled in place rather than replaced, because the adapter was
				// given this object.
				dataList.clear();
				dataList.addAll(qaDao.queryBuilder()
						.orderBy("collect", false).where().notIn("collect", "0").query());
				adapter.notifyDataSetChanged();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Balances the getHelper call in initViews.
		OpenHelperManager.releaseHelper();
	}
}
