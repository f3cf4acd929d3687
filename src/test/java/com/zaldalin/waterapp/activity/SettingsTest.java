/*
 * Tests the settings screens for containers, container volume, measuring unit and reminder sound.
 * Each result is checked both on screen and in the stores behind it (PrefsStore, SessionHelper and
 * the DAOs). openContainers reaches the container screen through the main screen's menu and the
 * settings list. pick clicks the grid entry matching a code and volume. pickUnit taps a unit row
 * and answers the confirmation dialog, so each test sees the state after the choice has been
 * applied.
 */
package com.zaldalin.waterapp.activity;

import static com.zaldalin.waterapp.Screens.launch;
import static com.zaldalin.waterapp.Screens.next;
import static com.zaldalin.waterapp.Screens.tap;
import static com.zaldalin.waterapp.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.Screens;
import com.zaldalin.waterapp.model.Container;

import app.core.PrefsStore;
import app.core.SessionHelper;
import app.data.store.UserSettingsDao;
import app.data.store.WaterLogDao;
import app.util2.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        Screens.onboardedUser();
    }

    private static ContainerSelectionActivity openContainers() {
        WaterCalculatorActivity main = launch(WaterCalculatorActivity.class);
        // Opens the settings item through MainScreenTest's menu helper.
        MainScreenTest.menu(main, R.id.menuSetting);
        SettingSelectionActivity settings = next(main, SettingSelectionActivity.class);
        tap(settings, R.id.relativeLayoutBottleAndGlasses);
        return next(settings, ContainerSelectionActivity.class);
    }

    private static View block(ContainerSelectionActivity screen, int id) {
        return screen.findViewById(id);
    }

    private static String capacity(ContainerSelectionActivity screen, int block) {
        return ((TextView) block(screen, block).findViewById(R.id.textViewContainerCapacity)).getText().toString();
    }

    /**
     * Matches both code and volume because the grid can offer one code at several volumes. If no
     * entry matches, it throws so the test fails with the missing item named.
     */
    private static void pick(GridView grid, String code, float volume) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Container container = (Container) grid.getAdapter().getItem(i);
            if (container.getContainerCode().equals(code) && container.getContainerVolume() == volume) {
                // The click passes no view, only the position and id, then idles so the click's
                // posted work completes.
                grid.performItemClick(null, i, i);
                Screens.idle();
                return;
            }
        }
        throw new AssertionError("no " + code + " of " + volume);
    }

    @Test
    public void replacingTheSecondaryContainerSavesThePairForTheMainScreen() {
        ContainerSelectionActivity screen = openContainers();
        assertEquals("1 L", capacity(screen, R.id.realtiveLayoutPrimaryContainerInformation));
        assertEquals("300 ml", capacity(screen, R.id.realtiveLayoutSecondryContainerInformation));
        GridView grid = screen.findViewById(R.id.gridView);
        // With both slots filled, the grid offers five containers.
        assertEquals(5, grid.getAdapter().getCount());

        // Deleting the secondary container and pressing Done without a replacement raises a
        // warning. OK dismisses it and leaves the screen open.
        block(screen, R.id.realtiveLayoutSecondryContainerInformation).findViewById(R.id.imageViewDelete).performClick();
        Screens.idle();
        tap(screen, R.id.buttonDone);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select a secondary container", shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();

        pick(grid, "container_sipper", 750f);
        tap(screen, R.id.buttonDone);
        // Done records the container change marker and returns to the main screen, which shows the
        // new 750 ml secondary container.
        assertEquals("is_container_changed", PrefsStore.getChangeMarker());
        WaterCalculatorActivity main = next(screen, WaterCalculatorActivity.class);
        assertEquals("container_sipper", SessionHelper.findUnselectedContainer().getContainerCode());
        assertEquals("750 ml", ((TextView) main.findViewById(R.id.relativeLayoutSecondryContainer)
                .findViewById(R.id.textViewContainerConsumption)).getText().toString());
    }

    @Test
    public void aContainerRemovedBeforeTheListLoadsIsOfferedOnceItLoads() {
        List<Runnable> loads = new ArrayList<Runnable>();
        // Background tasks are queued into the list instead of run, so the delete below happens
        // before the grid has loaded.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ContainerSelectionActivity screen = launch(ContainerSelectionActivity.class);
        block(screen, R.id.realtiveLayoutSecondryContainerInformation).findViewById(R.id.imageViewDelete).performClick();
        // Runs a copy so that tasks queued while these run are not iterated here.
        new ArrayList<Runnable>(loads).forEach(Runnable::run);
        Screens.idle();
        // The grid shows six entries, one more than the five offered while both slots are filled.
        assertEquals(6, ((GridView) screen.findViewById(R.id.gridView)).getAdapter().getCount());
    }

    @Test
    public void bothSlotsMayHoldTheSameKindOfContainer() {
        ContainerSelectionActivity screen = openContainers();
        // The primary slot already holds a 1000 ml bottle; a 750 ml bottle goes into the secondary
        // slot.
        block(screen, R.id.realtiveLayoutSecondryContainerInformation).findViewById(R.id.imageViewDelete).performClick();
        Screens.idle();
        pick((GridView) screen.findViewById(R.id.gridView), "container_bottle", 750f);
        tap(screen, R.id.buttonDone);
        assertEquals("container_bottle", SessionHelper.findSelectedContainer().getContainerCode());
        assertEquals(1000f, SessionHelper.findSelectedContainer().getContainerVolume(), 0f);
        assertEquals(750f, SessionHelper.findUnselectedContainer().getContainerVolume(), 0f);
    }

    @Test
    public void editingAContainerVolumeSavesItInTheUnitsSteps() {
        ContainerSelectionActivity screen = openContainers();
        block(screen, R.id.realtiveLayoutPrimaryContainerInformation).findViewById(R.id.imageViewEdit).performClick();
        Screens.idle();
        ContainerQuantityActivity quantity = next(screen, ContainerQuantityActivity.class);
        SeekBar seekBar = quantity.findViewById(R.id.seekBarContainerQuantity);
        // Progress 1010 is the seek position that shows 1.25 L, which is saved as 1250 ml.
        seekBar.setProgress(1010);
        assertEquals("1.25 L", text(quantity, R.id.textViewQuantity));
        tap(quantity, R.id.buttonDone);
        assertTrue(quantity.isFinishing());
        assertEquals(1250f, SessionHelper.findSelectedContainer().getContainerVolume(), 0f);
        // Clearing the session's containers forces the main screen to read them again, so 1.25 L
        // there shows the value was stored.
        SessionHelper.setContainers(null);
        WaterCalculatorActivity main = launch(WaterCalculatorActivity.class);
        assertEquals("1.25 L", ((TextView) main.findViewById(R.id.relativeLayoutPrimaryContainer)
                .findViewById(R.id.textViewContainerConsumption)).getText().toString());
    }

    private static SettingUnitSelectionActivity pickUnit(int row, int button) {
        SettingUnitSelectionActivity units = launch(SettingUnitSelectionActivity.class);
        tap(units, row);
        // Tapping a unit opens a confirmation dialog; the given button accepts or cancels the
        // change.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Screens.idle();
        return units;
    }

    @Test
    public void switchingToOuncesConvertsLogsTargetsAndContainers() {
        // Logs 1150 ml. After switching, this should read about 38.9 US fl oz, since 1150 / 29.57
        // ≈ 38.89.
        WaterLogDao.insertWaterLog(System.currentTimeMillis(), 1150f, "unit_millilitre", "container_bottle", System.currentTimeMillis());
        SettingUnitSelectionActivity units = pickUnit(R.id.linearLayoutUsOz, DialogInterface.BUTTON_POSITIVE);
        assertTrue(units.isFinishing());
        assertEquals("unit_us_ounce", SessionHelper.getWaterVolumeUnit());
        assertEquals("is_unit_changed", PrefsStore.getChangeMarker());
        assertEquals(38.9f, AppUtils.roundFloat(MainScreenTest.logged(0), 1), 0f);

        WaterCalculatorActivity main = launch(WaterCalculatorActivity.class);
        // The slider shows two decimals, while the primary 1 L container shows 33.8 oz.
        assertEquals("38.89\n oz", ((TextView) main.findViewById(R.id.textViewWaterConsumedOnSlider)).getText().toString());
        assertEquals("33.8 oz", ((TextView) main.findViewById(R.id.relativeLayoutPrimaryContainer)
                .findViewById(R.id.textViewContainerConsumption)).getText().toString());
    }

    @Test
    public void cancellingTheUnitChangeKeepsEverything() {
        // Cancelling keeps millilitres stored and the check mark on the litres row.
        SettingUnitSelectionActivity units = pickUnit(R.id.linearLayoutUsOz, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("unit_millilitre", UserSettingsDao.getSettings().getWaterVolumeUnit());
        assertEquals(View.VISIBLE, units.findViewById(R.id.linearLayoutLitresMl).findViewById(R.id.imageViewUnitCheck).getVisibility());
    }

    @Test
    public void soundScreenSavesTuneAndSwitchesAndShowsThemNextTime() {
        // Every tune reports as 200 ms long with no preparation delay, so the player can prepare
        // under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(tune -> new ShadowMediaPlayer.MediaInfo(200, 0));
        SoundSettingActivity sound = launch(SoundSettingActivity.class);
        TextView lucid = sound.findViewById(R.id.linearLayoutLucid).findViewById(R.id.textViewTuneName);
        assertEquals("Lucid", lucid.getText().toString());
        // The selected tune's name is white; Lucid is selected by default.
        assertEquals(sound.getResources().getColor(R.color.white), lucid.getCurrentTextColor());

        tap(sound, R.id.linearLayoutMorning);
        ((ToggleButton) sound.findViewById(R.id.relativeLayoutVibration).findViewById(R.id.toggleButton)).setChecked(false);
        tap(sound, R.id.buttonDone);
        assertTrue(sound.isFinishing());
        assertEquals("morning", UserSettingsDao.getSettings().getNotificationSound());
        assertEquals(0, SessionHelper.getUserSettings().getNotificationVibration());

        // A new launch with an empty intent should highlight Morning, keep vibration off and leave
        // the tune sound on.
        SoundSettingActivity again = launch(SoundSettingActivity.class, new Intent());
        TextView morning = again.findViewById(R.id.linearLayoutMorning).findViewById(R.id.textViewTuneName);
        assertEquals(again.getResources().getColor(R.color.white), morning.getCurrentTextColor());
        assertEquals(false, ((ToggleButton) again.findViewById(R.id.relativeLayoutVibration).findViewById(R.id.toggleButton)).isChecked());
        assertEquals(true, ((ToggleButton) again.findViewById(R.id.relativeLayoutTuneSound).findViewById(R.id.toggleButton)).isChecked());
    }
}
