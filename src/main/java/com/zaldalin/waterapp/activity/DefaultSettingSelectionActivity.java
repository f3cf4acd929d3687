/*
 * Shows a read-only summary of the onboarding defaults and a button that finishes setup. onCreate
 * inflates the layout, and initViews binds the views, applies typefaces, then fills the summary
 * from SessionHelper's settings and container list. If either of those is null, it calls
 * loadDefaultSettings instead, and onFirstAction fills the summary later. populateSummary relies
 * on applyTypefaces having run first, because it reads the valueTypeface field. The button calls
 * goToCalculator, which stores 4 through setFromSplash, broadcasts the midnight action to
 * PushNotificationReceiver, opens WaterCalculatorActivity and finishes this task's activities.
 */
package com.zaldalin.waterapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.model.UserContainer;
import com.zaldalin.waterapp.model.UserSettings;
import com.zaldalin.waterapp.receiver.PushNotificationReceiver;

import androidx.core.app.ActivityCompat;
import app.core.PrefsStore;
import app.core.ReminderScheduler;
import app.core.SessionHelper;
import app.util2.AppUtils;
import app.util2.ResourceHelper;
import app.util2.TimeFormatter;
import app.util2.VolumeFormatter;

import java.util.ArrayList;

public class DefaultSettingSelectionActivity extends BaseActivity  {
	private TextView title, changeDescription, containers, remindersOption,
			startTimeLabel, stopTimeLabel, intervalLabel, unitsLabel,
			unitsValue, soundLabel, soundValue, startTimeValue, stopTimeValue,
			intervalValue;
	private Button happyDrinkingButton;
	private Typeface labelTypeface, valueTypeface;
	/**
	 * Holds this activity. It is assigned at the start of initViews and passed to ResourceHelper
	 * and TimeFormatter in populateSummary.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.default_setting_layout);
		initViews();
	}

	public void initViews() {
		context = this;
		title = (TextView) findViewById(R.id.textViewDefaultSettingTittle);
		changeDescription = (TextView) findViewById(R.id.textViewDefaultSettingChangeDescription);
		containers = (TextView) findViewById(R.id.textViewContainers);
		remindersOption = (TextView) findViewById(R.id.textViewRemindersOption);
		startTimeLabel = (TextView) findViewById(R.id.textViewRemindersStartTime);
		stopTimeLabel = (TextView) findViewById(R.id.textViewRemindersStopTime);
		intervalLabel = (TextView) findViewById(R.id.textViewRemindersInterval);
		startTimeValue = (TextView) findViewById(R.id.textViewRemindersStartTimeValues);
		stopTimeValue = (TextView) findViewById(R.id.textViewRemindersStopTimeValues);
		intervalValue = (TextView) findViewById(R.id.textViewRemindersIntervalValues);
		unitsLabel = (TextView) findViewById(R.id.textViewRemindersUnits);
		unitsValue = (TextView) findViewById(R.id.textViewRemindersUnitsValues);
		soundLabel = (TextView) findViewById(R.id.textViewRemindersSound);
		soundValue = (TextView) findViewById(R.id.textViewRemindersSoundValues);
		happyDrinkingButton = (Button) findViewById(R.id.buttonHappyDrinkingButton);
		happyDrinkingButton.setText(R.string.happy_drinking);
		HappyDrinkingClickListener clickListener = new HappyDrinkingClickListener();
		happyDrinkingButton.setOnClickListener(clickListener);
		// Must run before populateSummary, because populateSummary reads the valueTypeface field
		// set here. Called earlier, the two container volume views would receive a null field.
		applyTypefaces();
		UserSettings settings = SessionHelper.getUserSettings();
		ArrayList<UserContainer> containerList = SessionHelper.getContainers();
		// The summary is filled only when both the settings and the container list exist.
		// Otherwise BaseActivity's loadDefaultSettings runs, and nothing else on screen is filled
		// here.
		if (containerList != null && settings != null) {
			populateSummary();
		} else {
			loadDefaultSettings();
		}
	}

	public void applyTypefaces() {
		labelTypeface = VolumeFormatter.getThinTypeface();
		valueTypeface = VolumeFormatter.getRegularTypeface();
		title.setTypeface(labelTypeface);
		changeDescription.setTypeface(labelTypeface);
		containers.setTypeface(labelTypeface);
		remindersOption.setTypeface(labelTypeface);
		startTimeLabel.setTypeface(labelTypeface);
		startTimeValue.setTypeface(valueTypeface);
		stopTimeLabel.setTypeface(labelTypeface);
		stopTimeValue.setTypeface(valueTypeface);
		intervalLabel.setTypeface(labelTypeface);
		intervalValue.setTypeface(valueTypeface);
		unitsLabel.setTypeface(labelTypeface);
		unitsValue.setTypeface(valueTypeface);
		soundLabel.setTypeface(labelTypeface);
		soundValue.setTypeface(valueTypeface);
		happyDrinkingButton.setTypeface(labelTypeface);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		slideBackTransition();
	}

	/**
	 * Requires non-null settings, a non-null notification sound and at least two containers. With
	 * fewer than two containers, get(0) or get(1) throws IndexOutOfBoundsException, and a null
	 * sound fails at equals.
	 */
	public void populateSummary() {
		String bottleCode, glassCode;
		float bottleSize, glassSize;
		String bottleUnit, glassUnit;
		UserSettings settings = SessionHelper.getUserSettings();
		ArrayList<UserContainer> containerList = SessionHelper.getContainers();
		ImageView firstImage = (ImageView) findViewById(R.id.imageViewOneContainer);
		ImageView secondImage = (ImageView) findViewById(R.id.imageViewTwoContainer);
		TextView firstValue = (TextView) findViewById(R.id.textViewOneContainerVolume);
		TextView secondValue = (TextView) findViewById(R.id.textViewTwoContainerVolume);
		firstValue.setTypeface(valueTypeface);
		secondValue.setTypeface(valueTypeface);
		// The first list entry goes into the bottle locals and the second into the glass locals.
		// Which one is displayed first is decided below by isPrimary.
		UserContainer container1 = containerList.get(0);
		bottleSize = container1.getContainerVolume();
		boolean defaultContainer = container1.isPrimary();
		AppUtils.booleanToInt(defaultContainer);
		bottleUnit = container1.getContainerVolumeUnit();
		bottleCode = container1.getContainerCode();

		UserContainer container2 = containerList.get(1);
		glassSize = container2.getContainerVolume();
		glassUnit = container2.getContainerVolumeUnit();
		glassCode = container2.getContainerCode();

		// If the first container is primary, it goes in the first slot. Otherwise the two are
		// swapped: for example, a non-primary 1000 ml first entry and a 250 ml second entry show
		// the 250 ml one first.
		if (defaultContainer) {

			// Builds the drawable name by appending "_image" to the container code and loads it by
			// name through ResourceHelper.
			String bottleImage = bottleCode + "_image";
			Drawable drawable = ResourceHelper.loadDrawable(context,bottleImage);
			firstImage.setImageDrawable(drawable);
			// In this branch volumes go through VolumeFormatter.formatVolumeWithUnit. The swapped
			// branch instead concatenates the raw float, so 250f with "ml" reads "250.0 ml".
			firstValue.setText(VolumeFormatter.formatVolumeWithUnit(bottleSize,bottleUnit, 2));
			String glassImage = glassCode + "_image";
			Drawable drawable1 = ResourceHelper.loadDrawable(context,glassImage);
			secondImage.setImageDrawable(drawable1);
			secondValue.setText(VolumeFormatter.formatVolumeWithUnit(glassSize,glassUnit, 2));
			// Both branches pass the same fixed arguments, 9, 21 and 60, to the time formatters,
			// rather than values read from settings.
			startTimeValue.setText(TimeFormatter.formatAmPm(context, 9));
			stopTimeValue.setText(TimeFormatter.formatAmPm(context, 21));
			intervalValue.setText(TimeFormatter.formatDuration(context, 60));

		} else {
			// the second container is shown first
			String bottleImage = glassCode + "_image";
			Drawable drawable = ResourceHelper.loadDrawable(context,bottleImage);
			firstImage.setImageDrawable(drawable);
			firstValue.setText(glassSize + " " + glassUnit);
			String glassImage = bottleCode + "_image";
			Drawable drawable1 = ResourceHelper.loadDrawable(context,glassImage);
			secondImage.setImageDrawable(drawable1);
			secondValue.setText(bottleSize + " " + bottleUnit);
			startTimeValue.setText(TimeFormatter.formatAmPm(context, 9));
			stopTimeValue.setText(TimeFormatter.formatAmPm(context, 21));
			intervalValue.setText(TimeFormatter.formatDuration(context, 60));

		}

		// If the localized unit name equals the millilitre display string (ignoring case), the
		// first entry of unit_display_array is shown instead. Any other unit name is shown as it
		// is.
		String volumeUnit = settings.getWaterVolumeUnit();
		String unitName = VolumeFormatter.getUnitName(this, volumeUnit);
		if (unitName.equalsIgnoreCase(getResources().getString(
				R.string.display_unit_millilitre))) {
			String[] valuesUnits = getResources().getStringArray(
					R.array.unit_display_array);
			unitsValue.setText(valuesUnits[0]);
		} else {
			unitsValue.setText(unitName);
		}

		// Only the keys "orion" and "lucid" are replaced by localized names. Any other stored
		// sound key is shown unchanged.
		String selectedSound = settings.getNotificationSound();
		if (selectedSound.equals("orion")) {
			selectedSound = getResources().getString(R.string.orion);
		} else if (selectedSound.equals("lucid")) {
			selectedSound = getResources().getString(R.string.lucid);
		}
		soundValue.setText(selectedSound);
	}

	void goToCalculator() {
		// Stores 4 through setFromSplash before leaving; DisclaimerInformation stores 2 at its
		// step.
		PrefsStore.setFromSplash(4);
		// Plans today's reminders from the stored schedule and arms the midnight alarm, as each
		// midnight does.
		sendBroadcast(new Intent(this, PushNotificationReceiver.class).setAction(ReminderScheduler.ACTION_MIDNIGHT));
		Intent intent = new Intent(DefaultSettingSelectionActivity.this,WaterCalculatorActivity.class);
		startActivity(intent);
		// finishAffinity closes this activity and those below it with the same affinity, so Back
		// from the calculator does not return to onboarding.
		ActivityCompat.finishAffinity(this);
		slideForwardTransition();
	}

	/**
	 * Refills the summary and, like populateSummary itself, assumes the settings and both
	 * containers are now present.
	 */
	@Override
	public void onFirstAction() {
		populateSummary();
	}

	@Override
	public void onSecondAction() {

	}

	/**
	 * Consumes every menu item without calling super, so no option item has any effect on this
	 * screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	/**
	 * Routes clicks by view id; only the happy drinking button leads anywhere.
	 */
	class HappyDrinkingClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.buttonHappyDrinkingButton:
				goToCalculator();
				break;
			default:
				break;
			}

		}

	}

}
