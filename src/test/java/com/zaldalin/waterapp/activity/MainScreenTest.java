/*
 * Drives the main screen through Robolectric as a user would. It taps drawn containers, uses the
 * options menu and its follow-on screens, and moves between days, then reads the result back both
 * on screen and in the database. Each test starts from an onboarded user with a 2500 ml target and
 * background tasks run in place. That is why a tap's database writes are done when the call
 * returns.
 */
package com.zaldalin.waterapp.activity;

import static com.zaldalin.waterapp.Screens.launch;
import static com.zaldalin.waterapp.Screens.tap;
import static com.zaldalin.waterapp.Screens.tapContainer;
import static com.zaldalin.waterapp.Screens.text;
import static com.zaldalin.waterapp.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import android.widget.RelativeLayout;

import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.Screens;
import com.zaldalin.waterapp.customview.CustomContainer;

import app.core.PrefsStore;
import app.data.store.UserSettingsDao;
import app.data.store.WaterLogDao;
import app.database.DatabaseManager;
import app.util2.AppUtils;
import app.util2.ResourceHelper;
import com.zaldalin.waterapp.model.UserWaterLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        // The 2500 ml target, the millilitre unit and the in-place task execution that every test
        // relies on are set up here.
        Screens.onboardedUser();
    }

    static float logged(int daysAgo) {
        float total = 0;
        // The day's logs may come back as null when there are none, so the loop checks for null
        // before reading the size.
        ArrayList<UserWaterLog> logs = WaterLogDao.getWaterLogs(AppUtils.startOfDayMillisAgo(daysAgo), AppUtils.endOfDayMillisAgo(daysAgo));
        for (int i = 0; logs != null && i < logs.size(); i++) {
            total += logs.get(i).getWaterConsumptionDisplay();
        }
        return total;
    }

    static CustomContainer container(WaterCalculatorActivity main, int block) {
        // Each container block holds its own partition view under the same id, so the block's id
        // selects which container is meant.
        return (CustomContainer) ((RelativeLayout) main.findViewById(block)).findViewById(R.id.imageViewContainerPartition);
    }

    @Test
    public void tappingContainersLogsDrinksAndUndoRemovesTheNewest() {
        WaterCalculatorActivity main = launch(WaterCalculatorActivity.class);
        assertEquals("2.5 L", text(main, R.id.textViewToDrinkDisplayQuantity));
        // A tap near the top of the bottle counts its full 1000 ml. The glass tapped at 0.6 counts
        // half, 150 ml.
        tapContainer(container(main, R.id.relativeLayoutPrimaryContainer), "container_bottle_partition_image", 0.25f);
        tapContainer(container(main, R.id.relativeLayoutSecondryContainer), "container_glass_partition_image", 0.6f);
        assertEquals(1150f, logged(0), 0f);
        // 2500 − 1150 leaves 1350 to drink, shown rounded to one decimal as "1.4 L".
        assertEquals("1.4 L", text(main, R.id.textViewToDrinkDisplayQuantity));

        // The minus in the glass block removes the newest log, the 150 ml, and leaves the bottle's
        // 1000.
        main.findViewById(R.id.relativeLayoutSecondryContainer).findViewById(R.id.imageViewMinus).performClick();
        Screens.idle();
        assertEquals(1000f, logged(0), 0f);
    }

    @Test
    public void sliderShowsTheDayOnTheFirstVisitAndGrowsWithEachTap() {
        WaterLogDao.insertWaterLog(AppUtils.getCurrentDateMillis(), 1200f, "unit_millilitre", "container_glass", AppUtils.getCurrentDateMillis());
        WaterCalculatorActivity main = launch(WaterCalculatorActivity.class);
        int slider = main.findViewById(R.id.relativeLayoutSlide).getHeight();
        // 1200 of 2500 fills 48% of the slider height, and the int cast truncates the pixel value.
        assertEquals((int) (slider * 0.48f), main.findViewById(R.id.viewBlueSLide).getHeight());
        tapContainer(container(main, R.id.relativeLayoutSecondryContainer), "container_glass_partition_image", 0.6f);
        // The added half glass brings the total to 1350, which is 0.54 of the target.
        assertEquals((int) (slider * 0.54f), main.findViewById(R.id.viewBlueSLide).getHeight());
    }

    @Test
    public void reachingTheTargetCongratulatesThenOffersToChangeIt() {
        WaterCalculatorActivity main = launch(WaterCalculatorActivity.class);
        CustomContainer bottle = container(main, R.id.relativeLayoutPrimaryContainer);
        for (int i = 0; i < 3; i++) {
            tapContainer(bottle, "container_bottle_partition_image", 0.25f);
        }
        // The third full bottle brings the total to 3000, past 2500, and a toast is shown.
        assertEquals("Congratulations! You reached your target for today.", ShadowToast.getTextOfLatestToast());
        tapContainer(bottle, "container_bottle_partition_image", 0.25f);
        // The fourth tap is not logged once the target is met, so the total stays 3000 and a
        // dialog appears instead.
        assertEquals(3000f, logged(0), 0f);
        assertEquals("Target completed", alertTitle());
    }

    /** The screen's options menu, built and prepared as the action bar does. */
    static Menu optionsMenu(WaterCalculatorActivity main) {
        // RoboMenu stands in for the action bar's menu. Preparing it after creation lets the
        // activity set item titles that depend on state.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        return menu;
    }

    static void menu(WaterCalculatorActivity main, int item) {
        main.onOptionsItemSelected(optionsMenu(main).findItem(item));
        Screens.idle();
    }

    @Test
    public void changingTheTargetForTodayShowsOnTheMainScreen() {
        WaterCalculatorActivity main = launch(WaterCalculatorActivity.class);
        menu(main, R.id.menuChangeQuantity);
        ChangeQuantityEditActivity edit = next(main, ChangeQuantityEditActivity.class);
        // The edit screen shows the current target as a value and a unit name on two lines.
        assertEquals("2.5\nLitres", text(edit, R.id.textViewWaterQuantity));
        tap(edit, R.id.buttonEdit);
        ChangeQuantitySaveActivity save = next(edit, ChangeQuantitySaveActivity.class);

        tap(save, R.id.buttonSave);
        // Saving empty, zero and 21 litres are each rejected with their own dialog, which shows
        // the accepted range is above zero and up to 20 litres.
        assertEquals("Please provide a water target.", alertTitle());
        ((EditText) save.findViewById(R.id.editTextWaterQuantity)).setText("0");
        tap(save, R.id.buttonSave);
        assertEquals("Please enter more than zero.", alertTitle());
        ((EditText) save.findViewById(R.id.editTextWaterQuantity)).setText("21");
        tap(save, R.id.buttonSave);
        assertEquals("The target cannot be more than 20 Litres.", alertTitle());

        ((EditText) save.findViewById(R.id.editTextWaterQuantity)).setText("3");
        tap(save, R.id.buttonSave);
        ChangeQuantityDoneActivity done = next(save, ChangeQuantityDoneActivity.class);
        assertEquals("3\nLitres", text(done, R.id.textViewQuantityValue));
        // The done screen states that a plain save applies to today only.
        assertEquals("For today", text(done, R.id.textViewTittle2));

        // A freshly launched main screen reads the new 3 L target back from the database.
        WaterCalculatorActivity back = launch(WaterCalculatorActivity.class);
        assertEquals("3 L", text(back, R.id.textViewToDrinkDisplayQuantity));
    }

    private static String alertTitle() {
        // Reads the title of the most recent dialog, whichever test step opened it.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return dialog.getTitle().toString();
    }

    @Test
    public void reminderSoundItemSwitchesTheStoredFlagTitleAndIcon() {
        WaterCalculatorActivity main = launch(WaterCalculatorActivity.class);
        MenuItem item = optionsMenu(main).findItem(R.id.menuReminderSound);
        // The sound starts on, so the item offers to turn it off.
        assertEquals("Turn off reminder sound", item.getTitle().toString());
        main.onOptionsItemSelected(item);
        Screens.idle();
        assertEquals(0, UserSettingsDao.getSettings().getNotificationSoundOn());
        // The same MenuItem is passed again, which shows that the activity retitles the item it
        // receives and that the stored flag goes back to 1 on the second selection.
        assertEquals("Turn on reminder sound", item.getTitle().toString());
        main.onOptionsItemSelected(item);
        Screens.idle();
        assertEquals(1, UserSettingsDao.getSettings().getNotificationSoundOn());
    }

    @Test
    public void containersWithoutLabelAttributesOrBuiltInCodeDrawTheDefaultLabels() {
        // One container gets only a drawable attribute from a layout and the other gets only a
        // drawable set in code. Neither has any label settings.
        CustomContainer fromLayout = new CustomContainer(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.containerDrawable, "@drawable/container_bottle_partition_image").build());
        CustomContainer inCode = new CustomContainer(RuntimeEnvironment.getApplication());
        inCode.setDrawableContainer(ResourceHelper.loadDrawable(inCode.getContext(), "container_bottle_partition_image"));
        for (CustomContainer container : new CustomContainer[]{fromLayout, inCode}) {
            container.layout(0, 0, 200, 300);
            Bitmap drawn = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
            container.draw(new Canvas(drawn));
            int[] pixels = new int[200 * 300];
            drawn.getPixels(pixels, 0, 200, 0, 0, 200, 300);
            // At least one pure black pixel is taken as the sign that the default labels were
            // drawn.
            assertTrue(Arrays.stream(pixels).anyMatch(pixel -> pixel == Color.BLACK));
        }
    }

    @Test
    public void userGuideShowsOnTheFirstTwoVisitsOnly() {
        // With the count starting at 1, the next launch still shows the guide and the launch after
        // it hides the guide.
        PrefsStore.setGuideCount(1);
        WaterCalculatorActivity first = launch(WaterCalculatorActivity.class);
        assertEquals(View.VISIBLE, first.findViewById(R.id.textViewUserGuide).getVisibility());
        WaterCalculatorActivity second = launch(WaterCalculatorActivity.class);
        assertEquals(View.INVISIBLE, second.findViewById(R.id.textViewUserGuide).getVisibility());
    }

    @Test
    public void saveDbAsksForStorageThenCopiesTheDatabase() {
        WaterCalculatorActivity main = launch(WaterCalculatorActivity.class);
        menu(main, R.id.menuSaveDB);
        // Choosing the menu item asks for storage permission with request code 1 before any copy
        // is made.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        File copy = new File(Environment.getExternalStorageDirectory(), DatabaseManager.DATABASE_NAME);
        // The copy in external storage must have the same byte length as the app's database file.
        assertEquals(main.getDatabasePath(DatabaseManager.DATABASE_NAME).length(), copy.length());
    }

    @Test
    public void backArrowShowsYesterdayAndLogsDrinksThere() {
        // Moving the target's start three days back gives yesterday a target, which the back arrow
        // needs.
        new DatabaseManager(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("UPDATE user_water_daily_target SET start_date = ?", new Object[]{AppUtils.startOfDayMillisAgo(3)});
        WaterLogDao.insertWaterLog(AppUtils.endOfDayMillisAgo(1), 500f, "unit_millilitre", "container_glass", AppUtils.endOfYesterdayHourMillis());
        WaterCalculatorActivity main = launch(WaterCalculatorActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageViewBack).getVisibility());
        assertEquals("2.5 L", text(main, R.id.textViewToDrinkDisplayQuantity));

        tap(main, R.id.imageViewBack);
        assertEquals(AppUtils.formatYesterday("dd"), text(main, R.id.calendarDayText));
        // Yesterday's 500 ml leaves 2500 − 500 to drink, shown as "2 L".
        assertEquals("2 L", text(main, R.id.textViewToDrinkDisplayQuantity));
        tapContainer(container(main, R.id.relativeLayoutPrimaryContainer), "container_bottle_partition_image", 0.25f);
        // While yesterday is shown, a full bottle tap is logged on yesterday, giving 500 + 1000,
        // and today stays empty.
        assertEquals(1500f, logged(1), 0f);
        assertEquals(0f, logged(0), 0f);

        tap(main, R.id.imageViewForward);
        assertEquals(AppUtils.formatNow("dd"), text(main, R.id.calendarDayText));
        // The forward arrow returns to today's date and to today's full 2.5 L still to drink.
        assertEquals("2.5 L", text(main, R.id.textViewToDrinkDisplayQuantity));
    }
}
