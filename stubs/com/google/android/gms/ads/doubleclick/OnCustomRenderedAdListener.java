/* Stand-in for the ad service (not served here): no ad is ever served. */
package com.google.android.gms.ads.doubleclick;

/**
 * Omits onCustomRenderedAdLoaded callback.
 */
public interface OnCustomRenderedAdListener {
}
