package app.cache.core;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * cache image into RAM
 */
public class MemoryCache {
	/**
	 * Only cacheType 1 sizes entries in KB; any other cache type counts entries, so size is then a
	 * number of bitmaps.
	 */
	private LruCache<String, Bitmap> lruCache = null;
	
	/**
	 * 
	 * @param size - cache size
	 * @param cacheType - type of cache (1 for Bitmap Lru Cache, otherwise Normal)
	 */
	public MemoryCache(int size, int cacheType) {
		// default cache size: an eighth of the heap in KB for the bitmap cache, else 20 entries
		size = (size < 1) ? (cacheType == 1 ? (int) (Runtime.getRuntime().maxMemory() / 1024 / 8) : 20) : size;
		
		// create bitmap lru cache
		if (cacheType == 1)
			this.lruCache = new BitmapLruCache(this, size);
		else
			this.lruCache = new LruCache<String, Bitmap>(size); // normal lrucache for bitmap	
	}

	/**
	 * Returns null on a miss.
	 */
	public Bitmap get(String key) {
		return lruCache.get(key);
	}
	
	public void put(String key, Bitmap bitmap) {
		lruCache.put(key, bitmap);
	}
}
