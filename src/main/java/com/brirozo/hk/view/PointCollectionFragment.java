/*
 * Lists the collected PointBean rows from an ORMLite database: those whose "collect" column is not
 * "0", sorted by that column in descending order. initViews gets the shared helper through
 * OpenHelperManager, loads the first list and binds the adapter. onResume reloads the rows each
 * time the fragment comes back, and onDestroyView releases the helper that each view creation got.
 */
package com.brirozo.hk.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brirozo.hk.R;
import com.brirozo.hk.adapter.CollectionPointAdapter;
import com.brirozo.hk.bean.PointBean;
import com.brirozo.hk.tool.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class PointCollectionFragment extends Fragment {
	private View view;
	private CollectionPointAdapter adapter;
	private ListView listView;
	private DatabaseHelper databaseHelper;
	private Dao<PointBean, Integer> pointDao;
	private List<PointBean> dataList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Any failure while inflating or loading gives a null view instead of a crash.
		try {
			view = View.inflate(getActivity(), R.layout.collection_list, null);
			initViews();
			return view;
		} catch (Exception e) {
			return null;
		}
	}
	
	@Override
	public void onResume() {
		// Skipped when the DAO or adapter setup did not complete.
		if (null != adapter && null != pointDao) {
			try {
				// Refills the same list object that was given to the adapter instead of replacing
				// it, then tells the adapter its data changed.
				dataList.clear();
				dataList.addAll(pointDao.queryBuilder()
						.orderBy("collect", false).where()
						.notIn("collect", "0")
						.query());
				adapter.notifyDataSetChanged();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		super.onResume();
	}

	private void initViews() {
		listView = (ListView) view.findViewById(R.id.collection_listview);
		databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
		try {
			pointDao = databaseHelper.getPointDao();
			// Same filter and ordering as the reload in onResume, so the first display and later
			// refreshes match.
			dataList = pointDao.queryBuilder().orderBy("collect", false).where().notIn("collect", "0").query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		adapter = new CollectionPointAdapter(getActivity(), dataList, R.layout.collection_point_item);
		listView.setAdapter(adapter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		OpenHelperManager.releaseHelper();
	}

}
