/*
 * Turns incoming push data messages into tip notifications and keeps the messaging token up to
 * date. onMessageReceived copies the tipId, body and title entries of the data payload into an
 * FcmTipMessage and hands it to showNotification, which builds a notification whose tap opens
 * TipDisplayActivity with the tip id. onNewToken stores the new token in PrefsStore first and then
 * queues FirebaseTokenUploadIntentService. On Android 8 and later each notification is posted on
 * channel "1", which buildNotificationChannel registers just before every notify call.
 */
package com.zaldalin.waterapp.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import androidx.core.content.ContextCompat;

import app.core.SessionHelper;
import app.core.PrefsStore;

import com.google.firebase.messaging.RemoteMessage;
import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.activity.TipDisplayActivity;
import com.zaldalin.waterapp.model.FcmTipMessage;

import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {


    private static final String TAG = FirebaseMessagingService.class.getSimpleName();

    private void storeToken(String token) {
        PrefsStore.setFcmToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A key missing from the payload leaves that FcmTipMessage field at whatever FcmTipMessage
        // holds by default, so a message without a title or body still gets a notification.
        Map<String, String> data = remoteMessage.getData();
        FcmTipMessage fcmTipMessage = new FcmTipMessage();
        if (remoteMessage.getData() != null) {
            Log.d(TAG, "Data Message data : >>" + remoteMessage.getData());
            if (data.containsKey("tipId")) {
                fcmTipMessage.setTipId(data.get("tipId"));
            }
            if (data.containsKey("body")) {
                fcmTipMessage.setBody(data.get("body"));
            }
            if (data.containsKey("title")) {
                fcmTipMessage.setTitle(data.get("title"));
            }
            // A notification is posted for each data message, whichever of the three keys it
            // carries.
            showNotification(fcmTipMessage);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token: " + token);
        // The token is stored before the upload job is queued, so by the time the job calls
        // SaveKeysService.saveKeysFromPrefs the new value is already saved.
        storeToken(token);
        enqueueTokenUpload();
    }

    /**
     * Static so other code can ask for an upload without a service instance. Job id 1 ties the
     * work to FirebaseTokenUploadIntentService, and JobIntentService expects the same id on every
     * enqueue for a given class.
     */
    public static void enqueueTokenUpload() {
        Intent tokenUploadIntent = new Intent(SessionHelper.getContext(), FirebaseTokenUploadIntentService.class);
        JobIntentService.enqueueWork(SessionHelper.getContext(), FirebaseTokenUploadIntentService.class, 1, tokenUploadIntent);
    }

    /**
     * Show notification when tip arrives.
     *
     * @param fcmTipMessage FCM tip message.
     */

    public static void showNotification(FcmTipMessage fcmTipMessage) {
        // Any exception while building or posting is printed and swallowed, so a failing message
        // loses its notification instead of crashing message handling.
        try {
            Context context = SessionHelper.getContext();
            // Casting the millisecond clock to int keeps only its low 32 bits, so the value may be
            // negative. It serves as both the notification id and the PendingIntent request code,
            // so tips arriving in different milliseconds do not replace each other.
            int iNotifyId = (int) System.currentTimeMillis();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            builder.setSmallIcon(R.drawable.notification_icon);

            builder.setContentTitle(fcmTipMessage.getTitle());

            builder.setAutoCancel(true);

            // -1 is NotificationCompat.DEFAULT_ALL, which turns on the default sound, vibration
            // and lights.
            builder.setDefaults(-1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon_background));
            } else {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.large_notification_icon));
            }
            builder.setColor(ContextCompat.getColor(context, R.color.light_blue));

            //support for android version >= 8;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Must match the id created in buildNotificationChannel, because Android 8+ does
                // not show a notification whose channel is not registered.
                builder.setChannelId("1");
            }

            Intent intent = new Intent(context, TipDisplayActivity.class);
            intent.putExtra("TIP_ID", fcmTipMessage.getTipId());
            intent.putExtra("TIP_COMMING_FROM_NOTIFICATION", true);

            Log.d("Tip id", "TIP_ID : " + fcmTipMessage.getTipId() + "");
            // The notice id as request code gives each tip notification its own PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(context, iNotifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            // The same body text fills both the expanded BigTextStyle view and the collapsed
            // content line, which truncates long text.
            String fullText = fcmTipMessage.getBody();
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(fullText);
            builder.setStyle(bigTextStyle);
            builder.setContentText(fullText);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Runs for every notification. Creating a channel whose id already exists only
                    // refreshes its name and description and keeps the importance the channel
                    // already has.
                    notificationManager.createNotificationChannel(buildNotificationChannel(context));
                }
                notificationManager.notify(iNotifyId, builder.build());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notification channel for API >= 26 (Oreo)
     *
     * @return notification channel
     */
    private static NotificationChannel buildNotificationChannel(Context context) {
        // The name and the description come from the same string resource. IMPORTANCE_HIGH allows
        // heads-up display, but it only applies when the channel is first created.
        CharSequence name = context.getString(R.string.water_tips);
        String description = context.getString(R.string.water_tips);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel("1", name, importance);
        channel.setDescription(description);
        return channel;
    }
}
