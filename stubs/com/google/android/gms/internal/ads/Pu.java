/* Stand-in for the ad service (not served here): no ad is ever served. */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.i;

public class Pu {
    public Pu(i.VideoLifecycleCallbacks callbacks) {
    }
}
