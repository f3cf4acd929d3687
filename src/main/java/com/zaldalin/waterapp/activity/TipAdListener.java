/*
 * Ad listener for TipDisplayActivity: the a() callback only calls the superclass, while d() also
 * calls the activity's showInterstitial.
 */
package com.zaldalin.waterapp.activity;

import com.google.android.gms.ads.AdListener;

class TipAdListener extends AdListener {
	final TipDisplayActivity activity;

	TipAdListener(TipDisplayActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void a() {
		super.a();
	}
	
	@Override
	public void d() {
		super.d();
		activity.showInterstitial();
	}
}
