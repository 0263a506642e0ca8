/*
 * Shows a paged list of dynamic items in an XListView, fed by a network feed and cached in a local
 * ORMLite table. onStart chooses between reading the cache and refetching, based on a load time
 * kept in SharedPreferences. Pull-to-refresh and load-more both go through loadData, which posts
 * the current page number and page size. Each received item is appended to dataList and written to
 * the database on its own thread, and once the finished-write count reaches the page size,
 * mHandler rebuilds the list from the database. initViews must run first, since it creates the
 * list, adapter and DAO.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brirozo.control.NetClient;
import com.brirozo.hk.R;
import com.brirozo.hk.adapter.DynamicListAdapter;
import com.brirozo.hk.bean.DynamicBean;
import com.brirozo.hk.bean.ListBean;
import com.brirozo.hk.interfaces.ClickInterface;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.DatabaseHelper;
import com.brirozo.hk.tool.Tool;
import com.brirozo.hk.widget.XListView;
import com.brirozo.net.interfaces.NetResultInterface;
import com.brirozo.protocol.BaseBean;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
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
public class DynamicFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener, ClickInterface{

	private XListView listView;
	/**
	 * Beans of the most recent page from the server; its size decides whether another page is
	 * expected.
	 */
	private ArrayList<BaseBean> list;
	/**
	 * Rows bound to the adapter; getLocalData rebuilds them from the cache and loadData appends
	 * fetched rows.
	 */
	private ArrayList<DynamicBean> dataList;
	private DynamicListAdapter adapter;

	private NetClient netClient;
	private Context context;
	private View view;

	private boolean isRefreshing = false;
	private boolean isloadMore = false;

	/**
	 * Page index sent to the server, starting at 1; reset on refresh and view destruction, and
	 * advanced after each successful page.
	 */
	private int whichPage = 1;
	/**
	 * Page size sent to the server; the last-page check and onLoadMore use a literal 10 that
	 * matches it.
	 */
	private int perPagerValue = 10;
	
	/**
	 * Count of finished background writes for the current page, shared by the writer threads and
	 * guarded by synchronizing on the fragment.
	 */
	private int writeCount = 0;

	private DatabaseHelper databaseHelper;
	private Dao<DynamicBean, Integer> dynamicDao;
	private SharedPreferences mySharedPreferences;
	
	/**
	 * When set, getLocalData leaves load-more disabled and onResult scrolls to the top;
	 * getLocalData clears it after use.
	 */
	public boolean isPressRefresh = false;
	/**
	 * Message 0 is sent after the last database write of a page, so the list is rebuilt from the
	 * cache on this handler's thread with isLoaded true.
	 */
	private Handler mHandler = new Handler() {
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
	public DynamicFragment() {
	}

	public DynamicFragment(MainActivity mainActivity) {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Any exception during inflation or setup is swallowed and null is returned, leaving the
		// fragment without a view.
		try {
			MobclickAgent.onEvent(getActivity(), "5");
			context = getActivity();
			view = View.inflate(context, R.layout.dynamic_list, null);
			initViews();
			return view;
		} catch (Exception e) {
		}

		return null;
	}

	private void initViews() {
		listView = (XListView) view.findViewById(R.id.contact_list);
		list = new ArrayList<BaseBean>();
		dataList = new ArrayList<DynamicBean>();
		adapter = new DynamicListAdapter(context, dataList, R.layout.dynamic_item, this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.TEXT_SIZE_CHANGE);
		listView.setAdapter(adapter);
		// Load-more starts disabled; getLocalData turns it on once cached rows exist.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setRefreshAuto(false);
		listView.setXListViewListener(this);

		mySharedPreferences = context.getSharedPreferences("dynamictime",
				Context.MODE_PRIVATE);
		databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		try {
			// If getDynamicDao throws, the error is only printed and dynamicDao stays null.
			dynamicDao = databaseHelper.getDynamicDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Replaces dataList with at most 100 cached rows, newest pub_time first, and decides whether
	 * load-more stays on. isLoaded is true only after a fetched page was stored, so a short page
	 * then disables load-more; Tool.dynamicIsComplete disables it in every call.
	 */
	private void getLocalData(boolean isLoaded) {
		dataList.clear();
		try {
			List<DynamicBean> locallist = dynamicDao.queryBuilder().orderBy("pub_time", false).query();
			Log.e("hkdebug", "locallist.size = " + locallist.size());
			if (locallist != null && locallist.size() > 0) {
				int size = locallist.size();
				if(size>100) {
                    size = 100; //本地最多从数据库中读取100条根据需要可调整
                }
				for(int i = 0; i < size; i++) {
					DynamicBean bean = locallist.get(i);
					// imgList holds comma-joined URLs, e.g. "a.jpg,b.jpg" becomes imgs [a.jpg,
					// b.jpg].
					String[] imgUrlList = bean.getImgList().split(",");
                    ArrayList<String> urlList=new ArrayList<>();
                    if (imgUrlList!=null && imgUrlList.length>0){
                        for (int j=0;j<imgUrlList.length;j++){
                            urlList.add(imgUrlList[j]);
                        }
                    }
                    bean.setImgs(urlList);
					dataList.add(bean);
				}
				if (!isPressRefresh) {
					listView.setPullLoadEnable(true);
				}
				if ((list.size() < 10 && isLoaded) || Tool.dynamicIsComplete) {
					listView.setPullLoadEnable(false);
				}
				isPressRefresh = false;
				adapter.notifyDataSetChanged();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reply is parsed into a ListBean of DynamicBean in onPreResult, then applied to the list
	 * in onResult.
	 */
	private void loadData(final String loadType) {
		Log.e("hkdebug", "loadData");
		netClient = new NetClient(NetClient.POST);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(whichPage));
		params.put("page_size", String.valueOf(perPagerValue));
		netClient.sendMessage("http://api.example/index.php?r=api/getDongtaiList", params,
				new NetResultInterface() {

					@Override
					public void onResult(final BaseBean baseProtocol) {
						list.clear();
						listView.stopRefresh();
						listView.stopLoadMore();
						ListBean listBean = (ListBean) baseProtocol;
						// A non-200 code only shows the server's error_msg; whichPage, the saved
						// load time and the list are left unchanged.
						if (listBean.getCode() != 200) {
							String error_msg = listBean.getError_msg();
							Toast.makeText(context, error_msg,
									Toast.LENGTH_SHORT).show();
						} else {
							// Saving the load time lets onStart serve the cache until
							// Tool.isTimeOver reports it stale.
							Tool.writeLoadTime(Tool.getCurTime(),
									mySharedPreferences, Constants.DYNAMIC_TIME);
							whichPage += 1;
							list = listBean.getData();
							Log.e("hkdebug", "list.size ===" + list.size());
							// A page with fewer than 10 items is taken as the last one; e.g. 7
							// items ends paging and sets the shared dynamicIsComplete flag.
							if (list.size() < 10) {
								Tool.dynamicIsComplete=true;
								listView.setPullLoadEnable(false);
							}
							if (list.size() > 0) {
								for (int i = 0; i < list.size(); i++) {
									final DynamicBean bean = (DynamicBean) list
											.get(i);
									dataList.add(bean);
									// Each item is stored on its own thread after a 100 ms sleep;
									// create is tried first and update is the fallback when create
									// throws, e.g. for an existing row.
									new Thread() {
										public void run() {
											try {
												sleep(100);
												try {
													dynamicDao.create(bean);
												} catch (SQLException e) {
													e.printStackTrace();
													try {
														dynamicDao.update(bean);
													} catch (SQLException e1) {
														e1.printStackTrace();
													}
												}
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											// The lock keeps increments from concurrent writer
											// threads from being lost; when the count reaches the
											// page size it resets and posts message 0.
											synchronized (DynamicFragment.this) {
												writeCount++;
												if (writeCount == list.size()) {
													writeCount = 0;
													mHandler.sendEmptyMessage(0);
												}
											}
											super.run();
										}
									}.start();
								}
							}
						}
						// The header shows the time of this reply whether the code was 200 or not.
						Date date = new Date();
						DateFormat dateFormat = DateFormat
								.getDateTimeInstance(DateFormat.MEDIUM,
										DateFormat.MEDIUM);
						String time = dateFormat.format(date);
						listView.setRefreshTime(time);
						if (isPressRefresh) {
							listView.setSelection(0);
						}
					}
					@Override
					public BaseBean onPreResult(String result) {
						BaseBean baseProtocol = new ListBean("DynamicBean");
						try {
							JSONObject jsonObject = new JSONObject(result);
							((ListBean) baseProtocol).fromJson(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse failure returns null instead of a ListBean.
							baseProtocol = null;
						}
						return baseProtocol;
					}

					@Override
					public void onPreLoad() {

					}

					@Override
					public void onError(String result) {
						Toast.makeText(context, result, Toast.LENGTH_SHORT)
								.show();
						// On a network error the cached rows are shown, with isLoaded false so the
						// short-page check does not apply.
						getLocalData(false);
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				});
	}



	public void refresh(boolean isPressRefresh) {
		whichPage = 1;
		this.isPressRefresh = isPressRefresh;
		loadData("refresh");
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void myClick(View view, int position) {
		switch (view.getId()) {
			case R.id.img1:
				Intent intent = new Intent(context,MyPageActivity.class);
				String imgUrls =dataList.get(position).getImgList();
				intent.putExtra("imgUrls",imgUrls);
				intent.putExtra("positon",1);
				startActivity(intent);
				break;
			case R.id.img2: 
				Intent intent2 = new Intent(context,MyPageActivity.class);
	           	String imgUrls2 =dataList.get(position).getImgList();
	           	intent2.putExtra("imgUrls",imgUrls2);
	           	intent2.putExtra("positon",2);
	           	startActivity(intent2);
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
		int counts = dataList.size();
		// The next page comes from the rows shown: 20 rows gives 20/10+1 = 3, and a partial count
		// such as 25 also gives 3.
		whichPage = counts/10+1;
		loadData("loadMore");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		view = null;
		whichPage = 1;
	}

	@Override
	public void onStart() {
		super.onStart();
		// While the saved load time is still fresh, the cache is read after a 100 ms delay;
		// otherwise page 1 is fetched.
		if (!Tool.isTimeOver(Tool.getCurTime(),Tool.getLoadTime(mySharedPreferences, Constants.DYNAMIC_TIME))) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getLocalData(false);
				}
			}, 100);
		}else{
			refresh(false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
