/*
 * Holds one stored item with an int primary key, a long time value and ten string fields,
 * persisted through ORMLite and filled from JSON by fromJson. initialize sets the defaults: 0,
 * empty strings, and "0" for isGood, isShare and collect. fromJson then overwrites fields key by
 * key and parses id and fabushijian from their string form. Two JSON keys differ from the field
 * names: "zan" goes to goodNum and "share_url" to shareUrl. isGood, isShare and collect have no
 * key here and change only through their setters. toJson adds no fields of its own; it only
 * guarantees a non-null object.
 */
package com.brirozo.hk.bean;

import com.brirozo.protocol.BaseBean;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PointBean extends BaseBean implements Serializable {

	private final String TAG = "PointBean";

	/**
	 * 要点ID
	 */
	@DatabaseField(id = true)
	private int id;
	/**
	 * 权重
	 */
	@DatabaseField
	private String quanzhong;
	/**
	 * 要点内容
	 */
	@DatabaseField
	private String content;
	/**
	 * 要点图片URL
	 */
	@DatabaseField
	private String img;
	/**
	 * 要点评论
	 */
	@DatabaseField
	private String pinglun;
	/**
	 * 要点状态
	 */
	@DatabaseField
	private String zhuangtai;
	/**
	 * 要点发布时间
	 */
	@DatabaseField
	private long fabushijian;
	/**
	 * 点赞数
	 */
	@DatabaseField
	private String goodNum;
	/**
	 * 是否点赞
	 */
	@DatabaseField
	private String isGood;
	/**
	 * 是否分享
	 */
	@DatabaseField
	private String isShare;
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
	 * Kept without arguments because ORMLite creates objects this way when reading rows;
	 * initialize then sets the defaults.
	 */
	public PointBean() {
		super();
		initialize();
	}

	/**
	 * Resets the parent first, then this class. isGood, isShare and collect start at "0" rather
	 * than "", and no key read in fromJson changes them.
	 */
	@Override
	public void initialize() {
		super.initialize();
		id = 0;
		quanzhong = "";
		content = "";
		img = "";
		pinglun = "";
		zhuangtai = "";
		fabushijian = 0;
		goodNum = "";
		isGood = "0";
		isShare = "0";
		collect = "0";
		shareUrl = "";
	}

	/**
	 * Falls back to an empty JSONObject when the parent returns null, so callers of this class
	 * never receive null.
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
	 * Each key sits in its own try block, so a failure on one leaves only that field as it was.
	 * Example: {"id":"7","zan":"3","fabushijian":"x"} on a fresh bean gives id 7, goodNum "3" and
	 * fabushijian 0.
	 */
	@Override
	public void fromJson(JSONObject json) {
		if (json == null) {
			return;
		}
		super.fromJson(json);
		if (json.has("id")) {
			try {
				// Integer.parseInt also throws NumberFormatException for a value beyond the int
				// range, such as "3000000000"; the second catch handles it.
				if (json.getString("id") != null) {
					// An empty or non-numeric "id" leaves the id as it was, and the later keys are
					// still read.
					this.setId(Integer.parseInt(json.getString("id")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		if (json.has("quanzhong")) {
			try {
				if (json.getString("quanzhong") != null) {
					this.setQuanzhong(json.getString("quanzhong"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("content")) {
			try {
				if (json.getString("content") != null) {
					this.setContent(json.getString("content"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("img")) {
			try {
				if (json.getString("img") != null) {
					this.setImg(json.getString("img"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("pinglun")) {
			try {
				if (json.getString("pinglun") != null) {
					this.setPinglun(json.getString("pinglun"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("zhuangtai")) {
			try {
				if (json.getString("zhuangtai") != null) {
					this.setZhuangtai(json.getString("zhuangtai"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("fabushijian")) {
			try {
				if (json.getString("fabushijian") != null) {
					// As with id, an empty or non-numeric "fabushijian" leaves the time as it
					// was, and "zan" and "share_url" are still read.
					this.setFabushijian(Long.parseLong(json
							.getString("fabushijian")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		// The count arrives under "zan" and is kept as a string, unparsed.
		if (json.has("zan")) {
			try {
				if (json.getString("zan") != null) {
					this.setGoodNum(json.getString("zan"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Read under the snake_case key but stored in the camelCase shareUrl field.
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
	 * id is the ORMLite primary key column, so a changed id addresses a different stored row.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getQuanzhong() {
		return quanzhong;
	}

	public void setQuanzhong(String quanzhong) {
		this.quanzhong = quanzhong;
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

	public String getZhuangtai() {
		return zhuangtai;
	}

	public void setZhuangtai(String zhuangtai) {
		this.zhuangtai = zhuangtai;
	}

	public long getFabushijian() {
		return fabushijian;
	}

	public void setFabushijian(long fabushijian) {
		this.fabushijian = fabushijian;
	}

	public String getGoodNum() {
		return goodNum;
	}

	public void setGoodNum(String goodNum) {
		this.goodNum = goodNum;
	}

	@Override
	public String getTAG() {
		return TAG;
	}

	public String getIsGood() {
		return isGood;
	}

	public void setIsGood(String isGood) {
		this.isGood = isGood;
	}

	public String getIsShare() {
		return isShare;
	}

	public void setIsShare(String isShare) {
		this.isShare = isShare;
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
