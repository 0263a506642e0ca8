/*
 * Wraps a response whose "data" key holds one nested object, parsed into a VoteBean, alongside an
 * int code, an error_msg string and an int count. initialize creates the VoteBean up front, so
 * after construction getData returns an object even when no "data" key was seen. fromJson then
 * fills that same instance in place.
 */
package com.brirozo.hk.bean;

import com.brirozo.protocol.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票结果类
 * 
 */
public class VoteListBean extends BaseBean {

	/**
	 * 状态
	 */
	private int code;
	/**
	 * 错误信息
	 */
	private String error_msg;
	/**
	 * 投票详情
	 */
	private VoteBean data;
	/**
	 * 个数
	 */
	private int count;

	public VoteListBean() {
		super();
		initialize();
	}

	@Override
	public void initialize() {
		super.initialize();
		code = 0;
		error_msg = "";
		// fromJson fills this instance and does not create a new one, so data has to be non-null
		// before a JSON object with a "data" key is parsed.
		data = new VoteBean();
		count = 0;
	}

	@Override
	public JSONObject toJson() {
		return super.toJson();
	}

	@Override
	public void fromJson(JSONObject json) {
		if (json == null) {
			return;
		}
		super.fromJson(json);

		if (json.has("code")) {
			try {
				this.setCode(json.getInt("code"));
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
		// If "data" is not a JSON object, getJSONObject throws JSONException, which is printed and
		// leaves data as it was. Because the existing VoteBean is reused, a second fromJson merges
		// into the earlier result, and setData only stores the same reference again.
		if (json.has("data")) {
			try {
				if (json.getJSONObject("data") != null) {
					JSONObject dataJson = json.getJSONObject("data");
					data.fromJson(dataJson);
					this.setData(data);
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

	public VoteBean getData() {
		return data;
	}

	public void setData(VoteBean data) {
		this.data = data;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
