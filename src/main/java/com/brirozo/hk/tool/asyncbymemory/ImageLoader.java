/*
 * Shows network images in ImageViews. A memory-cache hit is shown at once. A miss shows the stub,
 * downloads the image on a shared pool thread, caches the bitmap and posts it to the main thread.
 * The imageViews map lets a late download skip a view that has since been bound to another URL.
 */
package com.brirozo.hk.tool.asyncbymemory;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.brirozo.hk.tool.Tool;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步加载网络图片：先查内存缓存，再在后台线程下载，结果回到UI线程显示。
 */
public class ImageLoader {

	// 后台下载线程（守护线程，不拖住进程退出）
	private static final ExecutorService executorService = Executors.newFixedThreadPool(5, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			// The pool is static, so all loaders share these five threads.
			Thread thread = new Thread(r, "ImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});

	private LruCache<String, Bitmap> memoryCache;
	// 每个ImageView最后要显示的URL，用来丢弃复用行的旧图
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Handler handler = new Handler(Looper.getMainLooper());
	private int stubId;// 默认图片

	// 第三个参数各处都传false，调用处看不出它的含义，这里不使用
	public ImageLoader(Context context, int stubId, boolean flag) {
		this.stubId = stubId;
		// The limit is one eighth of the maximum heap, counted in bytes to match sizeOf; a 64 MB
		// heap gives 8 MB.
		memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before any early return, so even an empty URL replaces a pending download for
		// this view.
		imageViews.put(imageView, url == null ? "" : url);
		Bitmap bitmap = (url == null || url.length() == 0) ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(stubId);
		if (url == null || url.length() == 0) {
			return;
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = Tool.tobitmap(url);// HTTP GET
				if (loaded == null) {
					return;
				}
				// Cached even when the view has moved on, so the next request for this URL is a
				// cache hit.
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 这个ImageView已经绑定了别的URL时不显示
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	/**
	 * 清除缓存
	 */
	public void clearCache() {
		memoryCache.evictAll();
	}
}
