package com.zaldalin.waterapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Walks the app's screens as a person would: background tasks run in place, and each started
 * screen is built from the intent that started it.
 */
public final class Screens {

    private Screens() {
    }

    /** Runs AsyncTask work in the calling thread, so a tap's task is done when idle() returns. */
    public static void runTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    public static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent());
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps the view and idles. */
    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Builds the screen that the activity started last, asserting its class. */
    public static <T extends Activity> T next(Activity activity, Class<T> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return launch(expected, intent);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
