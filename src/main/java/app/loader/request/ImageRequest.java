package app.loader.request;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Fields url and name travel through a Parcel; the views stay local to the process.
 */
public class ImageRequest implements Parcelable {
	private String url;
	private String name;
	private ImageView imageView;
	private ProgressBar progressBar;
	
	public String getUrl() {
		return url;
	}
	public String getName() {
		return name;
	}
	public ImageView getImageView() {
		return imageView;
	}
	public ProgressBar getProgressBar() {
		return progressBar;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in ImageRequest(Parcel).
		dest.writeString(url);
		dest.writeString(name);
	}
	
	/**
	 * constructor for setting ImageRequest params
	 * 
	 * @param url key of image, used as cache key and file name
	 * @param name url from where to download the image
	 * @param imageView where to place
	 */
	public ImageRequest(String url, String name, ImageView imageView) {
		this.url = url;
		this.name = name;
		// progressBar is never assigned here, so the displayer's progress bar checks see null.
		this.imageView = imageView;
	}

	ImageRequest(Parcel in) {
		url = in.readString();
		name = in.readString();
	}
	
	/**
	 * Parcelable requires a public static CREATOR field to rebuild instances.
	 */
	public static final Parcelable.Creator<ImageRequest> CREATOR = new RequestCreator();
}
