/*
 * Lets the user set the volume of either the selected or the unselected container with a seek bar,
 * then saves it. initViews picks the container from the container_type extra.
 * configureSeekBarRange sets the step, offset and maximum for the container kind and unit, and the
 * bar starts at the volume minus the offset. The seek listener keeps containerVolume equal to
 * progress plus offset. The done button starts SaveContainerTask, which saves through
 * ContainerFacade, rebuilds the session container list and then closes the screen.
 */
package com.zaldalin.waterapp.activity;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.model.UserContainer;
import com.zaldalin.waterapp.model.UserSettings;
import app.core.SessionHelper;
import app.service.ContainerFacade;
import app.util2.ResourceHelper;
import app.util2.VolumeFormatter;

import java.util.ArrayList;

public class ContainerQuantityActivity extends BaseActivity {
	private SeekBar quantitySeekBar;
	private TextView quantityText;
	private Button doneButton;
	private ImageView containerImage;
	/**
	 * Volume in the session unit. The seek listener writes it on the UI thread, and
	 * SaveContainerTask reads it in the background.
	 */
	private float containerVolume;
	/**
	 * The volume always equals progress plus offset, so progress 0 stands for offset. The defaults
	 * 25 and 0 remain when the unit matches no code.
	 */
	private int step = 25;
	private int offset = 0;
	private String containerCode;
	private Typeface typeface;
	private String unitCode;
	private boolean isPrimary=false;
	
	
	/**
	 * The range top is max plus offset. For bottles: US ounces 4 to 68 in steps of 1, millilitres
	 * 250 to 2000 in steps of 25, imperial ounces 4 to 72. For other containers: either ounce unit
	 * 2 to 16, millilitres 100 to 1000.
	 */
	private void configureSeekBarRange() {

		if (containerCode.equals("container_bottle")) {
			if (unitCode.equals("unit_us_ounce")) {
				step = 1;
				offset = 4;
				quantitySeekBar.setMax(64);
			}
			else if(unitCode.equals("unit_millilitre")){
				offset = 250;
				step = 25;
				quantitySeekBar.setMax(1750);
			}else if(unitCode.equals("unit_imperial_ounce")){
				
				step = 1;
				offset = 4;
				quantitySeekBar.setMax(68);
			}
		}else
		{
			if (unitCode.equals("unit_us_ounce")) {
				step = 1;
				offset = 2;
				quantitySeekBar.setMax(14);
			}
			else if(unitCode.equals("unit_millilitre")){
				step = 25;
				offset = 100;
				quantitySeekBar.setMax(900);
			}else if(unitCode.equals("unit_imperial_ounce")){
				step = 1;
				offset = 2;
				quantitySeekBar.setMax(14);
			}
		}
	}

	
	void saveQuantity() {
		new SaveContainerTask().execute();
	}

	public void initViews() {
		setupActionBar();
		typeface = VolumeFormatter.getThinTypeface();
		String intentContainerType = getIntent().getStringExtra("container_type");
		// A missing extra makes equals throw NullPointerException. Any other value leaves
		// containerCode null, and configureSeekBarRange then throws on containerCode.equals.
		if (intentContainerType.equals("primary_container")) {
			containerCode = SessionHelper.findSelectedContainer().getContainerCode();
			containerVolume = SessionHelper.findSelectedContainer().getContainerVolume();
			this.isPrimary=true;
		} else if (intentContainerType.equals("secondary_container")) {
			containerCode = SessionHelper.findUnselectedContainer().getContainerCode();
			containerVolume = SessionHelper.findUnselectedContainer().getContainerVolume();
			this.isPrimary=false;
		}
		doneButton = (Button) findViewById(R.id.buttonDone);
		containerImage = (ImageView) findViewById(R.id.imageViewSelectedContainer);
		quantitySeekBar = (SeekBar) findViewById(R.id.seekBarContainerQuantity);
		quantityText = (TextView) findViewById(R.id.textViewQuantity);

		unitCode = SessionHelper.getWaterVolumeUnit();

		// Must run after containerCode and unitCode are set, since it branches on both.
		configureSeekBarRange();

		QuantitySeekListener listener = new QuantitySeekListener();
		quantitySeekBar.setOnSeekBarChangeListener(listener);

		doneButton.setText(getResources().getString(R.string.done));
		doneButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.done_tick, 0);
		quantityText.setTypeface(typeface);
		doneButton.setTypeface(typeface);
		// The drawable name is built from the code, e.g. "container_bottle_image".
		Drawable drawable = ResourceHelper.loadDrawable(this, (containerCode + "_image"));
		containerImage.setImageDrawable(drawable);
		DoneClickListener clickListener = new DoneClickListener();
		doneButton.setOnClickListener(clickListener);
				
		// The listener is already attached, so this call can trigger onProgressChanged, which
		// snaps the value and resets containerVolume to progress plus offset. For a 500 millilitre
		// bottle the progress is 500 - 250 = 250.
		quantitySeekBar.setProgress((int)containerVolume-offset);		
		String quantity = VolumeFormatter.formatVolumeWithUnit(containerVolume, SessionHelper.getWaterVolumeUnit(),2);
		quantityText.setText(quantity);
	}	
	
	public void closeScreen()
	{
		this.finish();
		slideBackTransition();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		slideBackTransition();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.container_quantity_layout);
		loadAd();
		UserSettings userSttting = SessionHelper.getUserSettings();		
		if(SessionHelper.getContainers() == null || userSttting == null)
			loadDefaultSettings();
		else
		initViews();
	}

	private class SaveContainerTask extends AsyncTask<Void, Void, Void>
	{
		ArrayList<UserContainer> containers;
		Exception error;
		
		@Override
		protected Void doInBackground(Void... params) {
			try
			{
				// The new entry carries only volume and code, and the unit goes to
				// saveUserContainers as a separate argument.
				this.containers = new ArrayList<UserContainer>();
				UserContainer container = new UserContainer();
				container.setContainerVolume(containerVolume);
				container.setContainerCode(containerCode);
				this.containers.add(container);
				ContainerFacade.saveUserContainers(containers, SessionHelper.getWaterVolumeUnit());
				
				// Rebuilds the session list. Entries whose unit differs from the settings' unit
				// are dropped. The entry with the same code and primary flag gets the new volume
				// in place, and every other matching entry is copied unchanged.
				ArrayList<UserContainer> alreadySavedcontainers =SessionHelper.getContainers();
				ArrayList<UserContainer> newContList = new ArrayList<UserContainer>();
				int size = alreadySavedcontainers.size();
				for(int i=0;i<size;i++)
				{
					UserContainer cont = alreadySavedcontainers.get(i);
					UserSettings settings = SessionHelper.getUserSettings();
					String dbunit = settings.getWaterVolumeUnit();
					String userUnit =alreadySavedcontainers.get(i).getContainerVolumeUnit();
					if(dbunit.equalsIgnoreCase(userUnit)){
						
						String code = alreadySavedcontainers.get(i).getContainerCode();
						boolean is_primary  =alreadySavedcontainers.get(i).isPrimary();
						if(containerCode.equalsIgnoreCase(code) && (is_primary == isPrimary))
						{
							cont.setContainerVolume(containerVolume);
							newContList.add(cont);
						}else
						{
							newContList.add(cont);
						}
					}
				}			
				// Replaces the session list, so later reads through SessionHelper see the new
				// volume.
				SessionHelper.setContainers(newContList);
			}catch(Exception exception)
			{
				error = exception;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(error == null)
			{
				closeScreen();
			}else
			{
				ContainerQuantityActivity.this.showError(error);
			}
		}
	}
	
	public void showError(Exception exception)
	{
		// Prints the error and shows a toast, and the screen stays open.
		System.out.println("exception on updating container Qauntity:  "+ exception);
		Toast.makeText(this, R.string.try_again_later, Toast.LENGTH_SHORT).show();
	}
	
	
	@Override
	public void onFirstAction() {
		initViews();
	}

	@Override
	public void onSecondAction() {
	}
	
	private class QuantitySeekListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// snap the progress to a multiple of the step size
			progress = Math.round(progress / step) * step;
			// Setting the progress here re-enters this method with the snapped value, which snaps
			// to itself, so the repeat stops after one extra call.
			quantitySeekBar.setProgress(progress);
			String quantity = VolumeFormatter.formatVolumeWithUnit(progress + offset, SessionHelper.getWaterVolumeUnit(),2);
			quantityText.setText(quantity);
			containerVolume  = progress + offset;
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Half a step is added before the integer division. With step 25, 137 gives (137 + 12)
			// / 25 = 5 and then 125. With step 1 the half step is 0.
			int progress = Math.round((seekBar.getProgress() + (step / 2 ))/ step) * step;
			seekBar.setProgress(progress);
		}
	}

	private class DoneClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			saveQuantity();
		}
	}
}
