/*
 * Loads remote images on a pool of three threads, keeps them in a memory cache keyed by shape and
 * URL, and sets them as a View's background on the main thread. A cache hit is applied at once; a
 * miss is downloaded, optionally made round, cached, then posted back, where the View's tag
 * decides whether it still wants that URL.
 */
package org.seldario.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片：后台下载，缓存，在主线程设为View的背景
 */
public class GrapeImage {

	private static GrapeImage grapeImage = null;

	private final Map<String, Bitmap> cache = new ConcurrentHashMap<String, Bitmap>();
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized GrapeImage getInstance() {
		if (grapeImage == null) {
			grapeImage = new GrapeImage();
		}
		return grapeImage;
	}

	private GrapeImage() {
	}

	public void setBackground(View view, String url) {
		setBackground(view, url, false);
	}

	/**
	 * @param isRound 是否圆角（头像）
	 */
	public void setBackground(final View view, final String url, final boolean isRound) {
		if (view == null || url == null || "".equals(url) || "null".equals(url)) {
			return;
		}
		// 列表复用的View只显示最后请求的图片
		view.setTag(url);
		// The shape is part of the key, so "true" plus the URL and "false" plus the URL cache
		// round and square copies apart.
		final String key = isRound + url;
		Bitmap bitmap = cache.get(key);
		if (bitmap != null) {
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread; a failed load leaves the view unchanged and caches
				// nothing.
				Bitmap bitmap = load(url, isRound);
				if (bitmap == null) {
					return;
				}
				cache.put(key, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A reused View tagged with a newer URL ignores this older result.
						if (url.equals(view.getTag())) {
							view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url, boolean isRound) {
		try {
			// Any failure to open or decode makes load return null.
			InputStream is = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			if (bitmap != null && isRound) {
				bitmap = BitmapUtil.makeRoundCorner(bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 清除图片缓存
	 */
	public void clearCache() {
		cache.clear();
	}
}
