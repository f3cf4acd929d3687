/*
 * Handles the unit step of onboarding. Each of the three unit rows maps its tap to a unit code.
 * The code and the age and gender stored earlier give the daily goal. A background SeedTask then
 * writes or converts the stored data. Only when the task succeeds does the water consumption
 * screen open. The fromSplash preference is shared state: SeedTask reads it, and
 * openWaterConsumption sets it once seeding is done.
 */
package com.zaldalin.waterapp.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldalin.waterapp.R;

import app.core.PrefsStore;
import app.data.store.MasterDataSeeder;
import app.util.PrefsHelper;
import app.util2.AppUtils;
import app.util2.VolumeFormatter;

/**
 * Onboarding step after age selection: the chosen unit and the goal for the stored age and gender
 * seed the database, then the recommended target is shown.
 */
public class UnitsSelectionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.units_layout);
		initViews();
	}

	private void initViews() {
		setupActionBar();
		Typeface typeface = VolumeFormatter.getThinTypeface();
		((TextView) findViewById(R.id.textViewUnits)).setTypeface(typeface);
		UnitClickListener listener = new UnitClickListener();
		// All three rows share one listener, which tells them apart by view id, so each row needs
		// an id that UnitClickListener's switch knows.
		int[] rows = {R.id.linearLayoutLitresMl, R.id.linearLayoutUsOz, R.id.linearLayoutImperialOz};
		for (int row : rows) {
			LinearLayout rowLayout = (LinearLayout) findViewById(row);
			((TextView) rowLayout.findViewById(R.id.textViewUnitName)).setTypeface(typeface);
			rowLayout.setOnClickListener(listener);
		}
	}

	/**
	 * The goal comes out in the chosen unit, so one age and gender give a different number for
	 * millilitres than for ounces. The database work runs off the main thread in SeedTask.
	 */
	private void selectUnit(String unitCode) {
		String age = PrefsHelper.getString(this, "KEY_PREF_AGE");
		float goal = AppUtils.getDailyWaterGoal(age, PrefsStore.getGender(), unitCode);
		new SeedTask(unitCode, goal).execute();
	}

	void openWaterConsumption() {
		// This runs only after a successful seed. From now on SeedTask sees a nonzero value, so
		// picking again after going back converts rather than reseeds.
		PrefsStore.setFromSplash(1);
		Intent intent = new Intent(this, WaterConsumptionActivity.class);
		startActivity(intent);
		slideForwardTransition();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The reverse slide is applied after super, once the finish that the back press starts is
		// under way.
		slideBackTransition();
	}

	@Override
	public void onFirstAction() {
	}

	@Override
	public void onSecondAction() {
	}

	private class UnitClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.linearLayoutLitresMl:
				selectUnit("unit_millilitre");
				break;
			case R.id.linearLayoutUsOz:
				selectUnit("unit_us_ounce");
				break;
			case R.id.linearLayoutImperialOz:
				selectUnit("unit_imperial_ounce");
				break;
			}
		}
	}

	/**
	 * Carries the unit and goal into the background step. Any exception is kept in error instead
	 * of being thrown, so onPostExecute can decide on the main thread.
	 */
	private class SeedTask extends AsyncTask<Void, Void, Void> {
		private final String unitCode;
		private final float goal;
		private Exception error;

		SeedTask(String unitCode, float goal) {
			this.unitCode = unitCode;
			this.goal = goal;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A choice made again after going back switches the seeded rows to the unit and to
				// the goal of the stored age and gender instead of seeding a second set.
				if (PrefsStore.getFromSplash() == 0) {
					MasterDataSeeder.seedMasterData(unitCode, goal);
				} else {
					MasterDataSeeder.applyVolumeUnit(unitCode);
				}
			} catch (Exception e) {
				error = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// When seeding threw, nothing happens and the user stays on this screen with the rows
			// still tappable.
			if (error == null) {
				openWaterConsumption();
			}
		}
	}
}
