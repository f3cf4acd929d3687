/*
 * Abstract base for the app's screens. It gives subclasses slide transitions, action-bar up
 * navigation that closes the screen, banner ad loading, a way to start FetchMasterDataTask, and a
 * modal message dialog whose OK button opens WaterCalculatorActivity. Subclasses supply the
 * DialogActionListener callbacks.
 */
package com.zaldalin.waterapp.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MenuItem;

import app.listener.DialogActionListener;
import app.task.FetchMasterDataTask;
import app.util2.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zaldalin.waterapp.R;

abstract class BaseActivity extends Activity implements DialogActionListener {
	
    /**
     * The version check guards the API 14 call at runtime; the annotation only lets lint accept
     * the call.
     */
    @TargetApi(14)
    private void enableHomeButton(final ActionBar actionBar) {
    	if (AppUtils.isIceCreamSandwichOrLater()) {
    		actionBar.setHomeButtonEnabled(true);
    	}
    }
    
	/**
	 * Plays only the backward slide. overridePendingTransition affects the transition just
	 * requested, so callers must finish or go back first.
	 */
	protected void goBack() {
		slideBackTransition();
	}

	protected void slideBackTransition() {
		overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
	}

	protected void slideForwardTransition() {
		overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
	}
    
	/**
	 * The null check lets a screen whose layout has no adView call this without effect.
	 */
	public void loadAd() {
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = AppUtils.buildAdRequest();

		if (mAdView != null) {
			mAdView.loadAd(adRequest);	
		}
	}
	
      /**
       * Does nothing before Honeycomb.
       */
      @TargetApi(11)
      protected void setupActionBar() {
          if (AppUtils.isHoneycombOrLater()) {
              final ActionBar actionBar = getActionBar();
              enableHomeButton(actionBar);
              actionBar.setDisplayHomeAsUpEnabled(true);
              actionBar.setDisplayUseLogoEnabled(true);
              actionBar.setDisplayShowHomeEnabled(true);
          }
      }
      
      void loadDefaultSettings() {
  		FetchMasterDataTask task = new FetchMasterDataTask(this);
  		task.execute();
  	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean isHandled = false;
		
        // Handle item selection
        switch (menuItem.getItemId()) {
              case android.R.id.home:
                 isHandled = true;
                 // finish() runs before goBack() so the slide-back animation replaces the default
                 // exit transition.
                 finish();
                 goBack();
                 break;
         }
		
		if (!isHandled) {
			isHandled = super.onOptionsItemSelected(menuItem);
		}
		
		return isHandled;
	}
	
	
	/**
	 * Both the builder and the dialog are non-cancelable, so back presses and outside touches
	 * leave it open. Only OK closes it, through CalculatorLaunchListener.
	 */
	protected void showMessageDialog(String message) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setCancelable(false);
	    builder.setPositiveButton(R.string.ok, new CalculatorLaunchListener(this));
	    builder.setMessage(message);
	    AlertDialog alert = builder.create();
	    alert.setCancelable(false);
	    alert.show();
	}

}
