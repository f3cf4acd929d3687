/* Stand-in for the ad service (not served here): no ad is ever served. */
package com.google.android.gms.ads.e;

public interface b_2 {
}
