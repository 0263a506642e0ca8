/*
 * Hosts the main screen: a five-page ViewPager backed by five fragments, with tab labels that
 * switch pages and a refresh button that acts on the page recorded in currIndex. onCreate builds
 * the views, binds a service and registers a local broadcast receiver, then starts the ad SDK and
 * a one-shot location request. When the ad SDK reports an ad received, or an ad that failed to
 * show, the handler checks the server for a newer version four seconds later and offers a download
 * dialog. A "newVersion.broad.message" broadcast shows a similar dialog. onDestroy undoes the
 * registrations and overwrites four stored load times.
 */
package com.brirozo.hk.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.adapter.AbFragmentPagerAdapter;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.evlelio.sdk.HqsbSdk;
import com.evlelio.sdk.ad.AdSdk;
import com.evlelio.sdk.ad.AdStatusListener;
import com.evlelio.sdk.ad.data.AdReceiveState;
import com.evlelio.sdk.ad.data.AdShowState;
import com.evlelio.sdk.ad.manager.AdManager;
import com.brirozo.control.NetClient;
import com.brirozo.hk.R;
import com.brirozo.hk.bean.ListBean;
import com.brirozo.hk.bean.NewVersionBean;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.MyService;
import com.brirozo.hk.tool.Tool;
import com.brirozo.hk.widget.MyTextView;
import com.brirozo.net.interfaces.NetResultInterface;
import com.brirozo.protocol.BaseBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends  FragmentActivity implements View.OnClickListener, 
	AdStatusListener,LocationListener,AMapLocationListener{
	private LinearLayout topLay,bottomLay;
	private MyTextView pointTextView,commentTextView,qaTextView,voteTextView,dynamicTextView;
	private ImageView imageView,tag;
	private ViewPager mPager;
	private int offset = 0;
	private int bmpW;
	/**
	 * Index of the selected page. It is written only by onPageSelected and read by the refresh
	 * button. It starts at 0 to match the first tab, which initViews makes bold.
	 */
	private int currIndex = 0;
	private FragmentManager mFragmentManager;
	private PointFragment pointFragment;
	private CommentFragment commentFragment;
	private QAFragment qaFragment;
	private VoteFragment voteFragment;
	private DynamicFragment dynamicFragment;
	private ArrayList<Fragment> pagerItemList = null;
	private Dialog dialogs;
	/**
	 * Main-thread handler keyed by msg.what: 1 dismisses dialogs, 2 shows a download-error toast
	 * and 3 runs the version check. In this class only code 3 is sent, delayed by the ad
	 * callbacks.
	 */
	private Handler mhandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1://dismiss updating dialog
				dialogs.dismiss();
				break;
			case 2://download error
				Toast.makeText(MainActivity.this, getString(R.string.download_error_message), Toast.LENGTH_SHORT).show();
				break;
			case 3://check version
				getNewVersion();
				break;
			default:
				break;
			}
		};
	};
	private NetClient netClient;
	/**
	 * Holds the data list from the latest successful version response. It is replaced on each
	 * response with code 200.
	 */
	private ArrayList<BaseBean> list;
	private MyTextView temperatureTextView,location;
	private ImageView weatherImageView;
	private ImageView settingImageView,refreshImageView;
	/**
	 * One preference file per tab holding its last load time. The vote tab has none. onDestroy
	 * writes an empty string into each.
	 */
	private SharedPreferences pointSharedPreferences,commentSharedPreferences,qaSharedPreferences,
	dynamicSharedPreferences;
	private FrameLayout adLay;
	/**
	 * Created in Ad(), which runs from onCreate, so it exists before the onStart/onStop pair
	 * starts and stops it.
	 */
	AdManager manager;
	/**
	 * The callbacks only log. Binding with BIND_AUTO_CREATE creates MyService if needed and keeps
	 * it bound until unbindService in onDestroy.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			System.out.println("[][][][]service not connected : ");
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			System.out.println("[][][][]service connected : ");
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// initViews must run before Ad(), because the ad callbacks lead to getNewVersion, which
		// uses the netClient created in initViews.
		initViews();
		Ad();
		GPS();
	}
	/*
	 * 移动广告初始化及显示核心代码
	 */
	private void Ad(){
		HqsbSdk.initSdkConfig(MainActivity.this, true);
    	AdSdk.initSdkConfig(MainActivity.this);
    	AdSdk.addAdStatusListener(this);
    	manager = new AdManager(this);
    	// The full-screen start ad is requested only when NetworkDetector returns non-zero. The
    	// refresh button treats 0 as no network.
    	if(Tool.NetworkDetector(this)!=0){
    		AdSdk.showFullScreenStartView(Constants.ad_quanping, this,Constants.package_name,this);
    	}
	}
	private void initViews(){
		// Loads the font from assets once into a static field, so other classes can reuse the same
		// Typeface.
		Constants.typeface=Typeface.createFromAsset(getAssets(), "fonts/jpw2.ttf");
		Intent intent = new Intent(this, MyService.class);
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
		
		topLay = (LinearLayout) findViewById(R.id.top_lay);
		bottomLay = (LinearLayout) findViewById(R.id.bottom_lay);
		settingImageView = (ImageView) findViewById(R.id.setting);
		settingImageView.setOnClickListener(this);
		location = (MyTextView) findViewById(R.id.local);
		refreshImageView = (ImageView) findViewById(R.id.refresh);
		refreshImageView.setOnClickListener(this);
		
		pointTextView = (MyTextView) findViewById(R.id.button1);
		pointTextView.setOnClickListener(this);
		commentTextView = (MyTextView) findViewById(R.id.button2);
		commentTextView.setOnClickListener(this);
		qaTextView = (MyTextView) findViewById(R.id.button3);
		qaTextView.setOnClickListener(this);
		voteTextView = (MyTextView) findViewById(R.id.button4);
		voteTextView.setOnClickListener(this);
		dynamicTextView = (MyTextView) findViewById(R.id.button5);
		dynamicTextView.setOnClickListener(this);
		// ViewPager does not call onPageSelected for the initial page, so the bold state for page
		// 0 is set here by hand.
		pointTextView.getPaint().setFakeBoldText(true);
		commentTextView.getPaint().setFakeBoldText(false);
		qaTextView.getPaint().setFakeBoldText(false);
		voteTextView.getPaint().setFakeBoldText(false);
		dynamicTextView.getPaint().setFakeBoldText(false);
		mPager = (ViewPager) findViewById(R.id.viewpager);
		pointFragment = new PointFragment();
		commentFragment = new CommentFragment();
		qaFragment = new QAFragment();
		voteFragment = new VoteFragment();
		dynamicFragment = new DynamicFragment();
		pagerItemList = new ArrayList<Fragment>();
		pagerItemList.add(pointFragment);
		pagerItemList.add(commentFragment);
		pagerItemList.add(qaFragment);
		pagerItemList.add(voteFragment);
		pagerItemList.add(dynamicFragment);
		mFragmentManager = getSupportFragmentManager();
		// The list order fixes the page indices: 0 point, 1 comment, 2 qa, 3 vote, 4 dynamic. The
		// switches in onClick and onPageSelected rely on these indices.
		AbFragmentPagerAdapter mFragmentPagerAdapter = new AbFragmentPagerAdapter(mFragmentManager, pagerItemList);
		mPager.setAdapter(mFragmentPagerAdapter);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Single POST client reused by every getNewVersion call.
		netClient = new NetClient(NetClient.POST);
		list = new ArrayList<>();
		
		pointSharedPreferences = getSharedPreferences("pointtime", MODE_PRIVATE);
		commentSharedPreferences = getSharedPreferences("commenttime", MODE_PRIVATE);
		qaSharedPreferences = getSharedPreferences("qatime", MODE_PRIVATE);
		dynamicSharedPreferences = getSharedPreferences("dynamictime", MODE_PRIVATE);
		
		// Paired with unregisterBroadcastReceiver in onDestroy.
		registerBroadcastReceiver();
	}
	
	/**
	 * Returns the installed versionName. If the package lookup fails it returns "0", so any server
	 * version above 0 then counts as newer.
	 */
	private String getVersion(){
		String version="";
		try{
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
			Log.e("HK","version name is null");
			version="0";
		}
		return version;
	}
	/**
	 * Posts type=0 to the version endpoint. onPreResult turns the JSON reply into a ListBean, or
	 * returns null when parsing fails. onResult acts only on code 200 with a non-empty list, and
	 * only the first entry is compared.
	 */
	private void getNewVersion(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "0");
		netClient.sendMessage("https://news.example/index.php?r=api/getNewVersion", params, new NetResultInterface() {
			
			@Override
			public void onPreLoad() {}
			
			@SuppressWarnings("unchecked")
			@Override
			public BaseBean onPreResult(String result) {
				// onResult casts the list elements to NewVersionBean, so the bean name passed here
				// has to produce that type.
				ListBean listBean = new ListBean("NewVersionBean");
				try {
					JSONObject jsonObject = new JSONObject(result);
					listBean.fromJson(jsonObject);
					return listBean;
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			}
			
			@Override
			public void onError(String result) {}
			
			@Override
			public void onResult(BaseBean baseProtocol) {
				ListBean listBean = (ListBean) baseProtocol;
				if(listBean.getCode()==200){
					list = (ArrayList<BaseBean>) listBean.getData();
					if(list.size()>0){
						NewVersionBean versionBean = (NewVersionBean)list.get(0);
						String versionName = versionBean.getVersion_num();
						// Both strings must parse as decimal numbers. For example, server "1.3"
						// against installed "1.2" gives 1.3 > 1.2 and shows the dialog, while
						// "1.2" against "1.2" does not.
						if(Double.parseDouble(versionName)>Double.parseDouble(getVersion())){
							showNewVersionDialog(versionBean);
						}
					}
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh:
			// With no network it only toasts. Otherwise it refreshes the fragment of the page
			// currently shown.
			if(Tool.NetworkDetector(this)==0){
				Toast.makeText(this, getString(R.string.no_net), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
				switch (currIndex) {
				case 0:
					// When Tool.isPointFragmentWrong is set, detaching and re-attaching in one
					// transaction makes the fragment rebuild its view, and the flag is cleared
					// afterwards. Otherwise a plain refresh() is enough.
					if(pointFragment!=null&&!Tool.isPointFragmentWrong){
						pointFragment.refresh();
					}else if(Tool.isPointFragmentWrong){
						mFragmentManager.beginTransaction().detach(pointFragment).attach(pointFragment).commit();
						Tool.isPointFragmentWrong = false;
					}
					break;
				case 1:
					if(commentFragment!=null){
						commentFragment.refresh(true);
					}
					break;
				case 2:
					if(qaFragment!=null){
						qaFragment.refresh(true);
					}
					break;
				case 3:
					if(voteFragment!=null){
						// The vote page refreshes through onRefresh() with no argument, unlike the
						// other pages.
						voteFragment.onRefresh();
					}
					break;
				case 4:
					if(dynamicFragment!=null){
						dynamicFragment.refresh(true);
					}
					break;
				default:
					break;
				}
			}
			break;
		case R.id.setting:
			Intent intent = new Intent(this,SettingActivity.class);
			startActivity(intent);
			break;
		// Tab labels only move the pager. The styling and currIndex are updated by
		// MyOnPageChangeListener when the page changes.
		case R.id.button1:
			mPager.setCurrentItem(0);
			break;
		case R.id.button2:
			mPager.setCurrentItem(1);
			break;
		case R.id.button3:
			mPager.setCurrentItem(2);
			break;
		case R.id.button4:
			mPager.setCurrentItem(3);
			break;
		case R.id.button5:
			mPager.setCurrentItem(4);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) asks for confirmation, so holding the key
		// does not stack dialogs. Returning true consumes the key, so the activity finishes only
		// through the OK button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.tip))
					.setMessage(getResources().getString(R.string.if_exit)).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("newVersion.broad.message");
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	public void unregisterBroadcastReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Expects a NewVersionBean in the "bean" extra. Its version number is formatted into the
	 * update_promt text, and Update starts the download of its file_url.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context,final Intent intent) {
			NewVersionBean bean = (NewVersionBean) intent.getExtras().get("bean");
			View updateView = LayoutInflater.from(MainActivity.this).inflate(R.layout.alert_update, null);	
			TextView messageView = (TextView) updateView.findViewById(R.id.update_message);
            String message = String.format(getString(R.string.update_promt), bean.getVersion_num());
            messageView.setText(message);
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)  
	        .setView(updateView)
	        .setPositiveButton(getResources().getString(R.string.update), new DialogInterface.OnClickListener() {  
	              
	            public void onClick(DialogInterface dialog, int which) {
	            	Tool.toDownLoad(MainActivity.this,bean.getFile_url(),true,Constants.package_name);
	            }  
	        })
	        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {  
	              
	            public void onClick(DialogInterface dialog, int which) {  
	            	
	            }  
	        });  
			builder.create();  
			builder.show();
	        return;
		}

	};
	/**
	 * Builds the update dialog from the server's title and intro text. The Update button starts
	 * the download and closes the dialog, while Cancel just closes it.
	 */
	private void showNewVersionDialog(final NewVersionBean bean){
		View updateView = LayoutInflater.from(MainActivity.this).inflate(R.layout.alert_update, null);	
		TextView messageView = (TextView) updateView.findViewById(R.id.update_message);
		TextView tView = (TextView) updateView.findViewById(R.id.update_title);
        messageView.setText(bean.getIntro());
        tView.setText(bean.getTitle());
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)  
        .setView(updateView)
        .setPositiveButton(getResources().getString(R.string.update), new DialogInterface.OnClickListener() {  
              
            public void onClick(DialogInterface dialog, int which) {
            	Tool.toDownLoad(MainActivity.this,bean.getFile_url(),true,Constants.package_name);
				dialog.dismiss();
            }  
        })
        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {  
              
            public void onClick(DialogInterface dialog, int which) {  
            	
            }  
        });  
		builder.create();  
		builder.show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterBroadcastReceiver();
		unbindService(conn);
		System.out.println("[][][][]unbind service : ");
		HqsbSdk.releaseSdkConfig(MainActivity.this);
		// Has no effect if location already stopped after a first fix, because stopLocation
		// null-checks the proxy.
		stopLocation();
		Tool.writeLoadTime("", pointSharedPreferences,Constants.POINT_TIME);
		Tool.writeLoadTime("", commentSharedPreferences,Constants.COMMENT_TIME);
		Tool.writeLoadTime("", qaSharedPreferences,Constants.QA_TIME);
		Tool.writeLoadTime("", dynamicSharedPreferences,Constants.DYNAMIC_TIME);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Paired with manager.start() in onStart, so the ad manager runs only while the activity
		// is visible.
		manager.stop();
	}
	private void removeAllFragment(FragmentTransaction transaction){
		if(pointFragment!=null){
			transaction.remove(pointFragment);
		}
		if(commentFragment!=null){
			transaction.remove(commentFragment);
		}
		if(qaFragment!=null){
			transaction.remove(qaFragment);
		}
		if(voteFragment!=null){
			transaction.remove(voteFragment);
		}
		if(dynamicFragment!=null){
			transaction.remove(dynamicFragment);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		manager.start();
	}
	@Override
	public void onAdClosed(String adName) {
		Log.e("adlog","onAdClosed");
	}
	@Override
	public void onAdFullScreenClose(String adName) {}
	@Override
	public void onAdFullScreenShow(String adName) {
		Log.e("adlog","onAdFullScreenShow");
	}
	@Override
	public void onClick(String adName) {
	}
	@Override
	public void onReceiveAdFailad(String adName, AdReceiveState receiveState) {
		Log.e("adlog","onReceiveAdFailad");
	}
	@Override
	public void onReceiveAdSuccess(String adName) {
		// Both this callback and onShowAdFailed post code 3 with a 4000 ms delay. The version
		// check therefore runs about four seconds after either event.
		mhandler.sendEmptyMessageDelayed(3, 4000);
	}
	@Override
	public void onShowAdFailed(String adName, AdShowState showState) {
		mhandler.sendEmptyMessageDelayed(3, 4000);
	}
	@Override
	public void onShowAdSuccess(String adName) {
		Log.e("adlog","onShowAdSuccess");
	}
	
	/**
	 * Keeps the tab labels in step with the pager. The selected tab gets tab_text_color and fake
	 * bold, and the other four get deploy_text and normal weight. For example, selecting page 2
	 * highlights qaTextView and sets currIndex to 2.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				pointTextView.setTextColor(getResources().getColor(R.color.tab_text_color));
				commentTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				qaTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				voteTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				dynamicTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				pointTextView.getPaint().setFakeBoldText(true);
				commentTextView.getPaint().setFakeBoldText(false);
				qaTextView.getPaint().setFakeBoldText(false);
				voteTextView.getPaint().setFakeBoldText(false);
				dynamicTextView.getPaint().setFakeBoldText(false);
				break;
			case 1:
				pointTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				commentTextView.setTextColor(getResources().getColor(R.color.tab_text_color));
				qaTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				voteTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				dynamicTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				pointTextView.getPaint().setFakeBoldText(false);
				commentTextView.getPaint().setFakeBoldText(true);
				qaTextView.getPaint().setFakeBoldText(false);
				voteTextView.getPaint().setFakeBoldText(false);
				dynamicTextView.getPaint().setFakeBoldText(false);
				break;
			case 2:
				pointTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				commentTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				qaTextView.setTextColor(getResources().getColor(R.color.tab_text_color));
				voteTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				dynamicTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				pointTextView.getPaint().setFakeBoldText(false);
				commentTextView.getPaint().setFakeBoldText(false);
				qaTextView.getPaint().setFakeBoldText(true);
				voteTextView.getPaint().setFakeBoldText(false);
				dynamicTextView.getPaint().setFakeBoldText(false);
				break;
			case 3:
				pointTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				commentTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				qaTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				voteTextView.setTextColor(getResources().getColor(R.color.tab_text_color));
				dynamicTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				pointTextView.getPaint().setFakeBoldText(false);
				commentTextView.getPaint().setFakeBoldText(false);
				qaTextView.getPaint().setFakeBoldText(false);
				voteTextView.getPaint().setFakeBoldText(true);
				dynamicTextView.getPaint().setFakeBoldText(false);
				break;
			case 4:
				pointTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				commentTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				qaTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				voteTextView.setTextColor(getResources().getColor(R.color.deploy_text));
				dynamicTextView.setTextColor(getResources().getColor(R.color.tab_text_color));
				pointTextView.getPaint().setFakeBoldText(false);
				commentTextView.getPaint().setFakeBoldText(false);
				qaTextView.getPaint().setFakeBoldText(false);
				voteTextView.getPaint().setFakeBoldText(false);
				dynamicTextView.getPaint().setFakeBoldText(true);
				break;
			default:
				break;
			}
			// Recorded after styling, and read by the refresh button to choose which fragment to
			// refresh.
			currIndex = position;
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, which needs the matching onPause call below.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Non-null only while a location request is active. stopLocation resets it to null.
	 */
	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * These system LocationListener callbacks are left empty. Positions arrive through the
	 * AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location newLocation) {
		
	}
	@Override
	public void onProviderDisabled(String provider) {
	}
	@Override
	public void onProviderEnabled(String provider) {
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A fix is accepted only when it is non-null and its error code is 0. Its coordinates go
		// into the static Tool fields and updates stop, so only the first good fix is kept. Failed
		// fixes leave the updates running.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			Tool.mLatitude = amapLocation.getLatitude();
			Tool.mLongitude = amapLocation.getLongitude();
			stopLocation();
		}
	}
	/**
	 * 停止定位
	 */
	private void stopLocation(){
		if(mLocationManagerProxy!=null){
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}
	private void GPS(){
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// Asks for "lbs" updates at most every 6000 ms or after 15 metres of movement, with this
		// activity as the AMapLocationListener.
		mLocationManagerProxy.requestLocationData("lbs", 6*1000, 15, this);
		mLocationManagerProxy.setGpsEnable(true);
	}
}
