package com.brirozo.net;

import com.brirozo.net.interfaces.NetConnectInterface;

import java.util.Map;

/**
 * 通过http发送请求抽象类
 * 
 */
public abstract class NetHttpBase {

	/**
	 * 上传图片
	 */
	public static final String PHOTO = "photo";

	/** 服务器返回的PHPSESSID会话ID，请求时放入Cookie **/
	public static String sessionID = null;

	/**
	 * Blocks the calling thread; the subclasses report through onResult or onError and pass
	 * curThreadID back so replies can be matched.
	 */
	public abstract void sendHttp(String reqURL, Map<String, String> params,
			NetConnectInterface netConnectInterface, String curThreadID);

	/**
	 * 获取线程的ID
	 * 
	 * @return
	 */
	public abstract String getThreadID();

	/**
	 * 设置线程ID
	 * 
	 * @param threadID
	 */
	public abstract void setThreadID(String threadID);

	/**
	 * 发送http请求
	 * 
	 * @param url
	 * @param params
	 * @param netConnectInterface
	 */
	public abstract void doPostHttp(String url, Map<String, String> params,
			NetConnectInterface netConnectInterface);

}
