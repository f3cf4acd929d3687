/*
 * Drives the statistics screen under Robolectric. Each test writes when the daily target began
 * straight into the database, logs water through WaterLogDao, launches StatisticsActivity and taps
 * the period tabs. It then reads back the chart's first bar data set and first line data set as
 * values rounded to three places. Expected values come from the current calendar at run time, so
 * the assertions hold in any month. Bars are litres, that is millilitres divided by 1000. setUp
 * calls Screens.onboardedUser before every test, and each test builds its own rows and screen.
 */
package com.zaldalin.waterapp.activity;

import static com.zaldalin.waterapp.Screens.launch;
import static com.zaldalin.waterapp.Screens.tap;
import static com.zaldalin.waterapp.Screens.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.Screens;

import app.data.store.WaterLogDao;
import app.database.DatabaseManager;
import app.util2.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Before
    public void setUp() {
        Screens.onboardedUser();
    }

    /** Noon of the given day of the month that lies monthsAgo months back. */
    private static long dayInMonth(int monthsAgo, int day) {
        // Months are moved first and the day is set after. Only the hour is fixed, so minutes and
        // seconds keep the current values. The tests pass days up to 25, which every month has.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MONTH, -monthsAgo);
        time.set(Calendar.DAY_OF_MONTH, day);
        time.set(Calendar.HOUR_OF_DAY, 12);
        return time.getTimeInMillis();
    }

    /** Length of the month that lies monthsAgo months back, from the calendar itself. */
    private static int daysIn(int monthsAgo) {
        // Uses the default time zone, like the Calendar helpers, so both agree on which month is
        // meant.
        return YearMonth.now().minusMonths(monthsAgo).lengthOfMonth();
    }

    private static void startTarget(long time) {
        // The UPDATE has no WHERE clause, so it moves the start of every target row; with no rows
        // it changes nothing.
        new DatabaseManager(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("UPDATE user_water_daily_target SET start_date = ?", new Object[]{time});
    }

    private static void log(long time, float ml) {
        // Amounts are in millilitres, and the same time is passed as both time arguments.
        WaterLogDao.insertWaterLog(time, ml, "unit_millilitre", "container_bottle", time);
    }

    private static List<Float> values(List<? extends Entry> entries) {
        List<Float> values = new ArrayList<Float>();
        for (Entry entry : entries) {
            // Rounding to three places lets the test compare with its own rounded expectations;
            // for example, 1250 ml shows as 1.25.
            values.add(AppUtils.roundFloat(entry.getVal(), 3));
        }
        return values;
    }

    private static List<Float> bars(StatisticsActivity screen) {
        // getData gives whatever the activity last set, so this throws a NullPointerException if
        // the activity never set chart data.
        CombinedData data = ((CombinedChart) screen.findViewById(R.id.barchart)).getData();
        return values(data.getBarData().getDataSets().get(0).getEntries());
    }

    private static List<Float> targets(StatisticsActivity screen) {
        CombinedData data = ((CombinedChart) screen.findViewById(R.id.barchart)).getData();
        return values(data.getLineData().getDataSets().get(0).getEntries());
    }

    private static List<Float> repeat(float value, int times) {
        List<Float> values = new ArrayList<Float>();
        for (int i = 0; i < times; i++) {
            values.add(value);
        }
        return values;
    }

    /** Day of the month when the time lies in last month, else 0. */
    private static int dayOfLastMonth(long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        lastMonth.add(Calendar.MONTH, -1);
        // Comparing the year as well as the month means that in January only last December's days
        // match. Since 0 is never a real day of the month, callers read it as "not last month".
        boolean inLastMonth = day.get(Calendar.MONTH) == lastMonth.get(Calendar.MONTH) && day.get(Calendar.YEAR) == lastMonth.get(Calendar.YEAR);
        return inLastMonth ? day.get(Calendar.DAY_OF_MONTH) : 0;
    }

    @Test
    public void theTabsChartTheLoggedDaysWeeksAndMonthsAgainstTheTarget() {
        // The target began before the three months, so none of them counts from its day.
        startTarget(dayInMonth(4, 20));
        // Six logs: today, two days ago and four days ago, each one second after what
        // startOfDayMillisAgo gives; then days 10 and 11 of last month and day 15 of the month
        // before. dayTotals holds what each of these days sums to.
        long[] days = {AppUtils.startOfDayMillisAgo(0) + 1000, AppUtils.startOfDayMillisAgo(2) + 1000, AppUtils.startOfDayMillisAgo(4) + 1000,
                dayInMonth(1, 10), dayInMonth(1, 11), dayInMonth(2, 15)};
        float[] dayTotals = {500f, 1250f, 2000f, 3000f, 1000f, 1550f};
        log(days[0], 500f);
        log(days[1], 1000f);
        // A second log on the same day makes that day's total 1000 + 250 = 1250, the value kept in
        // dayTotals.
        log(days[1] + 1000, 250f);
        for (int i = 2; i < days.length; i++) {
            log(days[i], dayTotals[i]);
        }

        StatisticsActivity screen = launch(StatisticsActivity.class);
        assertEquals("Litres", text(screen, R.id.unitText));
        // The week tab has seven bars, oldest first and today last. Today's 500 ml gives 0.5 at
        // the end, 1250 ml two days ago gives 1.25 third from last, and 2000 ml four days ago
        // gives 2.0.
        assertEquals("[0.0, 0.0, 2.0, 0.0, 1.25, 0.0, 0.5]", bars(screen).toString());
        assertEquals(repeat(2.5f, 7), targets(screen));

        // Last month's weeks hold the mean of their days; the days drunk early this week may
        // fall in last month too.
        int lastMonthDays = daysIn(1);
        float[] weekSums = new float[5];
        int[] weekDays = new int[5];
        float lastMonthTotal = 0;
        for (int i = 0; i < days.length; i++) {
            int day = dayOfLastMonth(days[i]);
            if (day > 0) {
                // Days 1–7 go to week 0, 8–14 to week 1 and so on, with 29–31 capped into week 4.
                // Days 10 and 11 both land in week 1, giving (3000 + 1000) / 2 / 1000 = 2.0. On
                // the 2nd of a month, the logs from two and four days ago fall on last month's
                // final days.
                weekSums[Math.min((day - 1) / 7, 4)] += dayTotals[i];
                weekDays[Math.min((day - 1) / 7, 4)]++;
                lastMonthTotal += dayTotals[i];
            }
        }
        List<Float> weeks = new ArrayList<Float>();
        // A month longer than 28 days has a fifth week; a 28-day February has four.
        for (int week = 0; week < (lastMonthDays > 28 ? 5 : 4); week++) {
            // A week's bar divides by the days that had logs, not by seven; a week without logs
            // expects 0.
            weeks.add(weekDays[week] == 0 ? 0f : AppUtils.roundFloat(weekSums[week] / weekDays[week] / 1000, 3));
        }
        tap(screen, R.id.linearLayoutLastMonthTab);
        assertEquals(weeks, bars(screen));
        assertEquals(repeat(2.5f, weeks.size()), targets(screen));

        tap(screen, R.id.linearLayoutLast3MonthTab);
        List<Float> months = new ArrayList<Float>();
        // The oldest of the three months has no logs, yet it still gets a bar of 0, because the
        // target began four months back.
        months.add(0f);
        // Month bars divide by every calendar day, logged or not: 1550 ml in a 31-day month gives
        // 1550 / 31 / 1000 = 0.05.
        months.add(AppUtils.roundFloat(1550f / daysIn(2) / 1000, 3));
        months.add(AppUtils.roundFloat(lastMonthTotal / lastMonthDays / 1000, 3));
        assertEquals(months, bars(screen));
        assertEquals(repeat(2.5f, 3), targets(screen));
    }

    @Test
    public void aUserSinceTwoMonthsAgoSeesTwoMonthsTheFirstFromTheTargetsDay() {
        startTarget(dayInMonth(2, 20));
        log(dayInMonth(2, 25), 2000f);
        log(dayInMonth(1, 10), 3000f);
        StatisticsActivity screen = launch(StatisticsActivity.class);
        tap(screen, R.id.linearLayoutLast3MonthTab);
        List<Float> months = new ArrayList<Float>();
        // Counting starts on the target's day. From the 20th, a 31-day month has 31 − 19 = 12
        // days, so 2000 / 12 / 1000 = 0.1667 rounds to 0.167. Only two months appear because the
        // target began two months back.
        months.add(AppUtils.roundFloat(2000f / (daysIn(2) - 19) / 1000, 3));
        months.add(AppUtils.roundFloat(3000f / daysIn(1) / 1000, 3));
        assertEquals(months, bars(screen));
        assertEquals(repeat(2.5f, 2), targets(screen));
    }

    @Test
    public void aUserSinceOverAYearAgoSeesEveryWeekOfLastMonthAndAllThreeMonths() {
        startTarget(dayInMonth(13, 20));
        log(dayInMonth(1, 3), 2000f);
        StatisticsActivity screen = launch(StatisticsActivity.class);
        tap(screen, R.id.linearLayoutLastMonthTab);
        assertEquals(daysIn(1) > 28 ? 5 : 4, bars(screen).size());
        // The single 2000 ml day in the first week gives a mean of 2.0 for that bar.
        assertEquals(2.0f, bars(screen).get(0), 0f);
        tap(screen, R.id.linearLayoutLast3MonthTab);
        assertEquals(3, bars(screen).size());
    }

    @Test
    public void aTabTappedWhileAnotherLoadsLeavesEachLoadDrawnAsItsOwnPeriod() {
        startTarget(dayInMonth(13, 20));
        log(dayInMonth(1, 3), 2000f);
        StatisticsActivity screen = launch(StatisticsActivity.class);
        List<Runnable> loads = new ArrayList<Runnable>();
        // Loads are captured instead of run, so both tab loads are pending at once; they are then
        // finished in the order they were started.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        tap(screen, R.id.linearLayoutLast3MonthTab);
        tap(screen, R.id.linearLayoutLastMonthTab);
        loads.get(0).run();
        Screens.idle();
        // The first load, started by the three-month tab, must draw three bars even though the
        // last-month tab was tapped after it. The second load then draws the weeks.
        assertEquals(3, bars(screen).size());
        loads.get(1).run();
        Screens.idle();
        assertEquals(daysIn(1) > 28 ? 5 : 4, bars(screen).size());
    }

    @Test
    public void aPeriodWithoutTargetsShowsTheNoDataText() {
        // No target start is written and nothing is logged here.
        StatisticsActivity screen = launch(StatisticsActivity.class);
        tap(screen, R.id.linearLayoutLastMonthTab);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textViewNoData).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.linearLayoutGraph).getVisibility());
    }
}
