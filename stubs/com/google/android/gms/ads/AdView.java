/* Stand-in for the ad service (not served here): no ad is ever served. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A banner slot for layouts; it stays empty and takes no room. b() pauses and c() resumes. */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /**
     * Ignores request; the real one loads.
     */
    public void loadAd(AdRequest request) {
    }

    public void b() {
    }

    public void c() {
    }
}
