/* Stand-in for the ad service (not served here): no ad is ever served. */
package com.google.android.gms.internal.ads;

import android.util.Log;

public class Lf {
    public static void b(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}
