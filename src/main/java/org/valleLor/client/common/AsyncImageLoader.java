/*
 * Loads images from URLs on background threads and keeps each successful result in a map keyed by
 * URL. loadDrawable answers from the map at once when it can. Otherwise it returns null, starts a
 * thread that fetches and caches the image, and posts the callback to the main thread. The map is
 * the only shared state, and every access locks on it.
 */
package org.valleLor.client.common;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载网络图片，已加载的图片按地址缓存
 */
public class AsyncImageLoader {
	private final Map<String, Drawable> imageCache = new HashMap<String, Drawable>();
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread posts them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable);
	}

	/**
	 * 已缓存时直接返回图片；否则返回 null，在子线程中加载完成后于主线程回调 imageLoaded
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		synchronized (imageCache) {
			if (imageCache.containsKey(imageUrl)) {
				return imageCache.get(imageUrl);
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				// A failed load leaves the map untouched and never calls back, so a later call
				// tries the same URL again.
				if (drawable == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(imageUrl, drawable);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(drawable);
					}
				});
			}
		}).start();
		return null;
	}

	private static Drawable loadImageFromUrl(String url) {
		try {
			// Any exception here, including a malformed URL, is caught below and turned into null.
			InputStream in = new URL(url).openStream();
			try {
				return Drawable.createFromStream(in, "src");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
