package app.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.cache.core.DiskCache;
import app.cache.core.MemoryCache;
import app.loader.request.ImageRequest;
import app.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Android library for downloading and caching of images from url in lazy mode
 * includes SDCARD caching option also know when image updated.
 */
public class ImageLoader {

	MemoryCache memoryCache; // used to get images from memory cache
	DiskCache diskCache; // used to get images from disk cache
	Context context;
	ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
	private final int placeholderResId; // placeholder image when loading bitmap from url
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(
			new WeakHashMap<ImageView, String>());;
	Handler handler = new Handler();;

	private Map<String, Boolean> loadingStatus = Collections
			.synchronizedMap(new HashMap<String, Boolean>());

	Resources resources;
	ExecutorService executor; // used to submit request to threads

	/**
	 * Default constructor
	 * 
	 * @param context
	 * @param placeholderResId
	 * @param memoryCacheSize
	 */
	public ImageLoader(Context context, int placeholderResId, int memoryCacheSize) {
		// A disk size of 0 selects the 10 MB default, and the empty directory name selects
		// "images".
		this(context, placeholderResId, memoryCacheSize, 0, 
				0, "", 5, false);
	}
	
	/**
	 * custom constructor to get fully featured image loader
	 * 
	 * @param context
	 * @param placeholderResId
	 *            - placeholder drawable resource id
	 * @param memoryCacheSize
	 *            - size of memory cache i.e. RAM
	 * @param memoryCacheType
	 *            - normal cache/with auto scale bitmap support
	 * @param diskCacheSize
	 * 			 - size of disk cache i.e. SDCARD or internal memory
	 * @param cacheDirectoryName
	 *            - cache directory name/path (i.e. /mnt/sdcard/[dirname])
	 * @param worker_threads_count
	 *            - number of threads to handle cache request
	 * @param onExternal
	 *            - if true, ImageLoader stores the cache in the app cache
	 *            directory, otherwise in its files directory
	 */
	public ImageLoader(Context context,
			int placeholderResId, //defaultImageResId, Placeholder drawable resource id
			int memoryCacheSize, 
			int memoryCacheType, // Normal cache or AutoScaleBitmap cache
			int diskCacheSize, 
			String cacheDirectoryName, // /mnt/sdcard/[dirname] 'images'
			int worker_threads_count, 
			boolean onExternal) {
		// init the values
		this.context = context;
		this.placeholderResId = placeholderResId;
		
		// A thread count below 1 falls back to 5 worker threads.
		worker_threads_count = (worker_threads_count < 1) ?
				5 : worker_threads_count;
		
		// With a null context, diskCache stays null, and any later load would then fail when it
		// reaches the disk cache.
		if (context != null) {
			this.resources = context.getResources();
			// create image cache directory in disk
			diskCache = new DiskCache(context, diskCacheSize, cacheDirectoryName, onExternal);
		}
		// Any size below 50 passes cache type 50, which is not 1, so a plain entry-counting
		// LruCache is used and memoryCacheType is ignored.
		if (memoryCacheSize < 50) {
			// create cache in ram
			this.memoryCache = new MemoryCache(memoryCacheSize,
				50);
		} else {
			this.memoryCache = new MemoryCache(memoryCacheSize, memoryCacheType);
		}
		
		// create fixed call backs threads executor.
		executor = Executors.newFixedThreadPool(worker_threads_count);
	}

	/**
	 * loadImage from url and display it in ImageView.
	 * 
	 * @param url
	 *            - url, from where to download image if not exist
	 * @param imageView
	 *            - where to load image
	 */
	public void showImage(String url, ImageView imageView) {
		if (!CommonUtils.isBlank(url)) {
			// The file name taken from the url becomes the cache key, and the full url is passed
			// as the second argument.
			showImage(CommonUtils.getFileName(url), url, imageView);
		}
	}

	/**
	 * loadImage and display it in ImageView.
	 * 
	 * @param url
	 *            - key of image. (Used as cache key and file name)
	 * @param name
	 *            - url, from where to download image if not exist
	 * @param imageView
	 *            - where to load image
	 */
	public void showImage(String url, String name, ImageView imageView) {
		// This records which key the view now waits for. Loaders started earlier for the same view
		// compare against it and drop their results. The map is weak so that discarded views can
		// be collected.
		imageViews.put(imageView, url);
		// Check if memory cache contains this image
		Bitmap bitmap = memoryCache.get(url);

		if (bitmap != null) { // load image from memory cache
			// display image
			imageView.setImageBitmap(bitmap);
			imageView.setScaleType(scaleType);
		} else {
			// queue on iamgeView, start loading and
			// place default image on imageViews
			submitLoad(url, name, imageView);
			// The placeholder is set after the load is submitted. A missing resource is logged and
			// rethrown.
			try {
				// show placeholder image when loading og main image
				imageView.setImageResource(placeholderResId);
			} catch (Resources.NotFoundException ex) {
				Log.e("*****LazyLoadingLibrary",
						"PlaceHolder image Not Found in Resources*****");
				throw ex;
			}
		}
	}
	
	/**
	 * 
	 * @param url
	 *            - key of image. (Used as cache key and file name)
	 * @param name
	 *            - url, from where to download image if not exist
	 * @param imageView
	 *            - where to load image
	 */
	private void submitLoad(String url, String name, ImageView imageView) {
		ImageRequest request = new ImageRequest(url, name, imageView);
		// submit job on executor of threads, load image and place on imageview
		executor.submit(new BitmapLoader(request));
	}

	/**
	 * check if imageview currently waits for another image than this request
	 * 
	 * @param request
	 * @return true if the imageview no longer waits for this request
	 */
	boolean isRequestCurrent(ImageRequest request) {
		// This returns true when the view is mapped to no key or to a different key, meaning the
		// request is stale. Callers return early on true.
		String tag = imageViews.get(request.getImageView());
		if (tag == null || !tag.equals(request.getUrl())) {
			return true;
		}
		return false;
	}

	/**
	 * Load image from name
	 * 
	 * @param name
	 *            - name of image
	 * @param url
	 *            - url from where to download if not exist
	 * @return bitmap onSuccess
	 * @throws IOException onExceptoin
	 */
	public Bitmap loadBitmap(String name, String url) throws IOException {
		// Get a file File from SDCard with provided file name
		Bitmap bitmap = null;
		// The first argument is used as the file name inside the cache directory.
		File file = diskCache.getFile(name);

		// if file exits get bitmap from file
		try {
			// BitmapFactory convert binary data into
			// decoded bitmap image format
			FileInputStream fi = new FileInputStream(file);
			// decodeStream returns null for an empty or undecodable file, and that falls through
			// to a fresh download.
			bitmap = BitmapFactory.decodeStream(fi);
			fi.close();
		} catch (FileNotFoundException e) {
			bitmap = null;
		}
		if (bitmap != null) {
			// Check if new update exist,otherwise leave it
			ImageDownloader.downloadIfModified(context, url, file);
			return bitmap;
		} else if (CommonUtils.isWebUrl(url))
			// If bitmap not exist, download from internet
			bitmap = ImageDownloader.download(context, url, file);
		
		return bitmap;
	}

	/**
	 * Bitmap loader class loads bitmap image from url/SDCARD cache
	 */
	class BitmapLoader implements Runnable {
		ImageRequest request;

		BitmapLoader(ImageRequest request) {
			this.request = request;
		}

		@Override
		public void run() {
			try {
				// Stale requests are skipped before any disk or network work is done.
				if (isRequestCurrent(request)) {
					/*
					 * handle case when internet is not available and it tries
					 * to reload image but imageview is alreay filled with other
					 * request
					 */
					return;
				}
				// processing
				String url = request.getUrl();
				String name = request.getName();

				// A missing entry counts as not loading. The value is read but does not prevent a
				// second load of the same url.
				Boolean isAlreadyLoading = loadingStatus.get(url);
				isAlreadyLoading = (isAlreadyLoading == null) ? false
						: isAlreadyLoading;

				loadingStatus.put(url, true);
				Bitmap bitmap = null;
				try {
					// The arguments follow the order (url, name) that the request stores, which
					// loadBitmap receives as (name, url).
					bitmap = loadBitmap(url, name);
				} catch (Exception ex) {
					loadingStatus.put(url, false);
					// check if request is current or not
					if (isRequestCurrent(request)) {
						/*
						 * handle case when internet is not available but
						 * dependable elements while displaying are updated with
						 * other requests
						 */
						return;
					}
					// retry once to download image
					bitmap = loadBitmap(url, name);
					loadingStatus.put(url, true);
				}
				
				// Only a successful result removes the status entry and is cached in memory; a
				// null bitmap is still posted so the displayer can show the placeholder.
				if (bitmap != null) {
					// remove task from status
					loadingStatus.remove(request.getUrl());
					// cache bitmap in memory
					memoryCache.put(url, bitmap);
				}
				// This checks again because the view may have been rebound while the load was
				// running.
				if (isRequestCurrent(request))
					return;

				BitmapDisplayer bd = new BitmapDisplayer(bitmap, request);
				// Place in specific imageview
				handler.post(bd);
			} catch (Throwable th) {
				// On some network error, cancel the bitmap loading task.
				th.printStackTrace();
			}
		}
	}

	/**
	 * Display bitmap in imageview
	 */
	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageRequest request;

		public BitmapDisplayer(Bitmap mbitmap, ImageRequest request) {
			bitmap = mbitmap;
			this.request = request;
		}

		@Override
		public void run() {

			// This is checked once more on the handler thread, since the view may have been
			// rebound between posting and running.
			if (isRequestCurrent(request))
				return;

			if (bitmap != null) {
				// show loaded bitmap
				request.getImageView().setImageBitmap(bitmap);
				request.getImageView().setScaleType(scaleType);
				if (request.getProgressBar() != null)
					request.getProgressBar().setVisibility(View.INVISIBLE);
			} else {
				// A failed load shows the placeholder and, where present, makes the progress bar
				// visible.
				request.getImageView().setImageResource(placeholderResId);
				
				// display progressbar on long loading of image
				if (request.getProgressBar() != null)
					request.getProgressBar().setVisibility(View.VISIBLE);
			}
		}
	}
}
