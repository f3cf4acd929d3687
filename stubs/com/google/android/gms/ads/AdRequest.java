/* Stand-in for the ad service (not served here): no ad is ever served. */
package com.google.android.gms.ads;

public class AdRequest {
    /** What g hands to its controller; no request is ever sent here. */
    public Object a() {
        return null;
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            // Unlike Google's, ignores deviceId.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
