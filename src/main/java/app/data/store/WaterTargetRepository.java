/*
 * Keeps daily water intake targets in the user_water_daily_target SQLite table, where each row
 * covers start_date to end_date in milliseconds and an end_date of 0 means the row has no end.
 * Some public methods open and close their own DatabaseManager, while others work on an
 * SQLiteDatabase the caller passes in. changeQuantity runs applyQuantityChange in one transaction.
 * That method reads the for_all_days flag of the row starting today and the newest all-day row,
 * then ends, deletes, updates or inserts rows so that today and the following days get the right
 * quantity. Failures go to ErrorHandler.logAndThrow with a numeric code, and the returns after
 * each try block give -1, 100, null or an empty list for the case where that call returns.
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
import app.util2.AppUtils;
import app.util2.DbUtils;

import com.zaldalin.waterapp.model.UserWaterDailyTarget;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Every member is static, so callers use the class directly and no instance state is shared
 * between calls.
 */
public class WaterTargetRepository extends MasterTableBase {

    /**
     * Inserts one row that starts at AppUtils.getCurrentDateMillis(), has end_date 0 (no end),
     * is_quantity_overriden 0 and for_all_days 1. The row is wrapped in a list so the batch insert
     * path can be reused.
     */
    public static void addTarget(float quantity, String quantityUnit, SQLiteDatabase db) {
        ArrayList<UserWaterDailyTarget> waterDailyTargetList = new ArrayList<>();
        long now = AppUtils.getCurrentDateMillis();


        try {
            UserWaterDailyTarget target = createTarget(now, 0, quantity, quantityUnit, 0, 1);
            waterDailyTargetList.add(target);
            insertTargets(waterDailyTargetList, db);
        } catch (Exception e) {
            ErrorHandler.logAndThrow("1026", "could not insert in User Water Daily Target", e);
        }
    }

    /*
     *  Returns the for_all_days flag of a target starting in the given range,
     *  or 100 if no such target exists.
     */

    private static int getAllDayTarget(long startTime, long endTime, SQLiteDatabase db) {
        Cursor c = null;
        // 100 is a sentinel outside the stored flag values 0 and 1, and applyQuantityChange reads
        // it as "no row starts in this range".
        int value = 100;

        try {
            // BETWEEN includes both bounds. With no ORDER BY, the query does not fix which row is
            // read when several rows start in the range.
            String query = "Select for_all_days From user_water_daily_target where start_date BETWEEN " + startTime + " AND " + endTime;
            c = db.rawQuery(query, null);

            if (DbUtils.hasRows(c) && c.moveToFirst()) {
                value = c.getInt(c.getColumnIndex("for_all_days"));
            }
            return value;

        } catch (Exception e) {
            ErrorHandler.logAndThrow("1074", "copuld not get Water All Day Target", e);
        } finally {
            DbUtils.closeCursor(c);
        }
        // Reached only if logAndThrow returns instead of throwing.
        return 100;
    }

    /**
     * Returns every row that overlaps the range. The first clause matches rows covering startTime,
     * the second matches rows covering endTime, and an end_date of 0 counts as open in both. The
     * third clause matches rows that lie wholly inside the range. For example, with a range of
     * today 00:00 to 23:59, a row started ten days ago with end_date 0 matches the first clause,
     * and a row that started and ended yesterday matches no clause.
     */
    private static ArrayList<UserWaterDailyTarget> getTargetsBetween(long startTime, long endTime, SQLiteDatabase db) {
        Cursor c = null;
        ArrayList<UserWaterDailyTarget> targets = new ArrayList<>();

        try {
            String query =
                    "select water_quantity_target , id , start_date , end_date from user_water_daily_target where  ( start_date <= " + startTime +
                            " and  ( end_date >= " + startTime + " or end_date = 0) )  "
                            + "or ( start_date <= " + endTime + " and  ( end_date >= " + endTime + " or end_date = 0) )  "
                            + "or (( start_date >= " + startTime + " and end_date >= " + startTime + " )  and ( start_date <= " + endTime + " and end_date <= " + endTime + " )) ";

            c = db.rawQuery(query, null);

            if (DbUtils.hasRows(c)) {
                int column_id = c.getColumnIndex("id");
                int column_water_quantity = c.getColumnIndex("water_quantity_target");
                int column_start_time = c.getColumnIndex("start_date");
                int column_end_time = c.getColumnIndex("end_date");

                // The cursor starts before the first row, so moveToNext visits every row. Only id,
                // quantity, start and end are filled in, and unit and flags keep the defaults of
                // UserWaterDailyTarget.
                while (c.moveToNext()) {
                    UserWaterDailyTarget target = new UserWaterDailyTarget();
                    target.setId(c.getInt(column_id));
                    target.setWaterQuantityTarget(c.getFloat(column_water_quantity));
                    target.setStartTime(c.getLong(column_start_time));
                    target.setEndTime(c.getLong(column_end_time));
                    targets.add(target);
                }
            }

        } catch (Exception e) {
            ErrorHandler.logAndThrow("1079", "could not get Selected Day Target", e);
        } finally {
            DbUtils.closeCursor(c);
        }
        return targets;

    }

    /**
     * The id is left unset because the database assigns it on insert.
     */
    private static UserWaterDailyTarget createTarget(long startTime, long endTime, float quantity, String unit, int quantityOverriden, int allDay) {
        UserWaterDailyTarget target = new UserWaterDailyTarget();
        target.setStartTime(startTime);
        target.setEndTime(endTime);
        target.setWaterQuantityTarget(quantity);
        target.setQuantityUnit(unit);
        target.setIsQuantityOverriden(quantityOverriden);
        target.setAllDayTarget(allDay);
        return target;
    }

    /**
     * Writes only water_quantity_target and quantity_unit, matched by id. Start, end and flags
     * stay as stored. A null or empty list does nothing, and null entries are skipped.
     */
    private static void updateTargets(ArrayList<UserWaterDailyTarget> waterDailyTargetList, SQLiteDatabase db) {
        int count = 0;

        if (waterDailyTargetList != null) {
            count = waterDailyTargetList.size();
        }

        if (count > 0) {
            try {

                for (UserWaterDailyTarget target : waterDailyTargetList) {
                    if (target != null) {
                        ContentValues values = new ContentValues();

                        values.put("water_quantity_target", target.getWaterQuantityTarget());
                        values.put("quantity_unit", target.getQuantityUnit());

                        String whereClause = "id = " + target.getId();
                        db.update("user_water_daily_target", values, whereClause, null);
                    }
                }
            } catch (Exception e) {
                ErrorHandler.logAndThrow("1088", "Error in update Water Daily Target", e);
            }
        }
    }

    /**
     * Rows are inserted one by one. If a later row fails, earlier rows stay written unless an
     * enclosing transaction is rolled back.
     */
    private static void insertTargets(ArrayList<UserWaterDailyTarget> waterDailyTargetList, SQLiteDatabase db) {
        if (waterDailyTargetList != null) {
            try {

                for (UserWaterDailyTarget target : waterDailyTargetList) {
                    if (target != null) {
                        ContentValues values = new ContentValues();

                        values.put("start_date", target.getStartTime());
                        values.put("end_date", target.getEndTime());
                        values.put("water_quantity_target", target.getWaterQuantityTarget());
                        values.put("quantity_unit", target.getQuantityUnit());
                        values.put("is_quantity_overriden", target.getIsQuantityOverriden());
                        values.put("for_all_days", target.getAllDayTarget());

                        // insertOrThrow throws on SQL errors, so the -1 check below only covers a
                        // failure that is reported by return value.
                        long rowId = db.insertOrThrow("user_water_daily_target", null, values);

                        if (rowId == -1) {
                            throw new ApiException("1027", "Error in insert User Water Daily Target. RowId = -1");
                        }
                    }
                }
            } catch (Exception e) {
                ErrorHandler.logAndThrow("1028", "Error in insert User Water Daily Target", e);
            }
        }
    }

    /**
     * Note the argument order: isQuantityOverriden comes before allDayTarget. The calls in
     * applyQuantityChange that pass (0, qantityOverriden) therefore store 0 in
     * is_quantity_overriden and the caller's flag in for_all_days.
     */
    private static void addTargetRange(float quantity, String quantityUnit, long fromTime, long toTime, int isQuantityOverriden, int allDayTarget, SQLiteDatabase db) {
        ArrayList<UserWaterDailyTarget> waterDailyTargetList = new ArrayList<>();

        try {
            UserWaterDailyTarget target = createTarget(fromTime, toTime, quantity, quantityUnit, isQuantityOverriden, allDayTarget);
            waterDailyTargetList.add(target);
            insertTargets(waterDailyTargetList, db);
        } catch (Exception e) {
            ErrorHandler.logAndThrow("1026", "could not insert in User Water Daily Target", e);
        }
    }

    /**
     * Inserts one row with all six data columns. Unlike insertTargets, it uses db.insert, which
     * reports SQL errors by returning -1 rather than throwing, and that result is not read here.
     */
    private static void insertTarget(UserWaterDailyTarget target, SQLiteDatabase db) {


        if (target != null) {
            ContentValues values = new ContentValues();
            values.put("water_quantity_target", target.getWaterQuantityTarget());
            values.put("quantity_unit", target.getQuantityUnit());
            values.put("start_date", target.getStartTime());
            values.put("end_date", target.getEndTime());
            values.put("is_quantity_overriden", target.getIsQuantityOverriden());
            values.put("for_all_days", target.getAllDayTarget());

            try {
                db.insert("user_water_daily_target", null, values);
            } catch (Exception e) {
                ErrorHandler.logAndThrow("1094", "Error in insert Water Target", e);
            }
        }
    }

    /**
     * Opens its own database helper, reads the overlapping rows through getTargetsBetween, and
     * closes the helper in finally.
     */
    public static ArrayList<UserWaterDailyTarget> getTargetsInRange(long startTime, long endTime) {
        Context context = SessionHelper.getContext();
        DatabaseManager manager = null;
        ArrayList<UserWaterDailyTarget> targets = new ArrayList<>();

        try {
            manager = new DatabaseManager(context);
            SQLiteDatabase db = DbUtils.openWritableDatabase(manager);
            targets = getTargetsBetween(startTime, endTime, db);
            return targets;
        } catch (Exception e) {
            ErrorHandler.logAndThrow("1106", "could not get Selected Day Target", e);
        } finally {
            manager.close();
        }
        return targets;
    }

    /**
     * Returns the quantity that applies at startTime, or -1 when no row matches.
     */
    public static float getSingleTarget(long startTime) {
        Context context = SessionHelper.getContext();
        DatabaseManager manager = null;
        try {
            manager = new DatabaseManager(context);
            SQLiteDatabase db = DbUtils.openReadableDatabase(manager);
            return querySingleTarget(startTime, db);

        } catch (Exception e) {
            ErrorHandler.logAndThrow("1112", "could not get Single Target", e);
        } finally {
            manager.close();
        }
        return -1;
    }

    /**
     * Finds a row that started by latestStart and has not ended before startTime, and returns its
     * quantity from the first cursor row. It returns -1 if no row matches.
     */
    public static float querySingleTarget(long startTime, SQLiteDatabase db) {
        float target = -1;
        Cursor c = null;

        try {
            String columns[] = {"water_quantity_target"};
            String selection;
            long time = startTime;
            long latestStart = time;
            String[] selectionArgs = new String[2];
            // Both dates are formatted as day/month/year strings, so the comparison is by calendar
            // day and ignores the time of day.
            Date selectedDate = new Date(time);
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
            String destDate = dateFormatter.format(selectedDate);
            String todayDate = AppUtils.formatNow("dd/MM/yyyy");

            // For today, a row matches even if it starts later today, but not the row carried over
            // from tomorrow on. That lets a target created earlier in the day, with a start of now,
            // still apply to the whole of today.
            if (destDate.equalsIgnoreCase(todayDate)) {
                latestStart = AppUtils.endOfTodayMillis();
            }
            // end_date = 0 lets open-ended rows match any time after they start.
            selection = "start_date <= ? and "
                    + "( end_date >= ? or end_date =0)";

            selectionArgs[0] = String.valueOf(latestStart);
            selectionArgs[1] = String.valueOf(time);

            c = db.query("user_water_daily_target", columns, selection, selectionArgs, null, null, null);

            // With no ORDER BY, the query does not fix which of several overlapping rows comes
            // first.
            if (c != null && c.moveToFirst()) {
                int column_target = c.getColumnIndex("water_quantity_target");
                target = c.getFloat(column_target);
            }
            return target;
        } catch (Exception e) {
            ErrorHandler.logAndThrow("1078", "Could not get Single Target", e);
        } finally {
            DbUtils.closeCursor(c);
        }
        return -1;
    }

    /**
     * Returns the all-day row with the highest id, taken as the most recently inserted, or null
     * when no row has for_all_days = 1.
     */
    private static UserWaterDailyTarget getLatestAllDayTarget(SQLiteDatabase db) {
        Cursor c = null;
        UserWaterDailyTarget target = null;

        try {
            String query = "select * from user_water_daily_target where "
                    + "for_all_days = 1  order by id desc limit 1";

            c = db.rawQuery(query, null);
            // Column indexes come from the result set's column names, so they can be read before
            // checking whether any row came back.
            int columnStartDate = c.getColumnIndex("start_date");
            int columnEndDate = c.getColumnIndex("end_date");
            int columnWaterTarget = c.getColumnIndex("water_quantity_target");
            int columnQuantityUnit = c.getColumnIndex("quantity_unit");
            int columnIsQuantityOverriden = c.getColumnIndex("is_quantity_overriden");
            int columnAllDay = c.getColumnIndex("for_all_days");
            int columnId = c.getColumnIndex("id");

            if (DbUtils.hasRows(c) && c.moveToFirst()) {

                target = new UserWaterDailyTarget();
                target.setAllDayTarget(c.getInt(columnAllDay));
                target.setEndTime(c.getLong(columnEndDate));
                target.setStartTime(c.getLong(columnStartDate));
                target.setIsQuantityOverriden(c.getInt(columnIsQuantityOverriden));
                target.setWaterQuantityTarget(c.getFloat(columnWaterTarget));
                target.setQuantityUnit(c.getString(columnQuantityUnit));
                target.setId(c.getInt(columnId));
            }
        } catch (Exception e) {
            ErrorHandler.logAndThrow("1071", "could not get Water Target", e);
        } finally {
            DbUtils.closeCursor(c);
        }
        return target;
    }

    /**
     * Runs applyQuantityChange in a transaction. endTransaction in finally commits only if
     * setTransactionSuccessful was reached, and otherwise rolls back every insert, update and
     * delete made by that call.
     */
    public static void changeQuantity(int qantityOverriden, float quantity, String quantityUnit) {
        Context context = SessionHelper.getContext();
        SQLiteDatabase db = null;
        DatabaseManager manager = null;

        try {

            manager = new DatabaseManager(context);
            db = DbUtils.openWritableDatabase(manager);
            DbUtils.beginTransaction(db);
            applyQuantityChange(qantityOverriden, quantity, quantityUnit, db);
            DbUtils.setTransactionSuccessful(db);

        } catch (Exception e) {
            ErrorHandler.logAndThrow("1071", "could not Insert Change Quantity Data", e);
        } finally {
            DbUtils.endTransaction(db);
            manager.close();
        }
    }

    /**
     * Branches on the for_all_days value of the row starting today: 100 means no row starts today,
     * 1 means today's row is an all-day target, and 0 means it is a today-only target.
     * qantityOverriden selects between a change for today only (0) and a change from now on (1).
     */
    private static void applyQuantityChange(int qantityOverriden, float quantity, String quantityUnit, SQLiteDatabase db) {

        try {
            UserWaterDailyTarget latestAllDayTarget = getLatestAllDayTarget(db);
            long startDateTime = AppUtils.startOfTodayMillis();
            long endDateTime = AppUtils.endOfTodayMillis();
            int allDayTarget = getAllDayTarget(startDateTime, endDateTime, db);

            // No row starts today. The newest all-day row is closed at the end of yesterday, so
            // this branch needs one to exist, because getLatestAllDayTarget returns null
            // otherwise.
            if (allDayTarget == 100) {

                updateTargetEndDate(AppUtils.endOfDayMillisAgo(1), latestAllDayTarget.getId(), db);

                // Today only: a row for now until the end of today gets the new quantity, and a
                // row from tomorrow with no end restores the old all-day quantity. For example,
                // with an all-day target of 2000 and a new value of 2500, the rows become 2500 for
                // today and 2000 from tomorrow.
                if (qantityOverriden == 0) {
                    addTargetRange(quantity, quantityUnit, AppUtils.getCurrentDateMillis(), AppUtils.endOfTodayMillis(), 0, qantityOverriden, db);
                    addTargetRange(latestAllDayTarget.getWaterQuantityTarget(), quantityUnit, AppUtils.startOfTomorrowMillis(), 0, 0, 1, db);
                } else {
                    // From now on: one open-ended row from now, with for_all_days taken from
                    // qantityOverriden.
                    addTargetRange(quantity, quantityUnit, AppUtils.getCurrentDateMillis(), 0, 0, qantityOverriden, db);
                }

            } else if (allDayTarget == 1) {

                // Today's row is already all-day, so an all-day change only rewrites the quantity
                // of rows starting today.
                if (qantityOverriden == 1) {
                    updateTargetQuantityForRange(quantity, startDateTime, endDateTime, db);
                } else {
                    // The current quantity is read before today's rows are deleted, so the row
                    // from tomorrow can carry it forward.
                    float waterQuantityTarget = querySingleTarget(AppUtils.getCurrentDateMillis(), db);
                    deleteTargetsInRange(startDateTime, endDateTime, db);
                    addTargetRange(quantity, quantityUnit, AppUtils.getCurrentDateMillis(), AppUtils.endOfTodayMillis(), 0, qantityOverriden, db);
                    addTargetRange(waterQuantityTarget, quantityUnit, AppUtils.startOfTomorrowMillis(), 0, 0, 1, db);
                }

            } else if (allDayTarget == 0) {

                // Today's row is already today-only, so another today-only change just rewrites
                // its quantity.
                if (qantityOverriden == 0) {
                    updateTargetQuantityForRange(quantity, startDateTime, endDateTime, db);
                } else {

                    long startDateTimeTomorrow = AppUtils.startOfTomorrowMillis();
                    long endDateTimeTomorrow = AppUtils.endOfTomorrowMillis();

                    // Both today's rows and the carry-forward row starting tomorrow are removed,
                    // so the single open-ended row inserted next is the one that applies from now
                    // on.
                    deleteTargetsInRange(startDateTime, endDateTime, db);
                    deleteTargetsInRange(startDateTimeTomorrow, endDateTimeTomorrow, db);
                    addTargetRange(quantity, quantityUnit, AppUtils.getCurrentDateMillis(), 0, 0, 1, db);
                }
            }

        } catch (Exception e) {
            ErrorHandler.logAndThrow("1109", "could not Insert Change Qauntity Data", e);
        }

    }

    /**
     * Closes a row by giving it an end time; the row's other columns are left unchanged.
     */
    private static void updateTargetEndDate(long endTime, int id, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("end_date", endTime);

        String whereClause = "id = " + id;

        try {
            db.update("user_water_daily_target", values, whereClause, null);
        } catch (Exception e) {
            ErrorHandler.logAndThrow("1073", "Error in update Water Target", e);
        }
    }

    /**
     * Changes the quantity of every row whose start_date lies in the inclusive range.
     */
    private static void updateTargetQuantityForRange(float quantity, long startDateTime, long endDateTime, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("water_quantity_target", quantity);

        String whereClause = "start_date Between " + startDateTime + " AND " + endDateTime;

        try {
            db.update("user_water_daily_target", values, whereClause, null);
        } catch (Exception e) {
            ErrorHandler.logAndThrow("1075", "Error in update Water Daily Target", e);
        }
    }

    /**
     * Multiplies stored quantities by factor and sets quantityUnit on them. For example, with
     * factor 2, a stored 1000 becomes 2000. Rows from time 0 to the end of tomorrow are read. Rows
     * that started today or later are deleted. A last-listed row that started before today is
     * rescaled and closed at the end of yesterday. Other rows that started before today are
     * rescaled only if their end_date is below the end of today, which includes end_date 0. When
     * the last row is closed or deleted, a new open-ended all-day row with allDayTargetQuantity
     * starts now.
     */
    public static void rescaleTargets(float factor, String quantityUnit, float allDayTargetQuantity, SQLiteDatabase db) {
        ArrayList<UserWaterDailyTarget> waterDailyTargetList = getTargetsBetween(0, AppUtils.endOfTomorrowMillis(), db);
        ArrayList<UserWaterDailyTarget> targetsForUpdate = new ArrayList<>();
        long startOfToday = AppUtils.startOfTodayMillis();
        long endOfToday = AppUtils.endOfTodayMillis();
        long startDate;
        long endDate;
        float newWaterTargetQuantity;
        UserWaterDailyTarget updateTarget;

        if (waterDailyTargetList != null) {
            int size = waterDailyTargetList.size();

            for (int i = 0; i < size; i++) {
                UserWaterDailyTarget target = waterDailyTargetList.get(i);
                // Computed for every row but only stored by the branches that add to
                // targetsForUpdate.
                newWaterTargetQuantity = target.getWaterQuantityTarget() * factor;
                updateTarget = new UserWaterDailyTarget();
                startDate = target.getStartTime();
                endDate = target.getEndTime();

                // The end_date written below is kept when updateTargets runs later, because
                // updateTargets writes only quantity and unit.
                if (i == (size - 1) && startDate < startOfToday) {

                    updateTarget.setWaterQuantityTarget(newWaterTargetQuantity);
                    updateTarget.setQuantityUnit(quantityUnit);
                    updateTarget.setId(target.getId());

                    targetsForUpdate.add(updateTarget);

                    // let the current target end at the end of yesterday
                    updateTargetEndDate(AppUtils.endOfDayMillisAgo(1), target.getId(), db);

                    // insert this time onward target
                    UserWaterDailyTarget newTarget = new UserWaterDailyTarget();
                    newTarget.setWaterQuantityTarget(allDayTargetQuantity);
                    newTarget.setQuantityUnit(quantityUnit);
                    newTarget.setAllDayTarget(1);
                    newTarget.setStartTime(AppUtils.getCurrentDateMillis());
                    newTarget.setEndTime(0);
                    newTarget.setIsQuantityOverriden(0);
                    insertTarget(newTarget, db);

                } else if (startDate >= startOfToday) {
                    // targets starting today or later are removed
                    deleteTarget(target.getId(), db);

                    if (i == (size - 1)) {
                        // insert the all-day target from now on
                        UserWaterDailyTarget newTarget = new UserWaterDailyTarget();
                        newTarget.setWaterQuantityTarget(allDayTargetQuantity);
                        newTarget.setQuantityUnit(quantityUnit);
                        newTarget.setAllDayTarget(1);
                        newTarget.setStartTime(AppUtils.getCurrentDateMillis());
                        newTarget.setEndTime(0);
                        newTarget.setIsQuantityOverriden(0);
                        insertTarget(newTarget, db);
                    }

                } else if (startDate < startOfToday && endDate < endOfToday) {
                    updateTarget.setWaterQuantityTarget(newWaterTargetQuantity);
                    updateTarget.setQuantityUnit(quantityUnit);
                    updateTarget.setId(target.getId());

                    targetsForUpdate.add(updateTarget);
                }
            }
        }
        // Deletes, end-date changes and inserts happen inside the loop, while the rescaled
        // quantities are written here in one pass at the end.
        updateTargets(targetsForUpdate, db);
    }

    /**
     * Removes every row whose start_date lies in the inclusive range, whatever its end_date.
     */
    private static void deleteTargetsInRange(long from, long to, SQLiteDatabase db) {
        String whereClause = "delete from user_water_daily_target where "
                + "start_date between " + from + " and " + to;

        try {
            db.execSQL(whereClause);
        } catch (Exception e) {
            ErrorHandler.logAndThrow("1077", "Error in delete Water Target", e);
        }
    }

    /**
     * Removes the single row with this id.
     */
    private static void deleteTarget(int targetId, SQLiteDatabase db) {
        String whereClause = "id = " + targetId;

        try {
            db.delete("user_water_daily_target", whereClause, null);
        } catch (Exception e) {
            ErrorHandler.logAndThrow("1096", "Error in delete Water Target", e);
        }
    }
}
