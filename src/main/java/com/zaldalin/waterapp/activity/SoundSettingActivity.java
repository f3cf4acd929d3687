/*
 * Reminder-sound settings screen with five tune rows in a horizontal scroller, plus toggles for
 * sound and vibration. On resume, either default settings load or a background task fetches the
 * sound list from ReminderSoundFacade. populateSounds then labels the rows by position, and
 * restoreSelection highlights the row matching the session's sound, centres it on screen and sets
 * both toggles. Tapping a row highlights it, records selectedIndex and plays a preview through one
 * shared MediaPlayer, which is released on destroy. Done saves the choice in the background,
 * copies it into the session settings and closes the screen on success.
 */
package com.zaldalin.waterapp.activity;

import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.model.ReminderSoundTypeMaster;
import com.zaldalin.waterapp.model.UserSettings;

import app.core.SessionHelper;
import app.service.ReminderSoundFacade;
import app.service.UserSettingsFacade;
import app.util2.AppUtils;
import app.util2.ResourceHelper;
import app.util2.VolumeFormatter;

import java.io.IOException;
import java.util.ArrayList;

public class SoundSettingActivity extends BaseActivity {

	private HorizontalScrollView soundScrollView;
	private LinearLayout soundListLayout;
	private LinearLayout themosLayout;
	private LinearLayout orionLayout;
	private LinearLayout lucidLayout;
	private LinearLayout morningLayout;
	private LinearLayout contentmentLayout;
	private TextView orionName;
	private TextView themosName;
	private TextView lucidName;
	private TextView morningName;
	private TextView contentmentName;
	private ImageView orionImage;
	private ImageView themosImage;
	private ImageView lucidImage;
	private ImageView morningImage;
	private ImageView contentmentImage;
	private RelativeLayout vibrationLayout;
	private RelativeLayout tuneSoundLayout;
	private ToggleButton tuneSoundToggle;
	private ToggleButton vibrationToggle;
	private TextView vibrationLabel;
	private TextView tuneVibrationLabel;
	private Button doneButton;
	private TextView titleText;
	private MediaPlayer player;
	/**
	 * Index into reminderSounds of the chosen tune, read by SaveSettingsTask. It starts at 1, the
	 * value onSoundSelected gives the Themos row; restoreSelection replaces it with the position
	 * that matches the session's sound.
	 */
	private int selectedIndex = 1;
	/**
	 * Filled by LoadSoundsTask. Its order must match the order of the rows inside soundListLayout,
	 * since both are read with the same index.
	 */
	private ArrayList<ReminderSoundTypeMaster> reminderSounds;
	
	private class DoneClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			saveSettings();
		}
	}
	
	private class SoundClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			onSoundSelected(id);
		}
	}
	
	/**
	 * Loads the sound list off the UI thread into the shared reminderSounds field. onPostExecute
	 * builds the rows only if no exception was caught; otherwise it just logs.
	 */
	private class LoadSoundsTask extends AsyncTask<Void, Void, Void> {

		Exception error;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				reminderSounds = ReminderSoundFacade.getReminderSoundTypes();
			} catch (Exception e) {
				this.error = e;
			}
			return null;
		}
		
        @Override
		protected void onPostExecute(Void result) {
        	super.onPostExecute(result);
        	if(error==null)
        		populateSounds(reminderSounds);
        	else
        		logLoadError(error);
		}
	}
	
	/**
	 * SaveSettingsTask closes the screen itself once the save succeeds.
	 */
	void saveSettings() {
		new SaveSettingsTask().execute();
	}

	/**
	 * Every tune row reuses the same child ids, so each name and icon is looked up inside its own
	 * row. The two toggle rows likewise share the id toggleButton.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void initViews() {
		
		loadAd();
		setupActionBar();
		titleText = (TextView) findViewById(R.id.textViewTittleSoundSetting);
		soundListLayout = (LinearLayout) findViewById(R.id.linearLayoutReminderSound);
		orionLayout = (LinearLayout) findViewById(R.id.linearLayoutOrion);
		themosLayout = (LinearLayout) findViewById(R.id.linearLayoutThemos);
		lucidLayout = (LinearLayout) findViewById(R.id.linearLayoutLucid);
		morningLayout = (LinearLayout) findViewById(R.id.linearLayoutMorning);
		contentmentLayout = (LinearLayout) findViewById(R.id.linearLayoutContentment);
		soundScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollViewSounds);
		themosName = (TextView) themosLayout.findViewById(R.id.textViewTuneName);
		orionName = (TextView) orionLayout.findViewById(R.id.textViewTuneName);
		lucidName = (TextView) lucidLayout.findViewById(R.id.textViewTuneName);
		morningName = (TextView) morningLayout.findViewById(R.id.textViewTuneName);
		contentmentName = (TextView) contentmentLayout.findViewById(R.id.textViewTuneName);
		themosImage = (ImageView) themosLayout.findViewById(R.id.imageViewTuneImage);
		orionImage = (ImageView) orionLayout.findViewById(R.id.imageViewTuneImage);
		lucidImage = (ImageView) lucidLayout.findViewById(R.id.imageViewTuneImage);
		morningImage = (ImageView) morningLayout.findViewById(R.id.imageViewTuneImage);
		contentmentImage = (ImageView) contentmentLayout.findViewById(R.id.imageViewTuneImage);
		vibrationLayout = (RelativeLayout) findViewById(R.id.relativeLayoutVibration);
		tuneSoundLayout = (RelativeLayout) findViewById(R.id.relativeLayoutTuneSound);
		tuneSoundToggle = (ToggleButton) tuneSoundLayout.findViewById(R.id.toggleButton);
		vibrationToggle = (ToggleButton) vibrationLayout.findViewById(R.id.toggleButton);
		tuneVibrationLabel = (TextView) tuneSoundLayout.findViewById(R.id.textViewSoundVibration);
		vibrationLabel = (TextView) vibrationLayout.findViewById(R.id.textViewSoundVibration);
		doneButton = (Button) findViewById(R.id.buttonDone);
		doneButton.setText(R.string.done);
		doneButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.done_tick, 0);
		// On API 17 and later the tick is also set as the end drawable, so it follows
		// right-to-left layouts. The call before this covers older versions with a right-side
		// drawable.
		if(AppUtils.isJellyBeanMr1OrLater()) {
			doneButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.done_tick, 0);
		}
		DoneClickListener doneClickListener = new DoneClickListener();
		doneButton.setOnClickListener(doneClickListener);
		SoundClickListener listener = new SoundClickListener();
		themosLayout.setOnClickListener(listener);
		orionLayout.setOnClickListener(listener);
		lucidLayout.setOnClickListener(listener);
		morningLayout.setOnClickListener(listener);
		contentmentLayout.setOnClickListener(listener);
		vibrationLabel.setText(R.string.vibration);
		updateTypefaces();
	}
	
	public void onSaveSuccess() {
		finish();
		slideBackTransition();
    }
	
	public void updateTypefaces() {
		Typeface typeface = VolumeFormatter.getThinTypeface();
		titleText.setTypeface(typeface);
		themosName.setTypeface(typeface);
		orionName.setTypeface(typeface);
		contentmentName.setTypeface(typeface);
		lucidName.setTypeface(typeface);
		morningName.setTypeface(typeface);
		doneButton.setTypeface(typeface);
		tuneVibrationLabel.setTypeface(typeface);
		vibrationLabel.setTypeface(typeface);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		slideBackTransition();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sound_setting_layout);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// The preview tune stops with the screen.
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserSettings userSettings=SessionHelper.getUserSettings();
		if(SessionHelper.getContainers()==null || userSettings==null )
			loadDefaultSettings();
		else
			new LoadSoundsTask().execute();
	}
	
	/**
	 * Any earlier preview is stopped and released first, so at most one MediaPlayer exists and a
	 * new tap cuts off the previous tune.
	 */
	private void playSound(int resourceId) {
		if (player != null) {
			player.stop();
			player.reset();
			player.release();
			player = null;
		}
		// load sound and start playing
		player = MediaPlayer.create(this, resourceId);
		// Exceptions from prepare are caught and printed, so playback is still attempted.
		try {
			player.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Both channels play the preview at one fifth of full volume.
		player.setVolume(0.2f, 0.2f);
		player.start();
	}

	/**
	 * Each case restyles all five rows at once, then plays that row's tune. The tapped row gets
	 * the pressed background, a white name and a white icon; the other rows get the unpressed
	 * background, black names and orange icons.
	 */
	void onSoundSelected(int id) {
		switch (id) {
			case R.id.linearLayoutThemos:
				// These fixed indexes must match each row's position in reminderSounds, because
				// the save reads reminderSounds.get(selectedIndex). Here Orion is 0, Themos 1,
				// Lucid 2, Morning 3 and Contentment 4.
				selectedIndex = 1;
				themosLayout
						.setBackgroundResource(R.drawable.shape_image_pressed);
				orionLayout
						.setBackgroundResource(R.drawable.shape_image_unpressed);
				lucidLayout
						.setBackgroundResource(R.drawable.shape_image_unpressed);
				morningLayout
						.setBackgroundResource(R.drawable.shape_image_unpressed);
				contentmentLayout
						.setBackgroundResource(R.drawable.shape_image_unpressed);
				themosName.setTextColor(getResources().getColor(R.color.white));
				orionName.setTextColor(getResources().getColor(R.color.black));
				lucidName.setTextColor(getResources().getColor(R.color.black));
				morningName.setTextColor(getResources().getColor(R.color.black));
				contentmentName.setTextColor(getResources().getColor(
						R.color.black));
				themosImage.setImageResource(R.drawable.sound_icon_white);
				orionImage.setImageResource(R.drawable.sound_icon_orange);
				lucidImage.setImageResource(R.drawable.sound_icon_orange);
				morningImage.setImageResource(R.drawable.sound_icon_orange);
				contentmentImage.setImageResource(R.drawable.sound_icon_orange);
				playSound(R.raw.audio_themos);
				break;
			case R.id.linearLayoutOrion:
				selectedIndex = 0;
				themosLayout
						.setBackgroundResource(R.drawable.shape_image_unpressed);
				orionLayout.setBackgroundResource(R.drawable.shape_image_pressed);
				lucidLayout
						.setBackgroundResource(R.drawable.shape_image_unpressed);
				morningLayout
						.setBackgroundResource(R.drawable.shape_image_unpressed);
				contentmentLayout
						.setBackgroundResource(R.drawable.shape_image_unpressed);
				themosName.setTextColor(getResources().getColor(R.color.black));
				orionName.setTextColor(getResources().getColor(R.color.white));
				lucidName.setTextColor(getResources().getColor(R.color.black));
				morningName.setTextColor(getResources().getColor(R.color.black));
				contentmentName.setTextColor(getResources().getColor(
						R.color.black));
				themosImage.setImageResource(R.drawable.sound_icon_orange);
				orionImage.setImageResource(R.drawable.sound_icon_white);
				lucidImage.setImageResource(R.drawable.sound_icon_orange);
				morningImage.setImageResource(R.drawable.sound_icon_orange);
				contentmentImage.setImageResource(R.drawable.sound_icon_orange);
				playSound(R.raw.audio_orion);
				break;
			case R.id.linearLayoutLucid:
				selectedIndex = 2;
				themosLayout
						.setBackgroundResource(R.drawable.shape_image_unpressed);
				orionLayout
						.setBackgroundResource(R.drawable.shape_image_unpressed);
				lucidLayout.setBackgroundResource(R.drawable.shape_image_pressed);
				morningLayout
						.setBackgroundResource(R.drawable.shape_image_unpressed);
				contentmentLayout
						.setBackgroundResource(R.drawable.shape_image_unpressed);
				themosName.setTextColor(getResources().getColor(R.color.black));
				orionName.setTextColor(getResources().getColor(R.color.black));
				lucidName.setTextColor(getResources().getColor(R.color.white));
				morningName.setTextColor(getResources().getColor(R.color.black));
				contentmentName.setTextColor(getResources().getColor(
						R.color.black));
				themosImage.setImageResource(R.drawable.sound_icon_orange);
				orionImage.setImageResource(R.drawable.sound_icon_orange);
				lucidImage.setImageResource(R.drawable.sound_icon_white);
				morningImage.setImageResource(R.drawable.sound_icon_orange);
				contentmentImage.setImageResource(R.drawable.sound_icon_orange);
				playSound(R.raw.audio_lucid);
			break;
			
			case R.id.linearLayoutMorning:
				selectedIndex = 3;
				themosLayout
						.setBackgroundResource(R.drawable.shape_image_unpressed);
				orionLayout
						.setBackgroundResource(R.drawable.shape_image_unpressed);
				lucidLayout
						.setBackgroundResource(R.drawable.shape_image_unpressed);
				morningLayout
						.setBackgroundResource(R.drawable.shape_image_pressed);
				contentmentLayout
						.setBackgroundResource(R.drawable.shape_image_unpressed);
				themosName.setTextColor(getResources().getColor(R.color.black));
				orionName.setTextColor(getResources().getColor(R.color.black));
				lucidName.setTextColor(getResources().getColor(R.color.black));
				morningName.setTextColor(getResources().getColor(R.color.white));
				contentmentName.setTextColor(getResources().getColor(
						R.color.black));
				themosImage.setImageResource(R.drawable.sound_icon_orange);
				orionImage.setImageResource(R.drawable.sound_icon_orange);
				lucidImage.setImageResource(R.drawable.sound_icon_orange);
				morningImage.setImageResource(R.drawable.sound_icon_white);
				contentmentImage.setImageResource(R.drawable.sound_icon_orange);
				playSound(R.raw.audio_morning);
				break; 
				
				case R.id.linearLayoutContentment:
					selectedIndex = 4;
					themosLayout
							.setBackgroundResource(R.drawable.shape_image_unpressed);
					orionLayout
							.setBackgroundResource(R.drawable.shape_image_unpressed);
					lucidLayout
							.setBackgroundResource(R.drawable.shape_image_unpressed);
					morningLayout
							.setBackgroundResource(R.drawable.shape_image_unpressed);
					contentmentLayout
							.setBackgroundResource(R.drawable.shape_image_pressed);
					themosName.setTextColor(getResources().getColor(R.color.black));
					orionName.setTextColor(getResources().getColor(R.color.black));
					lucidName.setTextColor(getResources().getColor(R.color.black));
					morningName.setTextColor(getResources().getColor(R.color.black));
					contentmentName.setTextColor(getResources().getColor(
							R.color.white));
					themosImage.setImageResource(R.drawable.sound_icon_orange);
					orionImage.setImageResource(R.drawable.sound_icon_orange);
					lucidImage.setImageResource(R.drawable.sound_icon_orange);
					morningImage.setImageResource(R.drawable.sound_icon_orange);
					contentmentImage.setImageResource(R.drawable.sound_icon_white);
					playSound(R.raw.audio_contentment);
					break;

		}

	}

	//get sound name from sound code
	private String getSoundTitle(String soundCode) {
		// Each of the five known codes maps to the string resource of the same name; any other
		// code gives null.
		if(soundCode.equals("orion"))
			return ResourceHelper.getStringResource(this, "orion");
		else if(soundCode.equals("themos"))
			return ResourceHelper.getStringResource(this, "themos");
		else if(soundCode.equals("lucid"))
			return ResourceHelper.getStringResource(this, "lucid");
		else if(soundCode.equals("morning"))
			return ResourceHelper.getStringResource(this, "morning");
		else if(soundCode.equals("contentment"))
			return ResourceHelper.getStringResource(this, "contentment");
			else
			return null;
	}
	
	/**
	 * Walks the list by position and styles child i of soundListLayout to match, so the container
	 * needs at least as many rows as the list has entries. The session sound is compared without
	 * regard to case. If none matches, every row is unselected and selectedIndex keeps its old
	 * value.
	 */
	public void restoreSelection(ArrayList<ReminderSoundTypeMaster> reminderSounds) {
		
		int size = reminderSounds.size();
		for (int i = 0; i < size; i++) {
			if(SessionHelper.getUserSettings().getNotificationSound().equalsIgnoreCase(reminderSounds.get(i).getSoundCode())) {
				selectedIndex = i;
				LinearLayout reminderSound = (LinearLayout)soundListLayout.getChildAt(i);
				selectLayout(reminderSound);
				//get middle screen x;
				int screenX = getWindowManager().getDefaultDisplay().getWidth()/2;
				//get start x of reminder sound
				int soundLeftX = reminderSound.getLeft();
				//bring to center on screen
				int scrollBy = soundLeftX-screenX+reminderSound.getWidth()/2;
				// Worked example: a screen width of 1080 gives screenX 540. A row with left 800
				// and width 200 gives scrollBy 800 - 540 + 100 = 360, which puts the row's centre
				// at 900 - 360 = 540, the middle of the screen.
				soundScrollView.scrollTo(scrollBy, 0);
			} else {
				unselectLayout((LinearLayout)soundListLayout.getChildAt(i));
			}
		}
		// Stored flags use 1 for on; any other value leaves the toggle off.
		if(SessionHelper.getUserSettings().getNotificationSoundOn()==1)
			tuneSoundToggle.setChecked(true);
		else 
			tuneSoundToggle.setChecked(false);
		if(SessionHelper.getUserSettings().getNotificationVibration()==1)
			vibrationToggle.setChecked(true);
		else 
			vibrationToggle.setChecked(false);
		
	}
	
	/**
	 * Gives the same unselected styling as onSoundSelected, but finds the views by child id, so it
	 * works for a row at any position.
	 */
	public void unselectLayout(LinearLayout linearLayout) {
		linearLayout.setBackgroundResource(R.drawable.shape_image_unpressed);
		TextView textView = (TextView) linearLayout.findViewById(R.id.textViewTuneName);
		ImageView imageView = (ImageView) linearLayout.findViewById(R.id.imageViewTuneImage);
		textView.setTextColor(getResources().getColor(R.color.black));
		imageView.setImageResource(R.drawable.sound_icon_orange);
	}
	
	public void logSaveError(Exception ex) {
		System.out.println("Reminder sound insert database Exception "+ex);
	}
	
	/**
	 * Rows are labelled by their position in the list, not by their layout id; the stored choice
	 * is then restored.
	 */
	public void populateSounds(ArrayList<ReminderSoundTypeMaster> reminderSounds) {
		
		int size = reminderSounds.size();
		for (int i = 0; i < size; i++) {
			LinearLayout reminderSound = (LinearLayout)soundListLayout.getChildAt(i);
			TextView reminderSoundName = (TextView)reminderSound.findViewById(R.id.textViewTuneName);
			String soundCode = reminderSounds.get(i).getSoundCode();
			reminderSoundName.setText(getSoundTitle(soundCode));
		}
		restoreSelection(reminderSounds);
	}
	
	public void logLoadError(Exception ex) {
		System.out.println("Reminder sound setting Exception :- "+ex);
	}
	
	/**
	 * Counterpart of unselectLayout: pressed background, white name and white icon.
	 */
	public void selectLayout(LinearLayout linearLayout) {
		linearLayout.setBackgroundResource(R.drawable.shape_image_pressed);
		TextView textView = (TextView) linearLayout.findViewById(R.id.textViewTuneName);
		ImageView imageView = (ImageView) linearLayout.findViewById(R.id.imageViewTuneImage);
		textView.setTextColor(getResources().getColor(R.color.white));
		imageView.setImageResource(R.drawable.sound_icon_white);
	}
	
	/**
	 * Builds a fresh UserSettings carrying only the sound code and the two toggle flags, saves it,
	 * then copies the same three fields into the session's settings object. The session is updated
	 * only after saveUserSettings returns, so an exception there leaves the session unchanged. Any
	 * exception is logged and the screen stays open.
	 */
	private class SaveSettingsTask extends AsyncTask<Void, Void, Void> {

		Exception error;

		@Override
		protected Void doInBackground(Void... params) {
			UserSettings userSetting = new UserSettings();
			try {
				userSetting.setNotificationSound(reminderSounds.get(selectedIndex).getSoundCode());
				// A checked toggle becomes 1 and an unchecked one 0, the encoding that
				// restoreSelection reads back.
				if(tuneSoundToggle.isChecked())
					userSetting.setNotificationSoundOn(1);
				else
					userSetting.setNotificationSoundOn(0);
				if(vibrationToggle.isChecked()) {
					userSetting.setNotificationVibration(1);
				} else {
					userSetting.setNotificationVibration(0);
				}
				UserSettingsFacade.saveUserSettings(userSetting);
				//update session settings
				UserSettings sessionSettings = SessionHelper.getUserSettings();
				sessionSettings.setNotificationSound(userSetting.getNotificationSound());
				sessionSettings.setNotificationSoundOn(userSetting.getNotificationSoundOn());
				sessionSettings.setNotificationVibration(userSetting.getNotificationVibration());
			} catch (Exception e) {
				this.error = e;
			}
			return null;
		}
		
        @Override
		protected void onPostExecute(Void result) {
        	super.onPostExecute(result);
        	if(error==null)
        		onSaveSuccess();
        	else
        		logSaveError(error);
		}
	}

	/**
	 * Reloads the sound list, which relabels the rows and restores the stored selection and
	 * toggles.
	 */
	@Override
	public void onFirstAction() {
		new LoadSoundsTask().execute();
	}

	@Override
	public void onSecondAction() {

	}
}
