/*
 * Shows the current daily water target and an edit button that leads to the save screen.
 * LoadQuantityTask reads the target for the current date through DailyTargetFacade off the UI
 * thread. On success showQuantity formats it in the session's volume unit. When session containers
 * or settings are missing, loadDefaultSettings runs instead, and onFirstAction starts the load
 * afterwards.
 */
package com.zaldalin.waterapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.model.UserSettings;
import app.core.SessionHelper;
import app.service.DailyTargetFacade;
import app.util2.AppUtils;
import app.util2.VolumeFormatter;

public class ChangeQuantityEditActivity extends BaseActivity {
	
	private TextView titleText;
	private TextView waterQuantityText;
	private Button editButton;
	private float currentQuantity = 0.0f;
	/**
	 * Set in initViews and read by showQuantity for formatting, so it must be assigned before
	 * LoadQuantityTask finishes.
	 */
	private Context context= null;
	
	public void showQuantity(float quantity)
	{
		// The value is kept in currentQuantity, and the number and unit label go on separate lines
		// of one TextView.
		currentQuantity = quantity;
	    String unit = SessionHelper.getWaterVolumeUnit();
	    String value = VolumeFormatter.formatVolumeByUnit(context,currentQuantity, 2 ,unit);
		String unitLabel = VolumeFormatter.getUnitLabel(context,unit,currentQuantity,true);
		waterQuantityText.setText(value + "\n"+unitLabel);
	}
	
	void openSaveScreen()
	{			
		startActivity(new Intent(this, ChangeQuantitySaveActivity.class));
		slideForwardTransition();
		// This screen finishes after starting the save screen, so going back from the save screen
		// does not return here.
		finish();
	}

	public void initViews(){
		loadAd();
		setupActionBar();
		// context is assigned before the load task is started further down, because showQuantity
		// relies on it.
		context = this;
		titleText = (TextView) findViewById(R.id.textViewTittleEdit);
		waterQuantityText = (TextView) findViewById(R.id.textViewWaterQuantity);
		editButton = (Button) findViewById(R.id.buttonEdit);
		editButton.setText(getResources().getString(R.string.edit));
		Typeface typeface = VolumeFormatter.getThinTypeface();
		titleText.setTypeface(typeface);
		waterQuantityText.setTypeface(typeface);		
		editButton.setTypeface(typeface);
		editButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_icon, 0);
		EditClickListener listener = new EditClickListener();
		editButton.setOnClickListener(listener);
		UserSettings userSttting = SessionHelper.getUserSettings();		
		if(SessionHelper.getContainers() == null || userSttting == null)
			loadDefaultSettings();
		else
			new LoadQuantityTask().execute();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		slideBackTransition();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_quantity_edit);
		initViews();
	}

	@Override
	public void onFirstAction() {
		new LoadQuantityTask().execute();
	}
	@Override
	public void onSecondAction() {
	}
	
	private class EditClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			openSaveScreen();
		}
	}
	
	private class LoadQuantityTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * The background step cannot touch views, so a failure is stored here and checked on the
		 * UI thread in onPostExecute.
		 */
		Exception exception;
		float quantity =0f;
		@Override
		protected Void doInBackground(Void... params) {
			try
			{
				// The target is looked up for the current date in milliseconds.
				quantity = DailyTargetFacade.getDailyTargetQuantity(AppUtils.getCurrentDateMillis());
			}catch(Exception exc)
			{
				exception = exc;
			}			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(exception == null)
			{
				showQuantity(quantity);
			}else
			{
				// onLoadFailed is empty, so after a failure the quantity text keeps whatever the
				// layout gave it.
				onLoadFailed(exception);
			}
		}
	}
	public void onLoadFailed(Exception exception) {}
}
