package app.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.util.CommonUtils;
import app.util.PrefsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Class handles downloading library for downloading image from web url (alt url)
 */
public class ImageDownloader {
	/**
	 * Download bitmap from web url and save unique copy at SDCARD
	 * 
	 * @param context
	 * @param altUrl - alt url of image
	 * @param imageFile - name of image and file handler
	 * @return - bitmap
	 * @throws IOException
	 */
	public static Bitmap download(Context context, String altUrl, File imageFile)
			throws IOException {
		URL imageURL = new URL(altUrl);
		Bitmap bitmap = null;
		HttpURLConnection urlConnection;

		// open connection and make request
		urlConnection = (HttpURLConnection) imageURL.openConnection();

		// set timeout for url-connection
		urlConnection.setConnectTimeout(30000);
		// Connect and read timeouts are each 30 seconds.
		urlConnection.setReadTimeout(30000);

		urlConnection.setDoInput(true);
		Log.i("LazyLoading", "Request : Image Name:" + imageFile.getName());
		InputStream in = null;
		FileOutputStream fos = null;
		
		try {
			in = urlConnection.getInputStream();
			// Last-Modified is stored per url so that a later downloadIfModified can send it as
			// If-Modified-Since.
			String serverDate = urlConnection.getHeaderField("Last-Modified");

			// Read bytes to the Buffer until there is nothing more to read(-1).
			in = new SkippingInputStream(in);
			fos = new FileOutputStream(imageFile);
			// The bytes go to disk first and the bitmap is decoded from the saved file, so the
			// cache and the returned bitmap match.
			CommonUtils.copyStream(in, fos);
			// convert bytes array into bitmap
			FileInputStream fi = new FileInputStream(imageFile);
			bitmap = BitmapFactory.decodeStream(fi);
			fi.close();
			// save server date of image
			PrefsHelper.saveString(context, altUrl, serverDate);
		} finally {
			// Each stream is closed if it was opened.
			if (in != null)
				in.close();
			if (fos != null)
				fos.close();
		}
		return bitmap;
	}

	/**
	 * Save updated bitmap image from Alt URL to SDCARD. 
	 * update only if image is modified.
	 * 
	 * @param context
	 * @param altUrl
	 * @param imageFile
	 * @throws IOException
	 */
	public static void downloadIfModified(Context context, String altUrl, File imageFile)
			throws IOException {

		URL imageURL = new URL(altUrl);
		HttpURLConnection urlConnection;
		urlConnection = (HttpURLConnection) imageURL.openConnection();
		urlConnection.setConnectTimeout(30000);
		urlConnection.setReadTimeout(30000);
		urlConnection.setDoInput(true);
		Log.i("LazyLoading", "Response : Image Name:" + imageFile.getName());
		InputStream in = null;
		FileOutputStream fos = null;
		try {
			String clientDate = PrefsHelper.getString(context, altUrl);
			// Without a stored date there is nothing to compare with, so no request is made.
			if (clientDate == null || clientDate.equals(""))
				return;
			urlConnection.setRequestProperty("If-Modified-Since", PrefsHelper.getString(context, altUrl));
			urlConnection.connect();
			// A 304 response means the cached file is still current and is kept.
			if (urlConnection.getResponseCode() == 304) {
				return;
			}
			// Read bytes to the Buffer until there is nothing more to read(-1).
			in = urlConnection.getInputStream();
			in = new SkippingInputStream(in);
			// Opening the output stream truncates the cached file before the new bytes are copied
			// in.
			fos = new FileOutputStream(imageFile);
			CommonUtils.copyStream(in, fos);
			// convert bytes array into bitmap
			FileInputStream inss = new FileInputStream(imageFile);
			BitmapFactory.decodeStream(inss);
			inss.close();
			// save server date of image
			String serverDate = urlConnection.getHeaderField("Last-Modified");
			PrefsHelper.saveString(context, altUrl, serverDate);
		} finally {
			// fos is opened right after in, but opening it can fail, so each is closed if it
			// was opened.
			if (in != null)
				in.close();
			if (fos != null)
				fos.close();
		}
	}

	/**
	 * An InputStream that skips the exact number of bytes provided, unless it
	 * reaches EOF. 
	 * Custom input stream
	 */
	private static class SkippingInputStream extends FilterInputStream {
		/**
		 * constructor for custom input stream
		 * @param in
		 */
		public SkippingInputStream(InputStream in) {
			super(in);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				// skip may return 0 before EOF, so a single read is used to tell a stall apart
				// from the end of the stream.
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int b = read();
					if (b < 0) {
						break; // we reached EOF
					} else {
						// A byte that was read counts as one skipped, so progress continues.
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
}
