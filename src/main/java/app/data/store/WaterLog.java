/*
 * Sums water consumption per period between two timestamps and returns one UserWaterLog per group,
 * in ascending date order. The caller's strftime format picks the grouping, so for example
 * "%Y-%m-%d" gives one entry per local calendar day.
 */
package app.data.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.ErrorHandler;
import app.core.SessionHelper;
import app.database.DatabaseManager;
import app.util2.DbUtils;

import com.zaldalin.waterapp.model.UserWaterLog;

import java.util.ArrayList;

public class WaterLog extends MasterTableBase {
    /**
     * start and end are matched inclusively by BETWEEN against water_target_date. Returns an empty
     * list, never null, when nothing matches.
     */
    public static ArrayList<UserWaterLog> getWaterLogs(long start, long end, String period) {
        ArrayList<UserWaterLog> ret = new ArrayList<UserWaterLog>();
        Context context = SessionHelper.getContext();
        DatabaseManager databaseManager = null;
        Cursor cursor = null;
        try {
            databaseManager = new DatabaseManager(context);
            // the strftime format is bound as a parameter
            String sql = "Select max(water_target_date) as water_target_date,  sum( water_consumption_quantity )  AS water_consumption_quantity From user_water_log_table where water_target_date BETWEEN "
                    + start
                    + " AND "
                    + end
                    + " group by ( select strftime ( ?, water_target_date/1000 , 'unixepoch','localtime')) order by water_target_date asc ";

            SQLiteDatabase db = DbUtils.openReadableDatabase(databaseManager);
            // String.valueOf turns a null period into the text "null".
            cursor = db.rawQuery(sql, new String[]{String.valueOf(period)});
            if (DbUtils.hasRows(cursor)) {
                int water_target_date_index = cursor
                        .getColumnIndex("water_target_date");
                int water_consumption_quantity_index = cursor
                        .getColumnIndex("water_consumption_quantity");
                while (cursor.moveToNext()) {

                    UserWaterLog temp = new UserWaterLog();
                    // water_target_date is stored in milliseconds, as the division by 1000 before
                    // 'unixepoch' shows. Each group reports its latest timestamp, from max().
                    temp.setWaterConsumptionDate(cursor.getLong(water_target_date_index));
                    // The sum is read as a float even when the stored quantities are integers.
                    temp.setWaterConsumptionDisplay(cursor
                            .getFloat(water_consumption_quantity_index));
                    ret.add(temp);
                }
            }

        } catch (Exception e) {
            ErrorHandler.logAndThrow("1070", "could not get Water Date", e);
        } finally {
            DbUtils.closeCursor(cursor);
            databaseManager.close();
        }

        return ret;
    }
}
