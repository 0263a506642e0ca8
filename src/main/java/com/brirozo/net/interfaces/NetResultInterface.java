/*
 * Callbacks for a URL task: a pre-load hook, turning the raw result string into a BaseBean, and
 * delivering that bean or an error text.
 */
package com.brirozo.net.interfaces;

import com.brirozo.protocol.BaseBean;

/**
 * URL访问任务接口
 */
public interface NetResultInterface {
	public void onPreLoad();

	public BaseBean onPreResult(String result);

	public void onResult(BaseBean resultBean);

	public void onError(String error);
}
