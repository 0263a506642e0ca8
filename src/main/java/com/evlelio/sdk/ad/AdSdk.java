package com.evlelio.sdk.ad;

import android.app.Activity;
import android.content.Context;

import com.evlelio.sdk.ad.data.AdClickAnimType;
import com.evlelio.sdk.ad.data.AdShowAnimType;
import com.evlelio.sdk.ad.view.AdFullScreenStartView;
import com.evlelio.sdk.ad.view.AdInsertView;

/**
 * HQ的广告SDK的入口类
 * 
 * AdSdk 关于广告的各种api接口，提供静态函数的形式可以随时随地调用。
 */

public class AdSdk {

	/**
	 * 设置广告sdk的开发者id。为空或长度为0时不做修改
	 * @param input
	 */
	public final static void setPublisherId(String input){
		// A null or empty input keeps the current id. No trimming is done, so a blank string such
		// as " " is stored.
		if( null != input && input.length() > 0){
			AdConfig.strPID = input;
		}
	}
	
	/**
	 * 设置是否由sdk自动启动广告管理
	 * @param input
	 */
	public final static void setAutoStartManager(boolean input) {
		AdConfig.isAutoStartManager = input;
	}	

	/**
	 * 设置是否处于测试模式
	 * @param isTest
	 */
	public final static void setTestMode(boolean isTest){
		AdConfig.testMode = isTest;
	}
	
	/**
	 * 初始化广告的配置
	 */
	public final static void initSdkConfig(Context context){
		// The context is only checked for null and is not passed on; the config reset does not
		// depend on it.
		if(context != null){
			AdConfig.reset();
		}else{
			throw new NullPointerException("context can't be null pointer");
		}

	}
	
	/**
	 * 释放广告sdk的静态资源
	 * @param context
	 */
	public final static void releaseSdkConfig(Context context){
		// Same reset as initSdkConfig, but with no null check, so a null context is accepted here.
		AdConfig.reset();
	}

	/**
	 * 获取广告sdk的版本号
	 * @return
	 */
	public final static String getAdSdkVersion(){
		// A fixed string, not read from AdConfig.
		return "4.0.0";
	}
	
	/**
	 * 设置广告展示动画的type
	 * @param type
	 */
	public final static void setAdShowAnimType(AdShowAnimType type){
		AdConfig.showAnimType = type ;
	}
	
	/**
	 * 设置广告被点击后给与反馈的动画的type
	 * @param animType
	 */
	public final static void setAdClickAnimType(AdClickAnimType animType){
		AdConfig.clickAnimType = animType;
	}
	
	/**
	 * 设置是否需要展示insert view
	 * @param isneed
	 */
	public final static void setNeedInsertView(boolean isneed){
		AdConfig.needInsertAd = isneed;
	}
	
	/**
	 * 设置是否需要展示fullscreen start view
	 * @param isneed
	 */
	public final static void setNeedFullScreenStartView(boolean isneed){
		AdConfig.needStartAd = isneed;
	}
	
	/**
	 * 展示全窗口的开机插播广告
	 * 
	 * @param pid
	 * @param activity
	 * @param adIdentify
	 * @param listener 广告状态回调
	 * @return 是否展示
	 */
	public final static boolean showFullScreenStartView(String pid,Activity activity,String adIdentify,AdStatusListener listener){
		// The return value comes straight from AdFullScreenStartView; nothing is checked here
		// first.
		return AdFullScreenStartView.showStartFullScreenView(pid,activity,adIdentify,listener);
	}
	
	/**
	 * 展示中插入广告
	 * @param pid
	 * @param activity
	 * @param adIdentify
	 * @param listener
	 * @return 是否展示
	 */
	public final static boolean showInsertView(String pid,Activity activity,String adIdentify,AdStatusListener listener){
		return AdInsertView.showInsertView(pid,activity,adIdentify,listener);
	}
	
	/**
	 * 添加广告状态侦听器
	 */
	public final static void addAdStatusListener(AdStatusListener statusListener){
		AdStatusListenerHelper.addAdStatusListener(statusListener);
	}
	
	/**
	 * 移除广告状态侦听器
	 * @param statusListener
	 */
	public final static void removeAdStatusListener(AdStatusListener statusListener){
		AdStatusListenerHelper.removeAdStatusListener(statusListener);
	}
}
