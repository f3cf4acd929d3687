/*
 * Lets the user type a new daily water target, choose whether it applies today or to all days, and
 * save it. saveQuantity checks the text with isWithinLimit and scales millilitre input by 1000. It
 * then passes the value to SaveQuantityTask, which calls DailyTargetFacade.saveDailyTarget off the
 * UI thread. On success openDoneScreen stores a change marker and hands the typed text and radio
 * state to the done screen. Empty or out-of-range input shows an alert instead.
 */
package com.zaldalin.waterapp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldalin.waterapp.R;
import app.core.SessionHelper;
import app.service.DailyTargetFacade;
import app.task.FetchMasterDataTask;
import app.util2.AppUtils;
import app.util2.DecimalDigitsInputFilter;
import app.util2.VolumeFormatter;
import app.core.PrefsStore;

public class ChangeQuantitySaveActivity extends BaseActivity {

	private EditText quantityInput;
	private TextView unitLabel;
	private RadioButton todayRadio;
	private RadioButton allDaysRadio;
	private Button saveButton;
	private Context context = null;

	private void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(message);
		builder.setPositiveButton(R.string.alert_positive_button_text, new DialogDismissListener());
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void saveQuantity() {
		boolean isValidQuantity = false;
		// Sent to the save call as an int flag: 1 means all days and 0 means today only.
		int forAllDays = 0;
		// The length is measured on trimmed text, so input made only of spaces counts as empty.
		int quantityLength = quantityInput.getText().toString().trim().length();
		String unit = SessionHelper.getWaterVolumeUnit();

		if (quantityLength != 0) {
			float quantity;
			// A lone "." cannot be parsed by Float.parseFloat, so it is treated as 0.
			// isWithinLimit then rejects it and the alert asks for more than zero.
			if(quantityInput.getText().toString().equalsIgnoreCase("."))
			{
				 quantity = 0;
			}else
			{
			quantity = Float.parseFloat(quantityInput.getText().toString());
			}			
			isValidQuantity = isWithinLimit(quantity, unit);
			if (isValidQuantity) {
				if (allDaysRadio.isChecked())
					forAllDays = 1;
				// For millilitres the typed figure is multiplied by 1000 before saving, so 2.5
				// becomes 2500.0. The done screen gets the unscaled text and applies the same
				// factor itself.
				if (unit.equals("unit_millilitre")) {
					quantity = quantity * 1000;
				}
				new SaveQuantityTask(quantity, unit, forAllDays).execute();
			} else {
				String message = buildLimitMessage(quantity, unit);
				showAlert(message);
			}
		} else {
			String message = getResources().getString(R.string.alert_message_please_provide_water_target);
			showAlert(message);
		}
	}

	private void configureQuantityInput() {
		String unit = SessionHelper.getWaterVolumeUnit();
		// The label is looked up with a fixed 1000, so it does not depend on what is typed.
		String unitLabel = VolumeFormatter.getUnitLabel(context, unit, 1000, true);
		this.unitLabel.setText(unitLabel);
		String targetMessage =getResources().getString(R.string.hint_new_water_target).toString();
		quantityInput.setHint(targetMessage);		
		DecimalDigitsInputFilter filter = null;
		// Millilitre input allows one decimal digit and ounce input allows none, with 10 as the
		// first filter argument in both cases.
		if (unit.equals("unit_millilitre")) {
			filter = new DecimalDigitsInputFilter(10, 1);
		} else {
			filter = new DecimalDigitsInputFilter(10, 0);
		}
		quantityInput.setFilters(new InputFilter[] { filter });
		// Editor actions on the field go to EditorActionKeyboardHider.
		quantityInput.setOnEditorActionListener(new EditorActionKeyboardHider(this));
	}

	private void applyTypeface() {
		Typeface typeface = VolumeFormatter.getThinTypeface();
		saveButton.setTypeface(typeface);
		todayRadio.setTypeface(typeface);
		allDaysRadio.setTypeface(typeface);
		quantityInput.setTypeface(typeface);
		unitLabel.setTypeface(typeface);
	}

	@Override
	void loadDefaultSettings() {
		// Replaces the base behaviour with a FetchMasterDataTask bound to this activity.
		// onFirstAction then sets up the input.
		new FetchMasterDataTask(ChangeQuantitySaveActivity.this).execute();
	}

	void initViews() {
		loadAd();
		setupActionBar();
		context = this;
		saveButton = (Button) findViewById(R.id.buttonSave);
		todayRadio = (RadioButton) findViewById(R.id.radioButtonToday);
		allDaysRadio = (RadioButton) findViewById(R.id.radioButtonAllDays);
		quantityInput = (EditText) findViewById(R.id.editTextWaterQuantity);
		unitLabel = (TextView) findViewById(R.id.textViewQuantityUnit);
		RadioCheckListener checkListener = new RadioCheckListener();
		todayRadio.setOnClickListener(checkListener);
		allDaysRadio.setOnClickListener(checkListener);
		SaveClickListener saveClickListener = new SaveClickListener();
		saveButton.setOnClickListener(saveClickListener);
		saveButton.setText(getResources().getString(R.string.save));
		saveButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		applyTypeface();
		String unit = SessionHelper.getWaterVolumeUnit();
		// configureQuantityInput needs the unit, so when the session has none it is deferred until
		// defaults are loaded.
		if (unit == null)
			loadDefaultSettings();
		else
			configureQuantityInput();
	}

	public void openDoneScreen() {
		// The "is_target_changed" marker is stored before navigating, so it is set even if the
		// done screen never shows.
		PrefsStore.setChangeMarker("is_target_changed");
		Intent intent = new Intent(this, ChangeQuantityDoneActivity.class);
		// The raw typed text is passed on, not the scaled float the task saved.
		intent.putExtra("new_water_quantity", quantityInput.getText().toString());
		intent.putExtra("for_days", allDaysRadio.isChecked());
		startActivity(intent);
		slideForwardTransition();
		// Finishing here means going back from the done screen skips this form.
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		slideBackTransition();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_quantity_save);
		initViews();
	}

	/**
	 * The two radio buttons are kept exclusive by hand: each click checks one and unchecks the
	 * other.
	 */
	void onRadioChecked(int id) {
		switch (id) {
		case R.id.radioButtonToday:
			todayRadio.setChecked(true);
			allDaysRadio.setChecked(false);
			break;
		case R.id.radioButtonAllDays:
			todayRadio.setChecked(false);
			allDaysRadio.setChecked(true);
			break;
		}
	}

	private boolean isWithinLimit(float quantity, String unit) {

		// Age and gender come from default shared preferences and may be null when no value was
		// stored.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String age = preferences.getString("KEY_PREF_AGE", null);
		String gender = PreferenceManager.getDefaultSharedPreferences(this).getString("KEY_PREF_GENDER", null);
		// The minimum goes to isInRange, which does not use it, so only positivity and the maximum
		// decide the result.
		float minimumQuantity = AppUtils.getDailyWaterGoal(age, gender, unit);
		if (unit.equals("unit_millilitre")) {
			// Millilitre input times 1000 must lie in (0, 20000]: 2.5 gives 2500 and passes, while
			// 25 gives 25000 and fails. Ounce units must lie in (0, 500], and any other unit
			// returns false.
			return isInRange(minimumQuantity, quantity * 1000, 20000.0f);
		}else if (unit.equals("unit_us_ounce")|| unit.equals("unit_imperial_ounce")) {
			return isInRange(minimumQuantity, quantity, 500.0f);
		}
		return false;
	}

	private String buildLimitMessage(float quantity, String unit) {
		String message = "";
		// Zero or a negative value gets the "more than zero" text. Otherwise the message names the
		// unit's maximum: 20 with units_value for millilitres, matching 20000 / 1000, or 500 with
		// the ounce label.
		if (quantity <= 0) {
			return getResources().getString(R.string.please_enter_more_than_zero);
		} else {
			String max = null, unitText = null;
			if (unit.equalsIgnoreCase("unit_millilitre")) {
				max = VolumeFormatter.formatNumber(20, 0);
				unitText = getResources().getString(R.string.units_value);
			} else {
				max = VolumeFormatter.formatNumber(500, 0);
				unitText = getResources().getString(R.string.display_unit_ounce);
			}

			message = getResources().getString(R.string.target_cannot_be_more_than, max, unitText);

		}
		return message;
	}

	private void dismissDialog(DialogInterface dialog) {
		dialog.dismiss();
	}

	@Override
	public void onFirstAction() {
		configureQuantityInput();

	}

	@Override
	public void onSecondAction() {
	}

	private boolean isInRange(float minimum, float quantity, float maximum) {
		
		// The lower bound is strictly above zero, and the maximum is inclusive.
		if (quantity <= maximum && quantity > 0) {
			return true;
		}
		return false;
	}

	private class DialogDismissListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int arg1) {
			dismissDialog(dialog);
		}
	}

	private class SaveClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			saveQuantity();
		}
	}

	private class RadioCheckListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			onRadioChecked(id);
		}
	}

	public class SaveQuantityTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Set on the background thread and read in onPostExecute on the UI thread to choose
		 * between navigating and the failure toast.
		 */
		Exception exception;
		float quantity = 0f;
		String unit = null;
		int forAll = 0;

		public SaveQuantityTask(float quantity, String unit, int forAll) {
			this.quantity = quantity;
			this.unit = unit;
			this.forAll = forAll;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// quantity is already scaled for millilitres, and forAll is 1 or 0 as set in
				// saveQuantity.
				DailyTargetFacade.saveDailyTarget(forAll, quantity, unit);

			} catch (Exception exc) {
				exception = exc;
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (exception == null) {
				// Only navigates on success; a failure calls onSaveFailed, which asks the user to try
				// again, and the user stays here.
				openDoneScreen();
			} else {
				onSaveFailed();
			}
		}
	}

	public void onSaveFailed() {
		// Shows a short toast.
		Toast.makeText(this, R.string.try_again_later, Toast.LENGTH_SHORT).show();
	}
}
