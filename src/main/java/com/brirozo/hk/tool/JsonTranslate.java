/*
 * Parses the JSON string held in the top-level "error" member and returns its "error_code".
 * Malformed input throws JSONException.
 */
package com.brirozo.hk.tool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json数据解析处理类
 */
public class JsonTranslate {
	/**
	 * 解析新浪返回数据中 error 对象的 error_code
	 * @throws JSONException
	 */
	public static String getSinaError(String data) throws JSONException {
		JSONObject object = new JSONObject(data);
		JSONObject errorObject=new JSONObject(object.getString("error"));
		return errorObject.getString("error_code");
	}
}
