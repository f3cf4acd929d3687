/*
 * Checks MasterDataSeeder against a Robolectric database: the first seed, the rollback when a step
 * fails, and the conversion of logs, target and containers when applyVolumeUnit switches unit.
 * Assertions read back through the DAOs and repositories, so they also check that those readers
 * agree with what the seeder wrote.
 */
package app.data.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.core.PrefsStore;
import app.core.SessionHelper;
import app.database.DatabaseManager;
import app.error.ApiException;

import com.zaldalin.waterapp.model.UserContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MasterDataSeederTest {

    private static long rows(SQLiteDatabase db, String table) {
        // Counts every row of the table without loading any of them.
        return DatabaseUtils.queryNumEntries(db, table);
    }

    @Test
    public void seedingFillsEveryTableForTheUnit() {
        MasterDataSeeder.seedMasterData("unit_millilitre", 2500f);
        SQLiteDatabase db = new DatabaseManager(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // Three volume units, five reminder sounds, two user containers and one schedule row per
        // weekday are expected after a seed in millilitres.
        assertEquals(3, rows(db, "master_volume_unit"));
        assertEquals(5, rows(db, "master_reminder_sound_type"));
        assertEquals(2, rows(db, "user_container"));
        assertEquals(7, rows(db, "water_reminder_schedule"));
        assertEquals(2500f, WaterTargetRepository.getSingleTarget(System.currentTimeMillis()), 0f);
        assertEquals("unit_millilitre", UserSettingsDao.getSettings().getWaterVolumeUnit());
        // The container selected first after seeding holds 1000 in the seeded unit.
        assertEquals(1000f, SessionHelper.findSelectedContainer().getContainerVolume(), 0f);
    }

    @Test
    public void aFailedStepRollsBackEveryTable() {
        SQLiteDatabase db = new DatabaseManager(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // With user_setting gone, the seeding step that writes it fails.
        db.execSQL("DROP TABLE user_setting");
        try {
            MasterDataSeeder.seedMasterData("unit_millilitre", 2500f);
            fail("seeding must fail without user_setting");
        } catch (ApiException e) {
            // The failure must surface as an ApiException with code "1010", not as a raw SQLite
            // exception.
            assertEquals("1010", e.getCode());
        }
        // Tables written before the failing step are empty again, which shows that the whole seed
        // runs in one transaction.
        assertEquals(0, rows(db, "master_volume_unit"));
        assertEquals(0, rows(db, "user_container"));
    }

    @Test
    public void unitSwitchesConvertLoggedAmountsBothWays() {
        PrefsStore.setGender("male");
        PrefsStore.setAge("AGE_19_PLUS");
        MasterDataSeeder.seedMasterData("unit_millilitre", 2500f);
        long now = System.currentTimeMillis();
        WaterLogDao.insertWaterLog(now, 1000f, "unit_millilitre", "container_bottle", now);
        MasterDataSeeder.applyVolumeUnit("unit_imperial_ounce");
        // 1000 ml becomes about 35.1951 imperial ounces, that is 1000 / 28.4131. The tolerance of
        // 0.001 allows for float rounding.
        assertEquals(35.1951f, WaterLogDao.getWaterLogs(0, now).get(0).getWaterConsumptionDisplay(), 0.001f);
        assertEquals("unit_imperial_ounce", WaterLogDao.getWaterLogs(0, now).get(0).getQuantityUnit());
        MasterDataSeeder.applyVolumeUnit("unit_millilitre");
        // The round trip back to millilitres allows 0.1 because two float conversions can drift
        // slightly from 1000.
        assertEquals(1000f, WaterLogDao.getWaterLogs(0, now).get(0).getWaterConsumptionDisplay(), 0.1f);
        assertEquals(2500f, WaterTargetRepository.getSingleTarget(now), 0f);
    }

    @Test
    public void containersRebuiltForANewUnitAreStillRowsOneAndTwo() {
        PrefsStore.setGender("male");
        PrefsStore.setAge("AGE_19_PLUS");
        MasterDataSeeder.seedMasterData("unit_millilitre", 2500f);
        MasterDataSeeder.applyVolumeUnit("unit_us_ounce");
        // After the containers are rebuilt for ounces, saving a selection still writes to rows one
        // and two. The sipper must therefore come back first with 16, and the second row with 8.
        ContainerDao.saveContainerSelection("container_sipper", "16.0", "container_glass", "8.0");
        ArrayList<UserContainer> stored = ContainerDao.getUserContainers();
        assertEquals("container_sipper", stored.get(0).getContainerCode());
        assertEquals(16f, stored.get(0).getContainerVolume(), 0f);
        assertEquals(8f, stored.get(1).getContainerVolume(), 0f);
    }
}
