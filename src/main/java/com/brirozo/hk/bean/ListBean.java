/*
 * Parses a paged server response that holds a code, an error message, a count and a data array.
 * Each data element becomes a bean whose class is chosen by the tag passed to the constructor.
 * Each item is filled by its own fromJson and added to data, so the elements returned by getData
 * have the runtime type the tag named.
 */
package com.brirozo.hk.bean;

import com.brirozo.hk.tool.TuisongList;
import com.brirozo.protocol.BaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListBean extends BaseBean {
	private int code;
	private String error_msg;
	private ArrayList<BaseBean> data;
	private int count;
	/**
	 * Selects the item bean class in fromJson. It must be non-null whenever the JSON has a data
	 * array, because equals is called on it.
	 */
	private String tag;

	public ListBean(String tag) {
		super();
		this.tag = tag;
		initialize();
	}

	public void initialize() {
		super.initialize();
		code = 0;
		error_msg = "";
		data = new ArrayList<BaseBean>();
		count = 0;
	}

	public JSONObject toJson() {
		return super.toJson();
	}

	public void fromJson(JSONObject json) {
		if (json == null)
			return;
		super.fromJson(json);

		if (json.has("code"))
			try {
				this.setCode(json.getInt("code"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		if (json.has("error_msg"))
			try {
				if (json.getString("error_msg") != null)
					this.setError_msg(json.getString("error_msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		if (json.has("data"))
			try {
				if (json.getJSONArray("data") != null) {
					JSONArray jsonArr = json.getJSONArray("data");
					if (jsonArr.length() > 0) {
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArr.get(i);
							// the tag selects which bean type each item is parsed into
							BaseBean bean = new BaseBean();
							if (tag.equals("PointBean")) {
								bean = new PointBean();
							} else if (tag.equals("QABean")) {
								bean = new QABean();
							} else if (tag.equals("DynamicBean")) {
								bean = new DynamicBean();
							} else if (tag.equals("CommentBean")) {
								bean = new CommentBean();
							} else if (tag.equals("VoteBean")) {
								bean = new VoteBean();
							}else if (tag.equals("NewVersionBean")) {
								bean = new NewVersionBean();
							}else if (tag.equals("TuisongList")) {
								bean = new TuisongList();
							}else if (tag.equals("CommentItemBean")) {
								bean = new CommentItemBean();
							}
							bean.fromJson(jsonObject);
							// Items are appended to the current list, which initialize empties.
							data.add(bean);
						}
					}
					this.setData(data);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		if (json.has("count"))
			try {
				// Read with getInt, so a numeric string is accepted as well as a number.
				this.setCount(json.getInt("count"));
			} catch (JSONException e) {
				e.printStackTrace();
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

	public ArrayList<BaseBean> getData() {
		return data;
	}

	public void setData(ArrayList<BaseBean> data) {
		this.data = data;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
