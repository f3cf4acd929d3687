/*
 * Tests the app's FirebaseMessagingService and token upload service under Robolectric. A pushed
 * data message must post a notice whose PendingIntent opens TipDisplayActivity with the tip id as
 * TIP_ID. A new token must be stored in PrefsStore and queue one job; running the upload service
 * then sends the token to the local TipsServer, read back over HTTP. Without network, or against a
 * server that refuses the requests, the upload sets an AlarmManager retry whose intent carries
 * type 10, and firing that intent queues the job again. setUp resets JobIntentService's static
 * enqueuer map by reflection and sets ANDROID_ID; tearDown stops any server started.
 */
package com.zaldalin.waterapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.core.app.JobIntentService;

import com.google.firebase.messaging.RemoteMessage;
import com.zaldalin.waterapp.Screens;
import com.zaldalin.waterapp.TipsServer;
import com.zaldalin.waterapp.activity.TipDisplayActivity;

import app.core.PrefsStore;
import app.core.TipRepository;
import app.error.ApiException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private TipsServer server;

    @Before
    public void setUp() throws Exception {
        // JobIntentService keeps the job scheduler of the first test's application in a static
        // map; each test starts with its own.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The field is private and static, hence setAccessible and get(null). If androidx renamed
        // it, getDeclaredField would throw NoSuchFieldException and every test would fail in
        // setUp.
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    private static String get(String address) throws Exception {
        try (InputStream in = new URL(address).openStream()) {
            // readAllBytes needs Java 9 or later, and try-with-resources closes the stream even
            // when reading fails.
            return new String(in.readAllBytes());
        }
    }

    private static void push(String tipId) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("tipId", tipId);
        data.put("title", "Water tip");
        data.put("body", "Drink before meals");
        // The service is set up through its lifecycle, then the data-only message is handed
        // straight to onMessageReceived.
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void aPushedTipPostsANoticeThatOpensIt() {
        push("103");
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first posted notice is checked. Its content PendingIntent must target
        // TipDisplayActivity and carry the pushed id as TIP_ID.
        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Water tip", shadowOf(notice).getContentTitle().toString());
        Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(TipDisplayActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("103", opens.getStringExtra("TIP_ID"));
    }

    @Test
    public void eachTipNoticeOpensItsOwnTip() {
        push("503");
        // Advances Robolectric's clock by one millisecond so the two pushes do not happen at the
        // same instant.
        SystemClock.sleep(1);
        push("501");
        Set<String> opened = new HashSet<String>();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notice : shadowOf(notifications).getAllNotifications()) {
            opened.add(shadowOf(notice.contentIntent).getSavedIntent().getStringExtra("TIP_ID"));
        }
        // The set of ids the notices open must hold both, so two notices opening the same tip
        // would fail.
        assertEquals(new HashSet<String>(Arrays.asList("503", "501")), opened);
    }

    @Test
    public void aNewTokenIsStoredAndUploaded() throws Exception {
        server = TipsServer.start(TipsServer.THREE_TIPS);
        Robolectric.setupService(FirebaseMessagingService.class).onNewToken("token-1");
        // onNewToken must both store the token and queue exactly one upload job.
        assertEquals("token-1", PrefsStore.getFcmToken());
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1, jobs.getAllPendingJobs().size());
        // The job is not run by the scheduler; onHandleWork is called directly in its place.
        Robolectric.setupService(FirebaseTokenUploadIntentService.class).onHandleWork(new Intent());
        // The server's keys endpoint lists the tokens it received as a JSON array.
        assertEquals("[\"token-1\"]", get("http://127.0.0.1:8765/waterapp/api/v1/keys"));
    }

    private ShadowAlarmManager.ScheduledAlarm retryAlarm() {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Returns null when no alarm is set, so callers then fail with a NullPointerException.
        return shadowOf(alarms).getNextScheduledAlarm();
    }

    @Test
    public void withoutNetworkTheUploadRetriesInAnHourThroughTheReceiver() {
        PrefsStore.setFcmToken("token-2");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.setupService(FirebaseTokenUploadIntentService.class).onHandleWork(new Intent());
        // The default given is true, so this passes only if the upload explicitly stored false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("KEY_PREF_KEYS_SAVED", true));
        ShadowAlarmManager.ScheduledAlarm retry = retryAlarm();
        long inAnHour = retry.getTriggerAtMs() - System.currentTimeMillis();
        // The alarm must be about an hour ahead: 3,600,000 ms, less up to ten seconds for the time
        // between scheduling and this check.
        assertTrue(inAnHour > 3590000 && inAnHour <= 3600000);
        Intent fired = shadowOf(retry.operation).getSavedIntent();
        assertEquals(10, fired.getIntExtra("KEY_INTENT_NOTIFICATION_TYPE", 0));
        // Sending the alarm's own intent runs its receiver, which must queue the upload job again.
        context.sendBroadcast(fired);
        Screens.idle();
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1, jobs.getAllPendingJobs().size());
    }

    @Test
    public void aServerThatRefusesTheRequestsFailsTheListAndRetriesTheUpload() throws Exception {
        // The server is started with a different --secret, so it refuses the app's requests.
        server = TipsServer.start(TipsServer.THREE_TIPS, "--secret", "another-secret");
        try {
            TipRepository.fetchTips();
            // This is thrown inside the try but not caught by catch (ApiException), so the test
            // fails if fetchTips returns normally.
            throw new AssertionError("expected the refusal");
        } catch (ApiException e) {
            assertEquals("2001", e.getCode());
        }
        PrefsStore.setFcmToken("token-3");
        Robolectric.setupService(FirebaseTokenUploadIntentService.class).onHandleWork(new Intent());
        // The refused upload must set the same type-10 retry alarm as the offline case.
        assertEquals(10, shadowOf(retryAlarm().operation).getSavedIntent().getIntExtra("KEY_INTENT_NOTIFICATION_TYPE", 0));
    }
}
