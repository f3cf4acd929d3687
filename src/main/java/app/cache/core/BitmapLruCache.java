/*
 * Measures each cached bitmap in kilobytes so that the LRU cache's max size works as a kilobyte
 * budget. It picks the byte count the running platform level supports, and it adds no work of its
 * own when an entry is removed.
 */
package app.cache.core;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.LruCache;

import app.util.CommonUtils;

/**
 * Custom LRU cache for MemoryCache, which handles bitmap cache 
 * with version compatibility
 */
class BitmapLruCache extends LruCache<String, Bitmap> {

	final MemoryCache owner;

	BitmapLruCache(MemoryCache owner, int maxSize) {
		super(maxSize);
		this.owner = owner;
	}

	@Override
	protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
			Bitmap newValue) {
	}

	@SuppressLint("NewApi") 
	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		int size = 1;
		if (CommonUtils.isApi19OrHigher()) {
			size = bitmap.getAllocationByteCount() / 1024;
		} else if (CommonUtils.isApi14OrHigher()) {
			size = bitmap.getByteCount() / 1024;
		} else {
			size = bitmap.getRowBytes() * bitmap.getHeight() / 1024;
		}
		// A bitmap under 1024 bytes divides to 0, so this returns 1 and every entry still counts
		// toward the limit.
		return (size == 0) ? 1 : size;
	}
}
