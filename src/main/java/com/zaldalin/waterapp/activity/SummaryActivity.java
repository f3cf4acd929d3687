/*
 * Loads the reminder settings on a background task each time the screen resumes, merges
 * neighbouring days with equal settings into runs, and rebuilds one row per run. A row shows its
 * day range, its times and interval or the off label, and an edit icon that passes that run to
 * ReminderSettingActivity; the reset button passes null instead. A failed load shows no rows.
 */
package com.zaldalin.waterapp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.model.DailyReminderSetting;
import com.zaldalin.waterapp.model.ExpandableListData;

import app.service.DailyReminderFacade;
import app.util2.AppUtils;
import app.util2.TimeFormatter;

import java.util.ArrayList;

/**
 * The week's reminder schedule as runs of days that share start, stop, interval and on/off. A
 * run's edit action or the reset action opens ReminderSettingActivity.
 */
public class SummaryActivity extends BaseActivity {
	private LinearLayout runsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary_layout);
		loadAd();
		setupActionBar();
		runsLayout = (LinearLayout) findViewById(R.id.linearLayoutRuns);
		findViewById(R.id.buttonReset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openReminderSetting("reset", null);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading in onResume rather than onCreate picks up changes made in
		// ReminderSettingActivity when the user comes back.
		new LoadScheduleTask().execute();
	}

	/** Groups consecutive days, Monday first, whose settings are equal. */
	static ArrayList<ExpandableListData> groupRuns(ArrayList<DailyReminderSetting> settings) {
		ArrayList<ExpandableListData> runs = new ArrayList<ExpandableListData>();
		ExpandableListData run = null;
		// Each day is compared only with the current run, so equal days separated by a different
		// day end up in separate runs. For example, days 0 to 4 from 8 to 22 every 60 with
		// reminders on, followed by days 5 and 6 off, give two runs: 0 to 4 and 5 to 6.
		for (int day = 0; day < settings.size(); day++) {
			DailyReminderSetting setting = settings.get(day);
			if (run == null || run.getStartTime() != setting.getStartTime() || run.getEndTime() != setting.getStopTime()
					|| run.getInterval() != setting.getInterval() || run.getIsReminderSet() != setting.getReminderSet()) {
				run = new ExpandableListData();
				run.setStartTime(setting.getStartTime());
				run.setEndTime(setting.getStopTime());
				run.setInterval(setting.getInterval());
				run.setIsReminderSet(setting.getReminderSet());
				run.setFirstDayNumber(day);
				run.setArrayList(new ArrayList<Integer>());
				runs.add(run);
			}
			// Every day extends the run it lands in, so lastDayNumber ends as the run's final
			// index and the list holds each index in order.
			run.setLastDayNumber(day);
			run.getArrayList().add(day);
		}
		return runs;
	}

	private void showRuns(ArrayList<ExpandableListData> runs) {
		runsLayout.removeAllViews();
		String[] days = AppUtils.getShortWeekdayNames();
		for (final ExpandableListData run : runs) {
			View row = getLayoutInflater().inflate(R.layout.summary_row_item, runsLayout, false);
			// Indexes are shifted by one into the names array and wrap with % 7, so index 6 reads
			// names[0]. The array needs at least seven entries.
			String first = days[(run.getFirstDayNumber() + 1) % 7];
			String last = days[(run.getLastDayNumber() + 1) % 7];
			((TextView) row.findViewById(R.id.textViewDays)).setText(
					run.getFirstDayNumber() == run.getLastDayNumber() ? first : first + " - " + last);
			String times = getString(R.string.reminder_off);
			// Only a flag of exactly 1 shows times; any other value keeps the off label.
			if (run.getIsReminderSet() == 1) {
				times = TimeFormatter.formatAmPm(this, run.getStartTime()) + " - " + TimeFormatter.formatAmPm(this, run.getEndTime())
						+ ", " + TimeFormatter.formatDuration(this, run.getInterval());
			}
			((TextView) row.findViewById(R.id.textViewTimes)).setText(times);
			// run is final, so each row's listener keeps its own run.
			row.findViewById(R.id.imageViewEdit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openReminderSetting("edit", run);
				}
			});
			runsLayout.addView(row);
		}
	}

	private void openReminderSetting(String comingFrom, ExpandableListData run) {
		Intent intent = new Intent(this, ReminderSettingActivity.class);
		intent.putExtra("coming_from", comingFrom);
		// putExtra accepts the run object only because ExpandableListData is Serializable or
		// Parcelable. For reset the extra is null.
		intent.putExtra("edit_day_index", run);
		startActivity(intent);
		slideForwardTransition();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		slideBackTransition();
	}

	@Override
	public void onFirstAction() {
	}

	@Override
	public void onSecondAction() {
	}

	private class LoadScheduleTask extends AsyncTask<Void, Void, ArrayList<DailyReminderSetting>> {
		@Override
		protected ArrayList<DailyReminderSetting> doInBackground(Void... params) {
			try {
				return DailyReminderFacade.getDailyReminderSettings();
			} catch (Exception e) {
				// A failed read gives an empty list, which groupRuns turns into no runs, so the
				// screen is left with no rows instead of crashing.
				return new ArrayList<DailyReminderSetting>();
			}
		}

		@Override
		protected void onPostExecute(ArrayList<DailyReminderSetting> settings) {
			// Runs on the main thread, which is why the views can be rebuilt here.
			showRuns(groupRuns(settings));
		}
	}
}
