package app.cache.core;

import android.content.Context;
import android.os.Environment;

import app.util.CommonUtils;

import java.io.File;

/**
 * Handles the image cache directory in external (SDCard) or internal memory
 * and gets or clears images from it
 */
public class DiskCache {
	private final int maxSize;
	private File cacheDir;

	/**
	 * Constructor for DiskCache
	 * 
	 * @param context
	 * @param maxSize
	 *            - cache size in KB
	 * @param cacheDirName
	 *            - directory name for cache (i.e. images)
	 * @param onExternal
	 *            - if true, use the cache directory of the app, otherwise its
	 *            files directory
	 */
	public DiskCache(Context context, int maxSize, String cacheDirName, boolean onExternal) {
		this.cacheDir = this.createDirectory(context, cacheDirName, onExternal);
		// A size below 1 KB falls back to 10 * 1024 KB, so 0 or a negative value gives a 10 MB
		// limit.
		this.maxSize = (maxSize < 1) ? 10 * 1024 : maxSize;
		// Trimming runs before the directory is created, so a missing directory simply reports 0
		// KB and nothing is cleared.
		this.trimToLimit();
		// if cache dir not exist, create new one
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	/**
	 * build the cache directory file
	 * 
	 * @param context
	 * @param dirName
	 * @param onExternal
	 * @return directory File
	 */
	private File createDirectory(Context context, String dirName, boolean onExternal) {
		// A blank name falls back to the "images" subdirectory.
		dirName = CommonUtils.isBlank(dirName) ? "images" : dirName;
		// if external storage exist
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// get cache or files directory on external storage
			File extDirectory = (onExternal) ? context.getExternalCacheDir() : context.getExternalFilesDir(null);
			// The subdirectory sits under the app's external cache or files directory, chosen by
			// onExternal.
			cacheDir = new File(extDirectory.getAbsoluteFile() + "/" + dirName);
		} else {
			// get internal storage cache or files directory
			File intDirectory = (onExternal) ? context.getCacheDir() : context.getDir("files", Context.MODE_PRIVATE);
			// Without mounted external storage, the same choice is made between the internal cache
			// directory and a private "files" directory.
			cacheDir = new File(intDirectory.getAbsoluteFile() + "/" + dirName);
		}
		return cacheDir;
	}

	/**
	 * remove all images if cache size exceed limit
	 */
	private void trimToLimit() {
		// Exceeding the limit clears every file rather than removing only the oldest ones.
		if (this.sizeKb() > maxSize) {
			this.clear();
		}
	}

	/**
	 * get cache size from disk cache
	 * 
	 * @return cache size in KB
	 */
	private long sizeKb() {
		long sizeKb = 0;
		// This counts only direct children, so files inside subdirectories are not added to the
		// size.
		File[] list = cacheDir.listFiles();
		if (list != null) {
			for (File f : list) {
				// check if file is a file or not
				if (f != null && f.isFile()) {
					sizeKb += f.length();
				}
			}
		}
		// Bytes are summed first and divided once, so 1536 + 1536 bytes gives 3 KB, where per-file
		// rounding would give 2 KB.
		return (sizeKb / 1024);
	}

	/**
	 * get File from cache directory
	 * 
	 * @param fileName
	 * @return File
	 */
	public File getFile(String fileName) {
		// This only builds the path; the file may not exist yet.
		return new File(cacheDir, fileName);
	}

	/**
	 * clear complete directory of cached images
	 */
	public void clear() {
		// listFiles returns null when the directory is missing or unreadable, and that case is
		// treated as nothing to clear.
		File[] files = cacheDir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			// delete file from cache
			f.delete();
		}
	}
}
