/*
 * Parses one comment, together with its nested replies, from a JSON object into display fields:
 * id, text, like and reply counts, time, location, and details taken from a nested user object.
 * initialize sets defaults for the name, source, os and platform and an empty reply list, and
 * fromJson overwrites these only for keys that are present. Each reply is parsed by building a new
 * CommentItemBean and calling fromJson on it, so replies can nest to any depth.
 */
package com.brirozo.hk.bean;

import com.brirozo.protocol.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentItemBean extends BaseBean implements Serializable {

	private String id;
	private String nickName;
	private String loc;
	private String source;
	private String avatar;
	private long time;
	private String zanNum;
	private String replyNum;
	private String content;
	/**
	 * Replies to this comment, filled by fromJson. setListCommentBeans appends one reply rather
	 * than replacing the list.
	 */
	private ArrayList<CommentItemBean> listCommentBeans;
	private String os;
	/**
	 * True unless the user's avatar_diy value is exactly "0".
	 */
	private boolean isDiyAvatar;
	private String platform;

	public CommentItemBean() {
		super();
		initialize();
	}

	public void initialize() {
		super.initialize();
		id = "";
		// nickName and source start as fixed default texts, which stay in place when the JSON
		// lacks those user keys.
		nickName = "匿名用户";
		loc = "";
		source = "手机端用户";
		time = 0;
		this.zanNum = "";
		this.replyNum = "";
		this.content = "";
		this.avatar = "";
		this.os = "android";
		this.listCommentBeans = new ArrayList<CommentItemBean>();
		this.isDiyAvatar = false;
		this.platform = "mobile";

	}

	@Override
	public void fromJson(JSONObject json) {

		if (json == null)
			return;

		super.fromJson(json);
		if (json.has("_id"))
			try {
				// The comment id comes from the _id key, not from id.
				if (json.getString(("_id")) != null) {
					this.setId(json.getString("_id"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		if (json.has("content"))
			try {
				if (json.getString("content") != null) {
					this.setContent(json.getString("content"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		if (json.has("n_reply"))
			try {
				if (json.getString("n_reply") != null) {
					this.setReplyNum(json.getString("n_reply"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		if (json.has("os"))
			try {
				if (json.getString("os") != null) {
					this.setOS(json.getString("os"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		// The like count comes from n_active and the reply count from n_reply, and both are kept
		// as strings.
		if (json.has("n_active"))
			try {
				if (json.getString("n_active") != null) {
					this.setZanNum(json.getString("n_active"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		if (json.has("ctime"))
			try {
				// The value must be a whole number: "1500" is stored as 1500000.
				if (json.getString("ctime") != null) {
					// seconds to milliseconds
					this.setTime(Long.parseLong(json.getString("ctime")) * 1000);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		if (json.has("loc"))
			try {
				if (json.getString("loc") != null) {
					this.setLoc(json.getString("loc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		// Each reply element must be a JSON object. Any exception here, including a failed cast,
		// stops reading further replies and is ignored, but replies already added stay in the
		// list.
		if (json.has("reply"))
			try {
				if (json.getJSONArray("reply") != null) {
					JSONArray listCommentArr = json.getJSONArray("reply");
					if (listCommentArr.length() > 0) {
						for (int i = 0; i < listCommentArr.length(); i++) {
							JSONObject jsonObject = (JSONObject) listCommentArr
									.get(i);
							CommentItemBean itemBean = new CommentItemBean();
							itemBean.fromJson(jsonObject);
							this.setListCommentBeans(itemBean);
						}
					}
				}
			} catch (Exception e) {

			}
		// If user is missing or is not an object, the whole block is skipped and the user-derived
		// fields keep their defaults.
		if (json.has("user"))
			try {
				JSONObject userJsonObject = json.getJSONObject("user");
				// platform and source are replaced only by non-empty values, so an empty string
				// keeps the default.
				if (userJsonObject.has("platform"))
					try {
						if (userJsonObject.getString("platform") != null
								&& !userJsonObject.getString("platform")
										.equals("")) {
							this.setPlatForm(userJsonObject
									.getString("platform"));
						}
					} catch (Exception e2) {
					}

				if (userJsonObject.has("source"))
					try {
						if (userJsonObject.getString("source") != null
								&& !userJsonObject.getString("source").equals(
										"")) {
							this.setSource(userJsonObject.getString("source"));
						}
					} catch (Exception e2) {

					}
				// Unlike platform and source, avatar and nickname are copied even when their
				// values are empty.
				if (userJsonObject.has("avatar"))
					try {
						if (userJsonObject.getString("avatar") != null) {
							this.setAvatar(userJsonObject.getString("avatar"));
						}
					} catch (Exception e2) {

					}
				if (userJsonObject.has("nickname"))
					try {
						if (userJsonObject.getString("nickname") != null) {
							this.setNickName(userJsonObject
									.getString("nickname"));
						}
					} catch (Exception e2) {

					}
				// This check has no inner try, so a failure reading avatar_diy goes to the outer
				// catch after the other user fields have already been set.
				if (userJsonObject.has("avatar_diy"))
					if (userJsonObject.getString("avatar_diy") != null) {
						if (userJsonObject.getString("avatar_diy").equals("0")) {
							this.setIsDiyAvatar(false);
						} else {
							this.setIsDiyAvatar(true);
						}
					}

			} catch (Exception e) {
			}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public String getZanNum() {
		return zanNum;
	}

	public void setZanNum(String zanNum) {
		this.zanNum = zanNum;
	}

	public String getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(String replyNum) {
		this.replyNum = replyNum;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * Appends one reply; despite its setter name, it never replaces the list.
	 */
	public void setListCommentBeans(CommentItemBean commentItemBean) {
		this.listCommentBeans.add(commentItemBean);

	}

	public ArrayList<CommentItemBean> getListCommentBeans() {
		return this.listCommentBeans;
	}

	public void setOS(String os) {
		this.os = os;
	}

	public String getOS() {
		return this.os;
	}

	public boolean getIsDiyAvatar() {
		return isDiyAvatar;
	}

	public void setIsDiyAvatar(boolean isDiyAvatar) {
		this.isDiyAvatar = isDiyAvatar;
	}

	public String getPlatForm() {
		return this.platform;
	}

	public void setPlatForm(String platForm) {
		this.platform = platForm;
	}
}
