/*
 * Callback that supplies the image URL to load, then receives the bitmap or an error.
 */
package com.brirozo.hk.tool.asyncbymemory;

import android.graphics.Bitmap;

public interface ImageLoaderSDInterface {
	public String getUrl();

	public void onSuccess(Bitmap bmp);

	public void onError();

}
