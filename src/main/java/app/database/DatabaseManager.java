/*
 * Creates the app's eleven tables the first time the database file is opened and never changes the
 * schema after that. Each TABLES entry is a table name with its column list, and they are turned
 * into CREATE TABLE statements in array order. The version given to SQLiteOpenHelper is 1 and
 * onUpgrade does nothing, so a change to a table here only takes effect on a fresh install or
 * after the file is deleted.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database. Ids are plain INTEGER PRIMARY KEYs, so a table emptied and filled
 * again numbers its rows from 1.
 */
public class DatabaseManager extends SQLiteOpenHelper {
    /**
     * ReminderScheduler also uses this name to find the file it backs up.
     */
    public static final String DATABASE_NAME = "water_calculator.db";

    /**
     * Flag columns such as is_enabled and is_primary are INTEGER because SQLite has no boolean
     * type. Each string must begin with the table name, since "CREATE TABLE " is put in front of
     * it.
     */
    private static final String[] TABLES = {
            "master_volume_unit (id INTEGER PRIMARY KEY, volume_unit_code TEXT)",
            "master_container_type (id INTEGER PRIMARY KEY, container_type_code TEXT)",
            "master_reminder_sound_type (id INTEGER PRIMARY KEY, sound_code TEXT)",
            "master_container (id INTEGER PRIMARY KEY, container_type_code TEXT, container_volume REAL,"
                    + " volume_unit_code TEXT, container_no_of_partition INTEGER, container_image TEXT, is_enabled INTEGER)",
            "container_list (id INTEGER PRIMARY KEY, container_type_code TEXT, container_volume REAL,"
                    + " volume_unit_code TEXT, container_no_of_partition INTEGER, container_image TEXT, is_enabled INTEGER)",
            "user_container (id INTEGER PRIMARY KEY, container_type_code TEXT, container_volume REAL,"
                    + " volume_unit_code TEXT, is_volume_change INTEGER, is_primary INTEGER)",
            "user_setting (id INTEGER PRIMARY KEY, water_volume_target REAL, water_volume_unit TEXT,"
                    + " notification_sound TEXT, notification_sound_on INTEGER, notification_vibration INTEGER,"
                    + " all_day_body_target INTEGER)",
            "user_water_daily_target (id INTEGER PRIMARY KEY, start_date INTEGER, end_date INTEGER,"
                    + " water_quantity_target REAL, quantity_unit TEXT, is_quantity_overriden INTEGER, for_all_days INTEGER)",
            "water_reminder_schedule (id INTEGER PRIMARY KEY, day_of_week INTEGER, reminder_start_time INTEGER,"
                    + " reminder_stop_time INTEGER, reminder_interval_time INTEGER, is_reminder_enabled INTEGER)",
            "user_water_log_table (water_log_id INTEGER PRIMARY KEY, container_code TEXT,"
                    + " water_consumption_date INTEGER, water_consumption_quantity REAL, water_quantity_unit TEXT,"
                    + " water_target_date INTEGER)",
            "alarm_log (id INTEGER PRIMARY KEY, alarm_type TEXT, alarm_time TEXT)"};

    public DatabaseManager(Context context) {
        // SQLiteOpenHelper calls onCreate when the file has no stored version yet. It calls
        // onUpgrade only when this number is raised above the stored one.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so if any statement fails, none of
        // the tables are kept.
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
