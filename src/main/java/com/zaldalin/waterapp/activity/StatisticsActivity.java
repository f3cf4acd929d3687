/*
 * Shows a chart of water consumed against water targets for one of three periods: the last seven
 * days, the previous month by week, or the last three months by month. A tab tap or the first load
 * records the period in selectedPeriod and starts a LoadStatisticsTask, which fetches logs and
 * targets off the main thread and then calls showChart on it. showChart uses fillDailyTargets to
 * spread the targets into one value per day, kept in the shared dailyTargets list. It then
 * averages those days per week or per month, divides by 1000 when the unit is millilitres, and
 * trims the series and labels to the span that the first target reaches. buildTargetLine and
 * buildConsumedBars turn the two series into the circle and bar parts of the combined chart, and
 * when both are all zero the no-data text is shown instead.
 */
package com.zaldalin.waterapp.activity;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.model.UserContainer;
import com.zaldalin.waterapp.model.UserSettings;
import com.zaldalin.waterapp.model.UserWaterDailyTarget;
import com.zaldalin.waterapp.model.UserWaterLog;
import app.core.SessionHelper;
import app.service.DailyTargetFacade;
import app.service.WaterLogQueryFacade;
import app.util2.AppUtils;
import app.util2.VolumeFormatter;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds the views and the chart between loads; selectedPeriod and dailyTargets are the state that
 * the load methods, the task, showChart and fillDailyTargets share on the main thread.
 */
public class StatisticsActivity extends BaseActivity {
    private ProgressBar progressBar = null;
    private LinearLayout progressBarLayout = null;
    private LinearLayout lastWeekTab = null;
    private LinearLayout lastMonthTab = null;
    private LinearLayout last3MonthTab = null;
    private LinearLayout graphLayout = null;
    private TextView lastWeekTitle = null;
    private TextView lastMonthTitle = null;
    private TextView last3MonthTitle = null;
    private TextView unitText = null;
    private TextView noDataText = null;
    private View lastWeekBottom = null;
    private View lastMonthBottom = null;
    private View last3MonthBottom = null;
    /**
     * 1 is the last week, 2 the previous month and 3 the last three months; showChart picks its
     * branch by this value, and 1 matches the week load that initViews starts.
     */
    private int selectedPeriod = 1;
    /**
     * dailyTargets holds one target per day for the period being drawn; fillDailyTargets replaces
     * the list on each call and showChart reads it right after.
     */
    private ArrayList<Float> dailyValues = null, dailyTargets;
    private CombinedChart barChart = null;
    private Typeface titleTypeface = null;
    private Typeface valueTypeface = null;

    /**
     * Runs the two queries off the main thread and draws the result on it; each load creates a new
     * task, since an AsyncTask instance can be executed only once.
     */
    private class LoadStatisticsTask extends AsyncTask<Void, Void, Void> {
        // The tab this task loads for, so that a later tap does not change how its data is drawn
        private final int period = selectedPeriod;
        /**
         * Set when either query throws; onPostExecute then reports the failure instead of drawing.
         */
        Exception loadError;
        ArrayList<UserWaterLog> logs;
        ArrayList<UserWaterDailyTarget> targets;
        /**
         * Passed unchanged to the log query; the week and month loads pass "%d" and the
         * three-month load passes "%m".
         */
        String dateFormat = null;
        long startMillis = 0;
        long endMillis = 0;
        /**
         * Axis labels from AppUtils for the chosen period; showChart keeps only the trailing ones
         * that have data.
         */
        ArrayList<String> labels;

        public LoadStatisticsTask(long startMillis, long endMillis, String dateFormat,
                                  ArrayList<String> labels) {
            this.dateFormat = dateFormat;
            this.startMillis = startMillis;
            this.endMillis = endMillis;
            this.labels = labels;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Both queries share one try, so a failure in the target query counts as a failed load
            // even when the logs were already fetched.
            try {
                logs = WaterLogQueryFacade.getWaterLogs(this.startMillis, this.endMillis,
                        this.dateFormat);
                targets = DailyTargetFacade.getDailyTargets(this.startMillis, this.endMillis);

            } catch (Exception e) {
                // The exception is kept rather than thrown, because this runs on a worker thread
                // where the views must not be touched.
                loadError = e;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the views can be changed here; the progress bar is
            // hidden on success and on failure alike.
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            if (loadError == null) {
                // Restores the period this task was created for, since a tab tapped during the
                // load has already changed selectedPeriod; when loads overlap, the one that
                // finishes last is what stays on screen.
                selectedPeriod = period;
                showChart(logs, labels, targets, startMillis, endMillis);
                progressBarLayout.setVisibility(View.VISIBLE);
            } else {
                // On failure the chart keeps whatever the previous load drew.
                onLoadFailed(loadError);
            }
        }
    }

    /**
     * Shared by the three tabs; it clears all three underlines first so that the load method can
     * mark only the tapped tab.
     */
    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            lastWeekBottom.setVisibility(View.GONE);
            lastMonthBottom.setVisibility(View.GONE);
            last3MonthBottom.setVisibility(View.GONE);
            // A view id other than the three tabs leaves every underline hidden and loads nothing.
            switch (id) {
                case R.id.linearLayoutLastWeekTab:
                    loadLastWeek();
                    break;
                case R.id.linearLayoutLastMonthTab:
                    loadLastMonth();
                    break;
                case R.id.linearLayoutLast3MonthTab:
                    loadLastThreeMonths();
                    break;
            }
        }
    }

    /**
     * Marks the three-month tab and loads three months of logs and targets, labelled with the
     * names of the recent months.
     */
    private void loadLastThreeMonths() {

        last3MonthBottom.setVisibility(View.VISIBLE);
        // range[0] is passed as the start and range[1] as the end, in milliseconds, to both
        // queries.
        long[] range = AppUtils.getMonthRangeMillis(3);
        // selectedPeriod must be set before the task is created, because the task keeps it and
        // showChart chooses its branch by this value.
        selectedPeriod = 3;
        new LoadStatisticsTask(range[0], range[1], "%m", AppUtils.getRecentMonthNames(this, 3))
                .execute();
    }

    /**
     * Marks the month tab and loads the previous month with week-range labels; selectedPeriod is
     * set before the task so that the task captures 2.
     */
    private void loadLastMonth() {
        lastMonthBottom.setVisibility(View.VISIBLE);
        long[] range = AppUtils.getMonthRangeMillis(1);
        selectedPeriod = 2;
        new LoadStatisticsTask(range[0], range[1], "%d", AppUtils.getPreviousMonthWeekRanges())
                .execute();

    }

    /**
     * Marks the week tab and loads the last seven days with weekday labels; the task captures
     * period 1.
     */
    private void loadLastWeek() {
        lastWeekBottom.setVisibility(View.VISIBLE);
        long[] range = AppUtils.getLast7DaysRange();
        selectedPeriod = 1;
        new LoadStatisticsTask(range[0], range[1], "%d", AppUtils.getWeekDayLabels(this)).execute();
    }

    /**
     * Sets the chart up once so that each showChart only swaps its data: touch, zoom and highlight
     * are off, x labels sit at the bottom, and the right axis draws no labels.
     */
    private void configureChart() {
        barChart.setDrawBarShadow(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setDrawGridBackground(false);
        barChart.setDescription(" ");
        barChart.setTouchEnabled(false);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        // 0 skips no x labels, so each day, week or month keeps its own label.
        xAxis.setLabelsToSkip(0);
        YAxis yAxisRight = barChart.getAxisRight();
        yAxisRight.setDrawLabels(false);

        // The library draws value labels only while the chart holds at most 60 values.
        barChart.setMaxVisibleValueCount(60);

        // Bars are drawn before lines, so the target circles appear on top of the consumed bars.
        barChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE,
                CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE,
                CombinedChart.DrawOrder.SCATTER
        });

        barChart.setPinchZoom(false);
        barChart.setClickable(false);
        barChart.setHighlightEnabled(false);
        barChart.setDrawValueAboveBar(false);
        // The custom legend replaces the data set labels with two circles whose colours match the
        // bars and the target circles.
        barChart.getLegend().setForm(Legend.LegendForm.CIRCLE);
        barChart.getLegend()
                .setCustom(
                        new int[]{getResources().getColor(R.color.light_blue),
                                getResources()
                                        .getColor(android.R.color.holo_red_light)},
                        new String[]{
                                getResources().getString(R.string.consumed_Water),

                                getResources().getString(R.string.water_target)});
    }

    /**
     * Binds the views, sets fonts and tab listeners, configures the chart and starts the first
     * load.
     */
    void initViews() {

        loadAd();
        setupActionBar();
        titleTypeface = VolumeFormatter.getThinTypeface();
        valueTypeface = VolumeFormatter.getRegularTypeface();
        lastWeekTab = (LinearLayout) findViewById(R.id.linearLayoutLastWeekTab);
        lastMonthTab = (LinearLayout) findViewById(R.id.linearLayoutLastMonthTab);
        last3MonthTab = (LinearLayout) findViewById(R.id.linearLayoutLast3MonthTab);
        graphLayout = (LinearLayout) findViewById(R.id.linearLayoutGraph);
        lastWeekTitle = (TextView) findViewById(R.id.textViewTabChildTittleLastWeek);
        lastMonthTitle = (TextView) findViewById(R.id.textViewTabChildTittleLastMonth);
        last3MonthTitle = (TextView) findViewById(R.id.textViewTabChildTittleLast3MonthTab);
        unitText = (TextView) findViewById(R.id.unitText);
        noDataText = (TextView) findViewById(R.id.textViewNoData);
        lastWeekBottom = findViewById(R.id.viewTabChildBottomLastWeek);
        lastMonthBottom = findViewById(R.id.viewTabChildBottomLastMonth);
        last3MonthBottom = findViewById(R.id.viewTabChildBottomLast3MonthTab);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBarLayout = (LinearLayout) findViewById(R.id.progressBarLayout);

        graphLayout.getMeasuredHeight();

        lastWeekTitle.setTypeface(titleTypeface);
        lastMonthTitle.setTypeface(titleTypeface);
        last3MonthTitle.setTypeface(titleTypeface);
        unitText.setTypeface(titleTypeface);
        noDataText.setTypeface(valueTypeface);
        TabClickListener listener = new TabClickListener();
        lastWeekTab.setOnClickListener(listener);
        lastMonthTab.setOnClickListener(listener);
        last3MonthTab.setOnClickListener(listener);
        AppUtils.isDefaultLocaleArabic();
        // The chart stays invisible until showChart makes it visible, so an empty chart does not
        // show during the first load.
        barChart = (CombinedChart) findViewById(R.id.barchart);
        barChart.setVisibility(View.INVISIBLE);
        configureChart();
        // The first load is the last week, matching the default selectedPeriod of 1.
        long[] range = AppUtils.getLast7DaysRange();
        UserSettings settings = SessionHelper.getUserSettings();
        ArrayList<UserContainer> containers = SessionHelper.getContainers();
        progressBar.setVisibility(View.VISIBLE);
        progressBarLayout.setVisibility(View.VISIBLE);
        // With stored containers and settings the unit text is set and the week is loaded now;
        // otherwise loadDefaultSettings runs and no statistics task is started here.
        if (containers != null && settings != null) {
            String unit = SessionHelper.getWaterVolumeUnit();
            if (unit != null) {
                // For millilitres the label is the first entry of unit_display_array, not the name
                // from getUnitName; the chart values for this unit are divided by 1000 before
                // drawing.
                if (unit.equalsIgnoreCase("unit_millilitre")) {
                    String unitDisplayArray[] = getResources().getStringArray(R.array.unit_display_array);
                    unitText.setText(unitDisplayArray[0]);
                } else
                    unitText.setText(VolumeFormatter.getUnitName(this,
                            SessionHelper.getWaterVolumeUnit()));
            } else

                unitText.setText(VolumeFormatter.getUnitName(this,
                        SessionHelper.getWaterVolumeUnit()));
            new LoadStatisticsTask(range[0], range[1], "%d", AppUtils.getWeekDayLabels(this))
                    .execute();
        } else {

            loadDefaultSettings();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-back transition runs after the default back handling.
        slideBackTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since every findViewById there reads from it.
        setContentView(R.layout.statics_layout);
        initViews();
    }

    /**
     * Draws the fetched data for selectedPeriod. Each branch fills dailyTargets, reduces it to one
     * target per bar, trims bars and labels to the span from the first target onward, and shows
     * the no-data text when both series are all zero. Every branch reads targets.get(0), which the
     * empty check below guards.
     */
    @SuppressLint("ResourceAsColor")
    public void showChart(ArrayList<UserWaterLog> logs, ArrayList<String> xValues,
                          ArrayList<UserWaterDailyTarget> targets, long startMillis, long endMillis) {
        barChart.setVisibility(View.VISIBLE);
        // With no targets the graph is replaced by the no-data text and no chart data is set.
        if (targets.isEmpty()) {
            graphLayout.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            unitText.setVisibility(View.GONE);
        } else {
            ArrayList<Float> dailyTargetValue = new ArrayList<Float>();

            // Each branch replaces this with a CombinedData built on its trimmed labels.
            CombinedData combinedData = new CombinedData(xValues);
            combinedData.setValueTypeface(titleTypeface);
            switch (selectedPeriod) {
                case 1: {
                    ArrayList<String> xlables = new ArrayList<String>();

                    // One total per day for the seven days, in stored units until the millilitre
                    // division below.
                    float[] last7DaysTotals = AppUtils.getLast7DaysTotals(logs);
                    long[] range = AppUtils.getLast7DaysRange();
                    SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
                    fillDailyTargets(targets, 7, startMillis, endMillis);
                    ArrayList<Float> dailyFilledTargets = (ArrayList<Float>) dailyTargets.clone();

                    // Day of month on which the first target starts, used as the first label's
                    // number when that start falls inside the week.
                    int startDate = Integer.parseInt(dayFormat.format(targets.get(0).getStartTime()));

                    int labelledDays = 0;
                    int labelledDay = 0;
                    // Days from the first target's start to the end of the week; 7 or fewer means
                    // the targets begin inside the week, so only those days are labelled.
                    int weekStartDifference = AppUtils
                            .daysBetween(targets.get(0).getStartTime(), range[1]);

                    if (weekStartDifference <= 7) {
                        labelledDays = weekStartDifference;
                        labelledDay = startDate;

                    } else {
                        // Otherwise the whole range is labelled, counting from the range's own
                        // first day.
                        labelledDays = AppUtils.daysBetween(range[0], range[1]);
                        labelledDay = Integer.parseInt(dayFormat.format(range[0]));
                    }
                    Calendar firstLabelledDay = Calendar.getInstance();
                    firstLabelledDay.setTimeInMillis(weekStartDifference <= 7 ? targets.get(0).getStartTime() : range[0]);
                    // Length of the month holding the first labelled day, after which the day
                    // numbers wrap back to 1.
                    int monthDays = firstLabelledDay.getActualMaximum(Calendar.DAY_OF_MONTH);

                    // Label the last labelledDays days with their day of month, wrapping after the end
                    // of the month in which the first labelled day falls
                    for (int i = xValues.size() - labelledDays; i < xValues.size(); i++) {
                        // Example: starting at 30 in a 31-day month with 4 labelled days gives 30,
                        // 31, 1 and 2.
                        if (labelledDay > monthDays) {
                            labelledDay = 1;
                        }
                        // Each label is the weekday label with the day number in brackets,
                        // formatted for the locale.
                        xlables.add(xValues.get(i) + " (" + AppUtils.formatNumberForLocale(labelledDay)
                                + ")");

                        labelledDay++;
                    }
                    // The chart is rebuilt on the day-numbered labels, so the x axis holds only
                    // the labelled days.
                    combinedData = new CombinedData(xlables);
                    // Millilitre totals are divided by 1000 in place; buildTargetLine does the
                    // same to the targets, so bars and circles share one scale.
                    if ("unit_millilitre".equalsIgnoreCase(SessionHelper.getWaterVolumeUnit()))
                        for (int i = 0, j = 0; i < last7DaysTotals.length; i++, j++) {
                            last7DaysTotals[j] = last7DaysTotals[i] / 1000;

                        }
                    ArrayList<Float> shownTargets = new ArrayList<>();
                    ArrayList<Float> dailyValues = new ArrayList<>();
                    // A null totals array gives no bars while the targets are still collected.
                    int count = (last7DaysTotals != null) ? last7DaysTotals.length : 0;

                        for (int i = 0; i < dailyFilledTargets.size(); i++) {

                            // Keeps the last xlables.size() days: with 7 daily targets and 4
                            // labels, indices 3 to 6 pass, so targets line up with the labelled
                            // days.
                            if (i > dailyFilledTargets.size() - 1 - xlables.size()) {
                                shownTargets.add(dailyFilledTargets.get(i));
                                // A day's total is added only when the totals array reaches that
                                // index.
                                if (i < count) dailyValues.add(last7DaysTotals[i]);
                            }
                        }

                    LineData targetsData = buildTargetLine(shownTargets);
                    BarData cosumedData = buildConsumedBars(dailyValues, shownTargets);

                    // When both the targets and the totals are zero throughout, the no-data text
                    // replaces the graph.
                    if (targetsData.getYMax() == 0.0 && cosumedData.getYMax() == 0) {
                        graphLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        unitText.setVisibility(View.GONE);

                    } else {
                        graphLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                        unitText.setVisibility(View.VISIBLE);

                        combinedData.setData(targetsData);
                        combinedData.setData(cosumedData);
                        barChart.setData(combinedData);

                        barChart.invalidate();
                    }

                    break;
                }
                case 2: {
                    // Previous month by week: daily targets are averaged per seven-day block, and
                    // the days after the fourth block form a last, shorter week.
                    ArrayList<Float> weeklyTargets = new ArrayList<>();
                    ArrayList<Float> shownTargets = new ArrayList<Float>();
                    // Weekly totals for the previous month, one per week slot, scaled below for
                    // millilitres.
                    float[] prevMonthWeeklyTotals = AppUtils.getPreviousMonthWeeklyTotals(logs);
                    if ("unit_millilitre".equalsIgnoreCase(SessionHelper.getWaterVolumeUnit()))
                        for (int i = 0, j = 0; i < prevMonthWeeklyTotals.length; i++, j++) {
                            prevMonthWeeklyTotals[j] = prevMonthWeeklyTotals[i] / 1000;

                        }
                    // Days in the previous month, so dailyTargets gets one entry per day of it.
                    int monthDays = AppUtils.getDaysInPastMonths(1);
                    fillDailyTargets(targets, monthDays, startMillis, endMillis);

                    float weekTargetSum = 0;
                    int count = 0;
                    // Average the daily targets per week; the remaining days close the month
                    for (int i = 1; i <= monthDays; i++) {
                        // Every seventh day closes a week; a 28-day month closes its last week
                        // here, giving 4 weeks, while 29 to 31 days give a fifth from the branch
                        // below.
                        if (i % 7 == 0) {
                            weekTargetSum = weekTargetSum + dailyTargets.get(i - 1);
                            // When AppUtils.weeklyCounts has entries, a nonzero count n for this
                            // week replaces the seven-day average with the average of the n days
                            // ending on day i; a zero count keeps the seven-day average.
                            if (AppUtils.weeklyCounts.size() != 0) {
                                if (AppUtils.weeklyCounts.get(count) != 0) {
                                    int temp = AppUtils.weeklyCounts.get(count);
                                    float trailingDaysTarget = 0;

                                    while (temp >= 1) {
                                        // Reads dailyTargets from index i - n to i - 1; for
                                        // example i = 14 and n = 5 reads days 10 to 14.
                                        trailingDaysTarget = trailingDaysTarget + dailyTargets.get(i - temp);
                                        temp--;
                                    }
                                    trailingDaysTarget = trailingDaysTarget / AppUtils.weeklyCounts.get(count);

                                    weeklyTargets.add(trailingDaysTarget);
                                } else
                                    weeklyTargets.add(weekTargetSum / 7);
                                // count moves to the next weeklyCounts entry only on week ends, so
                                // entries are taken in week order.
                                count++;
                            } else {
                                weeklyTargets.add(weekTargetSum / 7);
                            }
                            weekTargetSum = 0;
                        } else if (i == monthDays) {
                            weekTargetSum = weekTargetSum + dailyTargets.get(i - 1);
                            // The sum covers day 29 onward, so 30 days divide by 2 and 31 by 3;
                            // with 29 days it holds day 29 alone and is already the average.
                            if (monthDays == 30) {
                                weekTargetSum = weekTargetSum / 2;
                                weeklyTargets.add(weekTargetSum);
                            } else if (monthDays == 31) {
                                weekTargetSum = weekTargetSum / 3;
                                weeklyTargets.add(weekTargetSum);
                            } else if (monthDays == 29) {
                                weeklyTargets.add(weekTargetSum);
                            } else {
                                // Any other month length adds a zero target for the closing week.
                                weeklyTargets.add(Float.valueOf(0));
                            }
                            weekTargetSum = 0;

                        } else {
                            weekTargetSum = weekTargetSum + dailyTargets.get(i - 1);
                        }
                    }
                    ArrayList<Float> weeklyConsumed = new ArrayList<>();
                    ArrayList<String> xlablesDates = new ArrayList<>();

                    // First week slot the targets reach, from weekIndexOf; earlier weeks are
                    // dropped from both series.
                    int start = weekIndexOf(targets.get(0).getStartTime());

                    // This loop reads weeklyTargets up to the last week index, so weeklyTargets must
                    // have at least as many entries as prevMonthWeeklyTotals.
                    for (int i = start; i < prevMonthWeeklyTotals.length; i++) {
                        weeklyConsumed.add(prevMonthWeeklyTotals[i]);
                        shownTargets.add(weeklyTargets.get(i));
                    }

                    // Keeps the last weeklyConsumed.size() labels, so there is one label per bar
                    // kept.
                    for (int i = 0; i < xValues.size(); i++) {
                        if (i >= xValues.size() - weeklyConsumed.size()) xlablesDates.add(xValues.get(i));

                    }

                    combinedData = new CombinedData(xlablesDates);

                    LineData targetsData = buildTargetLine(shownTargets);
                    BarData cosumedData = buildConsumedBars(weeklyConsumed, shownTargets);
                    if (targetsData.getYMax() == 0.0 && cosumedData.getYMax() == 0) {
                        graphLayout.setVisibility(View.GONE);
                        unitText.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        unitText.setVisibility(View.GONE);
                    } else {
                        graphLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                        unitText.setVisibility(View.VISIBLE);
                        combinedData.setData(targetsData);
                        combinedData.setData(cosumedData);
                        barChart.setData(combinedData);
                        barChart.invalidate();
                    }
                    break;
                }
                case 3: {
                    // Last three months by month: each bar is the average daily total in a month
                    // and each circle the average daily target over the days that month counts.
                    float[] monthlyTotals = AppUtils.getMonthlyTotals(logs, 3);
                    int daysToMonthEnd, start = 0;
                    if (targets.size() != 0) {
                        SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
                        // Day of month of the first target's start, used to shorten the month in
                        // which the targets begin.
                        start = Integer.parseInt(dayFormat.format(new Date(targets.get(0).getStartTime())));
                    }

                    // Days in the three months together; fillDailyTargets fills one entry per day
                    // across them.
                    int monthDays = AppUtils.getDaysInPastMonths(3);
                    fillDailyTargets(targets, monthDays, startMillis, endMillis);
                    long firstStart = targets.get(0).getStartTime();
                    // Slot i is the month 3 - i months ago. i is advanced inside
                    // getDaysInMonthAgo(3 - i++), not in the loop header, so i is 1, 2 and 3 after
                    // that call. daysToMonthEnd is the cumulative day count up to the end of the month
                    // being processed. Each pass therefore reads dailyTargets from
                    // daysToMonthEnd - monthDayCount up to daysToMonthEnd - 1.
                    for (int i = 0; i < 3; ) {
                        // With D1, D2 and D3 from getDaysInPastMonths, i of 0, 1 and 2 give
                        // daysToMonthEnd of D3 - D2, D3 - D1 and D3.
                        if (i == 2) {
                            daysToMonthEnd = AppUtils.getDaysInPastMonths(3);
                        } else if (i == 1) {
                            daysToMonthEnd = AppUtils.getDaysInPastMonths(3) - AppUtils.getDaysInPastMonths(1);
                        } else {
                            daysToMonthEnd = AppUtils.getDaysInPastMonths(3) - AppUtils.getDaysInPastMonths(2);
                        }
                        int monthDayCount = AppUtils.getDaysInMonthAgo(3 - i++);
                        // Only the month in which the first target starts counts from its day
                        if (firstStart >= startMillis && monthIndexOf(firstStart) == i - 1) {
                            // Example: targets starting on the 10th of a 31-day month leave 31 -
                            // 10 + 1 = 22 days, so only the last 22 days of that month are read
                            // and averaged.
                            monthDayCount = monthDayCount - start + 1;
                        }
                        float daysCount = monthDayCount;
                        float monthTargetSum = 0;
                        while (monthDayCount >= 1) {

                            // Reads stay inside dailyTargets, which fillDailyTargets fills for
                            // every day of the three months.
                            if (daysToMonthEnd - monthDayCount < dailyTargets.size())
                                monthTargetSum += dailyTargets.get(daysToMonthEnd - monthDayCount);
                            monthDayCount--;
                        }
                        // Average daily target for the slot, over the same day count used for the
                        // totals below.
                        dailyTargetValue.add(monthTargetSum / daysCount);
                        // The month's total becomes an average per counted day, putting bar and
                        // circle on the same per-day scale.
                        monthlyTotals[i - 1] = monthlyTotals[i - 1] / daysCount;
                    }

                    // Applied after averaging; the targets are divided in buildTargetLine instead.
                    if ("unit_millilitre".equalsIgnoreCase(SessionHelper.getWaterVolumeUnit())) {
                        for (int i = 0, j = 0; i < monthlyTotals.length; i++, j++) {
                            monthlyTotals[j] = monthlyTotals[i] / 1000;

                        }
                    }

                    ArrayList<String> xlablesDates = new ArrayList<>();

                    // monthIndexOf gives the first slot the targets reach; earlier months are
                    // dropped from both series.
                    int month = monthIndexOf(targets.get(0).getStartTime());
                    ArrayList<Float> shownTotals = new ArrayList<>();
                    ArrayList<Float> shownTargets = new ArrayList<>();

                    for (int i = month; i < monthlyTotals.length; i++) {
                        shownTotals.add(monthlyTotals[i]);
                        shownTargets.add(dailyTargetValue.get(i));
                    }
                    // Keeps the last shownTotals.size() labels, one per bar kept.
                    for (int i = 0; i < xValues.size(); i++) {
                        if (i >= xValues.size() - shownTotals.size())
                            xlablesDates.add(xValues.get(i));

                    }
                    combinedData = new CombinedData(xlablesDates);
                    LineData targetsData = buildTargetLine(shownTargets);
                    BarData cosumedData = buildConsumedBars(shownTotals, shownTargets);

                    if (targetsData.getYMax() == 0.0 && cosumedData.getYMax() == 0) {
                        graphLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        unitText.setVisibility(View.GONE);

                    } else {
                        graphLayout.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                        unitText.setVisibility(View.VISIBLE);
                        combinedData.setData(cosumedData);
                        combinedData.setData(targetsData);
                        barChart.setData(combinedData);
                        barChart.invalidate();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Turns per-bar targets into a line data set drawn as circles only: the line itself is
     * transparent, and when the targets average zero the circles and their values are hidden too.
     */
    private LineData buildTargetLine(ArrayList<Float> targets) {
        LineData data = new LineData();

        ArrayList<Entry> lineEntries = new ArrayList<Entry>();
        int count = 0;
        for (float val : targets) {
            // Millilitre targets are divided by 1000 here, matching the division showChart applies
            // to the totals.
            if ("unit_millilitre".equalsIgnoreCase(SessionHelper.getWaterVolumeUnit())) {
                val = val / 1000;
                lineEntries.add(new Entry(val, count));
            } else {
                lineEntries.add(new Entry(val, count));
            }
            count++;
        }

        LineDataSet waterTargetsLine = new LineDataSet(lineEntries, "Water target");

        waterTargetsLine.setValueFormatter(new DecimalValueFormatter());

        waterTargetsLine.setColor(getResources().getColor(android.R.color.transparent));
        waterTargetsLine.setLineWidth(-1f);
        waterTargetsLine.setCircleColor(getResources().getColor(
                android.R.color.holo_red_light));
        waterTargetsLine.setCircleColorHole(getResources().getColor(
                android.R.color.holo_red_light));
        waterTargetsLine.setCircleSize(5);
        waterTargetsLine.setFillColor(getResources().getColor(R.color.black));

        waterTargetsLine.setDrawCubic(false);
        waterTargetsLine.setHighlightEnabled(false);
        waterTargetsLine.setValueTypeface(valueTypeface);

        data.addDataSet(waterTargetsLine);
        // An average of zero, as when every target is zero, makes the circles transparent and
        // turns their values off.
        if (data.getAverage() == 0.0) {
            waterTargetsLine.setCircleColor(getResources().getColor(android.R.color.transparent));
            waterTargetsLine.setCircleColorHole(getResources().getColor(
                    android.R.color.transparent));
            data.setDrawValues(false);
        }

        return data;
    }

    /**
     * Builds the consumed bars from values, one per x index in order; targets only feed the label
     * formatter, scaled as buildTargetLine scales them.
     */
    private BarData buildConsumedBars(ArrayList<Float> values, ArrayList<Float> targets) {
        float[] realValues = new float[targets.size()];
        BarData data = new BarData();

        ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
        int count = 0;
        // realValues holds the targets on the chart's scale, so the formatter can compare bar
        // values with them.
        for (float val : targets) {
            if ("unit_millilitre".equalsIgnoreCase(SessionHelper.getWaterVolumeUnit())) {
                realValues[count] = val / 1000;
            } else {
                realValues[count] = val;
            }
            count++;
        }

        count = 0;
        for (float val : values) {
            // A zero total is passed as null values rather than as a number, still at its own x
            // index.
            if (val != 0)
                barEntries.add(new BarEntry(val, count));
            else
                barEntries.add(new BarEntry(null, count));
            count++;

        }
        BarDataSet consumedWaterBar = new BarDataSet(barEntries, "Comsumed Water");
        consumedWaterBar.setColor(getResources().getColor(R.color.light_blue));
        consumedWaterBar.setValueTextColor(getResources().getColor(R.color.white));

        consumedWaterBar.setValueFormatter(new BarLabelFormatter(realValues));
        // Up to seven bars leave 70% of each slot as space, more bars 50%.
        if (consumedWaterBar.getEntryCount() <= 7)
            consumedWaterBar.setBarSpacePercent(70);
        else
            consumedWaterBar.setBarSpacePercent(50);
        consumedWaterBar.setDrawValues(false);
        consumedWaterBar.setValueTypeface(valueTypeface);
        consumedWaterBar.setAxisDependency(YAxis.AxisDependency.LEFT);
        data.addDataSet(consumedWaterBar);
        data.setHighlightEnabled(false);
        // With an average of zero the value labels are turned off for the whole bar data.
        if (data.getAverage() == 0.0) {
            data.setDrawValues(false);
        }
        return data;
    }

    // Spreads each target over its days into dailyTargets ("days" entries) and returns the sum
    public float fillDailyTargets(ArrayList<UserWaterDailyTarget> targets, int days,
                                  long startMillis, long endMillis) {
        int size = targets.size();
        int start = 0;
        float total = 0.0f;
        float quantity = 0.0f;
        long sTime = 0;
        long eTime = 0;
        int duration = 0;

        // A new list on every call, so a list taken from an earlier call is not changed.
        dailyTargets = new ArrayList<Float>();
        // No targets gives days zeros, and the loop below then does nothing.
        if (size == 0) {
            for (int i = 0; i < days; i++) {
                dailyTargets.add(Float.valueOf(0));
            }
        }

        for (int i = 0; i < size; i++) {
            UserWaterDailyTarget udt = targets.get(i);
            sTime = udt.getStartTime();
            eTime = udt.getEndTime();
            quantity = udt.getWaterQuantityTarget();

            start = 0;
            // A lone target covers all days; a range of a day or less gives each target the
            // range's day count; otherwise the first target runs from the range start to its end,
            // the last from its start to the range end, and the ones between from start to end.
            if (size == 1) {
                duration = days;
            } else if ((endMillis - startMillis) <= DateUtils.DAY_IN_MILLIS) {
                duration = AppUtils.daysBetween(startMillis, endMillis);
            } else if (i == 0) {
                duration = AppUtils.daysBetween(startMillis, eTime);
            } else if (i == (size - 1)) {
                duration = AppUtils.daysBetween(sTime, endMillis);
            } else {
                duration = AppUtils.daysBetween(sTime, eTime);
            }

            while (start < duration) {
                // Example: with days 7, a first target covering 3 days and a last covering 5 gives
                // 3 entries of the first quantity and 4 of the last, while total adds all 8 days.
                if (dailyTargets != null && dailyTargets.size() < days)
                    dailyTargets.add(Float.valueOf(quantity));
                total += quantity;
                start++;
            }
        }
        // Days that the spans leave out, as a 23-hour day does, take the last target's quantity.
        while (dailyTargets.size() < days) {
            dailyTargets.add(Float.valueOf(quantity));
        }
        return total;
    }

    /**
     * Labels target values with at most two decimals; for example 1.5 shows as "1.5", 2.0 as "2"
     * and 1.234 as "1.23".
     */
    public class DecimalValueFormatter implements ValueFormatter {

        private DecimalFormat mFormat;

        public DecimalValueFormatter() {
            mFormat = new DecimalFormat("###.##");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                        ViewPortHandler viewPortHandler) {
            if (value == 0) return "0";

            return mFormat.format(value);
        }
    }

    /**
     * Blanks a bar's label when its value is zero or equals one of the targets exactly, else
     * formats it with at most two decimals; with targets 2.0 and 2.5, a bar of 2.5 shows blank and
     * 1.75 shows "1.75".
     */
    public class BarLabelFormatter implements ValueFormatter {

        private DecimalFormat mFormat;
        private float[] barsData;

        public BarLabelFormatter(float[] data) {
            barsData = data;
            mFormat = new DecimalFormat("###.##");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                        ViewPortHandler viewPortHandler) {

            float temp = 0.0f;
            // Linear search of the targets; temp stays 0 when no target matches.
            for (int j = 0; j < barsData.length; j++) {
                if (barsData[j] == value) {
                    temp = barsData[j];
                    break;
                }
            }
            if (value == 0) return " ";
            if (value == temp) return " ";
            return mFormat.format(value);
        }
    }

    @Override
    public void onFirstAction() {
        String str = SessionHelper.getWaterVolumeUnit();
        if (str != null) {
            if (str.equalsIgnoreCase("unit_millilitre")) {
                String unitDisplayArray[] = getResources().getStringArray(R.array.unit_display_array);
                unitText.setText(unitDisplayArray[0]);
            } else
                unitText.setText(VolumeFormatter.getUnitName(this,
                        SessionHelper.getWaterVolumeUnit()));
        } else

            unitText.setText(VolumeFormatter.getUnitName(StatisticsActivity.this,
                    SessionHelper.getWaterVolumeUnit()));
        long[] range = AppUtils.getLast7DaysRange();
        new LoadStatisticsTask(range[0], range[1], "%d", AppUtils.getWeekDayLabels(this))
                .execute();

    }

    // Index of the first week to show when the start time lies in the month before the current one
    private int weekIndexOf(Long startTime) {
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
        String startDayText = dayFormat.format(new Date(startTime));
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
        int startMonth = Integer.parseInt(monthFormat.format(new Date(startTime)));
        int currentMonth = Integer.parseInt(monthFormat.format(new Date(AppUtils.getCurrentDateMillis())));
        int day = Integer.parseInt(startDayText);
        // Months apart, counting years: a December start seen in January gives 1 - 12 + 12 * 1 =
        // 1.
        int diff = currentMonth - startMonth + 12 * yearsBefore(startTime);
        int start = 0;
        // Only a start in the month just before today shifts the first week: days 1 to 7 give 0, 8
        // to 14 give 1, 15 to 21 give 2, 22 to 28 give 3 and 29 onward 4, so a start on the 10th
        // gives 1.
        if (diff == 1) {
            if (day >= 1 && day <= 7) start = 0;
            else if (day >= 8 && day <= 14) start = 1;
            else if (day >= 15 && day <= 21) start = 2;
            else if (day >= 22 && day <= 28) start = 3;
            else start = 4;
        }
        return start;
    }

    /**
     * A start one calendar month back (diff 1) returns 2 and two months back (diff 2) returns 1;
     * every other diff returns 0.
     */
    private int monthIndexOf(long startTime) {
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
        int startMonth = Integer.parseInt(monthFormat.format(new Date(startTime)));
        int currentMonth = Integer.parseInt(monthFormat.format(new Date(AppUtils.getCurrentDateMillis())));
        int diff = currentMonth - startMonth + 12 * yearsBefore(startTime);
        int month = 2;
        // A start in the current month, or three or more months back, returns 0, so all three
        // slots are shown.
        if (diff > 0 && diff < 3) {
            if (diff == 2) month = 1;
        } else {
            month = 0;
        }
        return month;
    }

    // Calendar years between the start time and today, so that month differences span years
    private int yearsBefore(long startTime) {
        // Only the year fields are compared, so a start late in one year and today early in the
        // next give 1.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        return Integer.parseInt(sdf.format(new Date(AppUtils.getCurrentDateMillis())))
                - Integer.parseInt(sdf.format(new Date(startTime)));
    }

    @Override
    public void onSecondAction() {

    }

    public void onLoadFailed(Exception loadError) {
        // The exception itself is not shown; the user sees only a short try-again message.
        Toast.makeText(this, R.string.try_again_later, Toast.LENGTH_SHORT).show();
    }

}
