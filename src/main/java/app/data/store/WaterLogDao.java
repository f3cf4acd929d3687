/*
 * Records drink entries in user_water_log_table, reads them back by date range, and reads
 * alarm_log entries. insertWaterLog, getWaterLogs, deleteLastWaterLog and getAlarmLogs each open
 * their own DatabaseManager from the session context and close it in finally. queryWaterLogs,
 * deleteWaterLogById and convertWaterLogs use a database the caller passes in. All range filters
 * apply to water_target_date, not to the consumption date.
 */
package app.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldalin.waterapp.model.LogModel;
import com.zaldalin.waterapp.model.UserWaterLog;

import java.util.ArrayList;

import app.core.ErrorHandler;
import app.core.SessionHelper;
import app.database.DatabaseManager;
import app.error.ApiException;
import app.util2.AppUtils;
import app.util2.DbUtils;

public class WaterLogDao extends MasterTableBase {
	
	/**
	 * A null unit leaves the list empty, so the transaction still opens and commits but inserts
	 * nothing. The quantity is stored exactly as given, in the display field.
	 */
	public static void insertWaterLog(long consumptionDate, float consumedQuantityInMl, String waterVolumeUnit, String containerCode, long waterTargetDate) {
		DatabaseManager db = null;
		SQLiteDatabase st = null;
		ArrayList<UserWaterLog> waterLog = new ArrayList<UserWaterLog>();
		Context ctx = SessionHelper.getContext();
		if(waterVolumeUnit != null ){
			UserWaterLog uWaterLog =  buildWaterLog(consumptionDate,consumedQuantityInMl,waterVolumeUnit,containerCode,waterTargetDate);
			waterLog.add(uWaterLog);
		}
		try {
			db = new DatabaseManager(ctx);
			st = DbUtils.openWritableDatabase(db);
			DbUtils.beginTransaction(st);
			insertWaterLogs(waterLog,st);
			DbUtils.setTransactionSuccessful(st);
		} catch (Exception e) {
			ErrorHandler.logAndThrow("1029", "could not insert in User Water Log", e);
		}finally{
			DbUtils.endTransaction(st);
			db.close();
		}
	}
	
	/**
	 * No id is set here, because the table assigns water_log_id on insert.
	 */
	private static UserWaterLog buildWaterLog(long consumptionDate, float consumedQuantityInMl, String waterVolumeUnit, String containerCode, long waterTargetDate) {
		UserWaterLog uWaterLog = new UserWaterLog();
		uWaterLog.setContainerCode(containerCode);
		uWaterLog.setWaterConsumptionDisplay(consumedQuantityInMl);
		uWaterLog.setQuantityUnit(waterVolumeUnit);
		uWaterLog.setWaterConsumptionDate(consumptionDate);
		uWaterLog.setWaterTargetDate(waterTargetDate);
		return uWaterLog;
	}

	/**
	 * moveToNext starts from the cursor's current position, and each row becomes one UserWaterLog
	 * including its id.
	 */
	private static ArrayList<UserWaterLog> readWaterLogs(Cursor cursor) {
		ArrayList<UserWaterLog> waterLogs = new ArrayList<UserWaterLog>();

		int idIdx = cursor.getColumnIndex("water_log_id");
		int dateIdx = cursor.getColumnIndex("water_consumption_date");
		int quantityIdx = cursor.getColumnIndex("water_consumption_quantity");
		int unitIdx = cursor.getColumnIndex("water_quantity_unit");
		int codeIdx = cursor.getColumnIndex("container_code");
		int targetDateIdx = cursor.getColumnIndex("water_target_date");

		while(cursor.moveToNext()){
			UserWaterLog uLog =new UserWaterLog();
			uLog.setId(cursor.getInt(idIdx));
			uLog.setWaterConsumptionDate(cursor.getLong(dateIdx));
			uLog.setWaterConsumptionDisplay(cursor.getFloat(quantityIdx));
			uLog.setQuantityUnit(cursor.getString(unitIdx));
			uLog.setContainerCode(cursor.getString(codeIdx));
			uLog.setWaterTargetDate(cursor.getLong(targetDateIdx));
			waterLogs.add(uLog);
		}
		return waterLogs;
	}

	/**
	 * A null list and null entries are skipped. Any failure, including the -1 row check, is
	 * rethrown as ApiException 1031 without the original cause. That exception leaves
	 * insertWaterLog's try before setTransactionSuccessful.
	 */
	private static void insertWaterLogs(ArrayList<UserWaterLog> waterLogs, SQLiteDatabase st) throws ApiException {
		try{
			if(waterLogs != null){
				for(UserWaterLog uLog:waterLogs){
					if(uLog != null){
						ContentValues values = new  ContentValues();
						values.put("container_code", uLog.getContainerCode());
						values.put("water_consumption_date", uLog.getWaterConsumptionDate());
						values.put("water_consumption_quantity", uLog.getWaterConsumptionDisplay());
						values.put("water_quantity_unit", uLog.getQuantityUnit());
						values.put("water_target_date", uLog.getWaterTargetDate());

						long rowId = st.insertOrThrow("user_water_log_table", null, values);
						if(rowId==-1){
							throw new ApiException("1030","Error in insert User Water Log, RowId = -1");
						}	
					}
				}
			}
		}catch (Exception e) {
			throw new ApiException("1031",
					"Error in insert User Water Log");
		}
	}
	
	/**
	 * Only quantity and unit are rewritten, and each row is matched by water_log_id. The integer
	 * id is concatenated directly into the WHERE clause.
	 */
	private static void updateWaterLogs(ArrayList<UserWaterLog> waterLogs, SQLiteDatabase st) {
		try{
			if(waterLogs != null){
				for(UserWaterLog uLog:waterLogs){
					if(uLog != null){
						ContentValues values = new  ContentValues();
						values.put("water_consumption_quantity", uLog.getWaterConsumptionDisplay());
						values.put("water_quantity_unit", uLog.getQuantityUnit());
						String whereClause = "water_log_id = "+uLog.getId();
						st.update("user_water_log_table", values,whereClause, null);
					}
				}
			}
		}catch (Exception e) {
			ErrorHandler.logAndThrow("1086",
					"Error in update User Water Log Table", e);
		}
	}

	/**
	 * The result is null, not an empty list, when no log falls in the range. Callers must check
	 * for null before iterating.
	 */
	public static ArrayList<UserWaterLog> getWaterLogs(long fromDate, long toDate) {
		ArrayList<UserWaterLog> waterLogs = null;
		DatabaseManager db = null;
		SQLiteDatabase st = null;
		Context ctx = SessionHelper.getContext();
		try{
			db = new DatabaseManager(ctx);
			st = DbUtils.openReadableDatabase(db);
			waterLogs = queryWaterLogs(fromDate, toDate, st);
		} catch (Exception e) {
			ErrorHandler.logAndThrow("1107", "could not get User Water Log", e);
		} finally {
			db.close();
		}
		return waterLogs;
	}

	/**
	 * BETWEEN is inclusive at both ends, and the bounds are bound as string arguments. For
	 * example, fromDate 1000 and toDate 2000 return rows whose target date is 1000, 2000 or
	 * anything between.
	 */
	public static ArrayList<UserWaterLog> queryWaterLogs(long fromDate, long toDate, SQLiteDatabase st) {
		ArrayList<UserWaterLog> waterLogs = null;
		Cursor cursor = null;

		try{
			String whereClause = "water_target_date BETWEEN ? AND ? ";
			String[] whereClauseArgs = new String[]{String.valueOf(fromDate),String.valueOf(toDate)};
			cursor = st.query("user_water_log_table", null, whereClause, whereClauseArgs, null, null, null);

			if (DbUtils.hasRows(cursor)) {
				waterLogs = readWaterLogs(cursor);
			}
		}catch (Exception e) {
			ErrorHandler.logAndThrow("1049", "could not get User Water Log", e);
		} finally {
			DbUtils.closeCursor(cursor);
		}
		return waterLogs;
	}

	// Deletes the latest log in the given day range and returns its quantity.
	public static float deleteLastWaterLog(int days) {
		DatabaseManager db = null;
		SQLiteDatabase st = null;
		float lastClickedQuantity = 0.0f;
		Context ctx = SessionHelper.getContext();
		try {
			db = new DatabaseManager(ctx);
			st = DbUtils.openWritableDatabase(db);
			DbUtils.beginTransaction(st);
			// The range runs from the start to the end of the day `days` ago, as computed by
			// AppUtils. For example, days 0 covers today.
			long fromDate = AppUtils.startOfDayMillisAgo(days);
			long toDate = AppUtils.endOfDayMillisAgo(days);
			// The id and quantity come back together in one float array, so the id is cast back to
			// int below.
			float recordWater[] = WaterLogDao.getLastWaterRecord(st, fromDate, toDate);
			int lastClickedId = (int) recordWater[0];

			// When no log is in range, getLastWaterRecord returns zeros. The delete then targets
			// water_log_id 0 and the method returns 0.0.
			deleteWaterLogById(lastClickedId, st);
			lastClickedQuantity = recordWater[1];
			DbUtils.setTransactionSuccessful(st);
		} catch (Exception e) {
			ErrorHandler.logAndThrow("1111", "could not Delete Record", e);
		} finally {
			DbUtils.endTransaction(st);
			db.close();
		}
		return lastClickedQuantity;
	}

	// Returns {id, quantity} of the newest log in the range, or zeros if none.
	private static float[] getLastWaterRecord(SQLiteDatabase st, long fromDate, long toDate) {
		float[] lastIdQuantity = new float[2];
		Cursor cursor = null;

		try{
			// Both bounds are inclusive, which matches the BETWEEN used in queryWaterLogs. The
			// longs are concatenated into the clause rather than bound as arguments.
			String whereClause = "water_target_date >= " + fromDate + " AND " +
					"water_target_date <= " + toDate;
			// Sorting by water_log_id descending with a limit of "1" picks the highest id in the
			// range. That is the most recently inserted row, not the one with the latest date.
			cursor = st.query(
					"user_water_log_table",
					new String[] {
							"water_log_id",
							"water_consumption_quantity" },
					whereClause, null, null, null, "water_log_id DESC ", "1");
			if (DbUtils.hasRows(cursor)) {
				cursor.moveToFirst();
				// Values are read by position, so indexes 0 and 1 must follow the order of the
				// projection array above.
				lastIdQuantity[0] = cursor.getInt(0);
				lastIdQuantity[1] = cursor.getFloat(1);
			} else {
				lastIdQuantity[0] = 0;
				lastIdQuantity[1] = 0.0f;
			}
		}catch (Exception e) {
			ErrorHandler.logAndThrow("1080",
					"could not get last Record Water", e);
		} finally {
			DbUtils.closeCursor(cursor);
		}
		return lastIdQuantity;
	}

	/**
	 * This runs on the caller's database and transaction, as deleteLastWaterLog does. The id is
	 * concatenated into raw SQL and executed with execSQL.
	 */
	public static void deleteWaterLogById(int lastClickedId, SQLiteDatabase st) {
		String query = "delete from "
				+ "user_water_log_table"
				+ " where " + "water_log_id" + " = "
				+ lastClickedId;
		try {
			st.execSQL(query);
		} catch (Exception e) {
			ErrorHandler.logAndThrow("1082", "Error in delete Last Water log", e);
		}
	}
	/**
	 * Every log with a target date from 0 to the current date is multiplied by qty and relabelled
	 * with unit. For example, an entry of 250 with qty 2 becomes 500. Entries dated after now are
	 * left unchanged. The new objects carry only id, quantity and unit, because those are the only
	 * fields updateWaterLogs writes.
	 */
	public static void convertWaterLogs(float qty, String unit, SQLiteDatabase st){
		ArrayList<UserWaterLog> waterLogs = new ArrayList<UserWaterLog>();
		long fromDate = 0;
		long toDate = AppUtils.getCurrentDateMillis();
		ArrayList<UserWaterLog> waterLogsFromDB = queryWaterLogs( fromDate,toDate, st);
		if(waterLogsFromDB != null){
			for(UserWaterLog uWaterLog : waterLogsFromDB){
				if(uWaterLog != null){
					float newConsumptionQty = uWaterLog.getWaterConsumptionDisplay()*qty;
					UserWaterLog uNewWaterLog = new UserWaterLog();
					uNewWaterLog.setWaterConsumptionDisplay(newConsumptionQty);
					uNewWaterLog.setQuantityUnit(unit);
					uNewWaterLog.setId(uWaterLog.getId());
					waterLogs.add(uNewWaterLog);
				}
			}
			updateWaterLogs(waterLogs, st);
		}
	}
	/**
	 * The database is opened writable even though it is only read. Only ApiException is caught
	 * here, so other runtime errors propagate, after finally has closed the cursor and the
	 * manager.
	 */
	public static ArrayList<LogModel> getAlarmLogs(){
		ArrayList<LogModel> alarmLogs = null;
		DatabaseManager  db = null;
		Cursor cursor = null;
		SQLiteDatabase sqLiteDatabase = null;

		Context ctx = SessionHelper.getContext();
		try{
			db = new DatabaseManager(ctx);
			sqLiteDatabase = DbUtils.openWritableDatabase(db);
			cursor = sqLiteDatabase.query("alarm_log", null, null, null, null, null, null, null);
			alarmLogs = readAlarmLogs(cursor);
		} catch (ApiException apexEx) {
			ErrorHandler.logAndThrow("1086", apexEx.getMessage(), apexEx);
		} finally {
			DbUtils.closeCursor(cursor);
			db.close();
		}
		return alarmLogs;
	}

	/**
	 * Each row supplies just the type and time strings. The type goes through setAlartType, and an
	 * empty table yields an empty list.
	 */
	private static ArrayList<LogModel> readAlarmLogs(Cursor cursor) {
		ArrayList<LogModel> waterLogs = new ArrayList<LogModel>();

		int typeIdx = cursor.getColumnIndex("alarm_type");
		int timeIdx = cursor.getColumnIndex("alarm_time");
		while(cursor.moveToNext()){
			LogModel alarmLog =new LogModel();
			alarmLog.setAlartType(cursor.getString(typeIdx));
			alarmLog.setAlarmTime(cursor.getString(timeIdx));
			waterLogs.add(alarmLog);
		}
		return waterLogs;
	}
}
