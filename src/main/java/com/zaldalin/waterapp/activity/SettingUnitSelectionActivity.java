/*
 * Lets the user choose one of three volume units (millilitres, US ounces or imperial ounces), each
 * shown as a row with a check mark. Tapping a row opens a confirmation dialog warning that
 * container settings will be lost. On OK, the row's check moves at once and a background task
 * applies the unit code through MasterDataSeeder. A successful apply sets a change marker in
 * PrefsStore and closes the screen; a failed one only prints the exception. On resume, the check
 * follows the session's current unit, or default settings are loaded if the session lacks
 * containers or user settings.
 */
package com.zaldalin.waterapp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.model.UserSettings;

import app.core.PrefsStore;
import app.core.SessionHelper;
import app.data.store.MasterDataSeeder;
import app.util2.VolumeFormatter;

public class SettingUnitSelectionActivity extends BaseActivity {

	private LinearLayout allUnitLayout;
	private LinearLayout litresMlLayout;
	private LinearLayout usOzLayout;
	private LinearLayout imperialOzLayout;
	private TextView unitsTitle;
	private Typeface typeface = null;

	/**
	 * The check image is looked up inside the given row, because each unit row holds its own view
	 * with the id imageViewUnitCheck.
	 */
	public void hideCheck(LinearLayout linearLayoutLitresMl) {
		ImageView imageView = (ImageView) linearLayoutLitresMl.findViewById(R.id.imageViewUnitCheck);
		imageView.setVisibility(View.GONE);
	}

	/**
	 * Each of the three show methods makes its own row's check visible and hides the other two, so
	 * at most one unit appears checked.
	 */
	private void showImperialOzChecked() {
		showCheck(imperialOzLayout);
		hideCheck(litresMlLayout);
		hideCheck(usOzLayout);
	}

	private void showLitresMlChecked() {
		showCheck(litresMlLayout);
		hideCheck(usOzLayout);
		hideCheck(imperialOzLayout);
	}

	private void showUsOzChecked() {
		showCheck(usOzLayout);
		hideCheck(litresMlLayout);
		hideCheck(imperialOzLayout);
	}
	
	/**
	 * One instance serves all three rows. The tapped row view is passed on to the dialog so that
	 * its id can pick the unit after confirmation.
	 */
	class UnitClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showConfirmDialog(v);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		slideBackTransition();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.units_layout);
		initViews();
	}
	
	public void initViews(){

		loadAd();
		setupActionBar();
		unitsTitle=(TextView)findViewById(R.id.textViewUnits);
		allUnitLayout = (LinearLayout) findViewById(R.id.linearLayoutAllUnit);
		litresMlLayout = (LinearLayout) findViewById(R.id.linearLayoutLitresMl);
		usOzLayout = (LinearLayout) findViewById(R.id.linearLayoutUsOz);
		imperialOzLayout = (LinearLayout) findViewById(R.id.linearLayoutImperialOz);
		// Only the two ounce rows get their labels set here; the millilitre row keeps the text
		// from the layout.
		TextView textView1 = (TextView) litresMlLayout.findViewById(R.id.textViewUnitName);
		TextView textView2 = (TextView) usOzLayout.findViewById(R.id.textViewUnitName);
		TextView textView3 = (TextView) imperialOzLayout.findViewById(R.id.textViewUnitName);
		textView2.setText(getResources().getString(R.string.show_us_oz));
		textView3.setText(getResources().getString(R.string.show_im_oz));
		typeface = VolumeFormatter.getThinTypeface();
		
		unitsTitle.setTypeface(typeface);
		textView1.setTypeface(typeface);
		textView2.setTypeface(typeface);
		textView3.setTypeface(typeface);
		
		UnitClickListener listener=new UnitClickListener();
		litresMlLayout.setOnClickListener(listener);
		usOzLayout.setOnClickListener(listener);
		imperialOzLayout.setOnClickListener(listener);
		
	}


	public void showCheck(LinearLayout linearLayout) {
		ImageView imageView = (ImageView) linearLayout
				.findViewById(R.id.imageViewUnitCheck);
		imageView.setVisibility(View.VISIBLE);
	}
	
	private void showConfirmDialog(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.confirm);
		builder.setMessage(R.string.you_will_lose_your_container_settings);
		UnitConfirmListener listener = new UnitConfirmListener(view);
		builder.setPositiveButton(R.string.ok, listener);
		builder.setNegativeButton(R.string.cancel, listener);
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Holds the row that opened the dialog. The positive button passes it on to
	 * applyUnitSelection; the negative button only dismisses.
	 */
	private class UnitConfirmListener implements DialogInterface.OnClickListener {
		
		View view;
		
		public UnitConfirmListener(View view) {
			this.view=view;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					applyUnitSelection(view);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
			}
		}
	}
	
	/**
	 * The check moves right away while the unit is applied in the background. For example, tapping
	 * the US ounce row runs SaveUnitTask with unit_us_ounce and then shows only that row's check.
	 * A view with any other id changes nothing.
	 */
	private void applyUnitSelection(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.linearLayoutLitresMl:
				new SaveUnitTask("unit_millilitre").execute();
				showLitresMlChecked();
				break;
			case R.id.linearLayoutUsOz:
				new SaveUnitTask("unit_us_ounce").execute();
				showUsOzChecked();
				break;
			case R.id.linearLayoutImperialOz:
				new SaveUnitTask("unit_imperial_ounce").execute();
				showImperialOzChecked();
				break;
		}
	}
	
	/**
	 * Any exception from applying the unit is kept and handed to logUnitError on the UI thread, so
	 * a failed apply leaves the screen open.
	 */
	private class SaveUnitTask extends AsyncTask<Void, Void, Void> {
		
		private Exception error;
		private String unitCode;
		
		public SaveUnitTask(String unitCode) {
			this.unitCode = unitCode;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				MasterDataSeeder.applyVolumeUnit(unitCode);
			} catch (Exception e) {
				this.error = e;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(error==null)
				onUnitSaved();
			else
				logUnitError(error);
		}
	}
	
	/**
	 * Runs only after an apply without exception; the marker is set before the screen closes.
	 */
	public void onUnitSaved() {
		//flag that the unit has changed
		PrefsStore.setChangeMarker("is_unit_changed");
		finish();
		slideBackTransition();
	}
	
	/**
	 * A unit code that matches none of the three leaves the check marks as they are.
	 */
	public void refreshSelection() {
		String currentUnitOfUser = SessionHelper.getWaterVolumeUnit();
			if(currentUnitOfUser.equals("unit_millilitre"))
				showLitresMlChecked();
			else if (currentUnitOfUser.equals("unit_us_ounce"))
				showUsOzChecked();
			else if (currentUnitOfUser.equals("unit_imperial_ounce"))
				
				showImperialOzChecked();
	}
	
	public void logUnitError(Exception ex) {
		System.out.println("Exception insert unit : "+ex);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserSettings userSettings=SessionHelper.getUserSettings();

		// If the session has no containers or no user settings, defaults are loaded instead of
		// showing a selection.
		if(SessionHelper.getContainers()==null || userSettings==null )
			loadDefaultSettings();

		else
			refreshSelection();

	}

	@Override
	public void onFirstAction() {
		refreshSelection();
	}

	@Override
	public void onSecondAction() {

	}
	
}
