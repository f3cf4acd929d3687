/*
 * Starts the profile questions with a gender choice. Tapping the female or male body image stores
 * "female" or "male" through PrefsStore and opens AgeSelectionActivity with a forward transition.
 * This screen is not finished after a choice, so Back from age selection returns here.
 */
package com.zaldalin.waterapp.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldalin.waterapp.R;

import app.core.PrefsStore;
import app.util2.VolumeFormatter;

public class GenderSelectionActivity extends BaseActivity {
	private ImageView femaleImage = null;
	private ImageView maleImage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gender_selection_layout);
		initViews();
	}

	private void selectFemale() {
		saveGender("female");
	}

	private void selectMale() {
		saveGender("male");
	}

	private void initViews() {
		Typeface thinTypeface = VolumeFormatter.getThinTypeface();
		TextView headingName = (TextView) findViewById(R.id.textViewHeadingGender);
		headingName.setTypeface(thinTypeface);
		femaleImage = (ImageView) findViewById(R.id.imageViewFemaleBody);
		maleImage = (ImageView) findViewById(R.id.imageViewMaleBody);
		GenderClickListener clickListener = new GenderClickListener();
		femaleImage.setOnClickListener(clickListener);
		maleImage.setOnClickListener(clickListener);
		// Stores a guide count of 1 every time the views are built, including on each recreation
		// of the activity.
		PrefsStore.setGuideCount(1);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		slideBackTransition();
	}

	/**
	 * The gender is saved before the next screen starts. Tapping again simply overwrites the
	 * stored value and starts another AgeSelectionActivity.
	 */
	private void saveGender(String gender) {
		PrefsStore.setGender(gender);
		Intent intent = new Intent(GenderSelectionActivity.this,
				AgeSelectionActivity.class);
		startActivity(intent);
		slideForwardTransition();
	}

	@Override
	public void onFirstAction() {

	}

	@Override
	public void onSecondAction() {

	}

	/**
	 * Dispatches on the tapped view's id; ids other than the two body images are ignored.
	 */
	private class GenderClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.imageViewMaleBody:
				selectMale();
				break;
			case R.id.imageViewFemaleBody:
				selectFemale();
				break;
			default:
				break;
			}
		}
	}
}
