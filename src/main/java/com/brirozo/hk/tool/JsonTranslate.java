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
		JSONObject object2=new JSONObject(object.getString("error"));
		return object2.getString("error_code");
	}
}
