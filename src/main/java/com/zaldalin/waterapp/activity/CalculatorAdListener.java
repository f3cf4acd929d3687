/*
 * Ad listener for WaterCalculatorActivity: the a() callback reruns initAds, and the d() callback
 * calls maybeShowInterstitialAd, each after the superclass version.
 */
package com.zaldalin.waterapp.activity;

import com.google.android.gms.ads.AdListener;

class CalculatorAdListener extends AdListener {
	final WaterCalculatorActivity activity;

	CalculatorAdListener(WaterCalculatorActivity waterCalculatorActivity) {
		super();
		activity = waterCalculatorActivity;
	}

	@Override
	public void a() {
		super.a();
		activity.initAds();
	}
	
	@Override
	public void d() {
		super.d();
		activity.maybeShowInterstitialAd();
	}
}
