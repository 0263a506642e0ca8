/*
 * Holds one vote (id, title and options), filled from a server JSON object and stored with ORMLite
 * under its id. fromJson fills the fields key by key. Any key that is absent keeps the value that
 * initialize set. The options list is built together with its raw JSON text.
 */
package com.brirozo.hk.bean;

import com.brirozo.protocol.BaseBean;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票详情. option has no DatabaseField; the persisted form is jsonArrayString, the text of the
 * same options array, which the offline path parses again.
 */
public class VoteBean extends BaseBean implements Serializable {

	/**
	 * Instance constant that getTAG returns.
	 */
	private final String TAG = "VoteBean";

	/**
	 * 投票ID
	 */
	@DatabaseField(id = true)
	private int id;
	/**
	 * 投票标题
	 */
	@DatabaseField
	private String title;
	/**
	 * 选项的JSON数组文本
	 */
	@DatabaseField
	private String jsonArrayString;
	/**
	 * 选项
	 */
	private ArrayList<VoteOptionBean> option;

	public VoteBean() {
		super();
		// Runs after super(), so every new bean starts with id 0, empty strings and an empty
		// option list rather than nulls.
		initialize();
	}

	@Override
	public void initialize() {
		super.initialize();
		id = 0;
		title = "";
		jsonArrayString = "";
		option = new ArrayList<VoteOptionBean>();
	}

	@Override
	public void fromJson(JSONObject json) {
		// A null object changes nothing and keeps the current values.
		if (json == null) {
			return;
		}
		super.fromJson(json);

		// id must be numeric, as in the sibling beans.
		if (json.has("id")) {
			try {
				if (json.getString("id") != null) {
					this.setId(Integer.parseInt(json.getString("id")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("title")) {
			try {
				if (json.getString("title") != null) {
					this.setTitle(json.getString("title"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 选项数组：解析成VoteOptionBean，同时保存原文用于离线显示
		if (json.has("option")) {
			try {
				// If any element fails to parse, the whole block stops before either setter runs,
				// so option and jsonArrayString both keep their earlier values.
				JSONArray optionArr = json.getJSONArray("option");
				ArrayList<VoteOptionBean> options = new ArrayList<VoteOptionBean>();
				for (int i = 0; i < optionArr.length(); i++) {
					VoteOptionBean optionBean = new VoteOptionBean();
					optionBean.fromJson(optionArr.getJSONObject(i));
					options.add(optionBean);
				}
				this.setOption(options);
				// Stores the array's compact JSON text, which the database keeps in place of the
				// list that is not persisted.
				this.setJsonArrayString(optionArr.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getJsonArrayString() {
		return jsonArrayString;
	}

	public void setJsonArrayString(String jsonArrayString) {
		this.jsonArrayString = jsonArrayString;
	}

	public ArrayList<VoteOptionBean> getOption() {
		return option;
	}

	/**
	 * Does not touch jsonArrayString; only fromJson updates both fields.
	 */
	public void setOption(ArrayList<VoteOptionBean> option) {
		this.option = option;
	}

	@Override
	public String getTAG() {
		return TAG;
	}

}
