/*
 * Checks the tips list and tip detail screens against a local TipsServer fed with a tip file. It
 * covers the loaded list with its row icons, a row opening its tip, an unreachable server followed
 * by a retry, and leaving the screen while a load is pending. It also covers an empty answer, an
 * answer wrapped with a status, no network, and a tip opened from an intent given to
 * WaterCalculatorActivity. setUp calls Screens.runTasksInPlace and sets ANDROID_ID. A test that
 * starts a server stores it in the field so tearDown stops it; tests without one leave it null.
 */
package com.zaldalin.waterapp.activity;

import static com.zaldalin.waterapp.Screens.launch;
import static com.zaldalin.waterapp.Screens.next;
import static com.zaldalin.waterapp.Screens.tap;
import static com.zaldalin.waterapp.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.Screens;
import com.zaldalin.waterapp.TipsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TipsTest {
    private TipsServer server;

    @Before
    public void setUp() {
        Screens.runTasksInPlace();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    private static RecyclerView list(NotificationsActivity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // A RecyclerView creates its row views only during layout, so without measuring and laying
        // out to 480×800, getChildAt(0) would return null. measure(0, 0) passes size 0 in
        // UNSPECIFIED mode.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static void waitForIcon(ImageView icon) throws InterruptedException {
        // Polls at most 200 times with real 20 ms sleeps, about 4 seconds, and stops once the
        // drawable is a bitmap. It never fails itself; the cast after it fails if no bitmap came.
        for (int i = 0; i < 200 && !(icon.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            Screens.idle();
        }
    }

    @Test
    public void listShowsTheServersTipsWithIconsAndARowOpensItsTip() throws Exception {
        server = TipsServer.start(TipsServer.THREE_TIPS);
        NotificationsActivity screen = launch(NotificationsActivity.class);
        RecyclerView list = list(screen);
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Start with a glass", text(first, R.id.tipHeading));
        assertEquals("Drink a glass of water when you wake up.", text(first, R.id.body));
        ImageView icon = first.findViewById(R.id.imageTipIcon);
        waitForIcon(icon);
        assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        // Clicking the row starts TipDisplayActivity, whose name and summary must match the row.
        first.performClick();
        TipDisplayActivity tip = next(screen, TipDisplayActivity.class);
        assertEquals("Start with a glass", text(tip, R.id.textViewTipName));
        assertEquals("Drink a glass of water when you wake up.", text(tip, R.id.textViewTipSummary));
    }

    @Test
    public void serverDownShowsTheErrorAndRetryWorksOnceItIsBack() throws Exception {
        // No server is running yet, so the error text and retry button must already show when
        // launch returns.
        NotificationsActivity screen = launch(NotificationsActivity.class);
        assertEquals("Could not reach the server", text(screen, R.id.textViewMobileNetworkText));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.retryButton).getVisibility());
        server = TipsServer.start(TipsServer.THREE_TIPS);
        // The retry loads again from the now running server; the status area hides and the list
        // holds all three tips.
        tap(screen, R.id.retryButton);
        assertEquals(View.GONE, screen.findViewById(R.id.relativeLayoutInternetStatus).getVisibility());
        assertEquals(3, list(screen).getAdapter().getItemCount());
    }

    private static String tipsFile(String json) throws Exception {
        File file = File.createTempFile("tips", ".json");
        // getBytes uses the platform charset, which is enough for the ASCII JSON written here. The
        // returned path is what TipsServer.start takes.
        Files.write(file.toPath(), json.getBytes());
        return file.getPath();
    }

    @Test
    public void leavingWhileTipsLoadFetchesThemAgainOnReturn() throws Exception {
        server = TipsServer.start(TipsServer.THREE_TIPS);
        List<Runnable> loads = new ArrayList<Runnable>();
        // Tasks go to the list instead of running, so the load started by setup is still pending
        // while the activity is paused, stopped and restarted.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<NotificationsActivity> controller = Robolectric.buildActivity(NotificationsActivity.class).setup();
        controller.pause().stop().restart().start().resume();
        // Iterates over a copy, because a task run here may add another to loads, and changing the
        // list during its own forEach would throw ConcurrentModificationException.
        new ArrayList<Runnable>(loads).forEach(Runnable::run);
        Screens.idle();
        // After every pending load has run, the progress bar must be gone and the list filled.
        assertEquals(View.GONE, controller.get().findViewById(R.id.progressBar).getVisibility());
        assertEquals(3, list(controller.get()).getAdapter().getItemCount());
    }

    @Test
    public void anEmptyListShowsTheNoTipsState() throws Exception {
        // "[]" is an answer with no tips, so the screen shows the no-tips text and hides the retry
        // button, unlike the error case.
        server = TipsServer.start(tipsFile("[]"));
        NotificationsActivity screen = launch(NotificationsActivity.class);
        assertEquals("No tips available yet", text(screen, R.id.textViewMobileNetworkText));
        assertEquals(View.GONE, screen.findViewById(R.id.retryButton).getVisibility());
    }

    @Test
    public void anAnswerWithASpecialStatusShowsTheTipsItCarries() throws Exception {
        // The tips may also come inside an object whose description holds the array; with status
        // NOTICE, its one tip is still listed.
        server = TipsServer.start(tipsFile("{\"status\": \"NOTICE\", \"description\": "
                + "[{\"tipId\": \"201\", \"tipName\": \"Hot day\", \"tipSummary\": \"Drink more today.\"}]}"));
        NotificationsActivity screen = launch(NotificationsActivity.class);
        RecyclerView list = list(screen);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Hot day", text(list.getChildAt(0), R.id.tipHeading));
    }

    @Test
    public void noNetworkShowsTheNoInternetState() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen report no connection; no server is started.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NotificationsActivity screen = launch(NotificationsActivity.class);
        assertEquals("No internet connection", text(screen, R.id.textViewMobileNetworkText));
    }

    @Test
    public void aTipFromTheLauncherGoesBackToTheMainScreen() throws Exception {
        server = TipsServer.start(TipsServer.THREE_TIPS);
        // Given a tipId extra, WaterCalculatorActivity finishes at once and starts the tip screen
        // for tip 102.
        WaterCalculatorActivity launcher = launch(WaterCalculatorActivity.class, new Intent().putExtra("tipId", "102"));
        assertTrue(launcher.isFinishing());
        TipDisplayActivity tip = next(launcher, TipDisplayActivity.class);
        assertEquals("Carry a bottle", text(tip, R.id.textViewTipName));
        // Going back from a tip opened this way starts WaterCalculatorActivity again.
        tip.onBackPressed();
        assertEquals(WaterCalculatorActivity.class.getName(),
                shadowOf(tip).getNextStartedActivity().getComponent().getClassName());
    }
}
