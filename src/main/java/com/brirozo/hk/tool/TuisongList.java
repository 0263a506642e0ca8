/*
 * Holds four text fields (title, intro, body, time) that fromJson fills from a JSON object after
 * the base class reads it. The JSON keys "content" and "date" fill body and time, while "title"
 * and "intro" map by name. A missing key leaves its field unchanged, and a read failure is logged
 * and skipped. toJson adds none of the four fields and returns the base class's object, or an
 * empty one when that is null.
 */
package com.brirozo.hk.tool;

import com.brirozo.protocol.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class TuisongList extends BaseBean{

	String title ;
	String intro;
	String body ;
	String time ;

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		if (json == null) {
			json = new JSONObject();
		}
		return json;
	}

	@Override
	public void fromJson(JSONObject json) {
		if (json != null) {
			super.fromJson(json);

			if (json.has("title")) {
				try {
					if (json.getString("title") != null) {
						setTitle(json.getString("title"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("intro")) {
				try {
					if (json.getString("intro") != null) {
						setintro(json.getString("intro"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("content")) {
				try {
					if (json.getString("content") != null) {
						setbody(json.getString("content"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("date")) {
				try {
					if (json.getString("date") != null) {
						settime(json.getString("date"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	public TuisongList(String title,String intro,String body,String time){
		this.title = title;
		this.intro = intro;
		this.body = body;
		this.time = time;
	}
	
	/**
	 * The no-argument constructor leaves all four fields null for fromJson or the setters to fill.
	 */
	public TuisongList(){
		this.title = null;
		this.intro = null;
		this.body = null;
		this.time =null;
	}
	

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
	
	public void setintro(String intro) {
		this.intro= intro;
	}

	public String getintro() {
		return intro;
	}
	
	public void setbody(String body) {
		this.body = body;
	}

	public String getbody() {
		return body;
	}
	
	public void settime(String time) {
		this.time = time;
	}

	public String gettime() {
		return time;
	}
}
