/*
 * Turns a day's reminder settings into one-shot broadcast alarms aimed at
 * PushNotificationReceiver, one for each reminder time, and arms a separate alarm at the next
 * midnight. Each reminder's PendingIntent uses its minute of the day as its request code, so
 * cancelAlarms can find every one again by probing all 1440 codes without creating new ones. The
 * other methods are stateless helpers for screen size, connectivity and copying the database file
 * to external storage. The connectivity check needs SessionHelper's context to be set.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.database.DatabaseManager;
import app.util.CommonUtils;
import app.util2.AppUtils;

import com.zaldalin.waterapp.receiver.PushNotificationReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * Arms the day's reminder alarms and the midnight alarm that plans the next day, and holds the
 * device helpers the screens share.
 */
public class ReminderScheduler {
    public static final String ACTION_REMINDER = "com.zaldalin.waterapp.action.REMINDER";
    public static final String ACTION_MIDNIGHT = "com.zaldalin.waterapp.action.MIDNIGHT";
    /**
     * This is also the number of request codes a reminder alarm can use, 0 to 1439.
     */
    private static final int MINUTES_PER_DAY = 24 * 60;

    /**
     * Arms an alarm at every interval from startHour to stopHour (both included) today, when the
     * day's flag is 1; times already past are skipped. cancelFirst removes today's alarms first.
     */
    public void scheduleAlarms(Context context, int startHour, int stopHour, int intervalMinutes, int dayFlag, boolean cancelFirst) {
        // Cancelling happens before the on/off check, so a call with dayFlag 0 and cancelFirst
        // true just clears the day.
        if (cancelFirst) {
            cancelAlarms(context);
        }
        if (dayFlag != 1 || intervalMinutes <= 0) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        // Minutes count from midnight. For example, start 8, stop 10 and interval 90 give 480
        // (08:00) and 570 (09:30); the next value, 660, passes 600 and ends the loop. The
        // MINUTES_PER_DAY bound keeps every time on today even when stopHour is 24 or more.
        for (int minute = startHour * 60; minute <= stopHour * 60 && minute < MINUTES_PER_DAY; minute += intervalMinutes) {
            // A new Calendar starts at the current date and time on each pass, so every alarm
            // falls on today.
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, minute / 60);
            time.set(Calendar.MINUTE, minute % 60);
            time.set(Calendar.SECOND, 0);
            time.set(Calendar.MILLISECOND, 0);
            // Past times are skipped because AlarmManager fires an alarm set in the past right
            // away.
            if (time.getTimeInMillis() > now) {
                // With flags 0, an existing PendingIntent for the same minute is reused, and set
                // replaces any alarm already armed with it instead of adding a second one.
                alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), reminderIntent(context, minute, 0));
            }
        }
    }

    public void cancelAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_NO_CREATE returns null when no PendingIntent exists for that minute, so probing
        // never creates one. The PendingIntent itself is cancelled too, so a later probe for that
        // minute returns null.
        for (int minute = 0; minute < MINUTES_PER_DAY; minute++) {
            PendingIntent alarm = reminderIntent(context, minute, PendingIntent.FLAG_NO_CREATE);
            if (alarm != null) {
                alarmManager.cancel(alarm);
                alarm.cancel();
            }
        }
    }

    /** Arms the alarm at the coming midnight that plans the new day from the stored schedule. */
    public void scheduleMidnightReset(Context context) {
        // Its action differs from the reminders' action, so it does not match the reminder at
        // minute 0 even though both use request code 0. FLAG_UPDATE_CURRENT keeps a single
        // PendingIntent, so calling this again moves the one midnight alarm instead of adding
        // another.
        Intent intent = new Intent(context, PushNotificationReceiver.class).setAction(ACTION_MIDNIGHT);
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, AppUtils.startOfTomorrowMillis(), alarm);
    }

    private static PendingIntent reminderIntent(Context context, int minuteOfDay, int flags) {
        Intent intent = new Intent(context, PushNotificationReceiver.class).setAction(ACTION_REMINDER);
        return PendingIntent.getBroadcast(context, minuteOfDay, intent, flags);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) SessionHelper.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // Returns false when there is no active network at all.
        return network != null && network.isConnected();
    }

    /**
     * Copies the app's database file to external storage. Where the storage permission is not
     * granted yet it is asked for with request code 1, and the screen's callback calls this again.
     */
    public static void backupDatabase(Activity activity) {
        // Runtime permission checks exist only from API 23 (M); on older versions the manifest
        // grant is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return;
        }
        // getDatabasePath gives the file that SQLiteOpenHelper created under this name. The copy
        // overwrites any file with the same name at the storage root.
        File source = activity.getDatabasePath(DatabaseManager.DATABASE_NAME);
        File target = new File(Environment.getExternalStorageDirectory(), DatabaseManager.DATABASE_NAME);
        String message;
        // Try-with-resources closes both streams even when the copy fails. Any failure, including
        // a missing source file, becomes the toast text instead of being thrown.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            CommonUtils.copyStream(in, out);
            message = "Database saved to " + target.getPath();
        } catch (Exception e) {
            message = "Could not save the database: " + e.getMessage();
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
