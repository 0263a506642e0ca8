/*
 * Holds one list entry that is stored through ORMLite's annotated fields and filled from a server
 * JSON object. initialize resets every field to an empty or zero default, with collect, isGood and
 * isShePing starting at "0". fromJson then overwrites only the fields whose keys are present.
 * Several JSON keys map to fields with other names: title goes into source, yinyan into content,
 * is_sheping into isShePing and share_url into shareUrl. toJson adds no fields beyond what the
 * base class produces.
 */
package com.brirozo.hk.bean;

import com.brirozo.protocol.BaseBean;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentBean extends BaseBean implements Serializable {

	/**
	 * This is the ORMLite table id, and it stays 0 until fromJson or setId sets it.
	 */
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String source;
	@DatabaseField
	private String user_name;
	@DatabaseField
	private String content;
	@DatabaseField
	private String img;
	@DatabaseField
	private String pinglun;
	@DatabaseField
	private String status;
	/**
	 * Stored exactly as parsed from the pub_time string, with no unit conversion.
	 */
	@DatabaseField
	private long pub_time;
	@DatabaseField
	private String is_delete;
	@DatabaseField
	private String zhaiyao;
	@DatabaseField
	private String zan;
	/**
	 * fromJson does not read collect or isGood, so both keep their "0" default unless a setter
	 * changes them.
	 */
	@DatabaseField
	private String collect;
	@DatabaseField
	private String isGood;
	@DatabaseField
	private String isShePing;
	@DatabaseField
	private String shareUrl;

	/**
	 * Returned by getTAG, which overrides the base class's version.
	 */
	private final String TAG = "CommentBean";

	public CommentBean() {
		super();
		initialize();
	}

	/**
	 * The constructor also calls this, so a new bean starts with no null string fields.
	 */
	public void initialize() {
		super.initialize();
		id = 0;
		source = "";
		user_name = "";
		content = "";
		img = "";
		pinglun = "";
		status = "";
		pub_time = 0;
		is_delete = "";
		zhaiyao = "";
		zan = "";
		collect = "0";
		isGood = "0";
		isShePing = "0";
		shareUrl = "";

	}

	/**
	 * Starts from the base class's JSON and falls back to an empty object when that is null, so
	 * callers always get a non-null object.
	 */
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		if (json == null)
			json = new JSONObject();

		return json;
	}

	/**
	 * A null argument leaves the bean unchanged. Otherwise the base class reads first, then each
	 * known key is copied if present. A key whose value cannot be read as a string only prints a
	 * stack trace, and the following keys are still tried.
	 */
	public void fromJson(JSONObject json) {
		if (json == null)
			return;
		super.fromJson(json);

		if (json.has("id"))
			try {
				// The id arrives as a string and is parsed to an int: for example, "42" becomes
				// 42.
				if (json.getString("id") != null)
					this.setId(Integer.parseInt(json.getString("id")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		if (json.has("title"))
			try {
				if (json.getString("title") != null)
					this.setSource(json.getString("title"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		if (json.has("user_name"))
			try {
				if (json.getString("user_name") != null)
					this.setUser_name(json.getString("user_name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		if (json.has("yinyan"))
			try {
				if (json.getString("yinyan") != null)
					this.setContent(json.getString("yinyan"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		if (json.has("img"))
			try {
				if (json.getString("img") != null)
					this.setImg(json.getString("img"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		if (json.has("pinglun"))
			try {
				if (json.getString("pinglun") != null)
					this.setPinglun(json.getString("pinglun"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		if (json.has("status"))
			try {
				if (json.getString("status") != null)
					this.setStatus(json.getString("status"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		if (json.has("pub_time"))
			try {
				if (json.getString("pub_time") != null) {
					// Parsed with Long.parseLong, so "123" is stored as 123.
					this.setPub_time(Long.parseLong(json.getString("pub_time")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		if (json.has("is_delete"))
			try {
				if (json.getString("is_delete") != null)
					this.setIs_delete(json.getString("is_delete"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		if (json.has("zhaiyao"))
			try {
				if (json.getString("zhaiyao") != null)
					this.setZhaiyao(json.getString("zhaiyao"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		if (json.has("zan"))
			try {
				if (json.getString("zan") != null)
					this.setZan(json.getString("zan"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		if (json.has("is_sheping"))
			try {
				if (json.getString("is_sheping") != null)
					this.setIsShePing(json.getString("is_sheping"));
			} catch (JSONException e) {
				e.printStackTrace();
			}if (json.has("share_url"))
				try {
					if (json.getString("share_url") != null)
						this.setShareUrl(json.getString("share_url"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPinglun() {
		return pinglun;
	}

	public void setPinglun(String pinglun) {
		this.pinglun = pinglun;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getPub_time() {
		return pub_time;
	}

	public void setPub_time(long pub_time) {
		this.pub_time = pub_time;
	}

	public String getIs_delete() {
		return is_delete;
	}

	public void setIs_delete(String is_delete) {
		this.is_delete = is_delete;
	}

	public void setZhaiyao(String zhaiyaoString) {
		this.zhaiyao = zhaiyaoString;

	}

	public String getZhaiyao() {
		return this.zhaiyao;
	}

	public void setZan(String zan) {
		this.zan = zan;
	}

	public String getZan() {
		return this.zan;
	}

	@Override
	public String getTAG() {
		return TAG;
	}

	public String getCollect() {
		return this.collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}

	public String getIsGood() {
		return this.isGood;
	}

	public void setIsGood(String isGood) {
		this.isGood = isGood;
	}

	public String getIsShePing() {
		return this.isShePing;
	}

	public void setIsShePing(String isShePing) {
		this.isShePing = isShePing;
	}
	public String getShareUrl() {
		return this.shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
}
