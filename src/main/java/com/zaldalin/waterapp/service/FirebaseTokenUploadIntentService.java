/*
 * Uploads the push keys in the background and arranges a retry when the upload cannot be done.
 * onHandleWork checks connectivity and calls SaveKeysService.saveKeysFromPrefs. On success it sets
 * the keys-saved flag in PrefsStore. When offline, or on an ApiException or
 * UnsupportedEncodingException, it clears that flag and sets a one-shot alarm that broadcasts to
 * PushNotificationReceiver an hour later.
 */
package com.zaldalin.waterapp.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.core.PrefsStore;
import app.core.ReminderScheduler;
import app.core.SaveKeysService;
import app.core.SessionHelper;
import app.error.ApiException;

import com.zaldalin.waterapp.receiver.PushNotificationReceiver;

import java.io.UnsupportedEncodingException;

public class FirebaseTokenUploadIntentService extends JobIntentService {


    @Override
    protected void onHandleWork(Intent intent) {
        // Reset for each job because one service instance can process several queued intents in
        // turn, and an error left over from an earlier job must not trigger a retry now.
        lastError = null;
        try {
            if (ReminderScheduler.isNetworkAvailable()) {
                SaveKeysService.saveKeysFromPrefs();
            } else {
                scheduleRetry();
                // Returning here skips the lastError check below, so an offline attempt is never
                // marked as synced.
                return;
            }
        } catch (ApiException e) {
            lastError = e;
        } catch (UnsupportedEncodingException e) {
            lastError = e;
        }

        if (lastError == null) {
            markSynced();
        } else {
            scheduleRetry();
        }
    }

    private Exception lastError;

    private void scheduleRetry() {
       scheduleRetryAlarm();
    }

    private static void scheduleRetryAlarm() {
        PrefsStore.setKeysSaved(false);
        Context context = SessionHelper.getContext();
        Intent retryIntent = new Intent(context, PushNotificationReceiver.class);
        retryIntent.putExtra("KEY_INTENT_NOTIFICATION_TYPE", 10);
        // The fixed request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every
        // retry. AlarmManager.set then replaces any pending retry alarm rather than adding a
        // second one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // retry in one hour
        long trigger = System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at that wall-clock time even if the device is asleep.
        am.set(AlarmManager.RTC_WAKEUP, trigger, alarmIntent);
    }

    private void markSynced() {
        PrefsStore.setKeysSaved(true);
    }

}
