/*
 * Holds one stored record with an int primary key, a long pub_time and eleven string fields,
 * persisted through ORMLite and filled from JSON by fromJson. initialize gives every field a
 * default: "0" for collect, and "" or 0 elsewhere. fromJson overwrites only the fields whose keys
 * are present, parsing id and pub_time from strings. Most keys match the field names, but
 * "share_url" fills shareUrl, and collect has no key, so it changes only through setCollect.
 * toJson only guarantees a non-null object.
 */
package com.brirozo.hk.bean;

import com.brirozo.protocol.BaseBean;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class QABean extends BaseBean implements Serializable {

	private final String TAG = "QABean";

	/**
	 * 问题id
	 */
	@DatabaseField(id = true)
	private int id;
	/**
	 * 来源类型
	 */
	@DatabaseField
	private String from_type;
	/**
	 * 问题标题
	 */
	@DatabaseField
	private String question_title;
	/**
	 * 问题内容
	 */
	@DatabaseField
	private String question;
	/**
	 * 用户名
	 */
	@DatabaseField
	private String user_name;
	/**
	 * 提问时间
	 */
	@DatabaseField
	private String question_time;
	/**
	 * 回答内容
	 */
	@DatabaseField
	private String answer;
	/**
	 * 回答时间
	 */
	@DatabaseField
	private String answer_time;
	/**
	 * 状态
	 */
	@DatabaseField
	private String status;
	/**
	 * 发布时间
	 */
	@DatabaseField
	private long pub_time;
	/**
	 * 是否删除
	 */
	@DatabaseField
	private String is_delete;
	/**
	 * 收藏
	 */
	@DatabaseField
	private String collect;
	/**
	 * 分享URL
	 */
	@DatabaseField
	private String shareUrl;

	/**
	 * The no-argument form is what ORMLite uses to create objects from rows; it runs initialize so
	 * every field has its default.
	 */
	public QABean() {
		super();
		initialize();
	}

	/**
	 * question_time and answer_time are plain strings defaulting to "", while pub_time is a long
	 * starting at 0; nothing here converts one kind into the other.
	 */
	@Override
	public void initialize() {
		super.initialize();
		id = 0;
		from_type = "";
		question_title = "";
		question = "";
		user_name = "";
		question_time = "";
		answer = "";
		answer_time = "";
		status = "";
		pub_time = 0;
		is_delete = "";
		collect = "0";
		shareUrl = "";
	}

	/**
	 * Replaces a null from the parent with an empty JSONObject, so this method's result is never
	 * null.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		if (json == null) {
			json = new JSONObject();
		}
		return json;
	}

	/**
	 * Merges into the current state: missing keys leave fields untouched. Example:
	 * {"id":"5","pub_time":"1000","status":"1"} on a fresh bean gives id 5, pub_time 1000 and
	 * status "1", with the other strings still "" and collect "0".
	 */
	@Override
	public void fromJson(JSONObject json) {
		if (json == null) {
			return;
		}
		super.fromJson(json);
		if (json.has("id")) {
			try {
				// Values past the int range, like "3000000000", also fail Integer.parseInt and are
				// caught by the NumberFormatException handler.
				if (json.getString("id") != null) {
					// An empty or non-numeric "id" leaves the id unset, and the later keys are
					// still read.
					this.setId(Integer.parseInt(json.getString("id")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		if (json.has("from_type")) {
			try {
				if (json.getString("from_type") != null) {
					this.setFrom_type(json.getString("from_type"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("question_title")) {
			try {
				if (json.getString("question_title") != null) {
					this.setQuestion_title(json.getString("question_title"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("question")) {
			try {
				if (json.getString("question") != null) {
					this.setQuestion(json.getString("question"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("user_name")) {
			try {
				if (json.getString("user_name") != null) {
					this.setUser_name(json.getString("user_name"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("question_time")) {
			try {
				if (json.getString("question_time") != null) {
					this.setQuestion_time(json.getString("question_time"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("answer")) {
			try {
				if (json.getString("answer") != null) {
					this.setAnswer(json.getString("answer"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("answer_time")) {
			try {
				if (json.getString("answer_time") != null) {
					this.setAnswer_time(json.getString("answer_time"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("status")) {
			try {
				if (json.getString("status") != null) {
					this.setStatus(json.getString("status"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("pub_time")) {
			try {
				// Long.parseLong accepts a leading minus, so "-1" is stored as -1; a decimal such
				// as "1.5" is rejected and caught.
				if (json.getString("pub_time") != null) {
					// The same applies to "pub_time": an unparsable value leaves it unset, and
					// "is_delete" and "share_url" are still read.
					this.setPub_time(Long.parseLong(json.getString("pub_time")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		if (json.has("is_delete")) {
			try {
				if (json.getString("is_delete") != null) {
					this.setIs_delete(json.getString("is_delete"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The key is snake_case while the field is shareUrl; a missing key keeps the "" default.
		if (json.has("share_url")) {
			try {
				if (json.getString("share_url") != null) {
					this.setShareUrl(json.getString("share_url"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int getId() {
		return id;
	}

	/**
	 * id is the ORMLite primary key, so changing it makes the bean refer to a different stored
	 * row.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getFrom_type() {
		return from_type;
	}

	public void setFrom_type(String from_type) {
		this.from_type = from_type;
	}

	public String getQuestion_title() {
		return question_title;
	}

	public void setQuestion_title(String question_title) {
		this.question_title = question_title;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getQuestion_time() {
		return question_time;
	}

	public void setQuestion_time(String question_time) {
		this.question_time = question_time;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnswer_time() {
		return answer_time;
	}

	public void setAnswer_time(String answer_time) {
		this.answer_time = answer_time;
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

	@Override
	public String getTAG() {
		return TAG;
	}

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

}
