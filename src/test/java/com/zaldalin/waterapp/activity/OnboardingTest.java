/*
 * Robolectric tests that drive the onboarding screens using the Screens helpers: launch starts an
 * activity, tap clicks a view, next returns the activity that the previous one started, and text
 * reads a view's text. The first test walks the whole flow from the launcher to the main screen
 * and then checks that a second launch stays on the main screen. The other tests seed gender and
 * age through PrefsStore and start at the units screen. Each asserted string ties the chosen
 * gender, age and unit to the goal and default containers that are shown.
 */
package com.zaldalin.waterapp.activity;

import static com.zaldalin.waterapp.Screens.launch;
import static com.zaldalin.waterapp.Screens.next;
import static com.zaldalin.waterapp.Screens.tap;
import static com.zaldalin.waterapp.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.Screens;

import app.core.PrefsStore;
import app.service.ContainerFacade;
import app.service.ReminderSoundFacade;
import app.service.UserSettingsFacade;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Before
    public void setUp() {
        // Runs before each test, because the flows below read each screen straight after a tap
        // without idling in between.
        Screens.runTasksInPlace();
    }

    @Test
    public void newUserReachesMainScreenAndLaterLaunchesGoStraightThere() {
        // With no saved profile, the launcher hands over to gender selection; next fails if a
        // different activity was started.
        WaterCalculatorActivity launcher = launch(WaterCalculatorActivity.class);
        GenderSelectionActivity gender = next(launcher, GenderSelectionActivity.class);
        tap(gender, R.id.imageViewMaleBody);
        AgeSelectionActivity age = next(gender, AgeSelectionActivity.class);
        tap(age, R.id.textViewAgeGreaterThan19);
        UnitsSelectionActivity units = next(age, UnitsSelectionActivity.class);
        tap(units, R.id.linearLayoutLitresMl);
        WaterConsumptionActivity target = next(units, WaterConsumptionActivity.class);
        // A male over 19 using litres gets 2.5 litres, shown as the value and the unit on two
        // lines.
        assertEquals("2.5\nLitres", text(target, R.id.textViewWaterConsumptionValue));

        // The disclaimer is an extra stop; its Continue button still leads to the summary of
        // defaults.
        tap(target, R.id.textViewInformationAndDisclaimer);
        DisclaimerInformation disclaimer = next(target, DisclaimerInformation.class);
        tap(disclaimer, R.id.buttonContinue);
        DefaultSettingSelectionActivity summary = next(disclaimer, DefaultSettingSelectionActivity.class);
        // These are the defaults: two containers, reminders hourly from 9 AM to 9 PM, the litre
        // unit and the Lucid tune.
        assertEquals("1 L", text(summary, R.id.textViewOneContainerVolume));
        assertEquals("300 ml", text(summary, R.id.textViewTwoContainerVolume));
        assertEquals("9 AM", text(summary, R.id.textViewRemindersStartTimeValues));
        assertEquals("9 PM", text(summary, R.id.textViewRemindersStopTimeValues));
        assertEquals("1 hr", text(summary, R.id.textViewRemindersIntervalValues));
        assertEquals("Litres", text(summary, R.id.textViewRemindersUnitsValues));
        assertEquals("Lucid", text(summary, R.id.textViewRemindersSoundValues));

        tap(summary, R.id.buttonHappyDrinkingButton);
        WaterCalculatorActivity main = next(summary, WaterCalculatorActivity.class);
        // Finishing onboarding lands on the main screen. A fresh launch then stays there and shows
        // an amount still to drink.
        assertFalse(main.isFinishing());

        WaterCalculatorActivity relaunch = launch(WaterCalculatorActivity.class);
        assertFalse(relaunch.isFinishing());
        assertTrue(text(relaunch, R.id.textViewToDrinkDisplayQuantity).length() > 0);
    }

    @Test
    public void youngFemaleInUsOuncesGetsOunceGoalAndContainers() {
        // Seeding gender and age directly lets the test skip the first two screens.
        PrefsStore.setGender("female");
        PrefsStore.setAge("AGE_9_14");
        UnitsSelectionActivity units = launch(UnitsSelectionActivity.class);
        tap(units, R.id.linearLayoutUsOz);
        WaterConsumptionActivity target = next(units, WaterConsumptionActivity.class);
        // A female aged 9 to 14 using US ounces gets 64.3 oz, and reaching this screen sets the
        // splash flag to 1.
        assertEquals("64.3\noz", text(target, R.id.textViewWaterConsumptionValue));
        assertEquals(1, PrefsStore.getFromSplash());
        // The Continue button goes straight to the summary, bypassing the disclaimer.
        tap(target, R.id.buttonToContinue);
        DefaultSettingSelectionActivity summary = next(target, DefaultSettingSelectionActivity.class);
        assertEquals("33.8 oz", text(summary, R.id.textViewOneContainerVolume));
        assertEquals("12 oz", text(summary, R.id.textViewTwoContainerVolume));
        assertEquals("oz", text(summary, R.id.textViewRemindersUnitsValues));
    }

    @Test
    public void choosingAnotherUnitAfterGoingBackKeepsOneSetOfRowsInIt() {
        PrefsStore.setGender("female");
        PrefsStore.setAge("AGE_19_PLUS");
        UnitsSelectionActivity units = launch(UnitsSelectionActivity.class);
        tap(units, R.id.linearLayoutLitresMl);
        next(units, WaterConsumptionActivity.class);
        tap(units, R.id.linearLayoutUsOz);
        WaterConsumptionActivity target = next(units, WaterConsumptionActivity.class);
        // A female over 19 using ounces gets 67.6 oz.
        assertEquals("67.6\noz", text(target, R.id.textViewWaterConsumptionValue));
        assertEquals("unit_us_ounce", UserSettingsFacade.getUserSettings().getWaterVolumeUnit());
        assertEquals(2, ContainerFacade.getUserContainers().size());
        assertEquals(5, ReminderSoundFacade.getReminderSoundTypes().size());
    }
}
