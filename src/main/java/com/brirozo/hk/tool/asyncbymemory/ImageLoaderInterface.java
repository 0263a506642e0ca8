/*
 * Callback for an image load: delivers the decoded bitmap, or signals failure.
 */
package com.brirozo.hk.tool.asyncbymemory;

import android.graphics.Bitmap;

public interface ImageLoaderInterface {
	public void onSuccess(Bitmap bmp);
	public void onError();

}
