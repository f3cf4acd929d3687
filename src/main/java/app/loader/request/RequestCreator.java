package app.loader.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates and Handles request <br/>
 * Custom implementation of Parcelable allows transmission of ImageRequest data
 * between Activities and /or Services via Intents
 */
final class RequestCreator implements Parcelable.Creator<ImageRequest> {
	@Override
	public ImageRequest createFromParcel(Parcel source) {
		// Only url and name are read back; the view and progress bar are null in the recreated
		// request.
		return new ImageRequest(source);
	}

	@Override
	public ImageRequest[] newArray(int size) {
		// The array elements start out null.
		return new ImageRequest[size];
	}
}
