/*
 * Follows the launch the way a device would. When the launcher activity finishes and starts
 * another screen, that next screen is built from the intent it was started with. This repeats
 * until a screen stays open or starts nothing further. Only then are the final screen's visible
 * texts walked and printed.
 */
package com.zaldalin.waterapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldalin.waterapp.activity.WaterCalculatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in Robolectric, its host: the launcher activity as Android would start it, then
 * each screen it routes to, and prints the screen that stays with its visible texts. Run with
 * {@code mvn -q test -Dtest=AppLauncher}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        // setup() runs create, start, post-create and resume, and idling the main looper then runs
        // anything they posted.
        Activity activity = Robolectric.buildActivity(WaterCalculatorActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next;
        // A screen that is finishing and started another acts as a router. The loop stops at the
        // first screen that stays, or when nothing further was started.
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            ShadowLooper.idleMainLooper();
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent must name its component, which holds for the explicit intents the screens
            // start here. A class that cannot be loaded ends the run with an
            // IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts are printed depth first in child order, each indented by two spaces. Empty texts
        // are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
