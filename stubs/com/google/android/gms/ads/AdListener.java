/* Stand-in for the ad service (not served here): no ad is ever served. */
package com.google.android.gms.ads;

/** Ad callbacks: a() when an ad closes, d() when one has loaded. Neither is ever called here. */
public class AdListener {
    public void a() {
    }

    public void d() {
    }
}
