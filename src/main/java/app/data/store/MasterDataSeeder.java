/*
 * Writes and reads the app's master tables in its SQLite database. seedMasterData fills every
 * table for a first setup, and applyVolumeUnit rebuilds the container tables for a new unit and
 * rescales logged amounts and targets. Each of these opens its own DatabaseManager and passes a
 * single writable SQLiteDatabase to the insert helpers here and to the container, target,
 * settings, log and reminder classes, so all their writes share one transaction. The insert
 * helpers build model objects from fixed codes and write one row per object, and
 * loadReminderSoundTypes reads the sound codes back.
 */
package app.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import app.core.ErrorHandler;
import app.core.SessionHelper;
import app.database.DatabaseManager;
import app.error.ApiException;
import app.util2.AppUtils;
import app.util2.DbUtils;

import com.zaldalin.waterapp.model.ReminderSoundTypeMaster;
import com.zaldalin.waterapp.model.VolumeUnit;

import java.util.ArrayList;

public class MasterDataSeeder extends MasterTableBase {


    /**
     * Seeds all master and default data for the given unit code and daily target. The
     * unit-independent tables (volume units, container types, sound types) are written before the
     * unit-dependent containers, target, settings and reminder schedule. Running it again repeats
     * every insert of the fixed codes.
     */
    public static void seedMasterData(String unitCode, float waterTarget) {
        Context appContext = SessionHelper.getContext();
        DatabaseManager dbManager = null;
        SQLiteDatabase dbWriter = null;
        try {
            dbManager = new DatabaseManager(appContext);
            dbWriter = DbUtils.openWritableDatabase(dbManager);
            // One transaction covers every insert below, so a failure in any helper skips
            // setTransactionSuccessful and none of the rows are committed.
            DbUtils.beginTransaction(dbWriter);
            insertVolumeUnits(dbWriter);
            ContainerDao.insertContainerTypes(dbWriter);
            insertReminderSoundTypes(dbWriter);

            ContainerDao.insertMasterContainers(unitCode, dbWriter);
            ContainerDao.insertDefaultContainers(unitCode, dbWriter);
            ContainerDao.insertDefaultUserContainers(unitCode, dbWriter);
            WaterTargetRepository.addTarget(waterTarget, unitCode, dbWriter);
            UserSettingsDao.insertDefaultSettings(unitCode, waterTarget, dbWriter);
            ReminderSchedule.insertDefaults(dbWriter);


            // Reached only when all the inserts above returned normally.
            DbUtils.setTransactionSuccessful(dbWriter);
        } catch (Exception ex) {

            ErrorHandler.logAndThrow("1010", "Could not insert Master Table Data", ex);
        } finally {
            // Runs on both success and failure, so the transaction is ended and the connection
            // closed either way.
            DbUtils.endTransaction(dbWriter);
            dbManager.close();
        }
    }

    /**
     * Inserts the three supported volume unit codes into master_volume_unit through the caller's
     * writer, so the rows join its transaction.
     */
    public static void insertVolumeUnits(SQLiteDatabase dbWriter) {
        ArrayList<VolumeUnit> volUnitList = new ArrayList<VolumeUnit>();
        volUnitList.add(createVolumeUnit("unit_millilitre"));
        volUnitList.add(createVolumeUnit("unit_us_ounce"));
        volUnitList.add(createVolumeUnit("unit_imperial_ounce"));

        try {
            insertVolumeUnitList(volUnitList, dbWriter);
        } catch (Exception ex) {
            ErrorHandler.logAndThrow("1011", "Could not insert Master Volume Unit data", ex);
        }
    }

    private static VolumeUnit createVolumeUnit(String unitCode) {
        VolumeUnit volumeUnit = new VolumeUnit();
        volumeUnit.setVolumnUnitCode(unitCode);
        return volumeUnit;
    }

    /**
     * Writes one row per non-null entry and skips null entries; a null list writes nothing. Any
     * insert failure, including the 1012 exception thrown inside the loop, is caught and handed to
     * ErrorHandler with code 1013.
     */
    private static void insertVolumeUnitList(ArrayList<VolumeUnit> volUnitList, SQLiteDatabase dbWriter) {
        if (volUnitList != null) {
            try {
                for (VolumeUnit masterVolumeUnit : volUnitList) {
                    if (masterVolumeUnit != null) {

                        ContentValues values = new ContentValues();
                        values.put("volume_unit_code",
                                masterVolumeUnit.getVolumnUnitCode());

                        long rowId = dbWriter.insertOrThrow(
                                "master_volume_unit", null, values);
                        if (rowId == -1)
                            throw new ApiException("1012",
                                    "Error in inserting Master Volume Unit Code. Row Id is -1.");
                    }
                }

            } catch (Exception ex) {
                ErrorHandler.logAndThrow("1013", "Error in inserting Master Volume Unit Code", ex);
            }
        }
    }

    private static ReminderSoundTypeMaster createReminderSoundType(String soundCode) {
        ReminderSoundTypeMaster soundCodeType = new ReminderSoundTypeMaster();
        soundCodeType.setSoundCode(soundCode);
        return soundCodeType;
    }

    /**
     * Rebuilds the containers for the given unit and converts logged amounts and targets to it.
     */
    public static void applyVolumeUnit(String unitCode) {
        Context appContext = SessionHelper.getContext();
        DatabaseManager dbManager = null;
        SQLiteDatabase dbWriter = null;
        try {
            dbManager = new DatabaseManager(appContext);
            dbWriter = DbUtils.openWritableDatabase(dbManager);
            DbUtils.beginTransaction(dbWriter);
            // Each container table is cleared and then refilled for the new unit, in the order
            // master, default, then user containers, all within the transaction opened above.
            ContainerDao.deleteMasterContainers(dbWriter);
            ContainerDao.insertMasterContainers(unitCode, dbWriter);
            ContainerDao.deleteContainers(dbWriter);
            ContainerDao.insertDefaultContainers(unitCode, dbWriter);
            ContainerDao.deleteUserContainers(dbWriter);
            ContainerDao.insertDefaultUserContainers(unitCode, dbWriter);
            UserSettingsDao.updateWaterVolumeUnit(unitCode, dbWriter);
            // Read from the session, which is updated only near the end of this method, so this
            // still gives the previous unit even though the settings row already holds the new
            // one.
            String fromUnitCode = SessionHelper.getWaterVolumeUnit();
            String toUnitCode = unitCode;
            // Example: switching from unit_millilitre to unit_us_ounce gives 0.033814, and 500
            // multiplied by it is 16.907.
            float conversionFactor = getConversionFactor(fromUnitCode, toUnitCode);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            // Either value is null when that preference was never saved; both go unchanged to
            // getDailyWaterGoal, whose result becomes the new target in the new unit.
            String ageGroup = prefs.getString("KEY_PREF_AGE", null);
            String gender = prefs.getString("KEY_PREF_GENDER", null);
            float newTarget = AppUtils.getDailyWaterGoal(ageGroup, gender, unitCode);
            WaterLogDao.convertWaterLogs(conversionFactor, unitCode, dbWriter);
            WaterTargetRepository.rescaleTargets(conversionFactor, unitCode, newTarget, dbWriter);
            // Set only after every database step above has returned, so an exception leaves the
            // in-memory unit unchanged.
            SessionHelper.getUserSettings().setWaterVolumeUnit(unitCode);
            DbUtils.setTransactionSuccessful(dbWriter);
        } catch (Exception ex) {
            // a failure leaves the transaction uncommitted and is passed on to the caller
            ErrorHandler.logAndThrow("1113", "could not change Volume Unit", ex);
        } finally {
            DbUtils.endTransaction(dbWriter);
            dbManager.close();
        }
    }


    /**
     * Inserts five fixed sound codes into master_reminder_sound_type. A failure here is replaced
     * by a new ApiException with code 1032, built without the caught exception.
     */
    public static void insertReminderSoundTypes(SQLiteDatabase dbWriter) {
        ArrayList<ReminderSoundTypeMaster> reminderSoundList = new ArrayList<ReminderSoundTypeMaster>();
        reminderSoundList.add(createReminderSoundType("orion"));
        reminderSoundList.add(createReminderSoundType("themos"));
        reminderSoundList.add(createReminderSoundType("lucid"));
        reminderSoundList.add(createReminderSoundType("morning"));
        reminderSoundList.add(createReminderSoundType("contentment"));

        try {
            insertReminderSoundTypeList(reminderSoundList, dbWriter);
        } catch (Exception ex) {
            throw new ApiException("1032", "Could not insert in Reminder Sound Type Master");
        }
    }

    /**
     * Works like the volume unit writer: one row per non-null entry, nothing for a null list, and
     * failures routed to ErrorHandler with code 1034.
     */
    private static void insertReminderSoundTypeList(ArrayList<ReminderSoundTypeMaster> reminderSoundList, SQLiteDatabase dbWriter) {
        if (reminderSoundList != null) {
            try {
                for (ReminderSoundTypeMaster masterObject : reminderSoundList) {
                    if (masterObject != null) {

                        ContentValues value = new ContentValues();
                        value.put("sound_code", masterObject.getSoundCode());
                        long rowId = dbWriter.insertOrThrow("master_reminder_sound_type", null, value);
                        if (rowId == -1)
                            throw new ApiException("1033", "Error in insert Reminder Sound Type Master. RowId = -1");
                    }
                }
            } catch (Exception ex) {
                ErrorHandler.logAndThrow("1034", "Error in insert Reminder Sound Type Master", ex);
            }
        }
    }


    /**
     * Opens its own read connection and returns one ReminderSoundTypeMaster per stored row. The
     * result stays null, not an empty list, when DbUtils.hasRows reports no rows, so callers must
     * check for null.
     */
    public static ArrayList<ReminderSoundTypeMaster> loadReminderSoundTypes() {
        Context appContext = SessionHelper.getContext();
        Cursor c = null;
        DatabaseManager dbManager = null;
        ArrayList<ReminderSoundTypeMaster> reminderSoundTypeList = null;
        try {
            dbManager = new DatabaseManager(appContext);
            SQLiteDatabase db = DbUtils.openReadableDatabase(dbManager);
            c = db.query("master_reminder_sound_type", new String[]{"sound_code"}, null, null, null, null, null);
            if (DbUtils.hasRows(c)) {
                reminderSoundTypeList = readReminderSoundTypes(c);
            }
        } catch (Exception e) {
            ErrorHandler.logAndThrow("1050", "could not get Reminder Sound Master", e);
        } finally {
            DbUtils.closeCursor(c);
            dbManager.close();
        }
        return reminderSoundTypeList;
    }

    /**
     * Looks up the sound_code column index once, then steps with moveToNext from the cursor's
     * current position and adds one object per row.
     */
    private static ArrayList<ReminderSoundTypeMaster> readReminderSoundTypes(Cursor c) {
        ArrayList<ReminderSoundTypeMaster> reminderSoundTypeList;
        reminderSoundTypeList = new ArrayList<ReminderSoundTypeMaster>();
        int indexSoundCode = c.getColumnIndex("sound_code");
        while (c.moveToNext()) {
            ReminderSoundTypeMaster soundTypeMaster = new ReminderSoundTypeMaster();
            soundTypeMaster.setSoundCode(c.getString(indexSoundCode));
            reminderSoundTypeList.add(soundTypeMaster);
        }
        return reminderSoundTypeList;
    }

    /**
     * Factor that turns an amount in fromUnit into toUnit; 1 for unknown pairs.
     */
    private static float getConversionFactor(String fromUnit, String toUnit) {
        // Each of the nine pairs of the three known codes has its own factor, and matching codes
        // give 1. For example, unit_us_ounce to unit_imperial_ounce returns 1.04084.
        if (fromUnit.equals("unit_millilitre")) {
            if (toUnit.equals("unit_millilitre")) {
                return 1;
            } else if (toUnit.equals("unit_us_ounce")) {
                return 0.033814f;
            } else if (toUnit.equals("unit_imperial_ounce")) {
                return 0.0351951f;
            }
        } else if (fromUnit.equals("unit_us_ounce")) {
            if (toUnit.equals("unit_millilitre")) {
                return 29.5735f;
            } else if (toUnit.equals("unit_us_ounce")) {
                return 1;
            } else if (toUnit.equals("unit_imperial_ounce")) {
                return 1.04084f;
            }
        } else if (fromUnit.equals("unit_imperial_ounce")) {
            if (toUnit.equals("unit_millilitre")) {
                return 28.4131f;
            } else if (toUnit.equals("unit_us_ounce")) {
                return 0.96076f;
            } else if (toUnit.equals("unit_imperial_ounce")) {
                return 1;
            }
        }
        // A code outside the three known ones, in either argument, ends here and leaves amounts
        // unscaled.
        return 1;
    }
}
