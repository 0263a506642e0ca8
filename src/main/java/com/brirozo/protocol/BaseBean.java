/*
 * Base class for protocol beans; each method is an empty default for subclasses to fill in: JSON
 * conversion both ways, request-parameter maps, initialization and a log tag.
 */
package com.brirozo.protocol;

import java.util.HashMap;

import org.json.JSONObject;

public class BaseBean {

	private final String TAG = "";

	/**
	 * 初始化
	 */
	public void initialize() {

	}

	/*
	 * LOG TAG
	 */
	public String getTAG() {
		return TAG;
	}

	/**
	 * 对象转换为JSON对象
	 * 
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		return json;
	}

	/**
	 * JSON对象解析
	 * 
	 * @param json
	 *            JSON对象
	 */
	public void fromJson(JSONObject json) {
	}

	/**
	 * 转换实体类参数为map(提交参数专用)
	 */
	public HashMap<String, String> toMap() {
		// A new empty map is built on each call, so callers never share one instance.
		HashMap<String, String> map = new HashMap<String, String>();
		return map;
	}
}
