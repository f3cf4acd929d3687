/* Stand-in for the ad service (not served here): no ad is ever served. */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Bundle;

/** The banner controller behind g: it takes listeners and requests and loads nothing. */
public class Eu {
    public Eu(Context context) {
    }

    public void a(Object listenerOrRequest) {
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }

    public void b(boolean enabled) {
    }

    public Bundle c() {
        return new Bundle();
    }
}
