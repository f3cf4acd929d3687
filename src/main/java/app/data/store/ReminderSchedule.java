/*
 * Stores one reminder row per day of the week in the water_reminder_schedule table and turns rows
 * into DailyReminderSetting objects and back. insertDefaults seeds the table through a database
 * handle the caller supplies; the public read and update methods open their own DatabaseManager
 * from the session context and close it in finally. getSettings and getSetting share the same
 * five-column projection, read by readSettings and readSetting. The update methods wrap their
 * writes in one transaction, and failures go to ErrorHandler.logAndThrow with a code per step.
 */
package app.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.ErrorHandler;
import app.core.SessionHelper;
import app.database.DatabaseManager;
import app.error.ApiException;
import app.util2.DbUtils;

import com.zaldalin.waterapp.model.DailyReminderSetting;

import java.util.ArrayList;

public class ReminderSchedule extends MasterTableBase {
    /**
     * Builds seven settings for days 1 through 7, each with start 9, stop 21, interval 60 and the
     * enabled flag 1. It then inserts them on the given handle, so the seven rows get the same
     * values.
     */
    public static void insertDefaults(SQLiteDatabase db) {

        ArrayList<DailyReminderSetting> settings = new ArrayList<DailyReminderSetting>();
        try {
            // The bound is exclusive, so i takes 1 to 7: one row per day.
            for (int i = 1; i < 8; ++i) {
                settings.add(createSetting(i, 9, 21, 60, 1));

            }
            insertSettings(db, settings);
        } catch (Exception e) {

            ErrorHandler.logAndThrow("1035",
                    "could not insert in Reminder Schedule", e);
        }

    }

    /**
     * Assumes the cursor has not been moved past its first row, because moveToNext is the first
     * move. Returns an empty list if no row follows.
     */
    private static ArrayList<DailyReminderSetting> readSettings(Cursor cursor) {
        ArrayList<DailyReminderSetting> settings = new ArrayList<DailyReminderSetting>();

        // Column positions are looked up once before the loop. getColumnIndex gives -1 for a
        // column the projection lacks.
        final int day_of_week_index = cursor
                .getColumnIndex("day_of_week");
        final int reminder_start_time_index = cursor
                .getColumnIndex("reminder_start_time");
        final int reminder_stop_time_index = cursor
                .getColumnIndex("reminder_stop_time");
        final int reminder_interval_time_index = cursor
                .getColumnIndex("reminder_interval_time");
        final int reminder_enable = cursor
                .getColumnIndex("is_reminder_enabled");
        while (cursor.moveToNext()) {
            DailyReminderSetting setting = new DailyReminderSetting();
            setting.setDayOfWeek(cursor.getInt(day_of_week_index));
            setting.setStartTime(cursor.getInt(reminder_start_time_index));
            setting.setStopTime(cursor.getInt(reminder_stop_time_index));
            setting.setInterval(cursor.getInt(reminder_interval_time_index));
            // The enabled flag is read as a plain int, not as a boolean.
            setting.setReminderSet(cursor.getInt(reminder_enable));
            settings.add(setting);
        }

        return settings;
    }

    /**
     * Copies the five values into a new setting and sets no id.
     */
    private static DailyReminderSetting createSetting(int day, int start, int stop,
                                                      int interval, int isEnable) {
        DailyReminderSetting reminder = new DailyReminderSetting();
        reminder.setDayOfWeek(day);
        reminder.setStartTime(start);
        reminder.setStopTime(stop);
        reminder.setInterval(interval);
        reminder.setReminderSet(isEnable);
        return reminder;
    }

    /**
     * Each non-null setting becomes one insert with all five columns, day_of_week included. A null
     * list does nothing, and null entries are skipped.
     */
    private static void insertSettings(SQLiteDatabase db, ArrayList<DailyReminderSetting> settings) {
        if (settings != null) {
            try {
                for (DailyReminderSetting setting : settings) {
                    if (setting != null) {
                        ContentValues values = new ContentValues();

                        values.put("day_of_week",
                                setting.getDayOfWeek());
                        values.put("reminder_start_time",
                                setting.getStartTime());
                        values.put("reminder_stop_time",
                                setting.getStopTime());
                        values.put("reminder_interval_time",
                                setting.getInterval());
                        values.put("is_reminder_enabled",
                                setting.getReminderSet());

                        // insertOrThrow reports a failed insert as an exception, which the catch
                        // below passes on under code 1037. The -1 check covers a return value as
                        // well.
                        long newRowId = db.insertOrThrow(
                                "water_reminder_schedule", null, values);

                        if (newRowId == -1) {
                            throw new ApiException("1036", "could not insert in Reminder Schedule");
                        }


                    }
                }
            } catch (Exception e) {
                ErrorHandler.logAndThrow("1037", "could not insert in Reminder Schedule", e);
            }
        }
    }

    /**
     * Returns null, not an empty list, when the table has no rows, and also when the catch block
     * returns.
     */
    public static ArrayList<DailyReminderSetting> getSettings() {
        Context context = SessionHelper.getContext();
        DatabaseManager databaseManager = null;
        Cursor cursor = null;
        try {
            databaseManager = new DatabaseManager(context);

            SQLiteDatabase db = DbUtils.openReadableDatabase(databaseManager);
            // No selection, grouping or order is given, so rows come back in the order SQLite
            // returns them.
            cursor = db.query("water_reminder_schedule",
                    new String[]{"day_of_week",
                            "reminder_start_time",
                            "reminder_stop_time",
                            "reminder_interval_time",
                            "is_reminder_enabled"},
                    null, null, null, null, null);

            if (DbUtils.hasRows(cursor)) {
                return readSettings(cursor);
            }
        } catch (Exception e) {
            ErrorHandler
                    .logAndThrow("1051", "could not get Reminder Daily Setting", e);

        } finally {
            DbUtils.closeCursor(cursor);
            // databaseManager is null here only if its constructor threw.
            databaseManager.close();
        }
        return null;
    }

    /**
     * The id is an int, so joining it into the selection text only adds digits to the clause. The
     * id column is matched but not read back, so the returned setting carries no id.
     */
    public static DailyReminderSetting getSetting(int id) {
        Context context = SessionHelper.getContext();
        DatabaseManager databaseManager = null;
        Cursor cursor = null;
        try {
            databaseManager = new DatabaseManager(context);

            SQLiteDatabase db = DbUtils.openReadableDatabase(databaseManager);
            cursor = db
                    .query("water_reminder_schedule",
                            new String[]{"day_of_week",
                                    "reminder_start_time",
                                    "reminder_stop_time",
                                    "reminder_interval_time",
                                    "is_reminder_enabled"},
                            "id = " + id, null, null,
                            null, null);

            if (DbUtils.hasRows(cursor)) {
                // readSetting moves to the first row itself, so only the first match is used.
                return readSetting(cursor);
            }
        } catch (Exception e) {
            ErrorHandler
                    .logAndThrow("1060", "could not get Reminder Daily Setting", e);

        } finally {
            DbUtils.closeCursor(cursor);
            databaseManager.close();
        }
        return null;
    }

    private static DailyReminderSetting readSetting(Cursor cursor) {
        final int day_of_week_index = cursor
                .getColumnIndex("day_of_week");
        final int reminder_start_time_index = cursor
                .getColumnIndex("reminder_start_time");
        final int reminder_stop_time_index = cursor
                .getColumnIndex("reminder_stop_time");
        final int reminder_interval_time_index = cursor
                .getColumnIndex("reminder_interval_time");
        final int reminder_enable = cursor
                .getColumnIndex("is_reminder_enabled");

        // Needed because a fresh cursor sits before its first row.
        cursor.moveToFirst();
        DailyReminderSetting setting = new DailyReminderSetting();
        setting.setDayOfWeek(cursor.getInt(day_of_week_index));
        setting.setStartTime(cursor.getInt(reminder_start_time_index));
        setting.setStopTime(cursor.getInt(reminder_stop_time_index));
        setting.setInterval(cursor.getInt(reminder_interval_time_index));
        setting.setReminderSet(cursor.getInt(reminder_enable));

        return setting;
    }

    /**
     * setTransactionSuccessful is reached only if writeSettings returns normally. endTransaction
     * runs in finally either way, with database still null if opening failed.
     */
    public static void updateSettings(ArrayList<DailyReminderSetting> settings) {
        Context context = SessionHelper.getContext();
        DatabaseManager databaseManager = null;
        SQLiteDatabase database = null;
        try {

            databaseManager = new DatabaseManager(context);
            database = DbUtils.openWritableDatabase(databaseManager);
            DbUtils.beginTransaction(database);
            writeSettings(settings, database);
            DbUtils.setTransactionSuccessful(database);
        } catch (Exception e) {
            ErrorHandler.logAndThrow("1056", "could not Update Reminder Daily Setting", e);

        } finally {
            DbUtils.endTransaction(database);
            databaseManager.close();
        }

    }

    /**
     * Updates four columns of the row whose id equals setting.getId(). day_of_week is left
     * unchanged. The number of rows changed is not checked, so an id that matches no row is passed
     * over without notice.
     */
    private static void writeSettings(ArrayList<DailyReminderSetting> settings, SQLiteDatabase db) {
        if (settings != null) {
            try {
                for (DailyReminderSetting setting : settings) {
                    if (setting != null) {
                        ContentValues values = new ContentValues();

                        values.put("reminder_start_time",
                                setting.getStartTime());
                        values.put("reminder_stop_time",
                                setting.getStopTime());
                        values.put("reminder_interval_time",
                                setting.getInterval());
                        values.put("is_reminder_enabled",
                                setting.getReminderSet());

                        db.update(
                                "water_reminder_schedule",
                                values,
                                "id = "
                                        + setting.getId(), null);
                    }
                }
            } catch (Exception e) {
                ErrorHandler
                        .logAndThrow("1057", "Error in Update Reminder Daily Setting", e);
            }
        }
    }

    /**
     * Applies one start, stop and interval to every day whose flag in reminderSettings is 0, and
     * stores each day's flag, in a single transaction.
     */
    public static void updateSkipSettings(int start, int stop, int interval, int[] reminderSettings) {
        Context context = SessionHelper.getContext();
        DatabaseManager databaseManager = null;
        SQLiteDatabase database = null;
        try {

            databaseManager = new DatabaseManager(context);
            database = DbUtils.openWritableDatabase(databaseManager);
            DbUtils.beginTransaction(database);
            writeSkipSettings(start, stop, interval, reminderSettings, database);
            DbUtils.setTransactionSuccessful(database);
        } catch (Exception e) {
            ErrorHandler.logAndThrow("1058",
                    "could not Update Skip Reminder Daily Setting", e);

        } finally {
            DbUtils.endTransaction(database);
            databaseManager.close();
        }
    }

    private static void writeSkipSettings(int start, int stop, int interval,
                                          int[] reminderSettings, SQLiteDatabase db) {
        // A null array gives len 0, so no rows are updated.
        int len = 0;
        if (reminderSettings != null) {
            len = reminderSettings.length;
        }
        for (int i = 0; i < len; i++) {
            // The try sits inside the loop, so each row's failure is reported under code 1059 on
            // its own.
            try {
                ContentValues values = new ContentValues();
                // Only a 0 flag writes the times. For example, {1, 0, 1} sets start, stop and
                // interval on row 2 only, while rows 1 and 3 get just is_reminder_enabled = 1.
                if (reminderSettings[i] == 0) {
                    values.put("reminder_start_time",
                            start);
                    values.put("reminder_stop_time",
                            stop);
                    values.put("reminder_interval_time",
                            interval);

                }
                values.put("is_reminder_enabled",
                        reminderSettings[i]);
                // rows are keyed by their position in the array, starting at 1
                db.update(
                        "water_reminder_schedule",
                        values,
                        "id = "
                                + (i + 1), null);

            } catch (Exception e) {
                ErrorHandler
                        .logAndThrow("1059", "Error in Update Skip Reminder Daily Setting", e);
            }
        }
    }

}
