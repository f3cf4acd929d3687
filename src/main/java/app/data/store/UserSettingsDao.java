/*
 * Persists the app's water settings in the user_setting SQLite table and reads them back.
 * insertDefaultSettings builds a settings object from fixed defaults, inserts it through a
 * database the caller supplies and then hands the same object to SessionHelper. getSettings,
 * updateSettings and updateNotificationSound each open their own DatabaseManager from the session
 * context and close it in finally. getWaterVolumeUnit and updateWaterVolumeUnit instead work on a
 * database the caller already opened. Each failure is passed to ErrorHandler.logAndThrow with its
 * own numeric code.
 */
package app.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldalin.waterapp.model.UserSettings;

import app.core.ErrorHandler;
import app.core.SessionHelper;
import app.database.DatabaseManager;
import app.error.ApiException;
import app.util2.DbUtils;

public class UserSettingsDao extends MasterTableBase {

	/**
	 * The defaults are notification sound "lucid", sound and vibration flags 1, and all-day body
	 * target 1. The session receives the same object that was written, so it mirrors the inserted
	 * row without a second read. The transaction, if any, belongs to the caller's database.
	 */
	public static void insertDefaultSettings(String waterVolumeUnit, float waterTargetInMl, SQLiteDatabase st){
		try {
			UserSettings uSettings = buildSettings(waterTargetInMl, waterVolumeUnit,"lucid", 1);
			insertSettings(uSettings,st);
			SessionHelper.setUserSettings(uSettings);
		} catch (Exception e) {
			ErrorHandler.logAndThrow("1020","could not insert in User Setting Table",e);
		}
	}

	/**
	 * Only the three notification columns are written, and only to the row whose id is 1, so the
	 * target, unit and body target keep their stored values. A null settings object writes
	 * nothing.
	 */
	private static void updateNotificationSettings(UserSettings uSettings, SQLiteDatabase st){
		try{
			if(uSettings != null){
				ContentValues values = new  ContentValues();
				values.put("notification_sound", uSettings.getNotificationSound());
				values.put("notification_sound_on", uSettings.getNotificationSoundOn());
				values.put("notification_vibration", uSettings.getNotificationVibration());
				st.update("user_setting", values, "id = 1", null);
			}
		}catch (Exception e) {
			ErrorHandler.logAndThrow("1066", "Error in Update User Setting", e);
		}
	}
	
	/**
	 * Sound-on and vibration are set to 1 whatever the arguments are, so every new settings row
	 * starts with both enabled.
	 */
	private static UserSettings buildSettings(float waterTargetInMl,String waterVolumeUnit,String notificationSound,int allDayBodyTarget) {
		UserSettings uSettings = new UserSettings();
		uSettings.setWaterVolumeTarget(waterTargetInMl);
		uSettings.setWaterVolumeUnit(waterVolumeUnit);
		uSettings.setNotificationSound(notificationSound);
		uSettings.setNotificationSoundOn(1);
		uSettings.setNotificationVibration(1);
		uSettings.setAllDayBodyTarget(allDayBodyTarget);
		return uSettings;
	}
	
	/**
	 * A null settings object inserts nothing. insertOrThrow raises on a failed insert instead of
	 * returning -1, and the rowId check still turns a -1 into ApiException 1021 inside the same
	 * catch.
	 */
	private static void insertSettings(UserSettings uSettings, SQLiteDatabase st) {
		
		try{
			if(uSettings != null){

				ContentValues values = new  ContentValues();

				values.put("water_volume_target", uSettings.getWaterVolumeTarget());
				values.put("water_volume_unit", uSettings.getWaterVolumeUnit());
				values.put("notification_sound", uSettings.getNotificationSound());
				values.put("notification_sound_on", uSettings.getNotificationSoundOn());
				values.put("notification_vibration", uSettings.getNotificationVibration());
				values.put("all_day_body_target", uSettings.getAllDayBodyTarget());

				long rowId = st.insertOrThrow("user_setting", null, values);
				if(rowId==-1){
					throw new ApiException("1021","Error in User Setting Table. RowId is -1");
				}
			}
		}catch(Exception e){
			ErrorHandler.logAndThrow("1022","Error in User Setting Table",e);
		}
	}
	
	/**
	 * The query has no WHERE clause, and readSettings takes only the first row, so one settings
	 * row is assumed. When the table has no rows the method returns null. The cursor is closed
	 * before the manager in finally.
	 */
	public static UserSettings getSettings() {
		UserSettings uSettings = null;
		DatabaseManager db = null;
		SQLiteDatabase st = null;
		Cursor cursor = null;

		Context ctx = SessionHelper.getContext();
		try{
			db = new DatabaseManager(ctx);
			st = DbUtils.openReadableDatabase(db);
			String[] columns =new String[]{"water_volume_target","water_volume_unit","notification_sound","notification_sound_on","notification_vibration", "all_day_body_target"};
			cursor = st.query("user_setting", columns, null, null, null, null, null);
			if(DbUtils.hasRows(cursor)){
				uSettings = readSettings(cursor);
			}

		}catch(Exception e){
			ErrorHandler.logAndThrow("1042", "Could not get User Setting from database.", e);
		}finally{
			DbUtils.closeCursor(cursor);
			db.close();
		}
		return uSettings;
	}

	/**
	 * Column indexes are resolved by name, so the order of the projection array in getSettings
	 * does not matter. moveToFirst makes the read start from the first row wherever the cursor was
	 * left.
	 */
	private static UserSettings readSettings(Cursor cursor) {

		int targetIdx = cursor.getColumnIndex("water_volume_target");
		int unitIdx = cursor.getColumnIndex("water_volume_unit");
		int nsIdx = cursor.getColumnIndex("notification_sound");
		int nsoIdx = cursor.getColumnIndex("notification_sound_on");
		int vibrationIdx = cursor.getColumnIndex("notification_vibration");
		int allDayIdx = cursor.getColumnIndex("all_day_body_target");

		cursor.moveToFirst();

		UserSettings uSettings = new  UserSettings();
		uSettings.setWaterVolumeTarget(cursor.getFloat(targetIdx));
		uSettings.setWaterVolumeUnit(cursor.getString(unitIdx));
		uSettings.setNotificationSound(cursor.getString(nsIdx));
		uSettings.setNotificationSoundOn(cursor.getInt(nsoIdx));
		uSettings.setNotificationVibration(cursor.getInt(vibrationIdx));
		uSettings.setAllDayBodyTarget(cursor.getInt(allDayIdx));
		return uSettings;
	}
	
	/**
	 * The caller owns st and keeps it open, so only the cursor is closed here. When the table is
	 * empty the initial value is returned unchanged.
	 */
	public static String getWaterVolumeUnit(SQLiteDatabase st) {
		String waterVolumeUnit = "";
		
			Cursor c = null;
			try{
				String[] columns =new String[]{"water_volume_unit"};
				c = st.query("user_setting", columns, null, null, null, null, null);
				
				if(DbUtils.hasRows(c)){
					c.moveToFirst();
					int index = c.getColumnIndex("water_volume_unit");
					waterVolumeUnit = c.getString(index);
				}
			}catch (Exception e) {
				ErrorHandler.logAndThrow("1043", "could not get User Setting Quantity Unit ", e);
			}finally{
				DbUtils.closeCursor(c);
			}
		
		return waterVolumeUnit;
	}
	
	/**
	 * The steps run in a fixed order: begin, update, then mark successful. If
	 * updateNotificationSettings fails, setTransactionSuccessful is skipped, and endTransaction in
	 * finally still runs.
	 */
	public static void updateSettings(UserSettings uSettings) {
		DatabaseManager db = null;
		SQLiteDatabase st = null;
		Context ctx = SessionHelper.getContext();
		try{
			db = new DatabaseManager(ctx);
			st = DbUtils.openWritableDatabase(db);
			DbUtils.beginTransaction(st);
			updateNotificationSettings(uSettings, st);
			DbUtils.setTransactionSuccessful(st);
		}catch(Exception e){
			ErrorHandler.logAndThrow("1065", "could not Update User Settings", e);
		}finally{
			DbUtils.endTransaction(st);
			db.close();
		}
	}
	/**
	 * This follows the same transaction pattern as updateSettings, but it changes only the
	 * sound-on flag.
	 */
	public static void updateNotificationSound(int isOn){
		DatabaseManager db = null;
		SQLiteDatabase st = null;
		Context ctx = SessionHelper.getContext();
		try{
			db = new DatabaseManager(ctx);
			st = DbUtils.openWritableDatabase(db);
			DbUtils.beginTransaction(st);
			updateNotificationSoundOn(isOn, st);
			DbUtils.setTransactionSuccessful(st);
		}catch(Exception e){
			ErrorHandler.logAndThrow("1083", "could not updated Notification Sound", e);
		}finally{
			DbUtils.endTransaction(st);
			db.close();
		}
	}
	/**
	 * With no WHERE clause this updates every row of user_setting, whereas
	 * updateNotificationSettings targets only id 1.
	 */
	private static void updateNotificationSoundOn(int isOn, SQLiteDatabase st){
		ContentValues values = new ContentValues();
		values.put("notification_sound_on", isOn);
		try{
			st.update("user_setting", values, null, null);
		}catch (Exception e) {
			ErrorHandler.logAndThrow("1084", "Error in update Notification Sound", e);
		}
	}
	/**
	 * The update runs on the caller's database with no WHERE clause, so every settings row gets
	 * the new unit. Any transaction around it is managed by the caller.
	 */
	public static void updateWaterVolumeUnit(String waterQuantityUnit, SQLiteDatabase st) {
		try {
			ContentValues values = new ContentValues();
			values.put("water_volume_unit", waterQuantityUnit);
			st.update("user_setting", values, null, null);
		} catch (Exception e) {
			ErrorHandler.logAndThrow("1068", "Error in Update Unit in User Setting", e);
		}
	}
}
