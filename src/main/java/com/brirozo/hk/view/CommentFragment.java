/*
 * Fetches pages of comments from the server and shows them from the local database. Each network
 * result is first tagged with the like state (from a SharedPreferences map) and the collect state
 * (from the database). Every item is then written to the ORMLite table on its own background
 * thread. Once the last thread finishes, a main-thread Handler rebuilds the visible list from the
 * table, taking up to 100 rows, newest pub_time first. If the request fails, the list comes from
 * the database alone. onStart decides whether to refresh from the network or show the cached rows,
 * based on the stored time of the last refresh.
 */
package com.brirozo.hk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brirozo.control.NetClient;
import com.brirozo.hk.R;
import com.brirozo.hk.adapter.CommentListAdapter;
import com.brirozo.hk.bean.CommentBean;
import com.brirozo.hk.bean.ListBean;
import com.brirozo.hk.interfaces.ClickInterface;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.DatabaseHelper;
import com.brirozo.hk.tool.SharedPreference;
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

/**
 * Lint's ValidFragment check is suppressed because of the extra Context constructor; the framework
 * recreates the fragment through the no-argument one.
 */
@SuppressLint("ValidFragment")
public class CommentFragment extends Fragment implements XListView.IXListViewListener,
		View.OnClickListener, ClickInterface {
	private NetClient netClient;
	/**
	 * Holds the most recent page from the server; the adapter shows dataList, which is always
	 * rebuilt from the database.
	 */
	private ArrayList<BaseBean> list;
	private XListView listView;
	private CommentListAdapter adapter;
	private boolean isRefreshing = false;
	private boolean isloadMore = false;
	/**
	 * 1-based page number sent with each request, and the page size sent as page_size.
	 */
	private int whichPage = 1;
	private int perPagerValue = 10;
	private View view;
	private Context context;
	/**
	 * Counts finished save threads for the current page; guarded by synchronizing on the fragment.
	 */
	private int flag = 0;

	private DatabaseHelper databaseHelper;
	private Dao<CommentBean, Integer> commentDao;
	private ArrayList<CommentBean> dataList;
	private SharedPreferences mySharedPreferences;
	private int maxId = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			context = getActivity();
			MobclickAgent.onEvent(getActivity(), "2");
			view = View.inflate(context, R.layout.list, null);
			initViews();
			return view;
		} catch (Exception e) {
			return null;
		}
	}

	private void initViews() {

		listView = (XListView) view.findViewById(R.id.contact_list);
		list = new ArrayList<BaseBean>();
		dataList = new ArrayList<CommentBean>();
		adapter = new CommentListAdapter(context, dataList,
				R.layout.comment_item, this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.TEXT_SIZE_CHANGE);

		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		// Load-more stays off until getLocalData finds stored rows.
		listView.setPullLoadEnable(false);
		listView.setRefreshAuto(false);
		listView.setXListViewListener(this);
		// Private preferences file holding the last refresh time, which onStart compares against
		// the current time.
		mySharedPreferences = context.getSharedPreferences(
				"commenttime", Context.MODE_PRIVATE);

		// 数据库
		databaseHelper = OpenHelperManager.getHelper(context,
				DatabaseHelper.class);

		try {
			commentDao = databaseHelper.getCommentDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	// showTime: 是否在网络请求完成后调用
	private void getLocalData(boolean showTime) {
		// Caps the display at 100 rows: 150 stored rows show the newest 100 by pub_time, and 30
		// show all 30. If every shown row has collect different from "0", the list is emptied and
		// load-more is switched off.
		dataList.clear();
		try {
			List<CommentBean> storedBeans = commentDao.queryBuilder()
					.orderBy("pub_time", false).query();
			if (storedBeans != null) {
				if (storedBeans.size() > 0) {
					// 数据库不超过100条的处理
					int length = 0;
					if (storedBeans.size() > 100) {
						length = 100;
					} else {
						length = storedBeans.size();
					}

					// 全部都已收藏时不显示列表
					boolean allCollected = true;
					for (int i = 0; i < length; i++) {
						dataList.add(storedBeans.get(i));
						if (storedBeans.get(i).getCollect().equals("0")) {
							allCollected = false;
						}
					}

					// Load-more is enabled unless this load came from a manual refresh; the flag
					// is cleared again just below.
					if (!isPressRefresh) {
						listView.setPullLoadEnable(true);
					}

					// After a network save (showTime true), a last page shorter than 10 means
					// there is no more data. Tool.commentIsComplete carries that across calls.
					if ((list.size() < 10 && showTime)
							|| Tool.commentIsComplete) {
						listView.setPullLoadEnable(false);
					}

					if (allCollected) {
						dataList.clear();
						listView.setPullLoadEnable(false);
					}

					isPressRefresh = false;
					adapter.notifyDataSetChanged();
					listView.stopLoadMore();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void loadData(final String loadType) {
		netClient = new NetClient(NetClient.POST);
		HashMap<String, String> params = new HashMap<String, String>();
		// whichPage is sent as it stands and is advanced only after a 200 response.
		params.put("page", String.valueOf(whichPage));
		params.put("page_size", String.valueOf(perPagerValue));

		netClient.sendMessage("http://api.example/index.php?r=api/getPinglunList", params,
				new NetResultInterface() {

					@Override
					public void onPreLoad() {

					}

					@Override
					public BaseBean onPreResult(String result) {
						// Parses the body into a ListBean of CommentBean items; malformed JSON
						// makes this return null.
						ListBean listobj = new ListBean("CommentBean");
						try {
							JSONObject dataJSONObject = new JSONObject(result);
							listobj.fromJson(dataJSONObject);
						} catch (JSONException e) {
							e.printStackTrace();
							return null;
						}
						return listobj;
					}

					@Override
					public void onResult(BaseBean baseProtocol) {
						list.clear();

						listView.stopRefresh();
						ListBean listBean = (ListBean) baseProtocol;
						if (listBean.getCode() == 200) {
							// 存储当前刷新时间
							Tool.writeLoadTime(Tool.getCurTime(),
									mySharedPreferences,
									Constants.COMMENT_TIME);
							// Advances the page only on success, so a failed request retries the
							// same page.
							whichPage++;

							list = listBean.getData();

							// 防止没有更多新数据时界面出现上拉刷新的情况
							if (list.size() < perPagerValue) {
								Tool.commentIsComplete = true;
								listView.setPullLoadEnable(false);
							}

							// 列表不为空
							if (list.size() > 0) {
								for (int i = 0; i < list.size(); i++) {
									final CommentBean bean = (CommentBean) list
											.get(i);

									// 设置赞的状态
									if (SharedPreference.readMapPreferences(
											context, "zanMapComment") != null
											&& SharedPreference
													.readMapPreferences(
															context,
															"zanMapComment")
													.containsKey("" + bean.getId())) {
										bean.setIsGood("1");
									} else {
										bean.setIsGood("0");
									}

									// 获取数据库的收藏状态
									try {
										List<CommentBean> localCommentBeans = commentDao
												.queryForEq("id", bean.getId());
										if (localCommentBeans.size() >= 1) {
											bean.setCollect(localCommentBeans
													.get(0).getCollect());
										}
									} catch (SQLException e2) {
										e2.printStackTrace();
									}

									// Each bean is saved on its own thread after a 100 ms pause.
									// create fails with SQLException when the id already exists,
									// and the update branch then overwrites the row.
									new Thread() {
										@Override
										public void run() {
											try {
												sleep(100);

												// 已存在时改为更新
												try {
													commentDao.create(bean);
												} catch (SQLException e1) {
													e1.printStackTrace();
													try {
														commentDao.update(bean);
													} catch (SQLException e2) {
														e2.printStackTrace();
													}
												}
											} catch (InterruptedException e) {
												e.printStackTrace();
											}

											// The thread that brings flag up to list.size() resets
											// it and posts message 0. With a 10-item page, only
											// the tenth thread to finish triggers the reload,
											// which then runs on the handler's thread.
											synchronized (CommentFragment.this) {
												flag++;
												if (flag == list.size()) {
													flag = 0;
													mHandler.sendEmptyMessage(0);
												}
											}
											super.run();
										}
									}.start();
								}
							}
						} else {
							// A non-200 code shows the server's error_msg; the page number and
							// stored rows stay unchanged.
							String errorString = listBean.getError_msg();
							Toast.makeText(context, errorString,
									Toast.LENGTH_SHORT).show();
						}
						Date dt = new Date();
						DateFormat shortDF = DateFormat.getDateTimeInstance(
								DateFormat.MEDIUM, DateFormat.MEDIUM);
						String time = shortDF.format(dt);
						listView.setRefreshTime(time);

						// A manual refresh scrolls the list back to the top.
						if (isPressRefresh) {
							listView.setSelection(0);
						}

					}

					@Override
					public void onError(String errMsg) {
						Toast.makeText(context, errMsg, Toast.LENGTH_SHORT)
								.show();
						// Falls back to the cached rows with showTime false, so the short-page
						// check does not apply.
						getLocalData(false);// 请求失败时从缓存里面获取数据
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				});
	}

	// 标记点击刷新
	public boolean isPressRefresh = false;

	/**
	 * Created with the looper of the thread that constructs the fragment, so getLocalData and its
	 * view updates run on that thread rather than on a save thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getLocalData(true);// 请求完网络数据后，再set本地数据
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {

	}

	@Override
	public void myClick(View v, int position) {
		// position indexes dataList, the same list the adapter displays.
		CommentBean bean = dataList.get(position);
		switch (v.getId()) {
		case R.id.comment:
			v.setBackgroundResource(R.drawable.good);
			v.setBackgroundResource(R.drawable.share);
			v.setBackgroundResource(R.drawable.comment_hover);
			v.setBackgroundResource(R.drawable.write_comment);

			break;
		case R.id.collect:
			// Collecting stores the current time in milliseconds as the collect value, and "0"
			// means not collected. CommentCollectionFragment sorts on this value.
			String timeString = System.currentTimeMillis() + "";
			if (bean.getCollect().equals("0")) {// 去收藏

				UpdateBuilder<CommentBean, Integer> updateBuilder = commentDao
						.updateBuilder();
				try {
					updateBuilder.updateColumnValue("collect", timeString);
					updateBuilder.where().eq("id", bean.getId());
					updateBuilder.update();
					bean.setCollect(timeString);
					Toast.makeText(context, getString(R.string.shoucang_ok),
							Toast.LENGTH_SHORT).show();
				} catch (SQLException e2) {
					e2.printStackTrace();
				}

			} else {// 取消

				UpdateBuilder<CommentBean, Integer> updateBuilder = commentDao
						.updateBuilder();
				try {
					updateBuilder.updateColumnValue("collect", "0");
					updateBuilder.where().eq("id", bean.getId());
					updateBuilder.update();
				} catch (SQLException e2) {
					e2.printStackTrace();
				}
				// The in-memory bean is set to "0" even when the database update throws, unlike
				// the collect branch, which updates the bean only after a successful write.
				bean.setCollect("0");
				Toast.makeText(context, getString(R.string.shoucang_cancel),
						Toast.LENGTH_SHORT).show();
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.share:
			MyView.showShareAlert(getActivity(), bean.getPinglun(),
					bean.getImg(), bean.getShareUrl(), bean.getSource(),
					bean.getPinglun());
			break;
		case R.id.good:
			v.setBackgroundResource(R.drawable.good_hover);
			v.setBackgroundResource(R.drawable.share);
			v.setBackgroundResource(R.drawable.comment_list);
			v.setBackgroundResource(R.drawable.write_comment);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		refresh(false);
	}

	/**
	 * Restarts paging from page 1; isPressRefresh records whether the refresh was manual.
	 */
	public void refresh(boolean isPressRefresh) {
		whichPage = 1;
		this.isPressRefresh = isPressRefresh;
		loadData("refresh");
	}

	@Override
	public void onLoadMore() {
		listView.stopRefresh();
		// The next page is derived from the rows on screen: 25 rows gives 25/10+1 = 3. Because
		// display is capped at 100 rows, this reaches at most page 11.
		whichPage = dataList.size() / 10 + 1;
		loadData("loadMore");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		view = null;
		// Resets paging so a recreated view starts again from page 1.
		whichPage = 1;
	}

	public CommentFragment() {

	}

	public CommentFragment(Context context) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Copies collect and isGood from the stored row onto each displayed bean, so changes made
		// on other screens show up on return.
		if (adapter != null && dataList != null) {

			// 同步数据库中的收藏和赞的状态
			for (int i = 0; i < dataList.size(); i++) {
				try {
					List<CommentBean> localCommentBeans = commentDao
							.queryForEq("id", dataList.get(i).getId());
					if (localCommentBeans.size() >= 1) {
						if (localCommentBeans.get(0).getCollect() != dataList
								.get(i).getCollect()) {
							dataList.get(i).setCollect(
									localCommentBeans.get(0).getCollect());
						}

						if (localCommentBeans.get(0).getIsGood() != dataList
								.get(i).getIsGood()) {
							dataList.get(i).setIsGood(
									localCommentBeans.get(0).getIsGood());
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// If Tool.isTimeOver judges the saved refresh time too old, data comes from the network.
		// Otherwise the cached rows are shown after a 100 ms delay.
		if (Tool.isTimeOver(Tool.getCurTime(),
				Tool.getLoadTime(mySharedPreferences, Constants.COMMENT_TIME))) {
			refresh(false);
		} else {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					getLocalData(false);
				}
			}, 100);
		}
	}
}
