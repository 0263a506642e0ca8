/*
 * Central constants for the app: server endpoint URLs, preference and broadcast keys, text sizes,
 * the database version read by DatabaseHelper, and the icon and label tables for the share menu.
 * The static helpers keep liked and voted ids in shared preferences, with each set of ids stored
 * as a map under its own key. Every helper reads the whole map, adds or removes one id, and then
 * writes the whole map back. An insert creates the map on first use, and a delete does nothing
 * when no map has been stored yet.
 */
package com.brirozo.hk.tool;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;

import com.brirozo.hk.R;
import com.brirozo.hk.bean.CommentBean;
import com.brirozo.hk.bean.PointBean;

import java.util.HashMap;

public class Constants {
	public static final String DIR = "hk";
	public static final String DB = "hk_db";
	public static final String SHAREDPREFERENCESNAME = "hksp";
	/**
	 * BASE_URL ends in "r=api/", so each URL built from it just appends an action name. For
	 * example, POINT_URL becomes BASE_URL followed by "getGuandianList".
	 */
	public static final String BASE_URL = "http://app.example/index.php?r=api/";
	public static final String POINT_URL = BASE_URL + "getGuandianList";		//评点列表
	/**
	 * Written as a full literal rather than built from BASE_URL. MyService posts to it to check
	 * for a newer app version.
	 */
	public static final String NEW_VERSION_URL = "https://app.example/index.php?r=api/getNewVersion"; 	//获取最新版本
	public static final String COMMENT_URL = BASE_URL + "getPinglunList"; 		//评论列表 
	public static final String DYNAMIC_URL = BASE_URL + "getDongtaiList";		//动态列表
	public static final String ASK_URL = BASE_URL + "fabuWenda";				//添加问答（发问）
	public static final String ANSWER_URL = BASE_URL + "huidaWenda"; 			//添加回答（回复）
	public static final String QA_URL = BASE_URL + "getWendaList";				//问答列表
	public static final String TUISONG_URL = BASE_URL + "getPushInfo";			//推送通知详情
	public static final String UPDATE_GOOD_URL = BASE_URL + "updateGuandianZan";//点个赞或取消
	public static final String UPDATE_COMMENT_ZAN = BASE_URL + "pinglunZan";	//评论点赞/取消赞
	public static final String UPDATE_VOTE_URL = BASE_URL + "clickOption";		//点击投票
	public static final String VOTE_URL = BASE_URL + "getNewToupiao";			//获取投票记录
	public static final String POST_USER_INFO_URL = "http://userinfo.example/adduserinfo.action";//提交用户信息
	/**
	 * Unlike the final URLs above, this one and the three after it are not final, so code can
	 * reassign them at runtime.
	 */
	public static String IS_PHONE_REGISTERED_URL = "https://account.example/api.php?";	//根据判断账号是否存在账号的URL
	public static String GET_CODE_URL = "https://203.0.113.10:8888/msg/index.php?r=api/send";//获得验证码URL
	public static String RESET_URL = "https://203.0.113.10:8888/msg/index.php?r=api/resetPassword";//重置密码URL
	public static String VERIFICATE_CODE = "https://203.0.113.10:8888/msg/index.php?r=api/verify";//验证验证码是否正确URL
	public static String LOGIN_URL = "https://discuss.example/api?";					//登录URL
	public static final String COMMENT_BASE_URL = "http://discuss.example/api";				//评论基础URL
	public static String COMMENT_APP_ID = "YOUR_COMMENT_APP_ID";									//评论APPID
	public static final String COMMENT_INDEX = "comment";											//评论
	public static final String POINT_INDEX = "point";
	public static final String QA_INDEX = "qa";
	public static final String QUESTION_TITLE = "quesion";
	public static final String QUESTION_DETAIL = "detail";
	public static String DEFAULT_HEAD_IMAGE_URL = "http://avatar.example/ucavatar/noavatar_small.jpg";//默认头像
	public static final String weixin_APPID = "YOUR_WEIXIN_APPID";
	public static final String weixin_APPID2 = "YOUR_WEIXIN_APPID2";
	public static final String fontPath = "fonts/jpw2.ttf";

	public static String TEXT_SIZE_CHANGE = "com.brirozo.hk.textsize";
	public static String POINT_TIME = "pointtime";
	public static String COMMENT_TIME = "commenttime";
	public static String QA_TIME = "qatime";
	public static String DYNAMIC_TIME = "dynamictime";
	/**
	 * Worked out once, when the class loads, from the external storage directory plus a trailing
	 * slash. It keeps that value for the life of the process.
	 */
	public static final String BASE=Environment.getExternalStorageDirectory().toString()+"/";
	/**
	 * Nothing here assigns it, so it stays null until some caller sets it.
	 */
	public static Typeface typeface;
	public static int SMALL_TEXT_SIZE = 20;
	public static int BIG_TEXT_SIZE = 22;
	public static String TEXT_SIZE_EXTRA = "text_size";
	public static String PUSH_EXTRA = "push";
	public static long COLLECTION_MAX_SIZE = 100;
	/**
	 * DatabaseHelper passes this to SQLite. Raising it runs onUpgrade, which drops and recreates
	 * every table.
	 */
	public static final int database_version = 1; // 表示当前数据库的版本
	public static int Definition = 150;
	public static String app_name = "胡侃";
	/**
	 * Shared-preference keys for the id maps kept by the helper methods below.
	 */
	public static final String VOTE_MAP = "voteMap";
	public static final String ZAN_MAP = "zanMap";
	public static final String ZAN_MAP_COMMENT = "zanMapComment";
	public static final String VERSION_BROAD_MESSAGE = "newVersion.broad.message";
	
	/**
	 * Stores the point's id as both key and value, so the map works as a set of liked ids. Adding
	 * id 42 again just overwrites "42"->"42" with the same pair.
	 */
	public static void insertZanMap(Context context, PointBean bean, String type) {
		HashMap<String, String> zanMap = SharedPreference.readMapPreferences(context, ZAN_MAP);
		if (zanMap == null) {
			zanMap = new HashMap<String, String>();
		}
		zanMap.put(bean.getId()+"", bean.getId()+"");
		SharedPreference.writeMapPreferences(context, ZAN_MAP, zanMap);
	}
	
	/**
	 * Works like insertZanMap but stores under ZAN_MAP_COMMENT, so a comment and a point that
	 * share an id number do not clash.
	 */
	public static void insertZanMapComment(Context context, CommentBean bean, String type) {
		HashMap<String, String> zanMap = SharedPreference.readMapPreferences(context, ZAN_MAP_COMMENT);
		if (zanMap == null) {
			zanMap = new HashMap<String, String>();
		}
		zanMap.put(bean.getId()+"", bean.getId()+"");
		SharedPreference.writeMapPreferences(context, ZAN_MAP_COMMENT, zanMap);
	}
	
	/**
	 * Writes back only when the id was present, so removing an unknown id does no write. It
	 * returns true whether or not anything was removed.
	 */
	public static boolean deleteZanMap(Context context, String id, String type) {
		HashMap<String, String> zanMap = SharedPreference.readMapPreferences(context, ZAN_MAP);
		if (zanMap != null) {
			if (zanMap.containsKey(id)) {
				zanMap.remove(id);
				SharedPreference.writeMapPreferences(context, ZAN_MAP, zanMap);
			}
		}
		return true;
	}
	
	/**
	 * Takes the id as a string, unlike the liked-id helpers, which read it from a bean.
	 */
	public static void insertVoteMap(Context context, String id, String type) {
		HashMap<String, String> voteMap = SharedPreference.readMapPreferences(context, VOTE_MAP);
		if (voteMap == null) {
			voteMap = new HashMap<String, String>();
		}
		voteMap.put(id, id);
		SharedPreference.writeMapPreferences(context, VOTE_MAP, voteMap);
	}
	
	/**
	 * Mirrors deleteZanMap for the VOTE_MAP set.
	 */
	public static boolean deleteVoteMap(Context context, String id, String type) {
		HashMap<String, String> voteMap = SharedPreference.readMapPreferences(context, VOTE_MAP);
		if (voteMap != null) {
			if (voteMap.containsKey(id)) {
				voteMap.remove(id);
				SharedPreference.writeMapPreferences(context, VOTE_MAP, voteMap);
			}
		}
		return true;
	}
	
	public static String dataBasePath = "/data/data/com.brirozo.hk/databases/";
	public static String package_name = "com.brirozo.hk";
	public static String url_brirozo_email = "contact@mail.example";
	public static int text_size = 4;
	public static String ad_jifenqiang = "226";
	public static String ad_quanping = "225";
	public static final String GPSLOCATION_BROADCAST_ACTION = "com.location.apis.gpslocationdemo.broadcast";
	
	 // 月份名称
    public static String[] MONTH = {"January",
			"February",
			"March",
			"April",
			"May",
			"June",
			"July",
			"August",
			"September",
			"October",
			"November",
			"December"};
    
    public static int[] Share_img = new int[]{
		R.drawable.logo_sinaweibo,
		R.drawable.logo_tencentweibo,
		R.drawable.logo_wechat,
		R.drawable.logo_wechatmoments
	};
    /**
     * Matches Share_img by index, so both arrays must keep the same order and length. Index 2
     * pairs the WeChat logo with "微信".
     */
    public static String[] Share_Name = new String[]{"新浪微博","腾讯微博","微信","朋友圈"};
}
