/* Stand-in for the ad service (not served here): no ad is ever served. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Ignores request; real one loads.
     */
    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Never true: no ad is ever served. */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
