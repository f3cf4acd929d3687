/*
 * Shows three age bands and waits for the user to tap one. Tapping a band saves its key through
 * PrefsStore.setAge and then opens the units screen. initViews sets the labels and the thin
 * typeface, and attaches one shared click listener to all three bands. That listener matches the
 * tapped view's id to an age key and passes the key to onAgeGroupSelected.
 */
package com.zaldalin.waterapp.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldalin.waterapp.R;
import app.core.PrefsStore;
import app.util2.AppUtils;
import app.util2.VolumeFormatter;

public class AgeSelectionActivity extends BaseActivity {

    private TextView ageOver19Text = null;
    private TextView age15To19Text = null;
    private TextView age9To14Text = null;
    private TextView topSectionText = null;

    private void onAgeGroupSelected(String ageKey) {
        // The age is stored before the next screen starts, so the choice is already saved when the
        // units screen opens.
        PrefsStore.setAge(ageKey);
        Intent intent = new Intent(this, UnitsSelectionActivity.class);
        intent.putExtra("AGE_SELECTION", true);
        startActivity(intent);
        slideForwardTransition();
    }

    private void initViews() {
        setupActionBar();
        topSectionText = (TextView) findViewById(R.id.textViewTopSection);
        ageOver19Text = (TextView) findViewById(R.id.textViewAgeGreaterThan19);
        age15To19Text = (TextView) findViewById(R.id.textViewAgeGreaterBetween19And15);
        age9To14Text = (TextView) findViewById(R.id.textViewAgeBetween9And14);
        Typeface typeface = VolumeFormatter.getThinTypeface();
        topSectionText.setTypeface(typeface);
        ageOver19Text.setTypeface(typeface);
        age15To19Text.setTypeface(typeface);
        age9To14Text.setTypeface(typeface);
        // Each bound goes through formatNumberForLocale, so the digits follow the device locale
        // rather than being joined as plain ints.
        String upperAge = AppUtils.formatNumberForLocale(19);
        String maxAge = AppUtils.formatNumberForLocale(13);
        String midAge = AppUtils.formatNumberForLocale(14);
        String midMaxAge = AppUtils.formatNumberForLocale(18);
        String minAge = AppUtils.formatNumberForLocale(9);
        ageOver19Text.setText(upperAge + getResources().getString(R.string.ageGreater));
        // The middle band is labelled 14 to 18, so that 19 appears only in the upper band.
        age15To19Text.setText(midAge + " " + getResources().getString(R.string.ageSeparator) + midMaxAge);
        // The lower band reads 9 to 13, so its top stays below the 14 that opens the middle band.
        age9To14Text.setText(minAge + " " + getResources().getString(R.string.ageSeparator) + maxAge);
        // One listener instance serves all three labels and tells them apart by view id.
        AgeOptionClickListener clickListener = new AgeOptionClickListener();
        age9To14Text.setOnClickListener(clickListener);
        age15To19Text.setOnClickListener(clickListener);
        ageOver19Text.setOnClickListener(clickListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        slideBackTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.age_selection_layout);
        initViews();
    }

    /**
     * Neither BaseActivity callback does anything on this screen.
     */
    @Override
    public void onFirstAction() {
    }

    @Override
    public void onSecondAction() {
    }

    private class AgeOptionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // An id outside the three cases does nothing, so only the band labels lead to a saved
            // age.
            switch (view.getId()) {
                case R.id.textViewAgeGreaterThan19:
                    onAgeGroupSelected("AGE_19_PLUS");
                    break;
                case R.id.textViewAgeGreaterBetween19And15:
                    onAgeGroupSelected("AGE_15_19");
                    break;
                case R.id.textViewAgeBetween9And14:
                    onAgeGroupSelected("AGE_9_14");
                    break;
            }
        }
    }
}
