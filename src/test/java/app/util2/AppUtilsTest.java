/*
 * Checks AppUtils' date ranges and its bucketing of water logs into last month's weeks, the last
 * seven days and the months before this one. Logs are built with only a time and an amount, and
 * the expected sums and averages are worked out by hand from them. The weekly test also reads the
 * static weeklyCounts field that getPreviousMonthWeeklyTotals fills as a side effect.
 */
package app.util2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zaldalin.waterapp.model.UserWaterLog;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class AppUtilsTest {

    /**
     * Only the date and the display amount are set, which are the two fields the bucketing methods
     * read.
     */
    private static UserWaterLog log(long time, float amount) {
        UserWaterLog log = new UserWaterLog();
        log.setWaterConsumptionDate(time);
        log.setWaterConsumptionDisplay(amount);
        return log;
    }

    /**
     * Gives a time on a given day of last month at a fixed hour. Minutes and seconds stay those of
     * the current time.
     */
    private static long dayOfLastMonth(int day, int hour) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.DAY_OF_MONTH, 1);
        time.add(Calendar.MONTH, -1);
        time.set(Calendar.DAY_OF_MONTH, day);
        time.set(Calendar.HOUR_OF_DAY, hour);
        return time.getTimeInMillis();
    }

    @Test
    public void lastMonthsRangeRunsFromItsFirstMomentToItsLast() {
        long[] range = AppUtils.getMonthRangeMillis(1);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(range[0]);
        Calendar end = Calendar.getInstance();
        // One millisecond past the range end must be midnight on the 1st of the current month, so
        // range[1] is last month's final millisecond.
        end.setTimeInMillis(range[1] + 1);
        assertEquals(1, start.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, start.get(Calendar.HOUR_OF_DAY) + start.get(Calendar.MINUTE) + start.get(Calendar.SECOND));
        assertEquals(1, end.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), end.get(Calendar.MONTH));
        assertEquals(start.getActualMaximum(Calendar.DAY_OF_MONTH), AppUtils.getDaysInMonthAgo(1));
    }

    @Test
    public void lastMonthsWeeksAverageTheirLogsAndTheMonthEndFormsTheFifthWeek() {
        ArrayList<UserWaterLog> logs = new ArrayList<UserWaterLog>(Arrays.asList(
                log(dayOfLastMonth(7, 23), 600f), log(dayOfLastMonth(8, 1), 500f), log(dayOfLastMonth(9, 12), 700f),
                log(dayOfLastMonth(28, 12), 900f)));
        int days = AppUtils.getDaysInMonthAgo(1);
        if (days > 28) {
            // Only months longer than 28 days have a fifth week, built from days 29 onward.
            logs.add(log(dayOfLastMonth(days, 23), 300f));
        }
        float[] weeks = AppUtils.getPreviousMonthWeeklyTotals(logs);
        // Weeks hold averages, not sums. Week two has 500 and 700, which give 1200 / 2 = 600, and
        // week three has no logs, so it shows 0.
        float[] expected = days > 28 ? new float[]{600f, 600f, 0f, 900f, 300f} : new float[]{600f, 600f, 0f, 900f};
        assertArrayEquals(expected, weeks, 0f);
        // The per-week log counts are trimmed to the number of weeks the call returned.
        assertEquals(Arrays.asList(1, 2, 0, 1, 1).subList(0, weeks.length), AppUtils.weeklyCounts);
    }

    @Test
    public void theLastSevenDaysPutEachDayInItsSlotEndingToday() {
        long now = System.currentTimeMillis();
        // The extra 1000 ms keeps each log just inside its day after midnight.
        ArrayList<UserWaterLog> logs = new ArrayList<UserWaterLog>(Arrays.asList(log(AppUtils.startOfDayMillisAgo(6) + 1000, 100f),
                log(AppUtils.startOfDayMillisAgo(3) + 1000, 400f), log(now, 250f)));
        // Slot 0 is six days ago and slot 6 is today, so the logs from 6 and 3 days ago land in
        // slots 0 and 3.
        assertArrayEquals(new float[]{100f, 0f, 0f, 400f, 0f, 0f, 250f}, AppUtils.getLast7DaysTotals(logs), 0f);
    }

    @Test
    public void monthlyTotalsFillTheSlotsOfTheMonthsBeforeThisOne() {
        Calendar twoMonthsAgo = Calendar.getInstance();
        twoMonthsAgo.set(Calendar.DAY_OF_MONTH, 1);
        twoMonthsAgo.add(Calendar.MONTH, -2);
        ArrayList<UserWaterLog> logs = new ArrayList<UserWaterLog>(Arrays.asList(
                log(twoMonthsAgo.getTimeInMillis(), 1200f), log(dayOfLastMonth(5, 12), 3000f)));
        // The three slots are the three months before this one, oldest first: nothing three months
        // ago, 1200 two months ago and 3000 last month.
        assertArrayEquals(new float[]{0f, 1200f, 3000f}, AppUtils.getMonthlyTotals(logs, 3), 0f);
    }
}
