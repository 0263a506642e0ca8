/*
 * Holds integer codes for errors and request modules, and maps some of them to user-facing
 * messages through getError. The low codes 1 to 4 cover generic transport and data failures. The
 * request codes follow a numeric scheme, so a module's errors can be spotted by their thousands
 * digit.
 */
package com.brirozo.protocol;

public class AppErrorId {
	/** 网络IO异常 */
	public static final int IOERROR = 1;
	/** 服务器异常 */
	public static final int SERVERERROR = 2;
	/** 传入数据异常 */
	public static final int DATAERROR = 3;
	/** 服务端返回数据异常 */
	public static final int SERVERGETERROR = 4;
	/**
	 * Each module code is a multiple of 1000, and its errors add a suffix of 401, 403 or 404 to
	 * it. For example, ORDERLIST 4000 plus 403 gives ORDERLIST_LIMIT_ERROR 4403.
	 */
	public static final int LOGIN = 1000;
	public static final int LOGIN_PASS_ERROR = 1401;
	public static final int LOGIN_USER_ERROR = 1404;
	public static final int DAILY = 2000;
	public static final int DAILY_SESSION_ERROR = 2401;
	public static final int BRAND = 3000;
	public static final int BRAND_SESSION_ERROR = 3401;
	public static final int ORDERLIST = 4000;
	public static final int ORDERLIST_SESSION_ERROR = 4401;
	public static final int ORDERLIST_LIMIT_ERROR = 4403;
	public static final int ORDERDAYDETAIL = 5000;
	public static final int ORDERDAYDETAIL_SESSION_ERROR = 5401;
	public static final int ORDERDAYDETAIL_LIMIT_ERROR = 5403;
	public static final int ORDERSTATISTICS = 6000;
	public static final int ORDERSTATISTICS_SESSION_ERROR = 6401;
	public static final int PRODUCTLIST = 7000;
	public static final int PRODUCTLIST_SESSION_ERROR = 7401;
	public static final int PRODUCTDETAIL = 8000;
	public static final int PRODUCTDETAIL_SESSION_ERROR = 8401;
	public static final int PROMOTIONLIST = 9000;
	public static final int PROMOTIONLIST_SESSION_ERROR = 9401;
	public static final int PROMOTIONDETAIL = 10000;
	public static final int PROMOTIONDETAIL_SESSION_ERROR = 10401;
	public static final int PRODUCTFILTER = 11000;
	public static final int PRODUCTFILTER_SESSION_ERROR = 11401;
	public static final int FORMFIND = 12000;
	public static final int FORMFIND_SESSION_ERROR = 12401;
	public static final int FORMREMOVE = 13000;
	public static final int FORMREMOVE_SESSION_ERROR = 13401;
	public static final int FORMDISTINCT = 14000;
	public static final int FORMDISTINCT_SESSION_ERROR = 14401;
	public static final int FAVOURITELIST = 15000;
	public static final int FAVOURITELIST_SESSION_ERROR = 15401;
	public static final int FEEDBACK = 16000;
	public static final int FEEDBACK_SESSION_ERROR = 16401;

	/** 根据错误码返回提示信息，未知错误码返回空字符串 */
	public static String getError(int code) {
		// Only four codes get a message here: IOERROR and SERVERERROR share one network-failure
		// text, and LOGIN_PASS_ERROR and ORDERDAYDETAIL_LIMIT_ERROR each have their own. Every
		// other code, including all module base codes, falls to the default.
		String str;
		switch (code) {
		case IOERROR:
		case SERVERERROR:
			str = "网络异常，请稍后重试";
			break;
		case LOGIN_PASS_ERROR:
			str = "\ue1e4";
			break;
		case ORDERDAYDETAIL_LIMIT_ERROR:
			str = "\u5a0c\u2103\u6e41\u93cc\u30e8\ue1d7\u93c9\u51ae\u6aba";
			break;
		// Unmapped codes return an empty string rather than null, so callers can use the result
		// without a null check.
		default:
			str = "";
			break;
		}
		return str;
	}
}
