/*
 * Holds five string fields (id, obj_id, value, count and per) filled by fromJson from JSON keys of
 * the same names, with no ORMLite annotations. Every field starts as "" and is overwritten only
 * when its key is present and readable as a string. count and per stay strings, so the caller has
 * to parse them for any arithmetic.
 */
package com.brirozo.hk.bean;

import com.brirozo.protocol.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteOptionBean extends BaseBean {
	/**
	 * Returned by getTAG to identify this class.
	 */
	private final String TAG = "VoteOptionBean";
	/**
	 * 标识
	 */
	private String id;
	/**
	 * 关联
	 */
	private String obj_id;
	/**
	 * 投票内容
	 */
	private String value;
	/**
	 * 投票数
	 */
	private String count;
	/**
	 * 占比
	 */
	private String per;

	public VoteOptionBean() {
		super();
		initialize();
	}

	@Override
	public void initialize() {
		super.initialize();
		id = "";
		obj_id = "";
		value = "";
		count = "";
		per = "";
	}

	/**
	 * Adds none of this class's fields; the result is whatever the parent builds.
	 */
	@Override
	public JSONObject toJson() {
		return super.toJson();
	}

	/**
	 * Example: {"value":"A","count":"12"} on a fresh bean sets value to "A" and count to "12",
	 * leaving id, obj_id and per as "". A later call with {"per":"40"} keeps the earlier value and
	 * count.
	 */
	@Override
	public void fromJson(JSONObject json) {
		if (json == null) {
			return;
		}
		super.fromJson(json);

		if (json.has("id")) {
			try {
				if (json.getString("id") != null) {
					this.setId(json.getString("id"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("obj_id")) {
			try {
				if (json.getString("obj_id") != null) {
					this.setObj_id(json.getString("obj_id"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("value")) {
			try {
				if (json.getString("value") != null) {
					this.setValue(json.getString("value"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// count is kept as text, unlike the int count in VoteListBean; a value such as "12" is not
		// parsed here.
		if (json.has("count")) {
			try {
				if (json.getString("count") != null) {
					this.setCount(json.getString("count"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("per")) {
			try {
				if (json.getString("per") != null) {
					this.setPer(json.getString("per"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getObj_id() {
		return obj_id;
	}

	public void setObj_id(String obj_id) {
		this.obj_id = obj_id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getPer() {
		return per;
	}

	public void setPer(String per) {
		this.per = per;
	}

	@Override
	public String getTAG() {
		return TAG;
	}

}
