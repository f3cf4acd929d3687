/*
 * Holds an Eu created from the given Context and forwards each call to it unchanged, one wrapper
 * method per call.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.Eu;
import com.google.android.gms.internal.ads.kt;

public final class g {
    private final Eu a;

    public g(Context context) {
        this.a = new Eu(context);
        Preconditions.checkNotNull(context, "Context cannot be null");
    }

    /**
     * Hands the listener over in full; when it is also a kt it is passed a second time through the
     * kt overload, and a null listener sends null there too.
     */
    public final void a(AdListener adListener) {
        this.a.a(adListener);
        if (adListener != null && (adListener instanceof kt)) {
            this.a.a((kt) adListener);
        } else if (adListener == null) {
            this.a.a((kt) null);
        }
    }

    public final void a(AdRequest adRequest) {
        this.a.a(adRequest.a());
    }

    public final void a(com.google.android.gms.ads.doubleclick.AppEventListener appEventListener) {
        this.a.a(appEventListener);
    }

    public final void a(com.google.android.gms.ads.doubleclick.OnCustomRenderedAdListener onCustomRenderedAdListener) {
        this.a.a(onCustomRenderedAdListener);
    }

    public final void a(String str) {
        this.a.a(str);
    }

    public final void a(boolean z) {
        this.a.a(z);
    }

    public final boolean a() {
        return this.a.a();
    }

    public final void b() {
        this.a.b();
    }

    public final void b(boolean z) {
        this.a.b(true);
    }

    public final Bundle c() {
        return this.a.c();
    }
}
