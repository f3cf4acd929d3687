/*
 * Shows a disclaimer with a continue button that moves onboarding on to the default settings
 * summary. Views are set up only when the session settings and container list both exist;
 * otherwise loadDefaultSettings runs, and onFirstAction sets the views up afterwards. Continue
 * stores 2 through setFromSplash, starts DefaultSettingSelectionActivity and closes this task's
 * activities with finishAffinity.
 */
package com.zaldalin.waterapp.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.model.UserContainer;
import com.zaldalin.waterapp.model.UserSettings;

import androidx.core.app.ActivityCompat;
import app.core.PrefsStore;
import app.core.SessionHelper;
import app.util2.VolumeFormatter;

import java.util.ArrayList;

public class DisclaimerInformation extends BaseActivity {
	private TextView disclaimerText;
	private TextView informationText;
	private Button continueButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclaimer_layout);
		UserSettings settings = SessionHelper.getUserSettings();
		ArrayList<UserContainer> containerList = SessionHelper.getContainers();
		if (containerList != null && settings != null) {
			initViews();
		} else {
			loadDefaultSettings();
		}

	}

	void proceedToSettings() {
		PrefsStore.setFromSplash(2);
		Intent intent = new Intent(DisclaimerInformation.this,
				DefaultSettingSelectionActivity.class);
		// On API 15 and below, the new-task and clear-task flags are added as well. On later
		// versions only finishAffinity removes the earlier screens.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		startActivity(intent);
		ActivityCompat.finishAffinity(this);
		slideForwardTransition();
	}

	@Override
	public void onFirstAction() {
		initViews();
	}

	@Override
	public void onSecondAction() {

	}

	private class ContinueClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			proceedToSettings();

		}

	}

	/**
	 * Until this runs, the fields stay null, so applyTypeface is called last, after every view it
	 * touches has been found.
	 */
	public void initViews() {
		setupActionBar();
		disclaimerText = (TextView) findViewById(R.id.textViewDisclaimer);
		informationText = (TextView) findViewById(R.id.textViewInformationOne);
		continueButton = (Button) findViewById(R.id.buttonContinue);

		ContinueClickListener continueListener = new ContinueClickListener();
		continueButton.setOnClickListener(continueListener);
		applyTypeface();
	}

	public void applyTypeface() {
		Typeface labelTypeface = VolumeFormatter.getThinTypeface();
		disclaimerText.setTypeface(labelTypeface);
		informationText.setTypeface(labelTypeface);
		continueButton.setTypeface(labelTypeface);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		slideBackTransition();
	}
}
