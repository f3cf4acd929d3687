/*
 * Dispatches each broadcast by checking its extra before its action. An intent with notification
 * type 10 is always treated as the token retry, whatever its action. The midnight alarm reads
 * today's weekday row from the stored schedule and hands its times to ReminderScheduler, which
 * also arms the next midnight. That keeps the chain going day after day. A reminder alarm builds
 * the notification from the stored sound and vibration settings and then writes a row to
 * alarm_log.
 */
package com.zaldalin.waterapp.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;

import app.core.ReminderScheduler;
import app.core.SessionHelper;
import app.data.store.ReminderSchedule;
import app.database.DatabaseManager;
import app.service.UserSettingsFacade;
import app.util2.ResourceHelper;

import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.activity.WaterCalculatorActivity;
import com.zaldalin.waterapp.model.DailyReminderSetting;
import com.zaldalin.waterapp.model.UserSettings;
import com.zaldalin.waterapp.service.FirebaseMessagingService;

import java.util.Calendar;

/**
 * Receives the reminder alarms, the midnight alarm that plans the new day, and the hourly retry
 * of the push token upload (KEY_INTENT_NOTIFICATION_TYPE 10).
 */
public class PushNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The session context is filled from the application context only when empty, so helpers
		// called below can use it even when the broadcast wakes the process.
		if (SessionHelper.getContext() == null) {
			SessionHelper.setContext(context.getApplicationContext());
		}
		if (intent.getIntExtra("KEY_INTENT_NOTIFICATION_TYPE", 0) == 10) {
			FirebaseMessagingService.enqueueTokenUpload();
		} else if (ReminderScheduler.ACTION_MIDNIGHT.equals(intent.getAction())) {
			planToday(context);
		} else if (ReminderScheduler.ACTION_REMINDER.equals(intent.getAction())) {
			showReminder(context);
			logAlarm(context, "reminder");
		}
	}

	/** Arms today's alarms from today's stored schedule row (row 1 is Monday) and the next midnight. */
	private void planToday(Context context) {
		int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, but the list is indexed from Monday
		// as 0. For example, Wednesday 4 becomes 2, Saturday 7 becomes 5 and Sunday becomes 6, so
		// the list must hold seven entries.
		int day = dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - 2;
		DailyReminderSetting setting = ReminderSchedule.getSettings().get(day);
		ReminderScheduler scheduler = new ReminderScheduler();
		scheduler.scheduleAlarms(context, setting.getStartTime(), setting.getStopTime(), setting.getInterval(),
				setting.getReminderSet(), true);
		scheduler.scheduleMidnightReset(context);
	}

	private void showReminder(Context context) {
		UserSettings settings = UserSettingsFacade.getUserSettings();
		boolean soundOn = settings.getNotificationSoundOn() == 1;
		boolean vibrationOn = settings.getNotificationVibration() == 1;
		Uri tune = Uri.parse("android.resource://" + context.getPackageName() + "/"
				+ ResourceHelper.getRawId(context, "audio_" + settings.getNotificationSound()));
		// On Android O and later a channel's sound and vibration cannot be changed once it exists,
		// so the id carries the combination. Sound off with vibration on gives
		// "reminder_silent_vibrate". Each new combination therefore creates its own channel.
		String channelId = "reminder_" + (soundOn ? settings.getNotificationSound() : "silent") + (vibrationOn ? "_vibrate" : "");
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Before O there are no channels, and the sound and vibration set on the builder below
		// take effect instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.reminders),
					NotificationManager.IMPORTANCE_HIGH);
			channel.setSound(soundOn ? tune : null, null);
			channel.enableVibration(vibrationOn);
			manager.createNotificationChannel(channel);
		}
		Intent open = new Intent(context, WaterCalculatorActivity.class);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
				.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.reminder_text))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
		if (soundOn) {
			builder.setSound(tune);
		}
		if (vibrationOn) {
			// The pattern waits 0 ms and then vibrates for 400 ms.
			builder.setVibrate(new long[]{0, 400});
		}
		// The fixed id 1 makes each reminder replace the previous one instead of stacking.
		manager.notify(1, builder.build());
	}

	private void logAlarm(Context context, String type) {
		ContentValues values = new ContentValues();
		values.put("alarm_type", type);
		// The time is local and to the minute, so two alarms within one minute log the same text.
		values.put("alarm_time", DateFormat.format("yyyy-MM-dd HH:mm", System.currentTimeMillis()).toString());
		DatabaseManager databaseManager = new DatabaseManager(context);
		// A DatabaseManager is opened for this one insert and closed right after.
		databaseManager.getWritableDatabase().insert("alarm_log", null, values);
		databaseManager.close();
	}
}
