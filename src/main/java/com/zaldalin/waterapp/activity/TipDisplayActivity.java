/*
 * Reads the tip id and whether the screen was opened from a notification from its intent, fetches
 * the whole tip list in the background, and shows the entry whose id matches. A failed fetch or an
 * id with no match shows a connection error instead. An interstitial ad loads alongside, with a
 * listener that holds this activity. Leaving by back or the home arrow finishes the screen, and
 * after a notification launch it first brings the main screen forward.
 */
package com.zaldalin.waterapp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.response.TipListResponse;

import app.core.TipRepository;
import app.util2.AppUtils;

/**
 * Shows one water tip, found by its TIP_ID in the server's tip list.
 */
public class TipDisplayActivity extends BaseActivity {
	private boolean fromNotification;
	private InterstitialAd interstitialAd;
	private TextView nameText;
	private TextView summaryText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_display_layout);
		initViews();
	}

	private void initViews() {
		loadAd();
		setupActionBar();
		fromNotification = getIntent().getBooleanExtra("TIP_COMMING_FROM_NOTIFICATION", false);
		nameText = (TextView) findViewById(R.id.textViewTipName);
		summaryText = (TextView) findViewById(R.id.textViewTipSummary);
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		interstitialAd.setAdListener(new TipAdListener(this));
		interstitialAd.loadAd(AppUtils.buildAdRequest());
		new LoadTipTask(getIntent().getStringExtra("TIP_ID")).execute();
	}

	/**
	 * Package-visible so classes in this package can show the ad. A call made before loading
	 * finishes does nothing.
	 */
	final void showInterstitial() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	private void showTip(TipListResponse tip) {
		// null covers both a failed fetch and an id missing from the list. The summary then keeps
		// whatever the layout set.
		if (tip == null) {
			nameText.setText(R.string.message_server_connection_error);
		} else {
			nameText.setText(tip.getTipName());
			summaryText.setText(tip.getTipSummary());
		}
	}

	private void goBackHome() {
		if (fromNotification) {
			Intent intent = new Intent(this, WaterCalculatorActivity.class);
			// REORDER_TO_FRONT brings an existing main-screen instance forward instead of stacking
			// a new one. Other launches just finish back to their caller.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
		finish();
		slideBackTransition();
	}

	@Override
	public void onBackPressed() {
		goBackHome();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			goBackHome();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onFirstAction() {
	}

	@Override
	public void onSecondAction() {
	}

	private class LoadTipTask extends AsyncTask<Void, Void, TipListResponse> {
		private final String tipId;

		LoadTipTask(String tipId) {
			this.tipId = tipId;
		}

		@Override
		protected TipListResponse doInBackground(Void... params) {
			try {
				for (TipListResponse tip : TipRepository.fetchTips().getData()) {
					// A null TIP_ID extra never equals any id, so it ends in the error text.
					if (tip.getTipId().equals(tipId)) {
						return tip;
					}
				}
			} catch (Exception e) {
				// shown as the server error below
			}
			return null;
		}

		@Override
		protected void onPostExecute(TipListResponse tip) {
			showTip(tip);
		}
	}
}
