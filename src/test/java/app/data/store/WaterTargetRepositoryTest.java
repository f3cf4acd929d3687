/*
 * Checks how WaterTargetRepository resolves the target for a moment in time after a today-only
 * change (mode 0) or an all-days change (mode 1). It also checks that undo touches only today's
 * logs. Each test starts from a 2500 ml seed, and some tests move that target's start back so that
 * earlier days have a target.
 */
package app.data.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.database.DatabaseManager;
import app.util2.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WaterTargetRepositoryTest {
    /**
     * 86,400,000 ms, one day without daylight-saving shifts.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void setUp() {
        MasterDataSeeder.seedMasterData("unit_millilitre", 2500f);
    }

    private static float targetOn(long time) {
        return WaterTargetRepository.getSingleTarget(time);
    }

    private static void startTargetDaysAgo(int days) {
        // Moves the start of every target row back, so the seeded 2500 counts from that many days
        // ago.
        new DatabaseManager(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("UPDATE user_water_daily_target SET start_date = ?", new Object[]{AppUtils.startOfDayMillisAgo(days)});
    }

    @Test
    public void todayOnlyChangeOfAnOlderTargetKeepsOtherDays() {
        startTargetDaysAgo(3);
        WaterTargetRepository.changeQuantity(0, 3000f, "unit_millilitre");
        assertEquals(3000f, targetOn(System.currentTimeMillis()), 0f);
        // Both the current moment and the start of today must see the today-only value.
        assertEquals(3000f, targetOn(AppUtils.startOfTodayMillis()), 0f);
        assertEquals(2500f, targetOn(AppUtils.endOfDayMillisAgo(1)), 0f);
        // One second into tomorrow the older 2500 applies again.
        assertEquals(2500f, targetOn(AppUtils.startOfTomorrowMillis() + 1000), 0f);
    }

    @Test
    public void todayOnlyChangeOfTodaysTargetCarriesTheOldOneToTomorrow() {
        WaterTargetRepository.changeQuantity(0, 3000f, "unit_millilitre");
        assertEquals(3000f, targetOn(System.currentTimeMillis()), 0f);
        // The check lands at the start of the day after tomorrow. The target that began today must
        // still give 2500 there after a today-only change.
        assertEquals(2500f, targetOn(AppUtils.startOfTomorrowMillis() + DAY), 0f);
    }

    @Test
    public void allDaysChangeHoldsFromNowOn() {
        startTargetDaysAgo(3);
        WaterTargetRepository.changeQuantity(1, 3000f, "unit_millilitre");
        assertEquals(3000f, targetOn(System.currentTimeMillis()), 0f);
        assertEquals(3000f, targetOn(AppUtils.startOfTomorrowMillis() + DAY), 0f);
        // An all-days change starts from today, so yesterday keeps the old 2500.
        assertEquals(2500f, targetOn(AppUtils.endOfDayMillisAgo(1)), 0f);
    }

    @Test
    public void undoOnAnEmptyDayRemovesNothing() {
        WaterLogDao.insertWaterLog(AppUtils.endOfDayMillisAgo(1), 500f, "unit_millilitre", "container_glass", AppUtils.endOfYesterdayHourMillis());
        // deleteLastWaterLog(0) on a day without logs returns 0 and deletes nothing. Yesterday's
        // single log therefore survives.
        assertEquals(0f, WaterLogDao.deleteLastWaterLog(0), 0f);
        assertEquals(1, WaterLogDao.getWaterLogs(AppUtils.startOfDayMillisAgo(1), AppUtils.endOfDayMillisAgo(1)).size());
        // A range without rows comes back as null, not as an empty list.
        assertNull(WaterLogDao.getWaterLogs(AppUtils.startOfDayMillisAgo(0), AppUtils.endOfDayMillisAgo(0)));
    }
}
