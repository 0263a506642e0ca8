/*
 * Holds a response summary of four values, read by fromJson from keys of the same names: code and
 * count as ints, data and error_msg as strings. It has no ORMLite annotations, so it is only
 * filled from JSON and read back through its getters. Fields start at 0 or "" and keep those
 * values when a key is absent or unreadable.
 */
package com.brirozo.hk.bean;

import com.brirozo.protocol.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结果类
 * 
 */
public class ResultBean extends BaseBean {

	/**
	 * 状态
	 */
	private int code;
	/**
	 * 数据
	 */
	private String data;
	/**
	 * 错误信息
	 */
	private String error_msg;
	/**
	 * 个数
	 */
	private int count;

	public ResultBean() {
		super();
		initialize();
	}

	@Override
	public void initialize() {
		super.initialize();
		code = 0;
		data = "";
		error_msg = "";
		count = 0;
	}

	@Override
	public void fromJson(JSONObject json) {
		if (json == null) {
			return;
		}
		super.fromJson(json);

		// getInt throws JSONException when the value cannot be read as an int; the exception is
		// printed and code keeps its prior value, 0 on a fresh bean.
		if (json.has("code")) {
			try {
				this.setCode(json.getInt("code"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// data is stored as one string and is not parsed any further here.
		if (json.has("data")) {
			try {
				if (json.getString("data") != null) {
					this.setData(json.getString("data"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (json.has("error_msg")) {
			try {
				if (json.getString("error_msg") != null) {
					this.setError_msg(json.getString("error_msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (json.has("count")) {
			try {
				this.setCount(json.getInt("count"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getError_msg() {
		return error_msg;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
