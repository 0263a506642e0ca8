/*
 * Holds one post, parsed from JSON and stored through ORMLite's annotated fields: id, author name,
 * title, content, status, publish time, delete flag and images. The image paths are kept twice.
 * One copy is the imgs list, which has no DatabaseField and so is not stored. The other is the
 * imgList string of comma-joined paths, which is stored. initialize must run before fromJson, and
 * the constructor makes sure of this, because fromJson adds to the imgs list and appends to
 * imgList.
 */
package com.brirozo.hk.bean;

import com.brirozo.protocol.BaseBean;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicBean extends BaseBean implements Serializable {

	/**
	 * The ORMLite table id. It keeps its prior value, 0 after construction, when the JSON id is
	 * missing or cannot be parsed.
	 */
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String user_name;
	@DatabaseField
	private String title;
	@DatabaseField
	private String content;
	@DatabaseField
	private String status;
	@DatabaseField
	private long pub_time;
	@DatabaseField
	private String is_delete;
	/**
	 * Each path is followed by a comma, so two paths a and b are stored as "a,b," with a trailing
	 * comma.
	 */
	@DatabaseField
	private String imgList;
	private ArrayList<String> imgs;

	private final String TAG = "DynamicBean";

	public DynamicBean() {
		super();
		initialize();
	}

	public void initialize() {
		super.initialize();
		id = 0;
		user_name = "";
		title = "";
		content = "";
		imgs = new ArrayList<String>();
		status = "";
		pub_time = 0;
		is_delete = "";
		imgList = "";

	}

	/**
	 * Adds nothing of its own; it only replaces a null base result with an empty object.
	 */
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		if (json == null)
			json = new JSONObject();

		return json;
	}

	public void fromJson(JSONObject json) {
		if (json == null)
			return;
		super.fromJson(json);

		// An empty or non-numeric id leaves the id unset, and the later keys are still read.
		if (json.has("id"))
			try {
				// Parsed from a string: for example, "42" becomes 42.
				if (json.getString("id") != null)
					this.setId(Integer.parseInt(json.getString("id")));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		if (json.has("user_name"))
			try {
				if (json.getString("user_name") != null)
					this.setUser_name(json.getString("user_name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		if (json.has("title"))
			try {
				if (json.getString("title") != null)
					this.setTitle(json.getString("title"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		if (json.has("content"))
			try {
				if (json.getString("content") != null)
					this.setContent(json.getString("content"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		// Each imgs element is cast to a JSON object, and elements without a file_path key are
		// skipped. An empty array leaves imgs and imgList unchanged.
		if (json.has("imgs"))
			try {
				if (json.getJSONArray("imgs") != null) {
					JSONArray imgArr = json.getJSONArray("imgs");
					if (imgArr.length() > 0) {
						for (int j = 0; j < imgArr.length(); j++) {
							JSONObject imgObj = (JSONObject) imgArr.get(j);
							if (imgObj != null) {
								// Paths are added to whatever the fields already hold, so a second
								// fromJson call on the same bean adds them again.
								if (imgObj.has("file_path")) {
									imgs.add(imgObj.getString("file_path"));
									// comma-separated copy of the paths for storage
									imgList += (imgObj.getString("file_path") + ",");
								}
							}
						}
						this.setImgs(imgs);
						this.setImgList(imgList);
					}
				}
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
		// The same applies to a non-numeric pub_time: is_delete is still read.
		if (json.has("pub_time"))
			try {
				if (json.getString("pub_time") != null) {
					// The value must be a whole number: "123" is stored as 123, with no unit
					// conversion.
					this.setPub_time(Long.parseLong(json.getString("pub_time")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		if (json.has("is_delete"))
			try {
				if (json.getString("is_delete") != null)
					this.setIs_delete(json.getString("is_delete"));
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

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ArrayList<String> getImgs() {
		return imgs;
	}

	public void setImgs(ArrayList<String> imgs) {
		this.imgs = imgs;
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

	public String getImgList() {
		return imgList;
	}

	public void setImgList(String imgList) {
		this.imgList = imgList;
	}

	@Override
	public String getTAG() {
		return TAG;
	}

}
