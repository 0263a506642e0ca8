/*
 * Wraps ShareSDK platforms in static helpers. Each call builds a fresh platform object for the
 * activity, sets the given listener when one is passed, and then shares, fetches the user or
 * removes the stored account. No state is kept between calls, so results come back only through
 * the listener.
 */
package com.brirozo.hk.tool;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.IOException;

/**
 * 分享和第三方登录（ShareSDK）
 */
public class ShareAbout {

	// 微信是否安装
	public static boolean checkWeixin(Activity activity) {
		try {
			// Tests only that the package exists; flags 0 asks for no extra info, and a missing
			// package throws.
			activity.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// toFriends: true 微信好友, false 朋友圈
	public static void shareWeixin(Activity activity, String title, String webpageUrl,
			String text, String imageUrl, boolean toFriends) throws IOException {
		Platform plat = toFriends ? new Wechat(activity) : new WechatMoments(activity);
		// The same four-string share serves both targets, with arguments in the order title, text,
		// web page, image.
		plat.share(title, text, webpageUrl, imageUrl);
	}

	/**
	 * Checks nothing; it returns a new platform object for the caller to query.
	 */
	public static Platform checkSina(Activity activity) {
		return new SinaWeibo(activity);
	}

	public static Platform checkTX(Activity activity) {
		return new TencentWeibo(activity);
	}

	// 绑定新浪微博
	public static void loginSina(Activity activity, PlatformActionListener listener) {
		// Follows the same path as showSinaAccount.
		showUser(new SinaWeibo(activity), listener);
	}

	// 绑定腾讯微博
	public static void loginTX(Activity activity, PlatformActionListener listener) {
		showUser(new TencentWeibo(activity), listener);
	}

	public static void logoutSina(Activity activity) {
		new SinaWeibo(activity).removeAccount();
	}

	public static void logoutTX(Activity activity) {
		new TencentWeibo(activity).removeAccount();
	}

	/**
	 * Clears the stored accounts of the four login platforms, one after another.
	 */
	public static void logoutAll(Activity activity) {
		new SinaWeibo(activity).removeAccount();
		new TencentWeibo(activity).removeAccount();
		new QQ(activity).removeAccount();
		new Wechat(activity).removeAccount();
	}

	// 图片那一行被隐藏时不带图片
	public static void shareSina(Activity activity, PlatformActionListener listener,
			RelativeLayout imageRow, String text, String imageUrl) {
		share(new SinaWeibo(activity), listener, imageRow, text, imageUrl);
	}

	public static void shareQQweibo(Activity activity, PlatformActionListener listener,
			RelativeLayout imageRow, String text, String imageUrl) {
		share(new TencentWeibo(activity), listener, imageRow, text, imageUrl);
	}

	// 第三方登录
	public static void showSinaAccount(Activity activity, PlatformActionListener listener) {
		showUser(new SinaWeibo(activity), listener);
	}

	public static void showQQAccount(Activity activity, PlatformActionListener listener) {
		showUser(new QQ(activity), listener);
	}

	public static void showWeChatAccount(Activity activity, PlatformActionListener listener) {
		showUser(new Wechat(activity), listener);
	}

	private static void showUser(Platform plat, PlatformActionListener listener) {
		plat.setPlatformActionListener(listener);
		// The listener is set first so that the result reaches it.
		plat.showUser(null);
	}

	private static void share(Platform plat, PlatformActionListener listener,
			RelativeLayout imageRow, String text, String imageUrl) {
		plat.setPlatformActionListener(listener);
		// Sends no title or web page. The image goes only while imageRow is visible, so hiding
		// that row leaves the picture out.
		plat.share(null, text, null, imageRow.getVisibility() == View.VISIBLE ? imageUrl : null);
	}
}
