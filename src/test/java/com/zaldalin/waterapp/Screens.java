package com.zaldalin.waterapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.core.PrefsStore;
import app.data.store.MasterDataSeeder;
import app.util2.ResourceHelper;

import com.zaldalin.waterapp.customview.CustomContainer;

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
        // Tasks then run on the calling thread, so a tap's task is done when idle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A user who finished onboarding as a man over 19 in millilitres, with tasks run in place. */
    public static void onboardedUser() {
        runTasksInPlace();
        PrefsStore.setGender("male");
        PrefsStore.setAge("AGE_19_PLUS");
        MasterDataSeeder.seedMasterData("unit_millilitre", 2500f);
        // Non-zero, so a later unit choice switches the unit instead of seeding again.
        PrefsStore.setFromSplash(4);
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    public static <T extends Activity> T launch(Class<T> screen) {
        // An empty intent, as when the screen is started without extras.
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
        // The class is checked before building, so a wrong route fails here rather than inside the
        // screen.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return launch(expected, intent);
    }

    /**
     * Touches a container at the given share of its drawn height from the top (about 0.25 for
     * the full part, 0.6 for half and 0.9 for a quarter), pressing and releasing as a finger does.
     */
    public static void tapContainer(CustomContainer container, String drawableName, float share) {
        // Drawing once lets the container place its image before the touch is mapped onto it.
        container.draw(new Canvas(Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888)));
        Drawable image = ResourceHelper.loadDrawable(container.getContext(), drawableName);
        // The image is scaled to fit and centred; e.g. a 300-high view drawing a 200-high image
        // with share 0.25 gives y = 50 + 50 = 100.
        float scale = Math.min((float) container.getWidth() / image.getIntrinsicWidth(),
                (float) container.getHeight() / image.getIntrinsicHeight());
        float height = image.getIntrinsicHeight() * scale;
        float x = container.getWidth() / 2f;
        float y = (container.getHeight() - height) / 2 + height * share;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up at the same point and time 0 make one tap.
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
            container.dispatchTouchEvent(event);
            event.recycle();
        }
        finishAnimations();
    }

    /** Lets the screen's counting threads run out, showing each step they post. */
    public static void finishAnimations() {
        idle();
        // Counting threads are recognised by a class name containing "Activity$"; idling between
        // sleeps runs each step they post.
        while (Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread.isAlive() && thread.getClass().getName().contains("Activity$"))) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
        // Runs steps posted just before the last thread ended.
        idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
