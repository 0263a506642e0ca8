/*
 * Shows a paged list of question-and-answer items in an XListView, backed by a local ORMLite table
 * of QABean rows. On start it either fetches page 1 from the server, when Tool.isTimeOver reports
 * the stored QA_TIME as over, or shows the stored rows. Each server page is merged with stored
 * collect values, shown, and written to the table on background threads. Once every write of the
 * page has run, mHandler reloads the list from the table. The collect button toggles a row's
 * collect column between "0" and a millisecond timestamp, capped at Constants.COLLECTION_MAX_SIZE,
 * and onResume copies stored collect values back into the shown beans.
 */
package com.brirozo.hk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.brirozo.control.NetClient;
import com.brirozo.hk.R;
import com.brirozo.hk.adapter.QAListAdapter;
import com.brirozo.hk.bean.ListBean;
import com.brirozo.hk.bean.QABean;
import com.brirozo.hk.interfaces.ClickInterface;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.DatabaseHelper;
import com.brirozo.hk.tool.Tool;
import com.brirozo.hk.widget.XListView;
import com.brirozo.net.interfaces.NetResultInterface;
import com.brirozo.protocol.BaseBean;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class QAFragment extends Fragment implements XListView.IXListViewListener,
		View.OnClickListener, ClickInterface {
	private View view;
	private XListView listView;
	private QAListAdapter adapter;
	/**
	 * Most recent server page; it is replaced on each successful result, and its size drives the
	 * last-page checks and the write counter.
	 */
	private ArrayList<BaseBean> list;
	private NetClient netClient;
	private boolean isRefreshing = false;
	private boolean isloadMore = false;
	private Context context;
	/**
	 * Next page number sent to the server: reset to 1 by refresh and onDestroyView, incremented
	 * after each successful result, and recomputed from dataList in onLoadMore.
	 */
	private int whichPage = 1;
	private int perPagerValue = 10;
	private ImageView askBtn;

	private DatabaseHelper databaseHelper;
	private Dao<QABean, Integer> qaDao;
	/**
	 * The adapter holds this same instance, so it is only cleared and refilled in place, followed
	 * by notifyDataSetChanged.
	 */
	private ArrayList<QABean> dataList;
	/**
	 * Counts background writes finished for the current page; it is guarded by synchronizing on
	 * the fragment.
	 */
	private int flag = 0;
	private int maxId = 0;
	public boolean isPressRefresh = false;
	private SharedPreferences mySharedPreferences;

	/**
	 * Message 0 is sent once all writes of a page are done; it reloads the list from the table on
	 * this handler's thread with isLoaded true.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getLocalData(true);
				break;

			default:
				break;
			}
		}
	};

	public QAFragment() {

	}

	public QAFragment(MainActivity mainActivity) {

	}

	@Override
	public void onStart() {
		super.onStart();
		// mySharedPreferences is set in initViews during onCreateView, which runs before onStart
		// reads it here.
		if (Tool.isTimeOver(Tool.getCurTime(),
				Tool.getLoadTime(mySharedPreferences, Constants.QA_TIME))) {
			refresh(false);
		} else {
			// When the data is still fresh, stored rows are read 100 ms later rather than directly
			// in onStart.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getLocalData(false);
				}
			}, 100);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MobclickAgent.onEvent(getActivity(), "3");
		context = getActivity();
		try {
			// If inflating or setting up views throws, the fragment returns no view.
			this.view = View.inflate(context, R.layout.qa_list, null);
			initViews();
			return view;
		} catch (Exception e) {
			return null;
		}
	}

	private void initViews() {
		listView = (XListView) view.findViewById(R.id.contact_list);
		list = new ArrayList<BaseBean>();
		dataList = new ArrayList<QABean>();
		adapter = new QAListAdapter(context, dataList, R.layout.qa_item, this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.TEXT_SIZE_CHANGE);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setRefreshAuto(false);
		listView.setXListViewListener(this);
		mySharedPreferences = context.getSharedPreferences("qatime",
				Context.MODE_PRIVATE);
		askBtn = (ImageView) view.findViewById(R.id.ask_btn);
		askBtn.setOnClickListener(this);
		databaseHelper = OpenHelperManager.getHelper(context,
				DatabaseHelper.class);
		// If getQADao throws, qaDao stays null.
		try {
			qaDao = databaseHelper.getQADao();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads every row ordered by pub_time descending and shows at most the first 100; for example,
	 * 150 stored rows show 100. Rows whose collect is "0" are uncollected.
	 */
	private void getLocalData(boolean isLoaded) {
		dataList.clear();
		try {
			List<QABean> storedBeans = qaDao.queryBuilder()
					.orderBy("pub_time", false).query();
			if (storedBeans != null && storedBeans.size() > 0) {
				int size = storedBeans.size();
				if (size > 100) {
					size = 100;
				}
				boolean allCollected = true;
				for (int i = 0; i < size; i++) {
					dataList.add(storedBeans.get(i));
					if (storedBeans.get(i).getCollect().equals("0")) {
						allCollected = false;
					}
				}
				if (!isPressRefresh) {
					listView.setPullLoadEnable(true);
				}
				// Groups as (fewer than 10 in last page AND isLoaded) OR qaIsComplete; either case
				// turns load-more off even if the line above turned it on.
				if (list.size() < 10 && isLoaded || Tool.qaIsComplete) {
					listView.setPullLoadEnable(false);
				}
				// When every shown row is collected, the list is emptied, so a table holding only
				// collected rows shows nothing here.
				if (allCollected) {
					dataList.clear();
					listView.setPullLoadEnable(false);
				}
				isPressRefresh = false;
				adapter.notifyDataSetChanged();
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * loadType "refresh" replaces the shown items with the fetched page; any other value appends
	 * to them.
	 */
	private void loadData(final String loadType) {
		netClient = new NetClient(NetClient.POST);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(whichPage));
		params.put("page_size", String.valueOf(perPagerValue));
		netClient.sendMessage("http://news-app.example/index.php?r=api/getWendaList", params,
				new NetResultInterface() {
					@Override
					public void onPreLoad() {

					}

					@Override
					public void onResult(BaseBean baseProtocol) {
						list.clear();
						listView.stopRefresh();
						listView.stopLoadMore();
						final ListBean listBean = (ListBean) baseProtocol;
						if (listBean.getCode() != 200) {
							String errorMsg = listBean.getError_msg();
							Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT)
									.show();
						} else {
							// The load time is written only on success, so after a failed fetch
							// the next onStart fetches again.
							Tool.writeLoadTime(Tool.getCurTime(),
									mySharedPreferences, Constants.QA_TIME);
							whichPage = whichPage + 1;
							list = listBean.getData();
							// A page with fewer than 10 items is taken as the last one, and the
							// shared Tool.qaIsComplete flag is set.
							if (list.size() < 10) {
								Tool.qaIsComplete = true;
								listView.setPullLoadEnable(false);
							}
							if (list.size() > 0) {
								// A refresh shows the new page in place of the shown items. A
								// further page is added below them.
								if (loadType.equals("refresh")) {
									dataList.clear();
								}
								for (int i = 0; i < list.size(); i++) {
									final QABean bean = (QABean) list.get(i);
									try {
										// Keeps the stored collect value, so a refresh does not
										// drop items the user has collected.
										List<QABean> beans = qaDao.queryForEq(
												"id", bean.getId());
										if (beans.size() >= 1) {
											bean.setCollect(beans.get(0)
													.getCollect()); // 如果数据库中有该条数据，更新collect
										}
									} catch (SQLException e1) {
										e1.printStackTrace();
									}
									dataList.add(bean);
									// Each bean is stored on its own thread: create is tried
									// first, and update runs if create throws.
									new Thread() {
										@Override
										public void run() {
											try {
												sleep(100);
												try {
													qaDao.create(bean);
												} catch (SQLException e) {
													e.printStackTrace();
													try {
														qaDao.update(bean);
													} catch (SQLException e1) {
														e1.printStackTrace();
													}
												}
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											// The thread that brings the count to list.size()
											// resets it and messages mHandler. For a 10-item page,
											// the tenth finished write sends message 0, and the
											// list is then rebuilt from the table rather than from
											// the appended pages.
											synchronized (QAFragment.this) {
												flag = flag + 1;
												if (flag == list.size()) {
													flag = 0;
													mHandler.sendEmptyMessage(0);
												}
											}
											super.run();
										}
									}.start();
								}
								adapter.notifyDataSetChanged();
							}
						}
						// The header's last-refresh label is set on every result, including error
						// codes.
						Date date = new Date();
						DateFormat longDateFormat = DateFormat
								.getDateTimeInstance(DateFormat.MEDIUM,
										DateFormat.MEDIUM);
						String time = longDateFormat.format(date);
						listView.setRefreshTime(time);
						if (isPressRefresh) {
							listView.setSelection(0);
						}
					}

					@Override
					public BaseBean onPreResult(String result) {
						// ListBean is told to parse items as QABean; invalid JSON yields null.
						ListBean listBean = new ListBean("QABean");
						try {
							listBean.fromJson(new JSONObject(result));
						} catch (JSONException e) {
							listBean = null;
							e.printStackTrace();
						}
						return listBean;
					}

					@Override
					public void onError(String result) {
						Toast.makeText(context, result, Toast.LENGTH_SHORT)
								.show();
						// A failed refresh falls back to stored rows; a failed load-more keeps
						// what is shown.
						if (loadType.equals("refresh")) {
							getLocalData(false);
						}
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				});
	}

	/**
	 * Restarts paging at page 1; a pressed refresh keeps load-more off in getLocalData and scrolls
	 * to the top on the result.
	 */
	public void refresh(boolean isPressRefresh) {
		whichPage = 1;
		this.isPressRefresh = isPressRefresh;
		loadData("refresh");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ask_btn:
			Intent intent = new Intent(context, QASubmitAcitivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	public void myClick(View view, int position) {
		final QABean qaBean = dataList.get(position);
		switch (view.getId()) {
		case R.id.collect:
			// The collect column holds "0" for not collected, or this millisecond timestamp as a
			// string.
			final String currentTime = System.currentTimeMillis() + "";
			if (qaBean.getCollect().equals("0")) {
				long data_size = 0;
				try {
					// Counts collected rows; if the count query throws, data_size stays 0 and the
					// cap check passes.
					data_size = qaDao.queryBuilder().where()
							.notIn("collect", "0").countOf();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				if (data_size < Constants.COLLECTION_MAX_SIZE) {
					UpdateBuilder<QABean, Integer> updateBuilder = qaDao
							.updateBuilder();
					try {
						updateBuilder.updateColumnValue("collect", currentTime);
						updateBuilder.where().eq("id", qaBean.getId());
						updateBuilder.update();
						// The in-memory bean changes only after the table update succeeds.
						qaBean.setCollect(currentTime);
						Toast.makeText(context, getString(R.string.shoucang_ok),
								Toast.LENGTH_SHORT).show();
					} catch (SQLException e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(getActivity(),
							getString(R.string.qa_collection_is_full),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				UpdateBuilder<QABean, Integer> updateBuilder = qaDao
						.updateBuilder();
				try {
					updateBuilder.updateColumnValue("collect", "0");
					updateBuilder.where().eq("id", qaBean.getId());
					updateBuilder.update();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Unlike collecting, the bean is set to "0" even if the table update threw.
				qaBean.setCollect("0");
				Toast.makeText(context, getString(R.string.shoucang_cancel),
						Toast.LENGTH_SHORT).show();
			}
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		refresh(false);
	}

	@Override
	public void onLoadMore() {
		listView.stopRefresh();
		// The page is derived from the shown count: 25 items give 25/10+1 = 3.
		whichPage = dataList.size() / 10 + 1;
		loadData("loadMore");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		view = null;
		whichPage = 1;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Copies each stored collect value into the shown bean, so collect changes written to the
		// table while this fragment was paused appear on return.
		if (adapter != null && dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				try {
					List<QABean> beans = qaDao.queryForEq("id",
							dataList.get(i).getId());
					if (beans.size() >= 1
							&& beans.get(0).getCollect() != dataList.get(i)
									.getCollect()) {
						dataList.get(i).setCollect(beans.get(0).getCollect()); // 如果数据库中有该条数据，更新collect

					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

}
