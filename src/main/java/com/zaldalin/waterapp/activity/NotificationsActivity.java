/*
 * Shows a list of tips fetched over the network, with a banner ad and separate states for no
 * connection, server failure and an empty list. onCreate reads the launch extra, binds views,
 * loads the ad, then calls loadTips. loadTips checks connectivity and either starts LoadTipsTask
 * or shows the no-internet state with a retry button. The task shows the progress bar, fetches
 * through TipRepository, and on the main thread either passes the data to showTips or maps the
 * error. When opened from a notification, Home and Back bring WaterCalculatorActivity to the front
 * instead of only finishing.
 */
package com.zaldalin.waterapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.response.TipListResponse;
import com.zaldalin.waterapp.response.TipListResponseList;

import app.tip.ui.TipListAdapter;
import app.core.ReminderScheduler;
import app.core.TipRepository;
import app.error.ApiException;
import app.error.SpecialStatusException;
import app.util2.AppUtils;

import java.util.ArrayList;

public class NotificationsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read from the "TIP_COMMING_FROM_NOTIFICATION" extra, with false when the extra is absent.
	 */
	private boolean fromNotification = false;
	private RecyclerView tipsList;
	private TipListAdapter tipAdapter;
	private ProgressBar progressBar;
	private LoadTipsTask tipsTask;
	private RelativeLayout internetStatusLayout;
	private Button retryButton;
	private Context context = this;
	private ImageView statusImage;
	private TextView errorText, tryAgainText;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifications);
		readExtras();
		initViews();
		loadAd();
		loadTips();
	}

	/**
	 * Only sets up the action bar; the progress bar itself is shown by LoadTipsTask.onPreExecute.
	 */
	private void showLoading() {
		setupActionBar();
	}

	private void showServerError() {
		tipsList.setVisibility(View.GONE);
		internetStatusLayout.setVisibility(View.VISIBLE);
		errorText.setText(getString(R.string.message_server_connection_error));
		statusImage.setImageResource(R.drawable.connection_lost);
		retryButton.setVisibility(View.VISIBLE);
	}

	private void showNoInternet() {
		tipsList.setVisibility(View.GONE);
		internetStatusLayout.setVisibility(View.VISIBLE);
		errorText.setText(getString(R.string.message_no_internet_connection));
		statusImage.setImageResource(R.drawable.no_internet);
		retryButton.setVisibility(View.VISIBLE);
	}

	private void readExtras() {
		fromNotification = getIntent().getBooleanExtra("TIP_COMMING_FROM_NOTIFICATION", false);
	}

	/**
	 * Called from onCreate, from the retry button and from onRestart. Each call with a connection
	 * starts a fresh task and replaces tipsTask, so onStop cancels only the most recent one.
	 */
	private void loadTips() {
		boolean networkAvail = ReminderScheduler.isNetworkAvailable();
		if (networkAvail) {
			internetStatusLayout.setVisibility(View.GONE);
			retryButton.setVisibility(View.GONE);
			tipsList.setVisibility(View.VISIBLE);
			tipsTask = new LoadTipsTask();
			tipsTask.execute();
		} else {
			showNoInternet();
		}
	}

	private class LoadTipsTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Set only when fetchTips throws. A null value tells onPostExecute to use response.
		 */
		private ApiException error;
		TipListResponseList response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				response = TipRepository.fetchTips();
			} catch (ApiException e) {
				error = e;
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the main thread after the fetch, hides the progress bar, then shows either the
		 * tips or the error state.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			if (error == null) {
				showTips(response.getData());
			} else {
				handleError(error);
			}
		}

		private void showTips(ArrayList<TipListResponse> tipList) {
			NotificationsActivity.this.showTips(tipList);
		}

		/**
		 * A SpecialStatusException carries a tip list in getDescription, which is shown like a
		 * normal result; a null or empty list falls through to the no-tips state. Any other
		 * ApiException shows the server error with retry.
		 */
		private void handleError(ApiException error) {
			if (error instanceof SpecialStatusException) {
				ArrayList<TipListResponse> list = ((SpecialStatusException) error).getDescription();
				NotificationsActivity.this.showTips(list);
			} else {
				showServerError();
			}
		}
	}

	/**
	 * A non-empty list replaces the adapter. A null or empty list shows the no-tips image and
	 * hides both the second message line and the retry button, so the user cannot retry from that
	 * state.
	 */
	public void showTips(ArrayList<TipListResponse> tipList) {
		if (tipList != null && tipList.size() > 0) {
			internetStatusLayout.setVisibility(View.GONE);
			tipsList.setVisibility(View.VISIBLE);
			tipAdapter = new TipListAdapter(context, tipList);
			tipsList.setAdapter(tipAdapter);
		} else {
			tipsList.setVisibility(View.GONE);
			internetStatusLayout.setVisibility(View.VISIBLE);
			errorText.setText(getString(R.string.message_no_tips_available));
			tryAgainText.setVisibility(View.GONE);
			statusImage.setVisibility(View.VISIBLE);
			statusImage.setImageResource(R.drawable.no_tips);
			retryButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.retryButton:
			loadTips();
			break;
		default:
			break;
		}
	}

	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		tipsList = (RecyclerView) findViewById(R.id.recyclerView);
		tipsList.setVisibility(View.VISIBLE);
		retryButton = (Button) findViewById(R.id.retryButton);
		// Called before the status views are looked up, which works only because showLoading
		// touches nothing but the action bar.
		showLoading();
		internetStatusLayout = (RelativeLayout) findViewById(R.id.relativeLayoutInternetStatus);
		statusImage = (ImageView) findViewById(R.id.imageViewInternetStatus);
		errorText = (TextView) findViewById(R.id.textViewMobileNetworkText);
		retryButton.setOnClickListener(this);
		tryAgainText = (TextView) findViewById(R.id.textViewMobileNetworkText2);
		// The status panel starts hidden; loadTips and the error handlers decide later whether it
		// appears.
		internetStatusLayout.setVisibility(View.GONE);
	}

	@Override
	public void loadAd() {
		AdRequest adRequest = AppUtils.buildAdRequest();
		adView = (AdView) findViewById(R.id.adView);
		if (adView != null) {
			adView.loadAd(adRequest);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.c();
		}
	}

	@Override
	public void onFirstAction() {
	}

	@Override
	public void onSecondAction() {
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.b();
		}
		super.onPause();
	}

	/**
	 * super runs first, but its result is ignored and true is always returned. For Home with
	 * fromNotification, WaterCalculatorActivity is brought to the front with REORDER_TO_FRONT
	 * before this screen finishes; otherwise it simply finishes.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			if (fromNotification) {
				Intent intent = new Intent(this, WaterCalculatorActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
			break;
		}
		return true;
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// A fetch cancelled in onStop leaves the progress bar showing, so it starts again here.
		if (progressBar.getVisibility() == View.VISIBLE) {
			loadTips();
		}
	}

	@Override
	public void onStop() {
		// Cancels the pending fetch so onPostExecute does not update a stopped screen; onRestart
		// starts it again.
		if (tipsTask != null) {
			tipsTask.cancel(true);
		}
		super.onStop();
	}

	/**
	 * Mirrors the Home handling: a notification launch reorders WaterCalculatorActivity to the
	 * front. Otherwise it is normal Back; both paths play the back transition.
	 */
	@Override
	public void onBackPressed() {
		if (fromNotification) {
			Intent intent = new Intent(this, WaterCalculatorActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			slideBackTransition();
		} else {
			super.onBackPressed();
			slideBackTransition();
		}
	}
}
