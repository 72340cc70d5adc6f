package com.velmedex.kidscartoons;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory cache of decoded pictures, keyed by text (mostly a resource id), and the scaling the
 * screens share.
 */
public class ImageUtilities {

	private static LruCache<String, Bitmap> mMemoryCache;

	/** Sets the cache up once, using an eighth of the memory the app may use. */
	public static void initMemCache(Context context) {
		if (mMemoryCache != null)
			return;
		int memClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		int cacheSize = 1024 * 1024 * memClass / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	/** Returns null when the key is not cached; sets the cache up if no screen has yet. */
	public static Bitmap getBitmapFromMemCache(Context context, String key) {
		initMemCache(context);
		return mMemoryCache.get(key);
	}

	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (mMemoryCache != null && key != null && bitmap != null)
			mMemoryCache.put(key, bitmap);
	}

	/** A width or height of 0 keeps the picture's own size. */
	public static Bitmap createScaledBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width > 0 ? width : bitmap.getWidth(),
				height > 0 ? height : bitmap.getHeight(), true);
	}

	public static Bitmap createVideoCover(Resources resources, Bitmap bitmap, int width,
			int height) {
		return createScaledBitmap(bitmap, width, height);
	}
}
