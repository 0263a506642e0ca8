package com.brirozo.net.interfaces;

/**
 * Net与主线程通信接口
 * 
 * @ClassName: NetConnectInterface
 */
public interface NetConnectInterface {
	/**
	 * Both callbacks carry the url so one listener can tell requests apart.
	 */
	public void onResult(String url, String result);

	public void onError(String url, String errorId);
}
