/*
 * Confirms a newly saved daily target. It reads the typed quantity string and the for_days flag
 * from the launching intent, formats the quantity in the session's volume unit, and shows it above
 * a done button that closes the screen. onCreate builds the views only when SessionHelper already
 * holds both containers and settings. Otherwise it calls loadDefaultSettings, and onFirstAction
 * builds the views later.
 */
package com.zaldalin.waterapp.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.model.UserSettings;
import app.core.SessionHelper;
import app.util2.VolumeFormatter;

public class ChangeQuantityDoneActivity extends BaseActivity {
	
	private TextView titleText;
	private TextView subtitleText;
	private TextView quantityText;
	private Button doneButton;

	/**
	 * The screen is finished before the back slide transition, so closing it animates the same way
	 * as pressing back.
	 */
	private void finishAndReturn() {
		this.finish();
		slideBackTransition();
	}

	public void initViews()
	{
		titleText = (TextView) findViewById(R.id.textViewTittleDone);
		subtitleText = (TextView) findViewById(R.id.textViewTittle2);
		quantityText = (TextView) findViewById(R.id.textViewQuantityValue);
		doneButton = (Button) findViewById(R.id.buttonDone);
		// applyTypeface must run after the four findViewById calls, because it uses every one of
		// those fields.
		applyTypeface();
	    doneButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.done_tick, 0);
		doneButton.setText(R.string.done);
		Intent intent = getIntent();
		// The extra is the raw text from the save screen's input and is parsed with
		// Float.parseFloat in each branch below.
		String quantity = intent.getStringExtra("new_water_quantity");
		boolean forDays = intent.getBooleanExtra("for_days", false);
		// Without the flag the subtitle keeps the text from the layout.
		if(forDays)
			subtitleText.setText(R.string.for_all_days);
		String unit = SessionHelper.getWaterVolumeUnit();
		// If the unit matches none of the three codes, value stays null and unitLabel stays the
		// raw unit code, so both are shown as they are.
		String value = null;
		String unitLabel = unit;
		if(unit.equals("unit_millilitre"))
		{
			// For millilitres the typed figure is scaled by 1000 before formatting, so "2.5"
			// becomes 2500.0. The ounce branches pass the figure unchanged.
			value = VolumeFormatter.formatVolume((Float.parseFloat(quantity))*(1000), unit, 2);
			unitLabel = VolumeFormatter.getUnitLabel(this,unit,Float.parseFloat(quantity)*(1000),true);
		}
		else if(unit.equals("unit_us_ounce"))
		{
			value = VolumeFormatter.formatVolume(Float.parseFloat(quantity), unit, 2);
			unitLabel = VolumeFormatter.getUnitLabel(this,unit,Float.parseFloat(quantity),true);
		}
		else if(unit.equals("unit_imperial_ounce"))
		{
			value = VolumeFormatter.formatVolume(Float.parseFloat(quantity), unit,2);
			unitLabel = VolumeFormatter.getUnitLabel(this,unit,Float.parseFloat(quantity),true);
		}
		quantityText.setText(value+"\n"+unitLabel);
		ConfirmClickListener listener = new ConfirmClickListener();
		doneButton.setOnClickListener(listener);
	}
	
	public void applyTypeface()
	{
		Typeface typeface = VolumeFormatter.getThinTypeface();
		titleText.setTypeface(typeface);
		subtitleText.setTypeface(typeface);
		quantityText.setTypeface(typeface);
		doneButton.setTypeface(typeface);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		slideBackTransition();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_quantity_done);
		loadAd();
		UserSettings userSttting = SessionHelper.getUserSettings();		
		if(SessionHelper.getContainers() == null || userSttting == null)
			loadDefaultSettings();
		else
		initViews();
	}
	
	@Override
	public void onFirstAction() {
		// Runs initViews, which onCreate skips when containers or settings are missing.
		initViews();
	}

	@Override
	public void onSecondAction() {
	}
	
	private class ConfirmClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			finishAndReturn();
		}
	}	
}
