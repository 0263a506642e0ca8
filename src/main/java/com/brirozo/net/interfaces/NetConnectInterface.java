package com.brirozo.net.interfaces;

/**
 * Net与主线程通信接口
 * 
 * @ClassName: NetConnectInterface
 */
public interface NetConnectInterface {
	/**
	 * Both callbacks carry the id of the request's thread so one listener can tell requests apart.
	 */
	public void onResult(String result, String threadId);

	public void onError(String error, String threadId);
}
