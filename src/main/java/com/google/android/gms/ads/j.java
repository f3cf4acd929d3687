/*
 * Copies three flags from a Qu at construction and never changes them; a() returns qu.c, b()
 * returns qu.b and c() returns qu.a.
 */
package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.La;
import com.google.android.gms.internal.ads.Qu;

@La
public final class j {
    private final boolean c;
    private final boolean b;
    private final boolean a;

    public j(Qu qu) {
        this.a = qu.a;
        this.b = qu.b;
        this.c = qu.c;
    }

    public final boolean a() {
        return this.c;
    }

    public final boolean b() {
        return this.b;
    }

    public final boolean c() {
        return this.a;
    }
}
