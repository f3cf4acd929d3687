/*
 * Lets the user pick weekdays, a start hour, an end hour and a reminder interval, stores them per
 * day and then arms the alarms. initViews wires two rows of hour cells, four interval cells and
 * eight day rows to listeners. These listeners update shared fields: startHourIndex and
 * stopHourIndex (hour 0 to 23, where a cell's child position equals its hour), intervalMinutes,
 * and the seven-slot Monday-first arrays dayEnabled, daySet and dayChanged. The "coming_from"
 * extra picks the mode: "edit" loads stored settings and changes only the days in editDayData,
 * while "reset" starts from 9 to 21 hourly and lets the user save groups of days until all seven
 * are covered. Save and skip run AsyncTasks against DailyReminderFacade, repaint the day grid or
 * finish, and both end in scheduleReminder.
 */
package com.zaldalin.waterapp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.PrefsStore;
import app.core.ReminderScheduler;
import app.core.SessionHelper;
import app.service.DailyReminderFacade;
import app.util2.AppUtils;
import app.util2.VolumeFormatter;

import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.model.DailyReminderSetting;
import com.zaldalin.waterapp.model.ExpandableListData;
import com.zaldalin.waterapp.model.UserSettings;

import java.util.ArrayList;
import java.util.Calendar;

public class ReminderSettingActivity extends BaseActivity
{
	/**
	 * Starting text size handed to AppUtils.fitColumnCount in refreshWeekLabels; the value it
	 * returns becomes the sp size of every weekday label.
	 */
	private int defaultTextSize = 25;
	/**
	 * Cleared by selectStartHour when the start hour is not before the stop hour, and set again by
	 * selectStopHour; saveReminder refuses to save while it is false.
	 */
	private boolean canSave = true;
	/**
	 * Mode read from the "coming_from" intent extra; the code only acts on "edit" and "reset", and
	 * any other value falls through every mode check.
	 */
	private String comingFrom = "";

	/**
	 * Reminder spacing in minutes; onIntervalClicked only ever sets 30, 60, 120 or 180, and the
	 * default of 60 matches the one-hour cell highlighted in reset mode.
	 */
	private int intervalMinutes = 60;

	/**
	 * Usable screen width from computeCellWidth; each hour cell is given a quarter of it, so four
	 * hours are visible at once in a scroll row.
	 */
	private int cellWidth = 0;

	/**
	 * Start-row hour cells. The Am0 cell is hour index 0, which shows as 12 AM, and the Pm0 cell
	 * is index 12, which shows as 12 PM; onStartCellClicked maps each field to its index.
	 */
	private LinearLayout startAm1Cell,startAm2Cell,startAm3Cell,startAm4Cell,startAm5Cell,startAm6Cell,startAm7Cell,startAm8Cell,startAm9Cell,startAm10Cell,startAm11Cell,startAm0Cell;
	private LinearLayout startPm1Cell,startPm2Cell,startPm3Cell,startPm4Cell,startPm5Cell,startPm6Cell,startPm7Cell,startPm8Cell,startPm9Cell,startPm10Cell,startPm11Cell,startPm0Cell;
	/**
	 * Stop-row hour cells, mapped to hour indices by onStopCellClicked the same way as the start
	 * row.
	 */
	private LinearLayout stopAm1Cell,stopAm2Cell,stopAm3Cell,stopAm4Cell,stopAm5Cell,stopAm6Cell,stopAm7Cell,stopAm8Cell,stopAm9Cell,stopAm10Cell,stopAm11Cell,stopAm0Cell;
	private LinearLayout stopPm0Cell,stopPm1Cell,stopPm2Cell,stopPm3Cell,stopPm4Cell,stopPm5Cell,stopPm6Cell,stopPm7Cell,stopPm8Cell,stopPm9Cell,stopPm10Cell,stopPm11Cell;

	/**
	 * Hour indices 0 to 23 of the selected start and stop cells; 9 and 21 are the reset-mode
	 * defaults, which show as 9 AM and 9 PM.
	 */
	private int startHourIndex = 9;
	private int stopHourIndex = 21;
	private HorizontalScrollView startHoursScroll;
	private LinearLayout startTimeLayout;

	private LinearLayout nineAmLayout;

	/**
	 * Assigned twice in initViews; from the second assignment on it holds the stop-time row, and
	 * every later use treats it as that row.
	 */
	private LinearLayout hoursLayout;

	private LinearLayout stopTimeLayout;

	/**
	 * Start-time row; its child at position x is the cell for hour x, which selectStartHour and
	 * ScrollToSelectionRunnable rely on.
	 */
	private LinearLayout startAmPmLayout;

	private HorizontalScrollView stopHoursScroll;
	private TextView intervalLabel;

	private LinearLayout intervalThirtyMinCell,intervalOneHourCell,intervalTwoHourCell,intervalThreeHourCell;

	private Button setReminderButton;
	private Button skipReminderButton;
	
	/**
	 * Set by SaveReminderTask when one of the saved days is today, and consumed and cleared by
	 * scheduleReminder, so today's alarms are re-armed at most once per save.
	 */
	private boolean scheduleToday = false;

	/**
	 * Monday-first, 0 to 6: dayEnabled marks days picked for the next save, daySet marks days that
	 * hold a stored reminder, and dayChanged marks days saved during this screen's lifetime.
	 */
	private int[] dayEnabled;
	private int[] daySet;
	private int[] dayChanged;

	private Typeface appTypeface;
	private int savedInterval;
	private int savedStartIndex;
	private int savedStopIndex;
	/**
	 * Parcelable from the "edit_day_index" extra; it is only read in edit mode, by skipReminder,
	 * populateEditDays and setDayState.
	 */
	ExpandableListData editDayData;

	/**
	 * Views of the eight day rows; the eighth, "blank" row only fills the grid, and clicks on it
	 * reach the default branch of onWeekdayClicked and change nothing.
	 */
	private TextView monLabel,tueLabel,wedLabel,thuLabel,friLabel,satLabel,sunLabel,blankLabel;

	private RelativeLayout monRow,tueRow,wedRow,thuRow,friRow,satRow,sunRow,blankRow;

	private ImageView monSelection,tueSelection,wedSelection,thuSelection,friSelection,satSelection,sunSelection,blankSelection;

	private View monLine,tueLine,wedLine,thuLine,friLine,satLine,sunLine,blankLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById, including the nine-AM lookup on the next
		// line.
		setContentView(R.layout.reminder_setting_layout);
		nineAmLayout    = (LinearLayout) findViewById(R.id.linearLayout9Am);
		loadAd();
		UserSettings settings = SessionHelper.getUserSettings();
		// Views are only wired once both session objects exist; otherwise loadDefaultSettings runs
		// instead, and onFirstAction also leads to initViews.
		if(SessionHelper.getContainers() != null && settings != null)
			initViews();
		else
			loadDefaultSettings();
	}

	/**
	 * Called by LoadReminderTask when reading the stored settings throws; it only shows a short
	 * toast and leaves the screen as it is.
	 */
	public void onLoadFailed(Exception error) {
		Toast.makeText(this, R.string.try_again_later, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide-back animation is applied after super.onBackPressed has started finishing the
		// activity.
		slideBackTransition();
	}

	/**
	 * Finds and styles every view, attaches the listeners and sizes the hour cells. It then reads
	 * the mode and either starts LoadReminderTask ("edit") or paints the reset defaults directly
	 * ("reset"). It must run before any listener fires, because the handlers use the fields it
	 * fills.
	 */
	public void initViews()
	{
		setupActionBar();
		// cellWidth has to be computed here because the layout params built further down use it.
		computeCellWidth();
		appTypeface = VolumeFormatter.getThinTypeface();

		monRow   = (RelativeLayout) findViewById(R.id.relativeLayoutMon);
		tueRow   = (RelativeLayout) findViewById(R.id.relativeLayoutTue);
		wedRow   = (RelativeLayout) findViewById(R.id.relativeLayoutWed);
		thuRow   = (RelativeLayout) findViewById(R.id.relativeLayoutThu);
		friRow   = (RelativeLayout) findViewById(R.id.relativeLayoutFri);
		satRow   = (RelativeLayout) findViewById(R.id.relativeLayoutSat);
		sunRow   = (RelativeLayout) findViewById(R.id.relativeLayoutSun);
		blankRow = (RelativeLayout) findViewById(R.id.relativeLayoutBlank);

		// Every day row inflates the same child ids, so each label, selection icon and bottom line
		// is looked up inside its own row.
		monLabel   = (TextView) monRow.findViewById(R.id.textViewweekday);
		tueLabel   = (TextView) tueRow.findViewById(R.id.textViewweekday);
		wedLabel   = (TextView) wedRow.findViewById(R.id.textViewweekday);
		thuLabel   = (TextView) thuRow.findViewById(R.id.textViewweekday);
		friLabel   = (TextView) friRow.findViewById(R.id.textViewweekday);
		satLabel   = (TextView) satRow.findViewById(R.id.textViewweekday);
		sunLabel   = (TextView) sunRow.findViewById(R.id.textViewweekday);
		blankLabel = (TextView) blankRow.findViewById(R.id.textViewweekday);

		monSelection   = (ImageView) monRow.findViewById(R.id.imageViewWeekSelection);
		tueSelection   = (ImageView) tueRow.findViewById(R.id.imageViewWeekSelection);
		wedSelection   = (ImageView) wedRow.findViewById(R.id.imageViewWeekSelection);
		thuSelection   = (ImageView) thuRow.findViewById(R.id.imageViewWeekSelection);
		friSelection   = (ImageView) friRow.findViewById(R.id.imageViewWeekSelection);
		satSelection   = (ImageView) satRow.findViewById(R.id.imageViewWeekSelection);
		sunSelection   = (ImageView) sunRow.findViewById(R.id.imageViewWeekSelection);
		blankSelection = (ImageView) blankRow.findViewById(R.id.imageViewWeekSelection);

		monLine   = monRow.findViewById(R.id.viewLineBottom);
		tueLine   = tueRow.findViewById(R.id.viewLineBottom);
		wedLine   = wedRow.findViewById(R.id.viewLineBottom);
		thuLine   = thuRow.findViewById(R.id.viewLineBottom);
		friLine   = friRow.findViewById(R.id.viewLineBottom);
		satLine   = satRow.findViewById(R.id.viewLineBottom);
		sunLine   = sunRow.findViewById(R.id.viewLineBottom);
		blankLine = blankRow.findViewById(R.id.viewLineBottom);

		// One listener instance serves all eight rows and tells them apart by view id in
		// onWeekdayClicked.
		WeekdayClickListener weekdayListener = new WeekdayClickListener();
		monRow.setOnClickListener(weekdayListener);
		tueRow.setOnClickListener(weekdayListener);
		wedRow.setOnClickListener(weekdayListener);
		thuRow.setOnClickListener(weekdayListener);
		friRow.setOnClickListener(weekdayListener);
		satRow.setOnClickListener(weekdayListener);
		sunRow.setOnClickListener(weekdayListener);
		blankRow.setOnClickListener(weekdayListener);

		startTimeLayout = (LinearLayout) findViewById(R.id.linearLayoutStartTime);
		startAmPmLayout = (LinearLayout) startTimeLayout.findViewById(R.id.linearLayoutTimeAmPm);
		startHoursScroll = (HorizontalScrollView) startTimeLayout.findViewById(R.id.horizontalScrollViewDate);
		// The start-time and stop-time sections share child ids, so each lookup is scoped to its
		// own section container.
		hoursLayout = (LinearLayout) startHoursScroll.findViewById(R.id.linearLayoutTimeAmPm);

		startAm1Cell = (LinearLayout) startTimeLayout.findViewById(R.id.linearLayout1Am);
		startAm2Cell = (LinearLayout) startTimeLayout.findViewById(R.id.linearLayout2Am);
		startAm3Cell = (LinearLayout) startTimeLayout.findViewById(R.id.linearLayout3Am);
		startAm4Cell = (LinearLayout) startTimeLayout.findViewById(R.id.linearLayout4Am);
		startAm5Cell = (LinearLayout) startTimeLayout.findViewById(R.id.linearLayout5Am);
		startAm6Cell = (LinearLayout) startTimeLayout.findViewById(R.id.linearLayout6Am);
		startAm7Cell = (LinearLayout) startTimeLayout.findViewById(R.id.linearLayout7Am);
		startAm8Cell = (LinearLayout) startTimeLayout.findViewById(R.id.linearLayout8Am);
		startAm9Cell = (LinearLayout) startTimeLayout.findViewById(R.id.linearLayout9Am);
		startAm10Cell = (LinearLayout) startTimeLayout.findViewById(R.id.linearLayout10Am);
		startAm11Cell = (LinearLayout) startTimeLayout.findViewById(R.id.linearLayout11Am);
		startAm0Cell = (LinearLayout) startTimeLayout.findViewById(R.id.linearLayout0Am);

		startPm1Cell = (LinearLayout) startTimeLayout.findViewById(R.id.linearLayout1Pm);
		startPm2Cell = (LinearLayout) startTimeLayout.findViewById(R.id.linearLayout2Pm);
		startPm3Cell = (LinearLayout) startTimeLayout.findViewById(R.id.linearLayout3Pm);
		startPm4Cell = (LinearLayout) startTimeLayout.findViewById(R.id.linearLayout4Pm);
		startPm5Cell = (LinearLayout) startTimeLayout.findViewById(R.id.linearLayout5Pm);
		startPm6Cell = (LinearLayout) startTimeLayout.findViewById(R.id.linearLayout6Pm);
		startPm7Cell = (LinearLayout) startTimeLayout.findViewById(R.id.linearLayout7Pm);
		startPm8Cell = (LinearLayout) startTimeLayout.findViewById(R.id.linearLayout8Pm);
		startPm9Cell = (LinearLayout) startTimeLayout.findViewById(R.id.linearLayout9Pm);
		startPm10Cell = (LinearLayout) startTimeLayout.findViewById(R.id.linearLayout10Pm);
		startPm11Cell = (LinearLayout) startTimeLayout.findViewById(R.id.linearLayout11Pm);
		startPm0Cell = (LinearLayout) startTimeLayout.findViewById(R.id.linearLayout0Pm);

		// One listener serves all 24 start cells; onStartCellClicked tells them apart by object
		// identity, not by id, because both sections reuse the same ids.
		StartTimeClickListener startTimeListener = new StartTimeClickListener();
		startAm1Cell.setOnClickListener(startTimeListener);
		startAm2Cell.setOnClickListener(startTimeListener);
		startAm3Cell.setOnClickListener(startTimeListener);
		startAm4Cell.setOnClickListener(startTimeListener);
		startAm5Cell.setOnClickListener(startTimeListener);
		startAm6Cell.setOnClickListener(startTimeListener);
		startAm7Cell.setOnClickListener(startTimeListener);
		startAm8Cell.setOnClickListener(startTimeListener);
		startAm9Cell.setOnClickListener(startTimeListener);
		startAm10Cell.setOnClickListener(startTimeListener);
		startAm11Cell.setOnClickListener(startTimeListener);
		startAm0Cell.setOnClickListener(startTimeListener);
		startPm1Cell.setOnClickListener(startTimeListener);
		startPm2Cell.setOnClickListener(startTimeListener);
		startPm3Cell.setOnClickListener(startTimeListener);
		startPm4Cell.setOnClickListener(startTimeListener);
		startPm5Cell.setOnClickListener(startTimeListener);
		startPm6Cell.setOnClickListener(startTimeListener);
		startPm7Cell.setOnClickListener(startTimeListener);
		startPm8Cell.setOnClickListener(startTimeListener);
		startPm9Cell.setOnClickListener(startTimeListener);
		startPm10Cell.setOnClickListener(startTimeListener);
		startPm11Cell.setOnClickListener(startTimeListener);
		startPm0Cell.setOnClickListener(startTimeListener);
		// Only the start row's cells get the typeface here; the stop row gets it after its own
		// lookups.
		applyCellTypeface(startAmPmLayout);

		stopTimeLayout = (LinearLayout) findViewById(R.id.linearLayoutStopTime);

		// From here on hoursLayout means the stop-time row; every later use of it (disabling,
		// highlighting, scrolling) targets end-hour cells.
		hoursLayout = (LinearLayout) stopTimeLayout.findViewById(R.id.linearLayoutTimeAmPm);
		stopHoursScroll =  (HorizontalScrollView) stopTimeLayout.findViewById(R.id.horizontalScrollViewDate);

		stopAm1Cell = (LinearLayout) stopTimeLayout.findViewById(R.id.linearLayout1Am);
		stopAm2Cell = (LinearLayout) stopTimeLayout.findViewById(R.id.linearLayout2Am);
		stopAm3Cell = (LinearLayout) stopTimeLayout.findViewById(R.id.linearLayout3Am);
		stopAm4Cell = (LinearLayout) stopTimeLayout.findViewById(R.id.linearLayout4Am);
		stopAm5Cell = (LinearLayout) stopTimeLayout.findViewById(R.id.linearLayout5Am);
		stopAm6Cell = (LinearLayout) stopTimeLayout.findViewById(R.id.linearLayout6Am);
		stopAm7Cell = (LinearLayout) stopTimeLayout.findViewById(R.id.linearLayout7Am);
		stopAm8Cell = (LinearLayout) stopTimeLayout.findViewById(R.id.linearLayout8Am);
		stopAm9Cell = (LinearLayout) stopTimeLayout.findViewById(R.id.linearLayout9Am);
		stopAm10Cell = (LinearLayout) stopTimeLayout.findViewById(R.id.linearLayout10Am);
		stopAm11Cell = (LinearLayout) stopTimeLayout.findViewById(R.id.linearLayout11Am);
		stopAm0Cell = (LinearLayout) stopTimeLayout.findViewById(R.id.linearLayout0Am);

		stopPm1Cell = (LinearLayout) stopTimeLayout.findViewById(R.id.linearLayout1Pm);
		stopPm2Cell = (LinearLayout) stopTimeLayout.findViewById(R.id.linearLayout2Pm);
		stopPm3Cell = (LinearLayout) stopTimeLayout.findViewById(R.id.linearLayout3Pm);
		stopPm4Cell = (LinearLayout) stopTimeLayout.findViewById(R.id.linearLayout4Pm);
		stopPm5Cell = (LinearLayout) stopTimeLayout.findViewById(R.id.linearLayout5Pm);
		stopPm6Cell = (LinearLayout) stopTimeLayout.findViewById(R.id.linearLayout6Pm);
		stopPm7Cell = (LinearLayout) stopTimeLayout.findViewById(R.id.linearLayout7Pm);
		stopPm8Cell = (LinearLayout) stopTimeLayout.findViewById(R.id.linearLayout8Pm);
		stopPm9Cell = (LinearLayout) stopTimeLayout.findViewById(R.id.linearLayout9Pm);
		stopPm10Cell = (LinearLayout) stopTimeLayout.findViewById(R.id.linearLayout10Pm);
		stopPm11Cell = (LinearLayout) stopTimeLayout.findViewById(R.id.linearLayout11Pm);
		stopPm0Cell = (LinearLayout) stopTimeLayout.findViewById(R.id.linearLayout0Pm);

		// The stop section reuses the start section's layout, so its heading is relabelled to the
		// end-time string.
		TextView stopTimeLabel = (TextView) stopTimeLayout.findViewById(R.id.textViewTime);
		stopTimeLabel.setText(R.string.end_time);

		StopTimeClickListener stopTimeListener = new StopTimeClickListener();
		stopAm1Cell.setOnClickListener(stopTimeListener);
		stopAm2Cell.setOnClickListener(stopTimeListener);
		stopAm3Cell.setOnClickListener(stopTimeListener);
		stopAm4Cell.setOnClickListener(stopTimeListener);
		stopAm5Cell.setOnClickListener(stopTimeListener);
		stopAm6Cell.setOnClickListener(stopTimeListener);
		stopAm7Cell.setOnClickListener(stopTimeListener);
		stopAm8Cell.setOnClickListener(stopTimeListener);
		stopAm9Cell.setOnClickListener(stopTimeListener);
		stopAm10Cell.setOnClickListener(stopTimeListener);
		stopAm11Cell.setOnClickListener(stopTimeListener);
		stopAm0Cell.setOnClickListener(stopTimeListener);
		stopPm1Cell.setOnClickListener(stopTimeListener);
		stopPm2Cell.setOnClickListener(stopTimeListener);
		stopPm3Cell.setOnClickListener(stopTimeListener);
		stopPm4Cell.setOnClickListener(stopTimeListener);
		stopPm5Cell.setOnClickListener(stopTimeListener);
		stopPm6Cell.setOnClickListener(stopTimeListener);
		stopPm7Cell.setOnClickListener(stopTimeListener);
		stopPm8Cell.setOnClickListener(stopTimeListener);
		stopPm9Cell.setOnClickListener(stopTimeListener);
		stopPm10Cell.setOnClickListener(stopTimeListener);
		stopPm11Cell.setOnClickListener(stopTimeListener);
		stopPm0Cell.setOnClickListener(stopTimeListener);

		applyCellTypeface(hoursLayout);

		intervalLabel = (TextView) findViewById(R.id.textViewInterval);
		intervalThirtyMinCell = (LinearLayout) findViewById(R.id.linearLayout30Min);
		intervalOneHourCell   = (LinearLayout) findViewById(R.id.linearLayout1Hr);
		intervalTwoHourCell   = (LinearLayout) findViewById(R.id.linearLayout2Hr);
		intervalThreeHourCell = (LinearLayout) findViewById(R.id.linearLayout3Hr);

		IntervalClickListener intervalListener = new IntervalClickListener();
		intervalThirtyMinCell.setOnClickListener(intervalListener);
		intervalOneHourCell.setOnClickListener(intervalListener);
		intervalTwoHourCell.setOnClickListener(intervalListener);
		intervalThreeHourCell.setOnClickListener(intervalListener);

		// Interval cells reuse the hour-cell layout: the number goes into the date text and the
		// unit into the AM/PM text.
		setCellLabels(intervalThirtyMinCell, AppUtils.formatNumberForLocale(30), getString(R.string.min));
		setCellLabels(intervalOneHourCell, AppUtils.formatNumberForLocale(1), getString(R.string.HR));
		setCellLabels(intervalTwoHourCell, AppUtils.formatNumberForLocale(2), getString(R.string.HR));
		setCellLabels(intervalThreeHourCell, AppUtils.formatNumberForLocale(3), getString(R.string.HR));

		setReminderButton = (Button) findViewById(R.id.buttonSetReminder);
		skipReminderButton = (Button) findViewById(R.id.buttonSkipReminder);

		setReminderButton.setTypeface(appTypeface);
		skipReminderButton.setTypeface(appTypeface);

		setReminderButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		setReminderButton.setText(R.string.set_reminder);
		// Passing four zeros removes any compound drawables from the button.
		setReminderButton.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

		skipReminderButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		skipReminderButton.setText(R.string.skip_reminder);		
		skipReminderButton.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

		SetReminderClickListener setReminderListener = new SetReminderClickListener();
		setReminderButton.setOnClickListener(setReminderListener);

		SkipReminderClickListener skipListener = new SkipReminderClickListener();
		skipReminderButton.setOnClickListener(skipListener);		

		// A single params object with a quarter of cellWidth is applied to every hour cell in both
		// rows; for example, a 1036 px cellWidth gives 259 px cells.
		LinearLayout.LayoutParams lparams = new LayoutParams((cellWidth / 4), LayoutParams.WRAP_CONTENT);

		int amPmCount = startAmPmLayout.getChildCount();
		int hoursCount = hoursLayout.getChildCount();

		for(int x=0;x<amPmCount;x++)
		{
			LinearLayout child = (LinearLayout) startAmPmLayout.getChildAt(x);
			child.setLayoutParams(lparams);
			// The loop index is the hour, so child x is labelled as hour x (0 shows as 12 AM, 13
			// as 1 PM).
			setCellTime(child, x);
		}

		for(int x=0;x<hoursCount;x++)
		{
			LinearLayout child = (LinearLayout) hoursLayout.getChildAt(x);
			child.setLayoutParams(lparams);
			setCellTime(child, x);
		}

		// All three arrays are Monday-first with seven slots, and their values are 0 or 1.
		dayEnabled = new int[7];
		daySet = new int[7];
		dayChanged = new int[7];

		// Every day starts picked; in edit mode populateEditDays later narrows this to the edited
		// days.
		for(int x=0;x<7;x++)
			dayEnabled[x] = 1;

		Intent intent = getIntent();
		comingFrom    = intent.getStringExtra("coming_from");
		if(comingFrom.equals("edit"))
		{
			// In edit mode the day grid, hours and interval are filled in only after
			// LoadReminderTask returns, and skipping is offered from the start.
			editDayData = intent.getParcelableExtra("edit_day_index");
			new LoadReminderTask().execute();
			skipReminderButton.setVisibility(View.VISIBLE);
		}
		else if(comingFrom.equals("reset"))
		{
			// The scrolling is posted rather than run directly because it reads cell positions
			// that are only known after layout.
			ScrollToSelectionRunnable scrollrunnable = new ScrollToSelectionRunnable(startHourIndex, stopHourIndex);
			startHoursScroll.post(scrollrunnable);
			stopHoursScroll.post(scrollrunnable);

			highlightStartStop(startHourIndex, stopHourIndex);

			// Reset mode pre-selects the one-hour cell to match the default intervalMinutes of 60.
			TextView dateTextView  = (TextView) intervalOneHourCell.findViewById(R.id.textViewDate);
			TextView amPmTextView = (TextView) intervalOneHourCell.findViewById(R.id.textViewAmPm);
			intervalOneHourCell.setBackgroundResource(R.drawable.shape_blue_bar_line_broder);
			dateTextView.setTextColor(this.getResources().getColor(R.color.white));
			amPmTextView.setTextColor(this.getResources().getColor(R.color.white));


			// Stop cells for hours 0 through the start hour are faded and disabled, so an end time
			// can only be chosen after the start; with start 9, cells 0 to 9 are locked.
			for(int x=0;x<=startHourIndex;x++)
			{
				LinearLayout child = (LinearLayout) hoursLayout.getChildAt(x);
				child.setBackgroundResource(R.drawable.shape_transparent_effect_with_border);
				TextView dateText = (TextView) child.findViewById(R.id.textViewDate);
				TextView amPmText = (TextView) child.findViewById(R.id.textViewAmPm);
				dateText.setTextColor(this.getResources().getColor(R.color.transparent_effect));
				amPmText.setTextColor(this.getResources().getColor(R.color.transparent_effect));
				child.setEnabled(false);
			}
		}
		// Weekday labels are filled in and sized in both modes, after every row view has been
		// found.
		refreshWeekLabels();
	}
	@Override
	public void onFirstAction() 
	{
		// Builds the screen the same way onCreate does when session data is present.
		initViews();
	}
	@Override
	public void onSecondAction() {

	}
	/**
	 * Toggles a day's bottom line and stores the result in the matching Monday-first slot of
	 * dayEnabled, so a visible line means the day is picked for the next save.
	 */
	void onWeekdayClicked(int id)
	{
		switch (id) 
		{
		case R.id.relativeLayoutMon:	
			int mondayState = toggleDayView(monLine);
			dayEnabled[0] = mondayState;	
			break;
		case R.id.relativeLayoutTue:
			int tuesdayState = toggleDayView(tueLine);
			dayEnabled[1] = tuesdayState;	
			break;
		case R.id.relativeLayoutWed:
			int wednesdayState = toggleDayView(wedLine);
			dayEnabled[2] = wednesdayState;	
			break;
		case  R.id.relativeLayoutThu:
			int thursdayState = toggleDayView(thuLine);
			dayEnabled[3] = thursdayState;
			break;
		case R.id.relativeLayoutFri:	
			int fridayState = toggleDayView(friLine);
			dayEnabled[4] = fridayState;	
			break;
		case R.id.relativeLayoutSat:	
			int saturdayState = toggleDayView(satLine);
			dayEnabled[5] = saturdayState;	
			break;
		case R.id.relativeLayoutSun:
			int sundayState = toggleDayView(sunLine);
			dayEnabled[6] = sundayState;	
			break;
		default:
			break;
		}
	}
	/**
	 * Flips the view between visible and invisible and returns the new state: 1 when it became
	 * visible, 0 when it was hidden.
	 */
	int toggleDayView(View view)
	{
		if(view.getVisibility() == View.VISIBLE)
		{
			view.setVisibility(View.INVISIBLE);
			return 0;
		}
		else
		{
			view.setVisibility(View.VISIBLE);
			return 1;
		}
	}
	/**
	 * Maps the clicked start cell to an hour index: AM cells 1 to 11 keep their number, the 12 AM
	 * cell is 0, the 12 PM cell is 12, and PM cells 1 to 11 become 13 to 23.
	 */
	void onStartCellClicked(View view)
	{
		if(view == startAm1Cell)
			selectStartHour(1);
		else if(view == startAm2Cell)
			selectStartHour(2);
		else if(view == startAm3Cell)
			selectStartHour(3);
		else if(view == startAm4Cell)
			selectStartHour(4);
		else if(view == startAm5Cell)
			selectStartHour(5);
		else if(view == startAm6Cell)
			selectStartHour(6);
		else if(view == startAm7Cell)
			selectStartHour(7);
		else if(view == startAm8Cell)
			selectStartHour(8);
		else if(view == startAm9Cell)
			selectStartHour(9);
		else if(view == startAm10Cell)
			selectStartHour(10);
		else if(view == startAm11Cell)
			selectStartHour(11);		
		else if(view == startAm0Cell)
			selectStartHour(0);
		else if(view == startPm0Cell)
			selectStartHour(12);
		else if(view == startPm1Cell)
			selectStartHour(13);
		else if(view == startPm2Cell)
			selectStartHour(14);
		else if(view == startPm3Cell)
			selectStartHour(15);
		else if(view == startPm4Cell)
			selectStartHour(16);
		else if(view == startPm5Cell)
			selectStartHour(17);
		else if(view == startPm6Cell)
			selectStartHour(18);
		else if(view == startPm7Cell)
			selectStartHour(19);
		else if(view == startPm8Cell)
			selectStartHour(20);
		else if(view == startPm9Cell)
			selectStartHour(21);	
		else if(view == startPm10Cell)
			selectStartHour(22);
		else if(view == startPm11Cell)
			selectStartHour(23);
	}
	/**
	 * Same mapping as onStartCellClicked, but for the stop row: for example, the 9 PM cell becomes
	 * 21.
	 */
	void onStopCellClicked(View view)
	{
		if(view == stopAm1Cell)	
			selectStopHour(1);		
		else if(view == stopAm2Cell)
			selectStopHour(2);
		else if(view == stopAm3Cell)		
			selectStopHour(3);		
		else if(view == stopAm4Cell)
			selectStopHour(4);
		else if(view == stopAm5Cell)
			selectStopHour(5);
		else if(view == stopAm6Cell)
			selectStopHour(6);		
		else if(view == stopAm7Cell)
			selectStopHour(7);		
		else if(view == stopAm8Cell)
			selectStopHour(8);
		else if(view == stopAm9Cell)
			selectStopHour(9);
		else if(view == stopAm10Cell)
			selectStopHour(10);		
		else if(view == stopAm11Cell)
			selectStopHour(11);
		else if(view == stopAm0Cell)
			selectStopHour(0);
		else if(view == stopPm0Cell)
			selectStopHour(12);
		else if(view == stopPm1Cell)
			selectStopHour(13);
		else if(view == stopPm2Cell)
			selectStopHour(14);
		else if(view == stopPm3Cell)
			selectStopHour(15);
		else if(view == stopPm4Cell)
			selectStopHour(16);
		else if(view == stopPm5Cell)
			selectStopHour(17);
		else if(view == stopPm6Cell)
			selectStopHour(18);
		else if(view == stopPm7Cell)
			selectStopHour(19);
		else if(view == stopPm8Cell)
			selectStopHour(20);
		else if(view == stopPm9Cell)
			selectStopHour(21);		
		else if(view == stopPm10Cell)
			selectStopHour(22);
		else if(view == stopPm11Cell)
			selectStopHour(23);
	}

	/**
	 * Stores the interval in minutes and highlights the clicked cell by its position, 0 to 3,
	 * inside the interval container; unknown ids change nothing.
	 */
	void onIntervalClicked(int id)
	{
		LinearLayout intervalLayout = (LinearLayout) findViewById(R.id.linearLayoutInterval);
		switch (id) 
		{
		case R.id.linearLayout30Min:
			intervalMinutes = 30;
			highlightCell(intervalLayout, 0);
			break;	
		case R.id.linearLayout1Hr:	
			intervalMinutes = (1 * 60);
			highlightCell(intervalLayout, 1);
			break;
		case R.id.linearLayout2Hr:	
			intervalMinutes = (2 * 60);
			highlightCell(intervalLayout, 2);
			break;
		case R.id.linearLayout3Hr:	
			intervalMinutes = (3 * 60);
			highlightCell(intervalLayout, 3);
			break;
		default:
			break;
		}
	}
	/**
	 * A save needs both a valid start/stop pair and at least one picked day. The no-day message
	 * takes priority, and the end-time message appears only when days are picked but canSave is
	 * false.
	 */
	void saveReminder()
	{
		if(canSave && hasSelectedDay())
		{
			new SaveReminderTask().execute();
			// In reset mode the skip button is hidden at first and appears once the first group of
			// days has been submitted for saving.
			if(skipReminderButton.getVisibility() == View.GONE)
			{
				if(comingFrom.equals("reset"))
					skipReminderButton.setVisibility(View.VISIBLE);
			}
		}
		else if(!hasSelectedDay())
			showDismissibleMessage(getString(R.string.alert_dialog_select_at_least_one_week));
		else
			showDismissibleMessage(getString(R.string.alert_dialog_end_time_not_selected));
	}
	/**
	 * In reset mode skipping is allowed only when allDaysDone reports all seven days covered. In
	 * edit mode the edited days are first cleared in daySet, so the default schedule is stored
	 * without them. In every other case only a message is shown.
	 */
	void skipReminder() 
	{
		if(allDaysDone() && comingFrom.equals("reset")) 
			new ResetReminderTask().execute(); 
		else if(comingFrom.equals("edit"))
		{
			ArrayList<Integer> buttonIndex = new ArrayList<Integer>();

			// The edited group is either the list of day indices or, when first and last day
			// numbers match, that single day.
			if(editDayData.getFirstDayNumber() != editDayData.getLastDayNumber())
				buttonIndex  = editDayData.getArrayList();
			else
				buttonIndex.add(editDayData.getFirstDayNumber());

			for(int d : buttonIndex)				
				daySet[d] = 0;		

			new ResetReminderTask().execute(); 
		}
		else
			showDismissibleMessage(getString(R.string.select_all_days_for_skip));
	}
	/**
	 * Applies appTypeface to the two text views of every child, so each child must be a
	 * LinearLayout that contains both ids.
	 */
	public void applyCellTypeface(LinearLayout layout)
	{
		int count = layout.getChildCount();
		for(int x=0;x<count;x++)
		{
			LinearLayout view = (LinearLayout) layout.getChildAt(x);
			TextView dateTextView  = (TextView) view.findViewById(R.id.textViewDate);
			TextView amPmTextView = (TextView) view.findViewById(R.id.textViewAmPm);

			dateTextView.setTypeface(appTypeface);
			amPmTextView.setTypeface(appTypeface);
		}
	}
	/**
	 * Fills the two text views of one cell and applies the app typeface to them, which is how the
	 * interval cells get their number and unit.
	 */
	public void setCellLabels(LinearLayout view, String dateText, String amPmText)
	{
		TextView dateTextView  = (TextView) view.findViewById(R.id.textViewDate);
		TextView amPmTextView = (TextView) view.findViewById(R.id.textViewAmPm);

		dateTextView.setText(dateText);
		amPmTextView.setText(amPmText);

		dateTextView.setTypeface(appTypeface);
		amPmTextView.setTypeface(appTypeface);
	}
	/**
	 * Exclusive highlight: the child at index gets the blue border and white text, and every other
	 * child is reset to the plain border and black text.
	 */
	private void highlightCell(LinearLayout layout,int index) 
	{
		int length = layout.getChildCount();
		for (int x = 0; x < length; x++) 
		{
			LinearLayout view = (LinearLayout) layout.getChildAt(x);
			TextView dateTextView  = (TextView) view.findViewById(R.id.textViewDate);
			TextView amPmTextView = (TextView) view.findViewById(R.id.textViewAmPm);

			if (x == index) 
			{
				dateTextView.setTextColor(this.getResources().getColor(R.color.white));
				amPmTextView.setTextColor(this.getResources().getColor(R.color.white));
				view.setBackgroundResource(R.drawable.shape_blue_bar_line_broder);
			} 
			else 
			{
				dateTextView.setTextColor(this.getResources().getColor(R.color.black));
				amPmTextView.setTextColor(this.getResources().getColor(R.color.black));
				view.setBackgroundResource(R.drawable.shape_bar_line_border);
			}
		}
	}
	/**
	 * Records the new start hour and highlights it in the start row. It then repaints the stop
	 * row: the old stop cell stays highlighted only if it is still after the start, and cells 0
	 * through the start are faded and disabled.
	 */
	void selectStartHour(int hour)
	{
		startHourIndex = hour;	

		for(int x=0;x<startAmPmLayout.getChildCount();x++)
		{
			LinearLayout cell = (LinearLayout) startAmPmLayout.getChildAt(x);
			TextView dateTextView  = (TextView) cell.findViewById(R.id.textViewDate);
			TextView amPmTextView = (TextView) cell.findViewById(R.id.textViewAmPm);

			if(hour == x)
			{
				cell.setBackgroundResource(R.drawable.shape_blue_bar_line_broder);
				dateTextView.setTextColor(this.getResources().getColor(R.color.white));
				amPmTextView.setTextColor(this.getResources().getColor(R.color.white));
			}
			else
			{
				startAmPmLayout.getChildAt(x).setBackgroundResource(R.drawable.shape_bar_line_border);
				dateTextView.setTextColor(this.getResources().getColor(R.color.black));
				amPmTextView.setTextColor(this.getResources().getColor(R.color.black));
			}
		}

		// Assumes the stop row has exactly 24 children. Every cell is re-enabled first so that
		// cells locked by an earlier, later start hour become usable again.
		for(int x=0;x<=23;x++)
		{
			LinearLayout cell = (LinearLayout) hoursLayout.getChildAt(x);
			cell.setEnabled(true);
			TextView dateTextView  = (TextView) cell.findViewById(R.id.textViewDate);
			TextView amPmTextView = (TextView) cell.findViewById(R.id.textViewAmPm);

			// Example: with start 10 and a previous stop of 9, stop 9 is no longer greater than
			// the start, so it loses its highlight and the next check makes canSave false.
			if(stopHourIndex == x && stopHourIndex > startHourIndex)
			{
				cell.setBackgroundResource(R.drawable.shape_blue_bar_line_broder);
				dateTextView.setTextColor(this.getResources().getColor(R.color.white));
				amPmTextView.setTextColor(this.getResources().getColor(R.color.white));
			}
			else
			{
				hoursLayout.getChildAt(x).setBackgroundResource(R.drawable.shape_bar_line_border);
				dateTextView.setTextColor(this.getResources().getColor(R.color.black));
				amPmTextView.setTextColor(this.getResources().getColor(R.color.black));
			}
		}
		// Runs after the repaint because that loop reset these cells to the plain style.
		for(int x=0;x<=startHourIndex;x++)
		{
			LinearLayout child = (LinearLayout) hoursLayout.getChildAt(x);
			child.setBackgroundResource(R.drawable.shape_transparent_effect_with_border);
			TextView dateText = (TextView) child.findViewById(R.id.textViewDate);
			TextView amPmText = (TextView) child.findViewById(R.id.textViewAmPm);
			dateText.setTextColor(this.getResources().getColor(R.color.transparent_effect));
			amPmText.setTextColor(this.getResources().getColor(R.color.transparent_effect));
			child.setEnabled(false);
		}

		// Equal hours also block saving, because a window from 9 to 9 has no length.
		if(startHourIndex >= stopHourIndex)
			canSave = false;
		else
			canSave = true;
	}
	
	/**
	 * Highlights the chosen end hour in the stop row. Disabled views do not deliver clicks, so
	 * only cells after the locked range reach here; that is why canSave can be set to true without
	 * comparing hours.
	 */
	void selectStopHour(int hour)
	{
		canSave = true;
		stopHourIndex = hour;
		for(int x=0;x<hoursLayout.getChildCount();x++)
		{
			LinearLayout cell = (LinearLayout) hoursLayout.getChildAt(x);
			TextView dateTextView  = (TextView) cell.findViewById(R.id.textViewDate);
			TextView amPmTextView = (TextView) cell.findViewById(R.id.textViewAmPm);

			if(hour == x)
			{
				cell.setBackgroundResource(R.drawable.shape_blue_bar_line_broder);
				dateTextView.setTextColor(this.getResources().getColor(R.color.white));
				amPmTextView.setTextColor(this.getResources().getColor(R.color.white));
			}
			else
			{
				hoursLayout.getChildAt(x).setBackgroundResource(R.drawable.shape_bar_line_border);
				dateTextView.setTextColor(this.getResources().getColor(R.color.black));
				amPmTextView.setTextColor(this.getResources().getColor(R.color.black));
			}
		}
		// Re-applies the faded, disabled style to hours 0 through the start, which the loop above
		// had just repainted.
		for(int x=0;x<=startHourIndex;x++)
		{
			LinearLayout child = (LinearLayout) hoursLayout.getChildAt(x);
			child.setBackgroundResource(R.drawable.shape_transparent_effect_with_border);
			TextView dateText = (TextView) child.findViewById(R.id.textViewDate);
			TextView amPmText = (TextView) child.findViewById(R.id.textViewAmPm);
			dateText.setTextColor(this.getResources().getColor(R.color.transparent_effect));
			amPmText.setTextColor(this.getResources().getColor(R.color.transparent_effect));
			child.setEnabled(false);
		}
	}	
	/**
	 * Called when SaveReminderTask fails; it prints the exception to standard output and shows a
	 * retry toast.
	 */
	public void logError(Exception error){
		System.out.println("exception "+error);
		Toast.makeText(this, R.string.try_again_later, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Runs after a successful save. The screen closes when all seven days hold reminders or when
	 * in edit mode. In reset mode it clears the picked days and reloads, so populateDefaultDays
	 * re-picks only the days still without a reminder.
	 */
	public void onSaveComplete()
	{
		int count =0;
		for(int x=0;x<7;x++)
		{
			if(daySet[x] == 1)
				count++;
		}
		// Counts days whose daySet is 1; with all seven saved there is nothing left to set.
		if(count == 7)
		{
			finish();
			slideBackTransition();
		}
		if(comingFrom.equals("edit"))
		{
			finish();
			slideBackTransition();
		}
		else if(comingFrom.equals("reset"))
		{
			// dayEnabled is cleared first so that only the days populateDefaultDays marks as
			// unsaved end up picked.
			for(int x=0;x<7;x++)
			{
				dayEnabled[x] = 0;
			}
			new LoadReminderTask().execute();
		}
	}
	public void onSaveFailed(Exception error)
	{
		Toast.makeText(this, R.string.try_again_later, Toast.LENGTH_SHORT).show();
	}
	/**
	 * After the default schedule is stored, the screen closes, scheduleReminder runs, and the
	 * slide-back animation plays.
	 */
	public void onSkipComplete()
	{
		finish();
		scheduleReminder();
		slideBackTransition();
	}
	/**
	 * Labels a cell for a 0-to-23 hour index: 0 and 12 both show 12 with the morning or evening
	 * marker, 1 to 11 show as is with the morning marker, and 13 to 23 show index minus 12 with
	 * the evening marker. For example, 15 shows as 3 with the second marker.
	 */
	public void setCellTime(LinearLayout cell,int index)
	{
		TextView textView   = (TextView) cell.findViewById(R.id.textViewDate);
		TextView textAmPmView  = (TextView) cell.findViewById(R.id.textViewAmPm);
		String[] amPmStrings = AppUtils.getAmPmStrings();
		if(index == 0 || index == 12)
		{
			if(index == 0)
			{
				textView.setText(AppUtils.formatNumberDefault(12));
				textAmPmView.setText(amPmStrings[0]);					
			}
			else
			{
				textView.setText(AppUtils.formatNumberDefault(12));
				textAmPmView.setText(amPmStrings[1]);					
			}
		}
		else if(index < 12)
		{
			textView.setText(AppUtils.formatNumberDefault(index));
			textAmPmView.setText(amPmStrings[0]);
		}
		else if(index > 12){
			textView.setText(AppUtils.formatNumberDefault(index-12));
			textAmPmView.setText(amPmStrings[1]);
		}
	}
	public void refreshWeekLabels() 
	{
		String[] weekLabels = AppUtils.getShortWeekdayNames();
		// The names start on Sunday.
		monLabel.setText(weekLabels[1]);
		tueLabel.setText(weekLabels[2]);
		wedLabel.setText(weekLabels[3]);
		thuLabel.setText(weekLabels[4]);
		friLabel.setText(weekLabels[5]);
		satLabel.setText(weekLabels[6]);
		sunLabel.setText(weekLabels[0]);
		blankLabel.setText(R.string.blank);

		Typeface tf = VolumeFormatter.getThinTypeface();

		monLabel.setTypeface(tf);
		tueLabel.setTypeface(tf);
		wedLabel.setTypeface(tf);
		thuLabel.setTypeface(tf);
		friLabel.setTypeface(tf);
		satLabel.setTypeface(tf);
		sunLabel.setTypeface(tf);
		blankLabel.setTypeface(tf);

		// Selection icons start hidden; populateDefaultDays or populateEditDays shows them later
		// for stored days.
		monSelection.setVisibility(View.INVISIBLE);
		tueSelection.setVisibility(View.INVISIBLE);
		wedSelection.setVisibility(View.INVISIBLE);
		thuSelection.setVisibility(View.INVISIBLE);
		friSelection.setVisibility(View.INVISIBLE);
		satSelection.setVisibility(View.INVISIBLE);
		sunSelection.setVisibility(View.INVISIBLE);
		blankSelection.setVisibility(View.INVISIBLE);

		// The blank row never shows a selection line, so it never looks picked.
		blankLine.setVisibility(View.INVISIBLE);		

		// This local width is the full screen width divided by four, without the padding
		// subtracted in computeCellWidth, and it is used only to size the weekday label text.
		int screenWidth = ReminderScheduler.getScreenWidth(this);
		int cellWidth   = (screenWidth / 4);	

		// The returned value is used as the sp text size for all eight labels, so they share one
		// size.
		int size = AppUtils.fitColumnCount(cellWidth, AppUtils.getShortWeekdayNames(), defaultTextSize);

		monLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
		tueLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
		wedLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
		thuLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
		friLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
		satLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
		sunLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
		blankLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
	}
    
	/**
	 * Converts today's DAY_OF_WEEK into a Monday-first index and reads today's daySet flag as the
	 * mask. For example, Wednesday (4) gives index 2 and Sunday gives 6.
	 */
	public void scheduleReminder()
	{
		ReminderScheduler scheduler = new ReminderScheduler();
		Context context = SessionHelper.getContext();
		Calendar calendar = Calendar.getInstance();
		int index = calendar.get(Calendar.DAY_OF_WEEK);
		int day = 0;
		// day arrays start on Monday
		if(index == Calendar.SUNDAY)
			day = 6;
		else
			day = index - 2;
		int mask = daySet[day];		
		// Alarms are cancelled and rebuilt only when the last save included today, using the
		// current start, stop and interval; the flag is cleared first so repeated calls do not
		// reschedule again.
		if(scheduleToday)
		{
			scheduleToday = false;
			scheduler.cancelAlarms(context);
			scheduler.scheduleAlarms(context, startHourIndex, stopHourIndex, intervalMinutes, mask,false);
		}
		// The midnight reset is scheduled on every call, whether or not today's alarms changed.
		scheduler.scheduleMidnightReset(context);
	}

	/**
	 * Screen width minus twice the space_10 padding and twice the space_point_5 padding. For
	 * example, a 1080 px screen with 44 px of padding in total gives 1036 px, so each hour cell
	 * gets 259 px.
	 */
	public void computeCellWidth()
	{
		int screenWidth    = ReminderScheduler.getScreenWidth(this);
		int windowPadding  = (int) getResources().getDimension(R.dimen.space_10) * 2;
		int hScrollPadding = (int) getResources().getDimension(R.dimen.space_point_5) * 2;
		screenWidth    -= windowPadding;
		screenWidth    -= hScrollPadding;
		cellWidth    = screenWidth;
	}
	
	/**
	 * Returns true as soon as one slot of dayEnabled is 1, and false when none is.
	 */
	public boolean hasSelectedDay() 
	{
		for(int x=0;x<7;x++)
		{
			if(dayEnabled[x] == 1)
				return true;
		}
		return false;
	}
	/**
	 * True only when each of the seven days is either picked now or was saved during this screen's
	 * lifetime; the count rises only on such days, so it reaches 7 only if all seven qualify.
	 */
	public boolean allDaysDone()
	{
		int count = 0;
		boolean flag = false;
		for(int x=0;x<7;x++)
		{
			if(dayEnabled[x] == 1 || dayChanged[x] == 1)
			{
				count++;
				if(count == 7)
				{
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
	/**
	 * Sets the interval heading and paints the start cell in the start row and the stop cell in
	 * the stop row light blue with white text; the indices must be 0 to 23.
	 */
	public void highlightStartStop(int startIndex,int stopIndex)
	{
		intervalLabel.setText(R.string.interval);

		LinearLayout startCell = (LinearLayout) startAmPmLayout.getChildAt(startIndex);
		startCell.setBackgroundResource(R.color.light_blue);
		TextView dateTextView  = (TextView) startCell.findViewById(R.id.textViewDate);
		TextView amPmTextView  = (TextView) startCell.findViewById(R.id.textViewAmPm);
		dateTextView.setTextColor(this.getResources().getColor(R.color.white));
		amPmTextView.setTextColor(this.getResources().getColor(R.color.white));

		LinearLayout stopCell = (LinearLayout) hoursLayout.getChildAt(stopIndex);
		stopCell.setBackgroundResource(R.color.light_blue);
		TextView dateTextView2  = (TextView) stopCell.findViewById(R.id.textViewDate);
		TextView amPmTextView2  = (TextView) stopCell.findViewById(R.id.textViewAmPm);
		dateTextView2.setTextColor(this.getResources().getColor(R.color.white));
		amPmTextView2.setTextColor(this.getResources().getColor(R.color.white));
	}
	
	/**
	 * Saves and then calls PrefsStore.setExpanded(true), whether or not the save was allowed to
	 * start.
	 */
	class SetReminderClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			saveReminder();
			PrefsStore.setExpanded(true);
		}
	}
	
	/**
	 * Skips and then calls PrefsStore.setExpanded(true), even when skipReminder only shows a
	 * message.
	 */
	private class SkipReminderClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			skipReminder();
			PrefsStore.setExpanded(true);
		}
	}
	
	/**
	 * Forwards the clicked row's id, since each day row has its own id.
	 */
	private class WeekdayClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			onWeekdayClicked(id);
		}
	}
	private class StartTimeClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			onStartCellClicked(view);
		}
	}
	private class StopTimeClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			onStopCellClicked(v);
		}
	}
	/**
	 * Forwards the clicked interval cell's id to onIntervalClicked.
	 */
	private class IntervalClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			onIntervalClicked(id);
		}
	}
	/**
	 * Builds one DailyReminderSetting for each picked day, with id day index plus 1 so Monday is 1
	 * and Sunday 7, and saves them in one call. It also marks those days in daySet and dayChanged
	 * and sets scheduleToday when today is among them.
	 */
	private class SaveReminderTask extends AsyncTask<Void, Void, Void>
	{
		Exception errorResult;
		ArrayList<DailyReminderSetting> savedSettings;

		@Override
		protected Void doInBackground(Void... params) 
		{
			try
			{
				savedSettings = new ArrayList<DailyReminderSetting>();
				Calendar calendar = Calendar.getInstance();
				// Monday-first like the stored day ids: Monday is 1 and Sunday 7.
				int currentDay = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
				for(int x=0;x<7;x++)
				{
					DailyReminderSetting schedule = new DailyReminderSetting();
					// Days not picked get no entry, so unpicked days keep whatever settings they
					// already had.
					if(dayEnabled[x] == 1)
					{
						int day = x + 1;
						schedule.setId(day);
						schedule.setReminderSet(1);
						schedule.setStartTime(startHourIndex);
						schedule.setStopTime(stopHourIndex);						
						schedule.setInterval(intervalMinutes);
						savedSettings.add(schedule);
						daySet[x] = 1;
						dayChanged[x] = 1;
						if(currentDay == day)
							scheduleToday = true;
					}
				}
				// Any exception is stored and reported on the main thread in onPostExecute rather
				// than thrown here.
				DailyReminderFacade.saveDailyReminderSettings(savedSettings);
			}
			catch(Exception error)
			{
				errorResult = error;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			// On success the order matters: onSaveComplete decides between closing and reloading,
			// setAllDaysState(true) disables the rows of every saved day, and scheduleReminder
			// uses the scheduleToday flag set in the background.
			if(errorResult == null)
			{
				onSaveComplete();
				setAllDaysState(true, null);
				scheduleReminder();
			}
			else
				logError(errorResult);
		}
	}

	/**
	 * Fills the day grid in reset mode from the stored settings, one row per setting position. A
	 * null list gives zero rows. Days with a stored reminder show the timer icon and stay
	 * unpicked, while all other days show their bottom line and are picked again in dayEnabled.
	 */
	public void populateDefaultDays(ArrayList<DailyReminderSetting> settings) 
	{
		int size = 0;
		if(settings != null)
			size = settings.size();

		String[] labels = AppUtils.getShortWeekdayNames();
		TextView textView = null;
		ImageView imageView      = null;
		View lineView      = null;

		for (int x = 0; x < size; x++) 
		{
			// Day rows sit in two sub-rows of linearLayoutAllDayLayout: positions 0 to 3 (Monday
			// to Thursday) in the first, and 4 to 6 in the second at position x minus 4.
			LinearLayout parent = (LinearLayout) findViewById(R.id.linearLayoutAllDayLayout);
			if (x < 4) 
			{
				LinearLayout child = (LinearLayout) parent.getChildAt(0);
				RelativeLayout childLayout = (RelativeLayout) child.getChildAt(x);
				textView = (TextView) childLayout.findViewById(R.id.textViewweekday);
				imageView = (ImageView) childLayout.findViewById(R.id.imageViewWeekSelection);
				lineView = childLayout.findViewById(R.id.viewLineBottom);
			} 
			else if (x < 7) 
			{
				LinearLayout child = (LinearLayout) parent.getChildAt(1);
				RelativeLayout childLayout = (RelativeLayout) child.getChildAt(x - 4);
				textView = (TextView) childLayout.findViewById(R.id.textViewweekday);
				imageView = (ImageView) childLayout.findViewById(R.id.imageViewWeekSelection);
				lineView = childLayout.findViewById(R.id.viewLineBottom);
			}

			// Converts a Monday-first position into the Sunday-first name list: x 0 gives names[1]
			// (Monday) and x 6 gives names[0] (Sunday).
			textView.setText(labels[(x + 1) % 7]);
			imageView.setVisibility(View.VISIBLE);
			if(daySet[x] == 1) 
			{
				imageView.setImageResource(R.drawable.timer_reminder);
				lineView.setVisibility(View.INVISIBLE);
			} 
			else 
			{
				imageView.setVisibility(View.INVISIBLE);
				lineView.setVisibility(View.VISIBLE);
				// A day without a stored reminder is picked again, so the next save covers it.
				dayEnabled[x] = 1;
			}
		}		
	}
	/**
	 * Reads all stored daily settings in the background. The result goes to populateEditDays or
	 * populateDefaultDays according to the mode, and a failure goes to onLoadFailed.
	 */
	private class LoadReminderTask extends AsyncTask <Void , Void , Void> 
	{
		ArrayList<DailyReminderSetting> loadedSettings;
		Exception errorResult;		

		@Override
		protected Void doInBackground(Void... params) 
		{
			try
			{
				loadedSettings = DailyReminderFacade.getDailyReminderSettings();
			}
			catch(Exception error)
			{
				errorResult = error;
			}
			return null;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if(errorResult == null)
			{
				if(comingFrom.equals("edit"))
					populateEditDays(loadedSettings);
				else if(comingFrom.equals("reset"))
					populateDefaultDays(loadedSettings);
			}
			else
				onLoadFailed(errorResult);
		}
	}
	/**
	 * Fills the screen in edit mode. Only the edited days are picked, and each row shows its
	 * stored state; the hours and interval come from editDayData. Afterwards every day row is
	 * disabled, the rows outside the edited group are greyed, and stop cells up to the start hour
	 * are locked.
	 */
	public void populateEditDays(ArrayList<DailyReminderSetting> settings)
	{
		ArrayList<Integer> buttonIndex = new ArrayList<Integer>();
		String[] labels = AppUtils.getShortWeekdayNames();
		int size = settings.size();		
		TextView textView = null;
		ImageView imageView      = null;
		View lineView       = null;

		int[] weeks = new int[7];
		if(editDayData.getFirstDayNumber() != editDayData.getLastDayNumber())
			buttonIndex  = editDayData.getArrayList();
		else
			buttonIndex.add(editDayData.getFirstDayNumber());

		// All days are unpicked first so that only the edited group's indices end up in
		// dayEnabled.
		for(int x=0;x<7;x++) 
		{
			dayEnabled[x] = 0;
		}
		for(int d : buttonIndex)
		{
			dayEnabled[d] = 1;
		}
		// Setting position x is treated as Monday-first day x, both for the row it paints and for
		// the daySet and weeks slot it fills.
		for (int x = 0; x < size; x++)
		{
			DailyReminderSetting setting = settings.get(x);
			LinearLayout parent = (LinearLayout) findViewById(R.id.linearLayoutAllDayLayout);
			if (x < 4) 
			{
				LinearLayout child = (LinearLayout) parent.getChildAt(0);
				RelativeLayout childLayout = (RelativeLayout) child.getChildAt(x);
				textView = (TextView) childLayout.findViewById(R.id.textViewweekday);
				imageView = (ImageView) childLayout.findViewById(R.id.imageViewWeekSelection);
				lineView = childLayout.findViewById(R.id.viewLineBottom);
			} 
			else if (x < 7) 
			{
				LinearLayout child = (LinearLayout) parent.getChildAt(1);
				RelativeLayout childLayout = (RelativeLayout) child.getChildAt(x - 4);
				textView = (TextView) childLayout.findViewById(R.id.textViewweekday);
				imageView = (ImageView) childLayout.findViewById(R.id.imageViewWeekSelection);
				lineView = childLayout.findViewById(R.id.viewLineBottom);
			}

			// getDayOfWeek is 1 for Monday, and the names start on Sunday.
			textView.setText(""+labels[setting.getDayOfWeek() % 7]);
			lineView.setVisibility(View.INVISIBLE);
			imageView.setVisibility(View.VISIBLE);
			// daySet and the local weeks array both take the stored flag; weeks is later passed to
			// setAllDaysState to choose the grey icon variant.
			daySet[x] = setting.getReminderSet();
			weeks[x] = setting.getReminderSet();

			// Edited days always show their bottom line as picked. A stored reminder shows the
			// timer icon only on days outside the group, and a day without one shows the cancel
			// icon.
			if(setting.getReminderSet() == 1)
			{	
				if(buttonIndex.contains(x))
				{
					imageView.setVisibility(View.INVISIBLE);
					lineView.setVisibility(View.VISIBLE);
				}
				else
					imageView.setImageResource(R.drawable.timer_reminder);
			}
			else
			{
				if(buttonIndex.contains(x))
				{
					lineView.setVisibility(View.VISIBLE);
				}
				imageView.setImageResource(R.drawable.timer_reminder_cancel);
			}
		}

		// The editing hours and interval are taken from editDayData, not from the loaded list, and
		// the saved* fields keep a copy of them.
		startHourIndex = editDayData.getStartTime();
		stopHourIndex  = editDayData.getEndTime();
		intervalMinutes = editDayData.getInterval();

		savedStartIndex = editDayData.getStartTime();
		savedStopIndex = editDayData.getEndTime();
		savedInterval = editDayData.getInterval();

		ScrollToSelectionRunnable scrollrunnable = new ScrollToSelectionRunnable(startHourIndex, stopHourIndex);
		stopHoursScroll.post(scrollrunnable);
		startHoursScroll.post(scrollrunnable);

		highlightStartStop(startHourIndex, stopHourIndex);

		LinearLayout intervalLayout = (LinearLayout) findViewById(R.id.linearLayoutInterval);
		LinearLayout selectedInterval = null;
		// The interval cell is chosen by position: 30 minutes is child 0, 60 is 1, 120 is 2 and
		// 180 is 3.
		if(intervalMinutes == 30)
			selectedInterval = (LinearLayout) intervalLayout.getChildAt(0);	
		else if(intervalMinutes == 60)
			selectedInterval = (LinearLayout) intervalLayout.getChildAt(1);	
		else if(intervalMinutes == 120)
			selectedInterval = (LinearLayout) intervalLayout.getChildAt(2);	
		else if(intervalMinutes == 180)
			selectedInterval = (LinearLayout) intervalLayout.getChildAt(3);	

		TextView textViewDate  = (TextView) selectedInterval.findViewById(R.id.textViewDate);
		TextView textViewAmPm = (TextView) selectedInterval.findViewById(R.id.textViewAmPm);
		selectedInterval.setBackgroundResource(R.drawable.shape_blue_bar_line_broder);
		textViewDate.setTextColor(this.getResources().getColor(R.color.white));
		textViewAmPm.setTextColor(this.getResources().getColor(R.color.white));
		// Passing false disables every day row, so in edit mode the picked days cannot be toggled.
		setAllDaysState(false, weeks);

		// Same lock as in reset mode: stop hours from 0 through the loaded start hour are faded
		// and disabled.
		for(int x=0;x<=startHourIndex;x++)
		{
			LinearLayout child = (LinearLayout) hoursLayout.getChildAt(x);
			child.setBackgroundResource(R.drawable.shape_transparent_effect_with_border);
			TextView dateText = (TextView) child.findViewById(R.id.textViewDate);
			TextView amPmText = (TextView) child.findViewById(R.id.textViewAmPm);
			dateText.setTextColor(this.getResources().getColor(R.color.transparent_effect));
			amPmText.setTextColor(this.getResources().getColor(R.color.transparent_effect));
			child.setEnabled(false);
		}
	}
	/**
	 * With true, only rows of days whose daySet is 1 are disabled. With false, every row is
	 * disabled, and the stored flag in datasets chooses the grey icon for days outside the edit
	 * group; in that case datasets must have seven entries.
	 */
	public void setAllDaysState(boolean state,int[] datasets)
	{
		for(int x=0;x<7;x++)
		{
			if(state)
			{
				if(daySet[x] == 1)
					setDayState(state,x,0);
			}
			else
				setDayState(state,x,datasets[x]);
		}
	}
	/**
	 * Finds the day's row in the two-row grid, the same way populateDefaultDays does, and always
	 * disables it. When state is false it also greys rows that are not part of the edited group.
	 */
	public void setDayState(Boolean state,int dayIndex,int sets){
		LinearLayout parent = (LinearLayout) findViewById(R.id.linearLayoutAllDayLayout);
		TextView textView;
		ImageView imageView;
		RelativeLayout rLayout = null;
		if (dayIndex < 4) 
		{
			LinearLayout child = (LinearLayout) parent.getChildAt(0);
			rLayout = (RelativeLayout) child.getChildAt(dayIndex);
			rLayout.setEnabled(false);
		}
		else
		{
			LinearLayout child = (LinearLayout) parent.getChildAt(1);
			rLayout = (RelativeLayout) child.getChildAt(dayIndex - 4);
			rLayout.setEnabled(false);
		}
		if(!state)
		{
			ArrayList<Integer> buttonIndex = new ArrayList<Integer>();
			if(editDayData.getFirstDayNumber() != editDayData.getLastDayNumber())
				buttonIndex  = editDayData.getArrayList();
			else
				buttonIndex.add(editDayData.getFirstDayNumber());

			int size = buttonIndex.size();

			// grey out days that are not part of the edited group
			for(int x=0;x<size;x++)
			{
				// A match ends the scan early, so only a day missing from every position reaches
				// the last index and is greyed. Example: with group [0, 2] and day 1, neither
				// entry matches, so at x = 1 the row is greyed. An empty group greys nothing.
				if(buttonIndex.get(x) == dayIndex)
					break;
				if(x == size-1)
				{
					textView = (TextView) rLayout.findViewById(R.id.textViewweekday);
					imageView = (ImageView) rLayout.findViewById(R.id.imageViewWeekSelection);
					rLayout.setBackgroundResource(R.drawable.shape_transparent_effect_with_border);
					textView.setTextColor(this.getResources().getColor(R.color.transparent_effect));
					if(sets == 1)
						imageView.setImageResource(R.drawable.timer_reminder_grey);
					else
						imageView.setImageResource(R.drawable.timer_reminder_cancel_grey);
				}
			}
		}
	}
	/**
	 * Keeps the dialog it was built with and dismisses that dialog when its button is clicked.
	 */
	private class DismissDialogListener implements OnClickListener
	{
		Dialog dialog;

		public DismissDialogListener(Dialog dialog)
		{
			attachDialog(dialog);
			this.dialog = dialog;
		}
		@Override
		public void onClick(View view)
		{
			dismissDialog(dialog);
		}
	}

	/**
	 * Returns the dialog unchanged.
	 */
	private Dialog attachDialog(Dialog dialog)
	{
		return dialog;	
	}
	/**
	 * Stores the 9-to-21, 60-minute default schedule using daySet as the per-day flags, then
	 * onSkipComplete closes the screen and reschedules. Failures go to onSaveFailed, which only
	 * shows a toast.
	 */
	private class ResetReminderTask extends AsyncTask<Void, Void, Void>
	{
		Exception errorResult;
		@Override
		protected Void doInBackground(Void... params) 
		{
			try
			{
				DailyReminderFacade.saveReminderSchedule(9, 21, 60, daySet);
			}
			catch(Exception error)
			{
				errorResult = error;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			if(errorResult == null)
				onSkipComplete();
			else
				onSaveFailed(errorResult);
		}
	}
	/**
	 * Shows a title-less custom dialog with the given message and one button that dismisses it;
	 * the window animation is set on the dialog window's attributes before it is shown.
	 */
	public void showDismissibleMessage(String message)
	{
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_layout);

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.windowAnimations = R.style.dialog_animation;

		Button dialogButton =(Button) dialog.getWindow().findViewById(R.id.buttonDialog);
		dialogButton.setTypeface(appTypeface);
		TextView textTitle = (TextView) dialog.getWindow().findViewById(R.id.textViewDialogTittle);
		textTitle.setTypeface(appTypeface);
		textTitle.setText(message);
		dialogButton.setOnClickListener(new DismissDialogListener(dialog));
		dialog.show();

	}
	private void dismissDialog(Dialog dialog)
	{
		dialog.dismiss();
	}
	/**
	 * Scrolls both hour rows so that the chosen start cell and stop cell sit in the middle of the
	 * screen. It is posted to the scroll views so that it runs after layout, when cell positions
	 * and widths are known.
	 */
	private class ScrollToSelectionRunnable implements Runnable
	{
		int stopIndex,startIndex;
		public ScrollToSelectionRunnable(int startIndex,int stopIndex)
		{
			this.startIndex = startIndex;
			this.stopIndex = stopIndex;
		}
		@Override
		public void run()
		{
			LinearLayout startCell = (LinearLayout) startAmPmLayout.getChildAt(startIndex);
			// The offset is left edge minus half the screen plus half the cell. Example: a cell at
			// x 2072 that is 259 px wide on a 1080 px screen gives 2072 - 540 + 129 = 1661.
			int xPoint = startCell.getLeft();
			Display display = getWindowManager().getDefaultDisplay();
			int screenWidth = display.getWidth();
			int half = screenWidth / 2;
			int scrollPoint = 0;
			// Both branches compute the same offset, so Arabic and other locales scroll to the
			// same point.
			if(AppUtils.isDefaultLocaleArabic())
			{
				LinearLayout startCell2 = (LinearLayout) startAmPmLayout.getChildAt(startIndex);
				int width2 = startCell2.getWidth();
				scrollPoint = xPoint - half + (width2 / 2);
				startHoursScroll.scrollTo(scrollPoint,0);
			}
			else
			{
				LinearLayout startCell2 = (LinearLayout) startAmPmLayout.getChildAt(startIndex);
				int width2 = startCell2.getWidth();
				scrollPoint = xPoint - half + (width2 / 2);
				startHoursScroll.scrollTo(scrollPoint,0);
			}

			LinearLayout stopCell = (LinearLayout) hoursLayout.getChildAt(stopIndex);
			// The same centring formula applied to the stop cell in the stop row.
			int x2 = stopCell.getLeft() - half + (stopCell.getWidth() / 2);
			stopHoursScroll.scrollTo(x2,0);
		}
	}
}
