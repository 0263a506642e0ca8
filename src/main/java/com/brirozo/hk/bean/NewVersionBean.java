/*
 * Holds six string fields (id, title, version_num, date, file_url, intro) that ORMLite stores in
 * one row keyed by id, and that fromJson fills from a JSON object. The constructor runs initialize
 * so every field starts as an empty string. fromJson then overwrites only the fields whose keys
 * are present and readable, each key in its own try block so one bad value does not stop the rest.
 */
package com.brirozo.hk.bean;

import com.brirozo.protocol.BaseBean;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NewVersionBean extends BaseBean implements Serializable {

	private final String TAG = "NewVersionBean";

	/**
	 * ID
	 */
	@DatabaseField(id = true)
	private String id;
	/**
	 * 标题
	 */
	@DatabaseField
	private String title;
	/**
	 * 版本号
	 */
	@DatabaseField
	private String version_num;
	/**
	 * 更新时间
	 */
	@DatabaseField
	private String date;
	/**
	 * 下载地址
	 */
	@DatabaseField
	private String file_url;
	/**
	 * 更新说明
	 */
	@DatabaseField
	private String intro;

	/**
	 * ORMLite builds objects from rows through a no-argument constructor, so this one has to stay;
	 * it resets every field after the parent's constructor has run.
	 */
	public NewVersionBean() {
		super();
		initialize();
	}

	@Override
	public void initialize() {
		super.initialize();
		id = "";
		title = "";
		version_num = "";
		date = "";
		file_url = "";
		intro = "";
	}

	/**
	 * Merges rather than replaces: an absent key leaves its field as it was, so a reused bean
	 * keeps its old values. Example: {"title":"A"} on a fresh bean sets title to "A" and leaves
	 * the other five fields as "".
	 */
	@Override
	public void fromJson(JSONObject json) {
		if (json == null) {
			return;
		}
		// The parent reads its own keys first, and the keys below are then applied to this class's
		// fields.
		super.fromJson(json);
		if (json.has("id")) {
			try {
				// A value that getString cannot return as a string throws JSONException, which is
				// printed and skipped, leaving id unchanged.
				if (json.getString("id") != null) {
					this.setId(json.getString("id"));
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
		if (json.has("version_num")) {
			try {
				if (json.getString("version_num") != null) {
					this.setVersion_num(json.getString("version_num"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("date")) {
			try {
				if (json.getString("date") != null) {
					this.setDate(json.getString("date"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("file_url")) {
			try {
				if (json.getString("file_url") != null) {
					this.setFile_url(json.getString("file_url"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("intro")) {
			try {
				if (json.getString("intro") != null) {
					this.setIntro(json.getString("intro"));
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVersion_num() {
		return version_num;
	}

	public void setVersion_num(String version_num) {
		this.version_num = version_num;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFile_url() {
		return file_url;
	}

	public void setFile_url(String file_url) {
		this.file_url = file_url;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	@Override
	public String getTAG() {
		return TAG;
	}

}
