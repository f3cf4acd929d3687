/*
 * Connects a ru controller with a VideoLifecycleCallbacks under the lock object a, so either one
 * may arrive first. Setting callbacks stores them and, once a controller exists, passes them to it
 * wrapped in a Pu; setting a controller replays any stored callbacks onto it.
 */
package com.google.android.gms.ads;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.La;
import com.google.android.gms.internal.ads.Lf;
import com.google.android.gms.internal.ads.Pu;
import com.google.android.gms.internal.ads.ru;

@La
public final class i {
    private ru b;
    private final Object a = new Object();
    private VideoLifecycleCallbacks c;

    /**
     * Each base body throws NullPointerException, so a subclass has to override any method that
     * will be called.
     */
    public static class VideoLifecycleCallbacks {
        public void a() {
            throw null;
        }

        public void a(boolean z) {
            throw null;
        }

        public void b() {
            throw null;
        }

        public void c() {
            throw null;
        }

        public void d() {
            throw null;
        }
    }

    public final ru a() {
        ru controller;
        synchronized (this.a) {
            controller = this.b;
        }
        return controller;
    }

    /**
     * Stored even without a controller, so a later call to a(ru) can pass these callbacks on.
     */
    public final void a(VideoLifecycleCallbacks videoLifecycleCallbacks) {
        Preconditions.checkNotNull(videoLifecycleCallbacks, "VideoLifecycleCallbacks may not be null.");
        synchronized (this.a) {
            this.c = videoLifecycleCallbacks;
            if (this.b == null) {
                return;
            }
            try {
                this.b.a(new Pu(videoLifecycleCallbacks));
            } catch (RemoteException e) {
                // A RemoteException is only logged; the callbacks stay stored.
                Lf.b("Unable to call setVideoLifecycleCallbacks on video controller.", e);
            }
        }
    }

    public final void a(ru controller) {
        synchronized (this.a) {
            this.b = controller;
            if (this.c != null) {
                // Java monitors are reentrant, so this nested call can take the same lock again.
                a(this.c);
            }
        }
    }
}
