package com.brirozo.hk.view;

/**
 * One cell of the share grid: the platform's icon (a drawable id) and its name.
 */
public class ShareList {

	private int img;
	private String title;

	public ShareList(int img, String title) {
		this.img = img;
		this.title = title;
	}

	public int getImg() {
		return img;
	}

	public String getTitle() {
		return title;
	}
}
