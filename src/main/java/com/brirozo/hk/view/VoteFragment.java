/*
 * Shows one poll at a time, with its title and options in an XListView, and lets the user vote
 * once per poll. onCreateView sets up the views and the ORMLite DAO, then loadData posts a page
 * request of size one. The response is parsed into a VoteListBean, replaces the shown options, and
 * is cached to the database on a background thread. If a refresh fails, the newest cached poll is
 * shown instead. myClick sends a vote for an option, records the poll id in a preference map so it
 * cannot be voted on again, and reloads so the list shows the server's figures.
 */
package com.brirozo.hk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirozo.control.NetClient;
import com.brirozo.hk.R;
import com.brirozo.hk.adapter.VoteListAdapter;
import com.brirozo.hk.bean.ResultBean;
import com.brirozo.hk.bean.VoteBean;
import com.brirozo.hk.bean.VoteListBean;
import com.brirozo.hk.bean.VoteOptionBean;
import com.brirozo.hk.interfaces.ClickInterface;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.DatabaseHelper;
import com.brirozo.hk.tool.SharedPreference;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class VoteFragment extends Fragment implements XListView.IXListViewListener,
		View.OnClickListener, ClickInterface {

	private View view;
	private Context context;
	private XListView listView;
	private ArrayList<VoteOptionBean> dataList;
	private VoteListAdapter adapter;
	private boolean isRefreshing = false;// 避免同时刷新
	private boolean isloadMore = false;
	/**
	 * Page number sent to the server. It goes up after each successful load and is reset to 1 by
	 * onRefresh and onDestroyView.
	 */
	private int whichPage = 1;
	private VoteListBean voteListBean;
	private Dao<VoteBean, Integer> voteDao;
	private DatabaseHelper databaseHelper;
	private LinearLayout voteLay;
	/**
	 * Replaced on each loadData call and reused by myClick, so a vote depends on loadData having
	 * run first, which onCreateView ensures.
	 */
	private NetClient netClient;
	private TextView vote_title;
	/**
	 * Id of the poll on screen, from the server or the cache; it is the key for the already-voted
	 * check.
	 */
	private String id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Any exception during setup is swallowed and the method returns null, leaving the
		// fragment without a view.
		try {
			MobclickAgent.onEvent(getActivity(), "4");
			context = getActivity();

			view = View.inflate(context, R.layout.vote_list, null);
			initViews();
			loadData("refresh");
			return view;
		} catch (Exception e) {

		}
		return null;
	}

	private void initViews() {
		vote_title = (TextView)view.findViewById(R.id.vote_title);
		listView = (XListView) view.findViewById(R.id.contact_list);
		voteListBean = new VoteListBean();
		dataList = new ArrayList<VoteOptionBean>();
		adapter = new VoteListAdapter(context, dataList,
				R.layout.vote_item, this);
		IntentFilter filter = new   IntentFilter();    
		filter.addAction(Constants.TEXT_SIZE_CHANGE);  
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(false);
		// Both pull gestures are disabled on the list.
		listView.setPullLoadEnable(false);
		listView.setRefreshAuto(false);
		listView.setXListViewListener(this);
		listView.setDivider(null);
		voteLay = (LinearLayout)view.findViewById(R.id.vote_lay);
		LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) voteLay.getLayoutParams();       
		// Height 0 hides the vote area until getLocalData or onResult sets it to MATCH_PARENT.
		mParams.height = 0;    
		voteLay.setLayoutParams(mParams); 
		
		databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		try {
			// If this throws, voteDao stays null.
			voteDao = databaseHelper.getVoteDao();	
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		
	}
	
	
	
	private void getLocalData(){
		dataList.clear();
		 try {
			// Ordered by id descending, so element 0 is the cached poll with the highest id.
			List<VoteBean> localList = voteDao.queryBuilder().orderBy("id", false).query();
			if(localList!=null&&localList.size()>0){
				VoteBean bean =localList.get(0);
				id = bean.getId()+"";
				
				vote_title.setText(bean.getTitle());
				String jsonArrayString = bean.getJsonArrayString();
				JSONArray array = new JSONArray(jsonArrayString);
				if(jsonArrayString.length() > 0){
					// Options are rebuilt in their stored array order.
					for(int i =0;i<array.length();i++){
						JSONObject optionJson = (JSONObject)array.get(i);
						VoteOptionBean optionBean = new VoteOptionBean();
						optionBean.fromJson(optionJson);
						dataList.add(optionBean);
					}
				}
				adapter.notifyDataSetChanged();
				LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) voteLay.getLayoutParams();       
				mParams.height = LinearLayout.LayoutParams.MATCH_PARENT;    
				voteLay.setLayoutParams(mParams);   
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
	}

	private void loadData(final String loadType) {
		// Any loadType other than "refresh" is treated as load-more. The flags guard onRefresh and
		// onLoadMore against starting a request of the same kind while one is pending.
		if (loadType.equals("refresh")) {
			isRefreshing = true;
			listView.stopLoadMore();
			isloadMore = false;
		} else {
			isloadMore = true;
			listView.stopRefresh();
			isRefreshing = false;
		}

		netClient = new NetClient(NetClient.POST);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(whichPage));
		// One poll per page, so whichPage selects which poll is returned.
		params.put("page_size", "1");
		netClient.sendMessage("http://api.news.example/index.php?r=api/getNewToupiao",
				params, new NetResultInterface() {

					@Override
					public void onPreLoad() {

					}

					@Override
					public BaseBean onPreResult(String result) {
						VoteListBean bean = new VoteListBean();
						try {
							// On a parse failure the bean is set to null.
							bean.fromJson(new JSONObject(result));
						} catch (JSONException e) {
							e.printStackTrace();
							bean = null;
						}
						return bean;
					}

					@Override
					public void onResult(BaseBean baseProtocol) {
						// Both branches clear the list, so each result replaces the shown poll
						// instead of appending to it.
						if (isRefreshing) {
							dataList.clear();
							listView.stopRefresh();
							isRefreshing = false;
						} else {
							dataList.clear();
							listView.stopLoadMore();
							isloadMore = false;
						}
						VoteListBean bean = (VoteListBean) baseProtocol;
						// On a non-200 code the server's error text is shown and whichPage is left
						// unchanged.
						if (bean.getCode() != 200) {
							String errorMsg = bean.getError_msg();
							Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
						} else {
							// After loading page 1, whichPage becomes 2, so the next load-more
							// asks for the following poll.
							whichPage++;
							final VoteBean vBean = bean.getData();
							if (vBean != null) {
								id = vBean.getId()+"";
								vote_title.setText(bean.getData().getTitle());
								for (int i = 0; i < bean.getData().getOption().size(); i++) {
									dataList.add(bean.getData().getOption().get(i));
								}
								
								// 稍后在后台线程中缓存投票，已存在则更新
								new Thread(){
									@Override
									public void run() {
										try {
											sleep(100);
											try {
												voteDao.create(vBean);
											} catch (SQLException e) {
												try {
													voteDao.update(vBean);
												} catch (SQLException e1) {
													e1.printStackTrace();
												}
												e.printStackTrace();
											}
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										super.run();
									}
								}.start();
							}
								

						}
						// The refresh label uses the locale's medium date and time format.
						Date curDate = new Date(); 
				        DateFormat mediumDateFormat =  
				               DateFormat.getDateTimeInstance(  
				                       DateFormat.MEDIUM,  
				                       DateFormat.MEDIUM  
				               );  
				        String time = mediumDateFormat.format(curDate);
				        listView.setRefreshTime(time);
						adapter.notifyDataSetChanged();
						LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) voteLay.getLayoutParams();       
						mParams.height = LinearLayout.LayoutParams.MATCH_PARENT;    
						// Reveals the vote area and scrolls back to the first option.
						voteLay.setLayoutParams(mParams);   
						listView.setSelection(0);

					}

					@Override
					public void onError(String error) {
						Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
						// Only a refresh falls back to the cache; a failed load-more just stops
						// both indicators.
						if (loadType.equals("refresh")) {
							
							getLocalData();
						}
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				});
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void myClick(View view, int position) {
		
		// position indexes dataList as passed back by the adapter.
		final VoteOptionBean bean =dataList.get(position);
		switch(view.getId()){
		case R.id.vote_btn://投票
			// A vote is sent only if the stored map has no entry for the current poll id.
			if(SharedPreference.readMapPreferences(context, "voteMap")!=null&&SharedPreference.readMapPreferences(context, "voteMap").containsKey(id)){
				Toast.makeText(context, getResources().getString(R.string.already_vote), Toast.LENGTH_SHORT).show();
			}else{
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("id", bean.getId()+"");
				netClient.sendMessage("http://api.news.example/index.php?r=api/clickOption",
						params, new NetResultInterface() {
							@Override
							public void onPreLoad() {

							}
							@Override
							public BaseBean onPreResult(String result) {
								ResultBean bean = new ResultBean();
								try {
									bean.fromJson(new JSONObject(result));
								} catch (JSONException e) {
									e.printStackTrace();
									bean = null;
								}
								return bean;
							}
							
							@Override
							public void onResult(BaseBean baseProtocol) {
								ResultBean resBean = (ResultBean)baseProtocol;
								if(resBean.getCode()==200){
									bean.setPer(resBean.getData());
									// Records the poll id so the check above blocks a second vote
									// on this poll.
									Constants.insertVoteMap(context, id, "");
									Toast.makeText(context, getResources().getString(R.string.vote_suc), Toast.LENGTH_SHORT).show();
									// Reloads so the list reflects the server's updated figures
									// after voting. A cached poll was shown with no page loaded
									// yet, so it is reloaded from page 1.
									if (whichPage > 1)
										whichPage--;// 重新加载刚投过的这一页
									loadData("refresh");
								}
							}
							@Override
							public void onError(String error) {
								Toast.makeText(context, error, Toast.LENGTH_SHORT).show();

							}
						});
			}
			// Runs right after the request is sent, before any reply; a successful reply later
			// reloads the list.
			adapter.notifyDataSetChanged();
		break;
		}
	}
	
	
	@Override
	public void onRefresh() {
		// Ignored while a refresh is pending; otherwise the page restarts at 1.
		if (!isRefreshing) {
			listView.stopLoadMore();
			whichPage = 1;

			loadData("refresh");
		}
	}

	@Override
	public void onLoadMore() {
		// Ignored while a load-more is pending; it asks for the current whichPage.
		if (!isloadMore) {
			listView.stopRefresh();
			loadData("loadMore");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		view = null;
		// Resets paging so a recreated view starts again from page 1.
		whichPage = 1;
	}

}
