/*
 * Screen that shows today's daily target water quantity, with a continue button and a disclaimer
 * link. onCreate sets the layout, and initViews styles the views and starts a background task that
 * computes the target for the current date. On success, setCurrentValue stores the value and
 * renders it. If the session's containers or user settings are missing, it first starts
 * loadDefaultSettings, and onFirstAction renders later. Continue replaces this screen with
 * DefaultSettingSelectionActivity; the disclaimer opens DisclaimerInformation on top of it.
 */
package com.zaldalin.waterapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.core.PrefsStore;
import app.core.SessionHelper;
import app.service.DailyTargetFacade;
import app.util2.AppUtils;
import app.util2.VolumeFormatter;
import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.model.UserSettings;

public class WaterConsumptionActivity extends BaseActivity {
	
	/**
	 * Set in initViews and passed to VolumeFormatter, so rendering needs initViews to have run.
	 */
	private Context activityContext = null;
	private Button continueButton;
	private TextView textviewDisclaimer;
	private TextView waterValueTextView;
	/**
	 * Latest target from the load task, kept so onFirstAction can render it after settings arrive;
	 * it stays 0 until a load succeeds.
	 */
	private float currentValue = 0;
	
	private void startLoadingWaterValue() {
		LoadWaterValueTask task = new LoadWaterValueTask();
		task.execute();
	}
	
	/**
	 * Must run after setContentView, because every lookup here reads the inflated layout.
	 */
	private void initViews() {
		activityContext = this;
		continueButton = (Button)findViewById(R.id.buttonToContinue);
		TextView waterConsumptionTextView = (TextView)findViewById(R.id.textViewWaterConsumption);
		waterValueTextView = (TextView)findViewById(R.id.textViewWaterConsumptionValue);
		textviewDisclaimer = (TextView)findViewById(R.id.textViewInformationAndDisclaimer);
		
		Typeface font = VolumeFormatter.getThinTypeface();
		Typeface fontNormal = VolumeFormatter.getRegularTypeface();
		
		waterConsumptionTextView.setTypeface(font);
		waterValueTextView.setTypeface(font);
		textviewDisclaimer.setTypeface(fontNormal);
		continueButton.setTypeface(font);
		
		String text = getResources().getString(R.string.disclaimer);
		
		SpannableString mySpannableString = new SpannableString(text);
		// The underline covers the whole string, from index 0 to its length.
		mySpannableString.setSpan(new UnderlineSpan(), 0, mySpannableString.length(), 0);
		textviewDisclaimer.setText(mySpannableString);
		
		View.OnClickListener listener = new ActivityClickListener();
		continueButton.setOnClickListener(listener);
		textviewDisclaimer.setOnClickListener(listener);
		
		// Started last so every view field is assigned before onPostExecute can write into them.
		startLoadingWaterValue();
	}
	
	public void setCurrentValue(float value) {
		this.currentValue = value;
		
		UserSettings userSettings = SessionHelper.getUserSettings();
		// updateWaterValueText dereferences the session's user settings, so when settings or
		// containers are missing it is not called here. Defaults are fetched instead.
		if ( (null == SessionHelper.getContainers()) || (null == userSettings)) {
			loadDefaultSettings();
		} else {
			updateWaterValueText();
		}
	}
	
	/**
	 * Unit keys match case-insensitively. Millilitres get the long unit label; both ounce units
	 * get the short one. Any other key leaves both strings null, and Java concatenation then shows
	 * "null" on each line.
	 */
	void updateWaterValueText() {
		float currentValue = this.currentValue;
		String measurementUnit = SessionHelper.getUserSettings().getWaterVolumeUnit();
		String valueText = null;
		String unitText = null;
		boolean longUnit;
		
		if (measurementUnit.equalsIgnoreCase("unit_millilitre")) {
			valueText = VolumeFormatter.formatVolumeByUnit(activityContext, currentValue, 1, measurementUnit);
			longUnit = true;
			unitText = VolumeFormatter.getUnitLabel(activityContext, measurementUnit, currentValue, longUnit);
		} else if (measurementUnit.equalsIgnoreCase("unit_us_ounce")) {
			valueText = VolumeFormatter.formatVolumeByUnit(activityContext, currentValue, 1, measurementUnit);
			longUnit = false;
			unitText = VolumeFormatter.getUnitLabel(activityContext, measurementUnit, currentValue, longUnit);
		} else if (measurementUnit.equalsIgnoreCase("unit_imperial_ounce")) {
			valueText = VolumeFormatter.formatVolumeByUnit(activityContext, currentValue, 1, measurementUnit);
			longUnit = false;
			unitText = VolumeFormatter.getUnitLabel(activityContext, measurementUnit, currentValue, longUnit);
		}
		
		// Value and unit go on separate lines of the same TextView.
		waterValueTextView.setText(valueText + "\n" + unitText);
	}
	
	class ActivityClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Any view other than the disclaimer, which here is the continue button, opens the
			// settings selection.
			if (view.getId() != R.id.textViewInformationAndDisclaimer) {
				openDefaultSettings();
			} else {
				openDisclaimer();
			}
		}
		
	}
	
	void openDefaultSettings() {
		PrefsStore.setFromSplash(2);
		Intent intent = new Intent(this, DefaultSettingSelectionActivity.class);
		startActivity(intent);
		// finish() removes this screen, so going back from settings does not return here. The
		// transition override must follow the start and finish calls.
		finish();
		
		slideForwardTransition();
	}
	
	/**
	 * Does not finish, so back returns to this screen.
	 */
	void openDisclaimer() {
		Intent intent = new Intent(this, DisclaimerInformation.class);
		startActivity(intent);
		
		slideForwardTransition();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed finishes the activity, so the back slide replaces the
		// default animation.
		slideBackTransition();
	}

	@Override
	public void onFirstAction() {
		updateWaterValueText();
	}

	@Override
	public void onSecondAction() {
		/* Do nothing */
	}

	/**
	 * A load that threw reaches this method instead of setCurrentValue, and the value text is left
	 * as the layout set it.
	 */
	public void onLoadFailed(Exception exception) {
	}
	
	/**
	 * doInBackground writes value and exception off the main thread; AsyncTask makes those writes
	 * visible to onPostExecute on the main thread.
	 */
	private class LoadWaterValueTask extends AsyncTask<Void, Void, Void> {

		private float value = 0;
		private Exception exception = null;
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any exception is kept and value stays 0; onPostExecute then routes to
				// onLoadFailed.
				value = DailyTargetFacade.getDailyTargetQuantity(AppUtils.getCurrentDateMillis());
			} catch (Exception e) {
				exception = e;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (exception == null) {
				setCurrentValue(value);
			} else {
				onLoadFailed(exception);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.water_consumption);
		// setContentView must come first because initViews looks up views in this layout.
		initViews();
	}
}
