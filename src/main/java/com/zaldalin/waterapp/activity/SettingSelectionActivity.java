/*
 * Shows the settings menu with four rows, for containers, reminders, units and sound. Tapping a
 * row opens the matching screen and finishes this one. onCreate loads the ad first. It then builds
 * the rows only when the session settings and container list both exist; otherwise it calls
 * loadDefaultSettings, and onFirstAction builds them afterwards.
 */
package com.zaldalin.waterapp.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.model.UserContainer;
import com.zaldalin.waterapp.model.UserSettings;

import app.core.SessionHelper;
import app.util2.VolumeFormatter;

import java.util.ArrayList;

public class SettingSelectionActivity extends BaseActivity {
	private LinearLayout bottleLayout, remindersLayout, unitsLayout, soundLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layouts);
		loadAd();
		UserSettings settings = SessionHelper.getUserSettings();
		ArrayList<UserContainer> containerList = SessionHelper.getContainers();
		if (containerList != null && settings != null) {
			initViews();
		} else {
			loadDefaultSettings();
		}

	}

	/**
	 * Each matched id starts its screen and finishes this one, so this menu does not stay beneath
	 * it. The reminders row opens SummaryActivity. An unmatched id starts nothing, yet
	 * slideForwardTransition still runs.
	 */
	void openSection(int id) {
		switch (id) {
		case R.id.relativeLayoutBottleAndGlasses:
			Intent intent = new Intent(SettingSelectionActivity.this,
					ContainerSelectionActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.relativeLayoutRemindersAndSettings:
			intent = new Intent(SettingSelectionActivity.this,
					SummaryActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.relativeLayoutUnitsAndSettings:
			intent = new Intent(SettingSelectionActivity.this,
					SettingUnitSelectionActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.relativeLayoutSoundAndSettings:
			intent = new Intent(SettingSelectionActivity.this,
					SoundSettingActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		slideForwardTransition();
	}

	/**
	 * One shared instance serves all four rows and passes the clicked view's id straight to
	 * openSection.
	 */
	class SectionClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			openSection(id);
		}

	}

	@Override
	public void onFirstAction() {
		initViews();
	}

	@Override
	public void onSecondAction() {

	}

	public void initViews() {
		setupActionBar();
		// The casts require these ids to be LinearLayouts in settings_layouts; any other view type
		// there would throw ClassCastException here.
		bottleLayout = (LinearLayout) findViewById(R.id.relativeLayoutBottleAndGlasses);
		remindersLayout = (LinearLayout) findViewById(R.id.relativeLayoutRemindersAndSettings);
		unitsLayout = (LinearLayout) findViewById(R.id.relativeLayoutUnitsAndSettings);
		soundLayout = (LinearLayout) findViewById(R.id.relativeLayoutSoundAndSettings);
		TextView bottleText = (TextView) findViewById(R.id.textViewBottleAndGlasses);
		TextView remindersText = (TextView) findViewById(R.id.textViewRemindersAndSettings);
		TextView unitsText = (TextView) findViewById(R.id.textViewUnitsAndSettings);
		TextView soundText = (TextView) findViewById(R.id.textViewSoundAndSettings);
		Typeface typeface = VolumeFormatter.getThinTypeface();
		bottleText.setTypeface(typeface);
		remindersText.setTypeface(typeface);
		unitsText.setTypeface(typeface);
		soundText.setTypeface(typeface);
		SectionClickListener clickListener = new SectionClickListener();
		bottleLayout.setOnClickListener(clickListener);
		remindersLayout.setOnClickListener(clickListener);
		unitsLayout.setOnClickListener(clickListener);
		soundLayout.setOnClickListener(clickListener);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		slideBackTransition();
	}
}
