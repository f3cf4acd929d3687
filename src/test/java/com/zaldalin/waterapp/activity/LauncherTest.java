/*
 * Checks the launcher on a fresh install: with no stored onboarding state, WaterCalculatorActivity
 * finishes and routes to the gender screen. It is then driven through pause, stop and destroy to
 * show that the finishing screen's later lifecycle steps complete without throwing.
 */
package com.zaldalin.waterapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void newInstallRoutesToGenderScreenAndPausesCleanly() {
        ActivityController<WaterCalculatorActivity> launcher = Robolectric.buildActivity(WaterCalculatorActivity.class).setup();
        Activity activity = launcher.get();
        assertTrue(activity.isFinishing());
        assertEquals(GenderSelectionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Pausing, stopping and destroying the finishing activity must run without exceptions.
        launcher.pause().stop().destroy();
    }
}
