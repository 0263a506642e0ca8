/*
 * A bound service that, from creation on, polls connectivity on a Handler loop: the first check
 * runs after 10 seconds and later checks every 30 seconds. When a network is available, it posts a
 * version request to NEW_VERSION_URL and parses the reply into a ListBean. If the first entry's
 * version number is higher than the installed versionName, it sends a local broadcast carrying
 * that bean. The service holds a partial wake lock from onCreate until onDestroy, which also
 * clears the pending Handler messages. Binding returns MyBinder, which hands out the service
 * instance.
 */
package com.brirozo.hk.tool;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.brirozo.control.NetClient;
import com.brirozo.hk.R;
import com.brirozo.hk.bean.ListBean;
import com.brirozo.hk.bean.NewVersionBean;
import com.brirozo.net.interfaces.NetResultInterface;
import com.brirozo.protocol.BaseBean;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyService extends Service {

	/**
	 * Created along with the service, so every bind returns this same binder.
	 */
	private MyBinder myBinder = new MyBinder();
	
	private NetClient netClient;
	private ConnectivityManager manager;
	private Handler handler;
	
	
	
	/**
	 * 设备电源锁
	 */
	private PowerManager.WakeLock mWakeLock;

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		
		netClient = new NetClient(NetClient.POST);
		System.out.println(">>>>>>>>>>>>InternetStatusBindService onCreate");
		// The Handler is tied to the thread that runs onCreate. Each check and each request setup
		// runs on that thread.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				System.out.println(">>>>>>>>>>>> handler  msg i ++");
				// Sending the next message from inside handleMessage keeps the loop going until
				// onDestroy removes pending messages. Checks fall at 10, 40, 70 seconds and so on.
				checkNetworkState();
				// 每30秒再次发送消息
				handler.sendEmptyMessageDelayed(0, 30000);
			}
			
		};
		handler.sendEmptyMessageDelayed(0, 10000);
		acquireWakeLock();

	}

	private boolean checkNetworkState() {
		boolean isAvailable = false;
		// This sets the manager field that isNetworkAvailable reads, so it must happen before that
		// call.
		manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is treated as unavailable, so no request is sent.
		if (manager.getActiveNetworkInfo() != null) {
			isAvailable = manager.getActiveNetworkInfo().isAvailable();
		}
		if (isAvailable) {
			isNetworkAvailable();
		}
		return isAvailable;
	}

	private void isNetworkAvailable() {
		NetworkInfo.State gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
				.getState();
		NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();

		if (gprs == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTED) {
		} else if (gprs == NetworkInfo.State.CONNECTING || wifi == NetworkInfo.State.CONNECTING) {
		}

		// 请求最新版本的软件
		HashMap<String, String> params = new HashMap<String, String>(0);
		params.put("type", "0"); 
		// The request goes out on every check that finds a network, which means every 30 seconds
		// while connected.
		netClient.sendMessage(Constants.NEW_VERSION_URL, params,
				new NetResultInterface() {

					@Override
					public void onResult(BaseBean baseProtocol) {
						ListBean listBean = (ListBean) baseProtocol;
						// The code goes on only when the code is 200 and there is at least one
						// item. It treats the first item as the latest version.
						if (listBean.getCode() == 200 && listBean.getData().size() > 0) {
							NewVersionBean newVersionBean = (NewVersionBean) listBean.getData().get(0);
							// Both versions are parsed as doubles. An installed "1.2" against a
							// server "1.5" gives 1.2 < 1.5, so the broadcast is sent; an equal or
							// lower server version sends nothing. A non-numeric string throws
							// NumberFormatException.
							double version = Double.valueOf(getVersion());
							double newVersion = Double.valueOf(newVersionBean.getVersion_num());
							if (version < newVersion) {
								Intent intent = new Intent(Constants.VERSION_BROAD_MESSAGE);
								Bundle bundle = new Bundle();
								bundle.putSerializable("bean", newVersionBean);
								intent.putExtras(bundle);
								// A local broadcast reaches only receivers in this process that
								// are registered for VERSION_BROAD_MESSAGE, and they read the bean
								// under "bean".
								LocalBroadcastManager.getInstance(MyService.this).sendBroadcast(intent);
							}
						}
					}

					@Override
					public BaseBean onPreResult(String result) {
						ListBean listBean = new ListBean("NewVersionBean");
						try {
							listBean.fromJson(new JSONObject(result));
						} catch (JSONException e) {
							e.printStackTrace();
							// Returns null when the reply is not valid JSON.
							listBean = null;
						}
						return listBean;
					}

					@Override
					public void onPreLoad() {
					}

					@Override
					public void onError(String error) {
					}
				});
		requestFailedRecord();
	}
	
	private void requestFailedRecord()
	{
	}
	
	/**
	 * 以系统悬浮窗显示加载视图
	 */
	@SuppressWarnings("deprecation")
	private void addWindows() {
		View view;
		WindowManager mWm = (WindowManager) getSystemService(WINDOW_SERVICE);
		view = LayoutInflater.from(this).inflate(R.layout.load_dialog, null);
		WindowManager.LayoutParams lp;
		lp = new WindowManager.LayoutParams();
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.format = PixelFormat.RGBA_8888;
		// This is a system alert overlay covering the whole screen from the top-left, added
		// straight to the WindowManager instead of to an activity.
		lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		mWm.addView(view, lp);	
		
	}

	@Override
	public boolean onUnbind(Intent intent) {
		System.out.println(">>>>>>>>>>>>InternetStatusBindService Unbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending message, which stops the polling loop.
		handler.removeCallbacksAndMessages(null);
		releaseWakeLock();
		System.out.println(">>>>>>>>>>>>InternetStatusBindService onDestroy");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println(">>>>>>>>>>>>InternetStatusBindService onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	public class MyBinder extends Binder {

		/**
		 * 获取当前Service的实例
		 */
		public MyService getService() {
			return MyService.this;
		}
	}

	public void getMessageFromNet() {

	}
	
	private void acquireWakeLock() {
		// The null check keeps a repeated call from creating and acquiring a second lock.
		if (null == mWakeLock) {
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running with the screen off, so the Handler loop
			// keeps firing.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE, "");
			if (null != mWakeLock) {
				mWakeLock.acquire();
			}
		}
	}


	/**
	 * 释放设备电源锁
	 */
	private void releaseWakeLock() {
		if (null != mWakeLock) {
			// The field is set to null after release, so a second release call does nothing and a
			// later acquire can build a new lock.
			mWakeLock.release();
			mWakeLock = null;
		}

	}
	/**
	 * Returns the installed versionName. If that lookup fails it returns "0", so any positive
	 * server version then counts as newer.
	 */
	public String getVersion() {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }
}
