/*
 * Drives the daily water screen. On each start it routes to the screen the user last reached. When
 * this screen is shown, it loads the day's target, containers and logs on background tasks and
 * draws them three ways: a vertical slider, a scaled body image and a grid of small bottles. Taps
 * on the two container views add a full, half or quarter container through addWater, which
 * animates the slider and bottles and saves a log; the minus buttons delete the last log, and
 * onLogsLoaded animates back down. Progress lives in shared fields (consumedWater, dailyTarget,
 * filledBottleIndex, partialFill, containerVolumeRemaining, bottleCount) that the bottle animators
 * read and update in call order. Bottle animations are queued in two parallel lists and then timed
 * and attached together by startBottleAnimations.
 */
package com.zaldalin.waterapp.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.PrefsStore;
import app.core.ReminderScheduler;
import app.core.SessionHelper;
import app.listener.ViewClickListener;
import app.service.ContainerFacade;
import app.service.UserSettingsFacade;
import app.service.WaterLogFacade;
import app.util2.AppUtils;
import app.util2.ResourceHelper;
import app.util2.VolumeConverter;
import app.util2.VolumeFormatter;

import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.customview.CustomContainer;
import com.zaldalin.waterapp.model.UserContainer;
import com.zaldalin.waterapp.model.UserSettings;
import com.zaldalin.waterapp.model.UserWaterLog;
import com.zaldalin.waterapp.model.WaterTargetAndContainerDetails;
import com.zaldalin.waterapp.ui.model.Quantity;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class WaterCalculatorActivity extends BaseActivity {

    /**
     * Set to this activity only in initViews, so it stays null on routes that finish before
     * building the views; updateBottles and getCapHeight read resources through it.
     */
    private Context activityContext = null;
    /**
     * Set when the launch intent carries a tip id; once set, handleLaunchIntent skips the screen
     * routing, because the tip screen has already been started and this one finished.
     */
    private boolean tipOpened;

    // Date section
    private ImageView yesterdayButton = null;
    private RelativeLayout yesterdayInfoLayout = null;
    private TextView dayText = null;
    private TextView monthText = null;

    /**
     * The back and forward arrows take turns: back while today is shown and a yesterday target
     * exists, forward while yesterday is shown; updateDateLabels sets both to GONE when there is
     * no yesterday target.
     */
    private ImageView forwardButton = null;

    // Container Section
    private LinearLayout allContainersLayout = null;
    /**
     * Bottle rows: up to eight bottles go in row 1 alone; above eight, the first ceil(n/2) go in
     * row 1 and the rest in row 2, and getWaterEffectView uses the same split to find a bottle.
     */
    private LinearLayout row1Layout = null;
    private LinearLayout row2Layout = null;
    private LinearLayout calendarLayout = null;
    /**
     * Loaded in onCreate and shown by maybeShowInterstitialAd only once isLoaded reports true.
     */
    private com.google.android.gms.ads.InterstitialAd interstitialAd;

    /**
     * Index, across both rows, of the bottle currently being filled or drained; getWaterEffectView
     * resolves the bottle from this field, and the fill and drain routines move it forward or back
     * as they cross bottle boundaries.
     */
    private int filledBottleIndex = 0;
    /**
     * Partition counts drawn on the two container views; for containers that are not a standard
     * glass size, a count of 1 is raised to 2 in updateContainerViews.
     */
    private int primaryPartitionCount = 0;
    private int secondaryPartitionCount = 0;
    /**
     * Pixel size of one small bottle, stored by updateBottles and reused by every bottle animator
     * to reset a water-effect layer to full bottle size before scaling it.
     */
    private int bottleHeight = 0;
    private int bottleWidth = 0;
    /**
     * Set by BottleFillAnimator when it queues a zero-amount animation; startBottleAnimations then
     * plays the first queued animation instantly, spreads the rest and clears the flag.
     */
    private boolean firstAnimationPending = false;

    // water to be drink section
    private TextView consumptionQuantityText = null;
    private TextView toDrinkText = null;

    // Slide section
    private ImageView slideEndImage = null;
    private ImageView slideStartImage = null;
    private RelativeLayout slideLayout = null;
    private TextView consumedOnSliderText = null;
    private TextView consumedAtSliderBottomText = null;
    private TextView consumedAtSliderTopText = null;
    private View blueSlideView = null;
    private ImageView blueSlideTopImage = null;
    private View greyView = null;
    /**
     * Codes of the selected and unselected containers, filled by updateContainerViews;
     * ContainerTouchListener ignores taps while either is blank, so taps before the first data
     * load do nothing.
     */
    private String primaryContainerCode;
    private String secondaryContainerCode;

    // quantity section
    private ImageView waterEffectImage = null;
    private ImageView bodyImage = null;
    private ImageView primaryMinusImage = null;
    private ImageView secondaryMinusImage = null;
    private RelativeLayout primaryContainerLayout = null;
    private RelativeLayout secondaryContainerLayout = null;
    private TextView primaryConsumptionText = null;
    private TextView secondaryConsumptionText = null;
    private CustomContainer primaryContainerView = null;
    private CustomContainer secondaryContainerView = null;

    // UserGuide Section
    private ImageView userGuideArrow = null;
    private TextView userGuideText = null;
    private Button userGuideButton = null;

    // Utility
    private ScaleAnimation bottleFillAnimation = null;
    private ScaleAnimation slideEndAnimation = null;
    private ScaleAnimation slideStartAnimation = null;
    /**
     * 1 when reminder sound is on, 0 when off; loaded from user settings in onDataLoaded and
     * flipped by toggleReminderSound.
     */
    private int reminderSoundOn = 0;
    /**
     * Free capacity, in ml, of the bottle at filledBottleIndex. Filling subtracts from it,
     * draining adds to it, and moving to a new bottle resets it; the starting value is replaced
     * once data loads.
     */
    private float containerVolumeRemaining = 1000.0f;
    /**
     * Amount shown on the slider for the selected day. updateConsumedTotal sets it from the log
     * total, and the slide animators change it before their text counters run, so the counters
     * work backwards from the new total.
     */
    private float consumedWater = 0.0f;
    /**
     * Running total kept by the bottle fill animation; animateConsumption compares it with the
     * target to decide whether to move on to the next bottle.
     */
    private float previousConsumedWater = 0.0f;
    /**
     * Target for the shown day. onDataLoaded sets it from storage and updateContainerViews then
     * converts it to millilitres, so code that runs after that works in ml.
     */
    private float dailyTarget = 3000.0f;
    /**
     * Millilitres already in the bottle at filledBottleIndex; the fill animators scale from
     * partialFill / container volume, so it must match the drawn level before each animation is
     * queued.
     */
    private float partialFill = 0.0f;
    /**
     * Sum of the loaded logs. updateConsumedTotal adds to it rather than assigning it, so
     * loadTodayData and changeDate zero it before every reload.
     */
    private float totalConsumedToday = 0.0f;
    /**
     * Daily target divided by container volume, rounded to 5 places; it can be fractional. For
     * 2500 ml and a 1000 ml bottle it is 2.5, which gives three bottles with a partial first one.
     */
    private float bottleCount = 0.0f;
    /**
     * Fractional part of bottleCount (0.5 in the 2.5 case). updateBottles draws the first bottle's
     * water-effect layer at 1 - fractionalFill of the bottle height, and BottleFillUpAnimator
     * offsets that bottle's animation by the same amount.
     */
    private float fractionalFill = 0.0f;
    /**
     * Pixel height of the slide layout, read in updateConsumedTotal; every slider position and
     * height is a fraction of it.
     */
    private float sliderHeight = 0.0f;
    /**
     * Current pixel height of the blue fill on the slider; the next slide-up starts its scale and
     * translations from this value.
     */
    private float blueSlideHeight = 0.0f;
    /**
     * Display unit code from user settings; it is saved with each log and used to format the
     * target above the slider.
     */
    private String volumeUnit = "";
    /**
     * Last routing intent started by handleLaunchIntent or openStartScreen.
     */
    Intent nextIntent = null;

    /**
     * True when updateBottles drew the first bottle with a visible water-effect layer
     * (fractionalFill > 0); BottleFillUpAnimator then adds the matching offset while it fills
     * bottle 0.
     */
    private boolean hasPartialFirstBottle = false;
    /**
     * Whether the screen shows today (true) or yesterday. It selects the day offset for loading
     * and deleting logs, the date stored with new logs, and which dialog appears once the target
     * is met.
     */
    private boolean isToday = true;
    /**
     * Set by loadTodayData and cleared in onPause; onStart checks it so that data already loaded
     * by handleLaunchIntent is not loaded a second time in the same start.
     */
    private boolean resumed = false;

    // Menu items
    private MenuItem reminderSoundMenuItem = null;

    private ContainerTouchListener containerTouchListener = null;
    private ButtonClickListener buttonClickListener = null;

    /**
     * Parallel queues: each fill animator adds a view here and its animation to bottleAnimations
     * at the same index, and startBottleAnimations attaches each pair with staggered timing, then
     * clears both lists.
     */
    private ArrayList<View> animatedViews = new ArrayList<View>();
    private ArrayList<ScaleAnimation> bottleAnimations = new ArrayList<ScaleAnimation>();

    /**
     * The same object as this, used for drawable and screen-size lookups in updateBottles.
     */
    private Context thisContext = this;

    com.google.android.gms.ads.AdListener adListener = new CalculatorAdListener(this);

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        slideBackTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.water_calculater_layout);

        initAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting_menu, menu);
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        enableOptionalIcons(featureId, menu);
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        onMenuItemSelected(menuItem.getItemId());
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing resumed lets the next onStart load data again after the user comes back.
        resumed = false;
        // Only the code-4 route builds the views; the other routes finish before it.
        if (primaryMinusImage != null) {
            primaryMinusImage.setVisibility(View.INVISIBLE);
            secondaryMinusImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateReminderMenuItem(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ReminderScheduler.backupDatabase(this);
                } else {
                    Toast.makeText(activityContext, "You must accept permission in order to save database.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // May start another screen and finish this one; the isFinishing check below then skips any
        // reload.
        handleLaunchIntent();
        if (!isFinishing()) {
            // A container, target or unit change marker forces a reload; onDataLoaded resets the
            // marker to nothing_change, so the next start does not reload for it again.
            String change = PrefsStore.getChangeMarker();
            if (change.equals("is_container_changed")
                    || change.equals("is_target_changed")
                    || change.equals("is_unit_changed")) {
                if (!resumed)
                    loadTodayData();
            } else {
                // Without a change marker, data reloads when the stored day differs from today's
                // day and month.
                String lastLoadedDay = SessionHelper.getLastLoadedDay();
                if (lastLoadedDay == null || !(lastLoadedDay.equalsIgnoreCase(AppUtils.getTodayDayMonth()))) {
                    SessionHelper.setLastLoadedDay(AppUtils.getTodayDayMonth());
                    if (!resumed)
                        loadTodayData();
                }
            }
        }
    }

    // Hides the user guide overlay
    private void hideUserGuide() {
        // Besides hiding the views, it detaches the click listener and stops the arrow's
        // animation; consumption texts return to black, undoing the white that updateUserGuide
        // set.
        userGuideButton.setOnClickListener(null);
        userGuideButton.setVisibility(View.INVISIBLE);
        userGuideText.setVisibility(View.INVISIBLE);
        greyView.setVisibility(View.INVISIBLE);
        userGuideArrow.clearAnimation();
        userGuideArrow.setVisibility(View.INVISIBLE);
        secondaryConsumptionText.setTextColor(getResources().getColor(R.color.black));
        primaryConsumptionText.setTextColor(getResources().getColor(R.color.black));

    }

    /**
     * Creates the interstitial, starts its asynchronous load and attaches adListener; it can be
     * shown only after it reports loaded.
     */
    final void initAds(){
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        // Create ad request.
        com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
        builder.addTestDevice("YOUR_TEST_DEVICE_ID");
        com.google.android.gms.ads.AdRequest adRequest = builder.build();

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(adListener);
    }

    /**
     * Clears the per-day totals and both bottle rows and switches back to today before reloading;
     * setting resumed first marks this start as loaded.
     */
    private void loadTodayData() {
        resumed = true;
        consumedOnSliderText.setText("");
        consumedOnSliderText.setVisibility(View.INVISIBLE);
        totalConsumedToday = 0.0f;
        partialFill = 0.0f;
        filledBottleIndex = 0;
        if (row1Layout.getChildCount() >= 0) {
            row1Layout.removeAllViews();
        }
        if (row2Layout.getChildCount() >= 0) {
            row2Layout.removeAllViews();
        }
        isToday = true;

        // With cached containers and settings, it sizes the bottle area and loads from storage;
        // otherwise it falls back to the inherited loadDefaultSettings.
        UserSettings settings = SessionHelper.getUserSettings();
        if (SessionHelper.getContainers() != null && settings!=null) {
            updateContainerLayout();
            loadContainerData();
        } else {
            loadDefaultSettings();
        }
    }

    /**
     * Sets the height of the bottle area from the screen height and the selected container: 1/12
     * for a sipper, 1/15 for a glass and 1/10 for any other code, plus two row gaps and one
     * container margin. On a 1920 px screen a glass gives 128 px before margins. Width starts at 0
     * and is set later by updateBottles.
     */
    @TargetApi(17)
    private void updateContainerLayout() {
        Resources resources = getResources();

        int screenHeight = ReminderScheduler.getScreenHeight(this);
        float upperRowGapMargin = resources
                .getDimension(R.dimen.upper_container_row_gap_margin);
        float upperContainerMargin = resources
                .getDimension(R.dimen.upper_container_margin);
        float upperBottleRightMargin = resources
                .getDimension(R.dimen.upper_bottle_right_margin);

        UserContainer userContainer = SessionHelper.findSelectedContainer();
        String containerCode = userContainer.getContainerCode();

        int layoutHeight = 0;

        if (containerCode.equalsIgnoreCase("container_sipper")) {
            layoutHeight = screenHeight / 12;
        } else if (containerCode.equalsIgnoreCase("container_glass")) {
            layoutHeight = screenHeight / 15;
        } else {
            layoutHeight = screenHeight / 10;
        }

        LinearLayout.LayoutParams params = null;
        // setMarginEnd exists from API 17, so older versions only get the right margin that is set
        // below for every version.
        if (AppUtils.isJellyBeanMr1OrLater()) {
            params = new LinearLayout.LayoutParams(0, layoutHeight + ((int) (upperRowGapMargin * 2)) + ((int) upperContainerMargin));
            params.setMarginEnd((int) upperBottleRightMargin);
        } else {
            params = new LinearLayout.LayoutParams(0, layoutHeight + ((int) (upperRowGapMargin * 2)) + ((int) upperContainerMargin));
        }
        params.topMargin = (int) upperContainerMargin;
        params.rightMargin = (int) upperBottleRightMargin;
        allContainersLayout.setLayoutParams(params);

    }

    /**
     * Shows the female body drawable only when the stored gender is exactly "female"; any other
     * value shows the male one.
     */
    private void updateBodyImage() {
        int bodyImageId = R.drawable.male_body;
        String selectedGender = PrefsStore.getGender();
        if (selectedGender.equals("female")) {
            bodyImageId = R.drawable.female_body;
        }
        bodyImage.setImageResource(bodyImageId);
    }

    /**
     * Apply the regular typeface to the text views.
     */
    private void applyTypeface() {
        Typeface regularTypefaceForText = VolumeFormatter
                .getRegularTypeface();

        // The guide views get the font only while visible, so this must run after updateUserGuide
        // has set their visibility, as initViews does.
        if (userGuideText.getVisibility() == View.VISIBLE) {
            userGuideText.setTypeface(regularTypefaceForText);
        }

        if (userGuideButton.getVisibility() == View.VISIBLE) {
            userGuideButton.setTypeface(regularTypefaceForText);
        }

        dayText.setTypeface(regularTypefaceForText);
        monthText.setTypeface(regularTypefaceForText);
        consumedOnSliderText.setTypeface(regularTypefaceForText);
        consumedAtSliderBottomText.setTypeface(regularTypefaceForText);
        consumedAtSliderTopText.setTypeface(regularTypefaceForText);
        consumptionQuantityText.setTypeface(regularTypefaceForText);
        toDrinkText.setTypeface(regularTypefaceForText);
        primaryConsumptionText.setTypeface(regularTypefaceForText);
        secondaryConsumptionText.setTypeface(regularTypefaceForText);
    }

    /**
     * Both buttons go to DialogClickListener: yes opens the quantity editor, do nothing hides both
     * minus buttons.
     */
    private void showTargetCompletedDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.target_completed);
        alertDialogBuilder.setMessage(R.string.you_want_to_change_your_target);
        DialogClickListener listener = new DialogClickListener();
        alertDialogBuilder.setPositiveButton(R.string.yes, listener);
        alertDialogBuilder.setNegativeButton(R.string.do_nothing, listener);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Same buttons as the target dialog with a yesterday message; onChangeQuantityClicked also
     * shows it when the editor is asked for while yesterday is displayed.
     */
    private void showYesterdayTargetDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.target_completed);
        alertDialogBuilder
                .setMessage(R.string.message_on_target_completed_for_yesterday);
        DialogClickListener listener = new DialogClickListener();
        alertDialogBuilder.setPositiveButton(R.string.yes, listener);
        alertDialogBuilder.setNegativeButton(R.string.do_nothing, listener);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void showInterstitialAd(){
        if (interstitialAd!=null && interstitialAd.isLoaded()){
            interstitialAd.show();
        }
    }

    private void showCongratulationToast() {
        Toast
                .makeText(this, R.string.congratuation_massage, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Handles the routing codes that handleLaunchIntent passes to its default branch: 2 opens
     * default setting selection and 1 opens water consumption, each finishing this screen; any
     * other code leaves this screen open without building its views.
     */
    private void openStartScreen() {
        int lastScreenCode = PrefsStore.getFromSplash();
        switch (lastScreenCode) {
            case 2:
                nextIntent = new Intent(this, DefaultSettingSelectionActivity.class);
                startActivity(nextIntent);
                finish();
                break;
            case 1:
                nextIntent = new Intent(this, WaterConsumptionActivity.class);
                startActivity(nextIntent);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Spreads the queued bottle animations over 1500 ms in queue order; setAnimation attaches each
     * one so it runs on the view's next draw, delayed by its start offset.
     */
    private void startBottleAnimations() {
        // A single queued animation gets the whole 1500 ms.
        if (animatedViews.size() == 1) {
            View view = animatedViews.get(0);
            ScaleAnimation animation = bottleAnimations.get(0);
            animation.setDuration(1500);
            view.setAnimation(animation);
        } else {
            // When a zero-amount drain was queued, the first animation runs instantly and the
            // others share 1500 ms: with four queued, each later one lasts 500 ms, starting at 0,
            // 500 and 1000 ms.
            if (firstAnimationPending) {
                int averageDuration = 1500 / (animatedViews.size() - 1);
                View view = animatedViews.get(0);
                ScaleAnimation animation = bottleAnimations.get(0);
                animation.setDuration(0);
                view.setAnimation(animation);
                for (int i = 1; i < animatedViews.size(); i++) {

                    if (i == 1) {
                        bottleAnimations.get(i).setStartOffset(0);
                    } else {
                        bottleAnimations.get(i).setStartOffset((i - 1) * averageDuration);
                    }
                    bottleAnimations.get(i).setDuration(averageDuration);
                    animatedViews.get(i).setAnimation(bottleAnimations.get(i));
                }
                firstAnimationPending = false;
            } else {
                int averageDuration = 1500 / animatedViews.size();
                View view = animatedViews.get(0);
                ScaleAnimation animation = bottleAnimations.get(0);
                animation.setDuration(averageDuration);
                view.setAnimation(animation);
                for (int i = 1; i < animatedViews.size(); i++) {
                    bottleAnimations.get(i).setStartOffset(averageDuration * i);
                    bottleAnimations.get(i).setDuration(averageDuration);
                    animatedViews.get(i).setAnimation(bottleAnimations.get(i));
                }
            }
        }
        // Clearing both queues here means the next tap or delete starts with an empty schedule.
        bottleAnimations.clear();
        animatedViews.clear();
    }

    private void loadLogs() {
        new LoadLogsTask().execute();
    }

    /**
     * A non-blank tip id in the extras opens the tip screen with that id and a true notification
     * flag, then finishes this screen.
     */
    private void handleLaunchIntent(){
        if (getIntent().getExtras() != null) {
            String tipId = getIntent().getExtras().getString("tipId");
            if (!AppUtils.isBlank(tipId)) {
                tipOpened = true;
                Intent intent = new Intent(this, TipDisplayActivity.class);
                intent.putExtra("TIP_ID", tipId);
                intent.putExtra("TIP_COMMING_FROM_NOTIFICATION",true);
                startActivity(intent);
                finish();
            }
        }
        // Route to the screen the user last reached
        if (!tipOpened) {
            // Records today as loaded before routing, which onStart's day check then reads.
            SessionHelper.setLastLoadedDay(AppUtils.getTodayDayMonth());
            int lastScreenCode = PrefsStore.getFromSplash();
            // Code 0 opens gender selection, code 4 builds and loads this screen, and other codes
            // go through openStartScreen.
            switch (lastScreenCode) {
                case 0:
                    nextIntent = new Intent(this, GenderSelectionActivity.class);
                    startActivity(nextIntent);
                    finish();
                    break;
                case 4:
                    initViews();
                    loadTodayData();
                    break;
                default:
                    openStartScreen();
                    break;
            }
        }
    }

    /**
     * Starts with a full selected container and loads today's data (day offset 0) in the
     * background; the result arrives in onDataLoaded on the UI thread.
     */
    private void loadContainerData() {
        containerVolumeRemaining = SessionHelper.findSelectedContainer().getContainerVolume();
        long selectedMillis = AppUtils.getCurrentDateMillis();
        long yesterdayDateMillis = AppUtils.endOfYesterdayMillis();
        new LoadDataTask(0, selectedMillis, yesterdayDateMillis).execute();
    }

    /**
     * initViews increments the counter just before this check, so it passes on every fourth build
     * of the screen: at 4 the counter resets and the ad shows only if it has loaded, otherwise
     * that turn is used up without an ad.
     */
    final void maybeShowInterstitialAd(){
        if (PrefsStore.getHomeScreenCounter()!=0 && PrefsStore.getHomeScreenCounter() % 4 == 0) {
            PrefsStore.resetHomeScreenCounter();
            showInterstitialAd();
        }
    }

    /**
     * The quantity editor opens directly only for today; for yesterday the dialog offers it
     * through its yes button.
     */
    private void onChangeQuantityClicked() {
        if (isToday) {
            Intent intent = new Intent(this, ChangeQuantityEditActivity.class);
            startActivity(intent);
        } else {
            showYesterdayTargetDialog();
        }
    }

    /**
     * Flips between 1 and 0 and updates the menu item, then saves the new value in the background
     * and copies it into the cached settings so later reads agree. The menu item comes from
     * onPrepareOptionsMenu.
     */
    private void toggleReminderSound() {
        if (reminderSoundOn == 1) {
            reminderSoundMenuItem.setTitle(R.string.turn_on_reminder_sound);
            reminderSoundMenuItem.setIcon(R.drawable.menu_sound_off);
            reminderSoundOn = 0;
        } else {
            reminderSoundMenuItem.setTitle(R.string.turn_off_reminder_sound);
            reminderSoundMenuItem.setIcon(R.drawable.menu_sound_on);
            reminderSoundOn = 1;
        }
        new ReminderSoundTask().execute();
        UserSettings settings = SessionHelper.getUserSettings();
        if (settings != null) {
            settings.setNotificationSoundOn(reminderSoundOn);
        }
    }

    private void openSettings() {
        Intent intent = new Intent(this, SettingSelectionActivity.class);
        startActivity(intent);
    }

    private void openStatistics() {
        Intent intent = new Intent(this, StatisticsActivity.class);
        startActivity(intent);
    }

    /**
     * Both minus buttons do the same thing: hide both buttons and remove the shown day's last log
     * through LoadLogsTask.
     */
    private void onPrimaryMinusClicked() {
        primaryMinusImage.setVisibility(View.INVISIBLE);
        secondaryMinusImage.setVisibility(View.INVISIBLE);
        loadLogs();
    }

    private void onSecondaryMinusClicked() {
        primaryMinusImage.setVisibility(View.INVISIBLE);
        secondaryMinusImage.setVisibility(View.INVISIBLE);
        loadLogs();
    }

    /**
     * Switches between today and yesterday and reloads that day: per-day totals, free capacity and
     * bottle rows are cleared, the date labels and arrows swap, and LoadDataTask runs with day
     * offset 1 for yesterday or 0 for today.
     */
    private void changeDate() {
        totalConsumedToday = 0.0f;
        containerVolumeRemaining = 0.0f;
        partialFill = 0.0f;
        filledBottleIndex = 0;
        primaryMinusImage.setVisibility(View.INVISIBLE);
        secondaryMinusImage.setVisibility(View.INVISIBLE);
        if (row1Layout.getChildCount() > 0) {
            row1Layout.removeAllViews();
        }
        if (row2Layout.getChildCount() > 0) {
            row2Layout.removeAllViews();
        }
        if (isToday) {
            isToday = false;
            dayText.setText(AppUtils.formatYesterday("dd"));
            monthText.setText(DateFormat.format("EEE",
                    AppUtils.endOfYesterdayMillis()));
            forwardButton.setVisibility(View.VISIBLE);
            yesterdayButton.setVisibility(View.INVISIBLE);
            // Yesterday passes the end of yesterday and the current time as the millis pair, with
            // offset 1 selecting yesterday's logs.
            Long endOfTodayMillis = AppUtils.getCurrentDateMillis();
            LoadDataTask dataTask = new LoadDataTask(1, AppUtils
                    .endOfYesterdayMillis(), endOfTodayMillis);
            dataTask.execute();
        } else {
            isToday = true;
            dayText.setText(AppUtils.formatNow("dd"));
            monthText.setText(DateFormat.format("EEE", AppUtils
                    .getCurrentDateMillis()));
            yesterdayButton.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.INVISIBLE);
            Long endOfTodayMillis = AppUtils.getCurrentDateMillis();
            LoadDataTask dataTask = new LoadDataTask(0, endOfTodayMillis, AppUtils
                    .endOfYesterdayMillis());
            dataTask.execute();
        }
    }

    private void updateUserGuide() {
        int guideViewCount = PrefsStore.getGuideCount();
        // The user guide is shown only on the first two visits
        if (guideViewCount < 2) {
            // The count goes up each time the guide is shown, so after two shows the else branch
            // hides it on every later build.
            userGuideButton.setOnClickListener(buttonClickListener);
            userGuideText.setVisibility(View.VISIBLE);
            greyView.setVisibility(View.VISIBLE);
            userGuideButton.setVisibility(View.VISIBLE);
            // Arabic locales get the mirrored arrow drawable.
            if(AppUtils.isDefaultLocaleArabic()){
                userGuideArrow.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.user_guide_arrow_for_rtl));
            }
            int white = getResources().getColor(R.color.white);
            secondaryConsumptionText.setTextColor(white);
            primaryConsumptionText.setTextColor(white);
            guideViewCount++;
            PrefsStore.setGuideCount(guideViewCount);
        } else {
            userGuideButton.setOnClickListener(null);
            userGuideButton.setVisibility(View.INVISIBLE);
            userGuideText.setVisibility(View.INVISIBLE);
            greyView.setVisibility(View.INVISIBLE);
            userGuideArrow.clearAnimation();
            userGuideArrow.setVisibility(View.INVISIBLE);
            int black = getResources().getColor(R.color.black);
            secondaryConsumptionText.setTextColor(black);
            primaryConsumptionText.setTextColor(black);
        }
    }

    /**
     * Date stored with new logs and compared in addWater: the current time for today, otherwise
     * endOfYesterdayHourMillis.
     */
    public long getSelectedDateMillis() {
        return (isToday ? AppUtils.getCurrentDateMillis() : AppUtils.endOfYesterdayHourMillis());
    }

    /**
     * Binds every view and listener for the code-4 route. It runs on each start that takes that
     * route, so the listeners, the ad counter and the guide counter are applied again each time.
     */
    public void initViews() {
        // Ad handling comes first: this build is counted, then the interstitial may be shown.
        loadAd();
        PrefsStore.incrementHomeScreenCounter();
        maybeShowInterstitialAd();
        activityContext = this;
        buttonClickListener = new ButtonClickListener();
        yesterdayInfoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutYesterdayInformation);
        calendarLayout = (LinearLayout) findViewById(R.id.linearLayoutCalender);
        calendarLayout.setOnClickListener(buttonClickListener);
        yesterdayInfoLayout.setOnClickListener(buttonClickListener);
        yesterdayButton = (ImageView) findViewById(R.id.imageViewBack);
        forwardButton = (ImageView) findViewById(R.id.imageViewForward);
        dayText = (TextView) findViewById(R.id.calendarDayText);
        monthText = (TextView) findViewById(R.id.calendarMonthText);
        yesterdayButton.setOnClickListener(buttonClickListener);
        forwardButton.setOnClickListener(buttonClickListener);
        toDrinkText = (TextView) findViewById(R.id.textViewToDrinkDisplay);
        consumptionQuantityText = (TextView) findViewById(R.id.textViewToDrinkDisplayQuantity);
        consumedOnSliderText = (TextView) findViewById(R.id.textViewWaterConsumedOnSlider);
        consumedAtSliderBottomText = (TextView) findViewById(R.id.textViewWaterConsumedAtSliderBottom);
        consumedAtSliderTopText = (TextView) findViewById(R.id.textViewWaterConsumedAtSliderTop);
        allContainersLayout = (LinearLayout) findViewById(R.id.linearLayoutAllContainer);
        row1Layout = (LinearLayout) findViewById(R.id.linearLayoutRow1);
        row2Layout = (LinearLayout) findViewById(R.id.linearLayoutRow2);
        containerTouchListener = new ContainerTouchListener();
        primaryContainerLayout = (RelativeLayout) findViewById(R.id.relativeLayoutPrimaryContainer);
        primaryContainerView = (CustomContainer) primaryContainerLayout
                .findViewById(R.id.imageViewContainerPartition);
        // Both container views start with fixed drawings and cap heights (bottle for the primary,
        // glass for the secondary); updateContainerViews replaces them with the user's containers
        // once data loads.
        int capHeight = (int) getResources().getDimension(
                R.dimen.bottle_cap_height);
        primaryContainerView.setSelectionState(capHeight, true);
        primaryContainerView.invalidate();
        primaryContainerView.setOnTouchListener(containerTouchListener);
        primaryMinusImage = (ImageView) primaryContainerLayout
                .findViewById(R.id.imageViewMinus);
        primaryMinusImage.setOnClickListener(buttonClickListener);
        primaryConsumptionText = (TextView) primaryContainerLayout
                .findViewById(R.id.textViewContainerConsumption);
        secondaryContainerLayout = (RelativeLayout) findViewById(R.id.relativeLayoutSecondryContainer);

        secondaryContainerView = (CustomContainer) secondaryContainerLayout.findViewById(R.id.imageViewContainerPartition);
        secondaryContainerView.setDrawableContainer(ContextCompat.getDrawable(this, R.drawable.container_glass_partition_image));
        int secondaryCapHeight = (int) getResources().getDimension(
                R.dimen.glass_cap_height);
        secondaryContainerView.setSelectionState(secondaryCapHeight, false);
        secondaryContainerView.invalidate();
        secondaryContainerView.setOnTouchListener(containerTouchListener);
        secondaryMinusImage = (ImageView) secondaryContainerLayout
                .findViewById(R.id.imageViewMinus);
        secondaryMinusImage.setOnClickListener(buttonClickListener);
        secondaryConsumptionText = (TextView) secondaryContainerLayout
                .findViewById(R.id.textViewContainerConsumption);
        waterEffectImage = (ImageView) findViewById(R.id.imageViewWaterEffect);
        bodyImage = (ImageView) findViewById(R.id.imageViewBody);
        slideEndImage = (ImageView) findViewById(R.id.imageViewSlideEnd);
        slideStartImage = (ImageView) findViewById(R.id.imageViewSlideStart);
        slideLayout = (RelativeLayout) findViewById(R.id.relativeLayoutSlide);
        blueSlideView = findViewById(R.id.viewBlueSLide);
        blueSlideTopImage = (ImageView) findViewById(R.id.imageViewBlueSlideTop);
        userGuideText = (TextView) findViewById(R.id.textViewUserGuide);
        greyView = findViewById(R.id.viewGrey);
        userGuideButton = (Button) findViewById(R.id.buttonUserGuide);
        userGuideArrow = (ImageView) findViewById(R.id.imageViewArrowUserGuide);
        // Guide visibility is set before applyTypeface, which styles only the guide views that are
        // visible.
        updateUserGuide();
        applyTypeface();
        updateBodyImage();
    }

    /**
     * Blue when consumedWater equals dailyTarget, grey otherwise; called by
     * SliderAnimationListener as the slide animations start and end.
     */
    public void updateSlideEndImage() {
        if (consumedWater == dailyTarget) {
            slideEndImage.setImageResource(R.drawable.slider_blue_circle);
        } else {
            slideEndImage.setImageResource(R.drawable.slider_grey_circle);
        }
    }

    /**
     * Blue once anything has been drunk on the shown day, grey at zero.
     */
    public void updateSlideStartImage() {
        if (consumedWater != 0) {
            slideStartImage.setImageResource(R.drawable.slider_blue_circle);
        } else {
            slideStartImage.setImageResource(R.drawable.slider_grey_circle);
        }
    }

    /**
     * Dispatches a menu id to its action; the inherited slideForwardTransition runs after every
     * id, including ones no case matches.
     */
    private void onMenuItemSelected(int menuId) {
        switch (menuId) {
            case R.id.menuChangeQuantity:
                onChangeQuantityClicked();
                break;
            case R.id.menuReminderSound:
                toggleReminderSound();
                break;
            case R.id.menuSetting:
                openSettings();
                break;
            case R.id.menuStatistics:
                openStatistics();
                break;
            case R.id.menuShowLog:
                Intent intent = new Intent(this, LogActivity.class);
                startActivity(intent);
                break;
            case R.id.menuSaveDB:
                ReminderScheduler.backupDatabase(this);
                break;
            case R.id.menuWaterTips:
                Intent intent1 = new Intent(this, NotificationsActivity.class);
                startActivity(intent1);
                break;
            default:
                break;
        }
        slideForwardTransition();
    }

    /**
     * Lays out one small bottle per started container in the target and sizes them to fit within
     * 60% of the screen width, raising the width factor until they do. It also records
     * bottleCount, fractionalFill and the bottle pixel size, and sets containerVolumeRemaining
     * when the first bottle is partial.
     */
    private void updateBottles(float numberOfContainers) {
        Resources resources = activityContext.getResources();
        LinearLayout.LayoutParams bottleRowLayoutParam = null;
        FrameLayout.LayoutParams bottleLayoutParam = null;
        Drawable drawable = null;
        int marginForRightWidthEdge = (int) resources
                .getDimension(R.dimen.upper_bottle_right_margin);
        int layoutWidth = 0;
        int numberOfImagesPerLayout = 0;
        float dimenFactorForWidth = 0;
        // For 2.5 containers: floor 2, ceil 3, fractionalFill 0.5; rounding to 5 places drops
        // float noise left by the subtraction.
        int numberOfFloorContainers = (int) Math.floor(numberOfContainers);
        int numberOfCeiledContainers = (int) Math.ceil(numberOfContainers);
        fractionalFill = numberOfContainers - numberOfFloorContainers;
        fractionalFill = AppUtils.roundFloat(fractionalFill, 5);
        bottleCount = numberOfContainers;
        UserContainer userContainer = SessionHelper.findSelectedContainer();
        String containerCode = userContainer.getContainerCode();

        // this case will increase the layout width and will added things into
        // first row.
        if (numberOfCeiledContainers <= 8) {
            drawable = ResourceHelper.loadDrawable(thisContext, containerCode
                    + "_upper_image");
            // Each bottle counts as two images here, so the later division by 2 gives bottles per
            // row. Width factors are 12 for a sipper, 15 for a glass and 10 otherwise; a glass
            // with six or more bottles switches to the small image.
            numberOfImagesPerLayout = numberOfCeiledContainers * 2;

            if (containerCode.equalsIgnoreCase("container_sipper")) {
                dimenFactorForWidth = 12.0f;
            } else if (containerCode
                    .equalsIgnoreCase("container_glass")) {
                if (numberOfCeiledContainers >= 6) {
                    drawable = ResourceHelper
                            .loadDrawable(
                                    thisContext,
                                    containerCode
                                            + "_upper_image_small");
                }
                dimenFactorForWidth = 15.0f;
            } else {
                dimenFactorForWidth = 10.0f;
            }
        } else {
            // this case will increase the number of rows to 2 and will add
            // things into previous rows
            drawable = ResourceHelper.loadDrawable(thisContext, containerCode
                    + "_upper_image_small");
            // Two rows: each row holds ceil(n/2) bottles, so 11 bottles make rows of 6 and 5, and
            // the width factors double to 24, 30 and 20.
            int newNumberOofContainers = (int) Math.ceil((numberOfCeiledContainers) / 2.0f);
            numberOfImagesPerLayout = newNumberOofContainers * 2;
            if (containerCode
                    .equalsIgnoreCase("container_sipper")) {
                dimenFactorForWidth = 24.0f;
            } else if (containerCode
                    .equalsIgnoreCase("container_glass")) {
                dimenFactorForWidth = 30.0f;
            } else {
                dimenFactorForWidth = 20.0f;
            }
        }
        // computeScaledDimensions returns bottle width and height in pixels; the row width is
        // bottle width times bottles per row plus the right margin.
        int[] dimension = VolumeFormatter.computeScaledDimensions(thisContext,
                drawable, numberOfImagesPerLayout, dimenFactorForWidth);
        layoutWidth = (dimension[0]) * (numberOfImagesPerLayout / 2) + marginForRightWidthEdge;
        int layoutWidthFactorWithScreenWidth = (int) (ReminderScheduler
                .getScreenWidth(thisContext) * 0.6f);
        // Still wider than 60% of the screen: the image count drops to ceil(n/4)*2 and the factor
        // becomes four times the single-row value. While it still does not fit, two more steps
        // follow (six times, then eight times), each recomputing the bottle size with ceil(n/2)
        // bottles per row.
        if (layoutWidth > layoutWidthFactorWithScreenWidth) {
            numberOfImagesPerLayout = ((int) Math
                    .ceil((numberOfCeiledContainers) / 4.0f)) * 2;
            if (containerCode
                    .equalsIgnoreCase("container_sipper")) {
                dimenFactorForWidth = 48.0f;
            } else if (containerCode
                    .equalsIgnoreCase("container_glass")) {
                dimenFactorForWidth = 60.0f;
            } else {
                dimenFactorForWidth = 40.0f;
            }
            dimension = VolumeFormatter.computeScaledDimensions(thisContext,
                    drawable, numberOfImagesPerLayout, dimenFactorForWidth);

            layoutWidth = (dimension[0])
                    * ((int) Math.ceil(numberOfCeiledContainers / 2.0f));
            layoutWidth = layoutWidth + marginForRightWidthEdge;
            if (layoutWidth > layoutWidthFactorWithScreenWidth) {
                if (containerCode
                        .equalsIgnoreCase("container_sipper")) {
                    dimenFactorForWidth = 72.0f;
                } else if (containerCode
                        .equalsIgnoreCase("container_glass")) {
                    dimenFactorForWidth = 90.0f;
                } else {
                    dimenFactorForWidth = 60.0f;
                }
                dimension = VolumeFormatter.computeScaledDimensions(thisContext,
                        drawable, numberOfImagesPerLayout, dimenFactorForWidth);
                layoutWidth = (dimension[0])
                        * ((int) Math.ceil(numberOfCeiledContainers / 2.0f));
                layoutWidth = layoutWidth + marginForRightWidthEdge;
            }

            if (layoutWidth > layoutWidthFactorWithScreenWidth) {
                if (containerCode
                        .equalsIgnoreCase("container_sipper")) {
                    dimenFactorForWidth = 96.0f;
                } else if (containerCode
                        .equalsIgnoreCase("container_glass")) {
                    dimenFactorForWidth = 120.0f;
                } else {
                    dimenFactorForWidth = 80.0f;
                }
                dimension = VolumeFormatter.computeScaledDimensions(thisContext,
                        drawable, numberOfImagesPerLayout, dimenFactorForWidth);
                layoutWidth = (dimension[0])
                        * ((int) Math.ceil(numberOfCeiledContainers / 2.0f));
                layoutWidth = layoutWidth + marginForRightWidthEdge;
            }
        }

        // Writes the final width into the bottle area's current layout params.
        LinearLayout.LayoutParams allLayoutParams = (LinearLayout.LayoutParams)allContainersLayout.getLayoutParams();
        allLayoutParams.width = layoutWidth;
        int bottleWidth = dimension[0];
        int bottleHeight = dimension[1];
        this.bottleWidth = dimension[0];
        this.bottleHeight = dimension[1];


        bottleRowLayoutParam = new LinearLayout.LayoutParams(bottleWidth,
                bottleHeight);
        bottleRowLayoutParam.gravity = Gravity.RIGHT;
        bottleLayoutParam = new FrameLayout.LayoutParams(bottleWidth,
                bottleHeight);
        bottleLayoutParam.gravity = Gravity.CENTER;
        // Up to eight bottles fill row 1 only, and row 2 is hidden.
        if (numberOfCeiledContainers <= 8) {
            row1Layout.removeAllViews();
            View view = null;

            row2Layout.setVisibility(View.GONE);
            for (int i = 0; i < numberOfCeiledContainers; i++) {
                view = createBottleView(row1Layout, drawable, bottleLayoutParam, bottleRowLayoutParam);
                // Only the first bottle can be partial: its water-effect layer is shown at (1 -
                // fraction) of the bottle height, and its free capacity becomes fraction × volume,
                // e.g. 0.5 × 1000 = 500 ml rounded to one decimal.
                if (i == 0 && fractionalFill > 0) {
                    containerVolumeRemaining = fractionalFill * SessionHelper.findSelectedContainer().getContainerVolume();
                    containerVolumeRemaining = AppUtils.roundFloat(containerVolumeRemaining, 1);
                    hasPartialFirstBottle = true;
                    FrameLayout.LayoutParams waterEffectParam = new FrameLayout.LayoutParams(bottleWidth, (int) (bottleHeight * (1 - fractionalFill)));
                    waterEffectParam.gravity = Gravity.CENTER_HORIZONTAL;
                    View viewWaterEffect = view.findViewById(R.id.viewContainerWaterEffect);
                    viewWaterEffect.setVisibility(View.VISIBLE);
                    viewWaterEffect.setLayoutParams(waterEffectParam);
                } else if (i == 0) {
                    hasPartialFirstBottle = false;
                }

            }
        } else {
            // Above eight bottles, indices below ceil(n/2) go in row 1 and the rest in row 2,
            // matching getWaterEffectView; 11 bottles split 6 and 5.
            row1Layout.removeAllViews();
            row2Layout.removeAllViews();

            View view = null;
            int condition = (fractionalFill > 0 ? 1 : ((fractionalFill == 0) ? 0 : -1));
            row2Layout.setVisibility(View.VISIBLE);
            for (int i = 0; i < numberOfCeiledContainers; i++) {
                if (i < Math.ceil(numberOfCeiledContainers / 2.0f)) {
                    view = createBottleView(row1Layout, drawable, bottleLayoutParam, bottleRowLayoutParam);
                    if (i == 0 && fractionalFill > 0) {
                        containerVolumeRemaining = fractionalFill * SessionHelper.findSelectedContainer().getContainerVolume();
                        containerVolumeRemaining = AppUtils.roundFloat(containerVolumeRemaining, 1);
                        hasPartialFirstBottle = true;
                        FrameLayout.LayoutParams waterEffectParam = new FrameLayout.LayoutParams(this.bottleWidth, (int) (this.bottleHeight * (1 - fractionalFill)));
                        waterEffectParam.gravity = Gravity.CENTER_HORIZONTAL;
                        View viewWaterEffect = view.findViewById(R.id.viewContainerWaterEffect);
                        viewWaterEffect.setVisibility(View.VISIBLE);
                        viewWaterEffect.setLayoutParams(waterEffectParam);
                    } else if (i == 0) {
                        hasPartialFirstBottle = false;
                    }
                } else {
                    view = createBottleView(row2Layout, drawable, bottleLayoutParam, bottleRowLayoutParam);
                }
            }
        }
    }

    /**
     * Captures the reminder menu item for toggleReminderSound and sets its title and icon from
     * reminderSoundOn.
     */
    private void updateReminderMenuItem(Menu menu) {
        reminderSoundMenuItem = menu.findItem(R.id.menuReminderSound);
        if (reminderSoundOn == 1) {
            reminderSoundMenuItem
                    .setTitle(R.string.turn_off_reminder_sound);
            reminderSoundMenuItem.setIcon(R.drawable.menu_sound_on);
        } else {
            reminderSoundMenuItem
                    .setTitle(R.string.turn_on_reminder_sound);
            reminderSoundMenuItem.setIcon(R.drawable.menu_sound_off);
        }
    }

    /**
     * Calls the non-public setOptionalIconsVisible of the platform's MenuBuilder through
     * reflection so that overflow items show their icons. It acts only for the action bar menu,
     * and any exception is caught so the menu still opens without icons.
     */
    private void enableOptionalIcons(int featureId, Menu menu) {
        if (featureId == Window.FEATURE_ACTION_BAR) {
            if (menu != null) {
                if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                    try {
                        Method m = menu.getClass().getDeclaredMethod(
                                "setOptionalIconsVisible", Boolean.TYPE);
                        m.setAccessible(true);
                        m.invoke(menu, true);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Writes the consumed amount and the amount still to drink for a given ml value;
     * updateConsumedTotal calls it once, and SliderValueThread calls it on each slide-down step.
     */
    private void updateConsumptionTexts(float mlConsumption) {
        float roundedConsumption = AppUtils.roundFloat(mlConsumption, 2);
        String unit = SessionHelper.getWaterVolumeUnit();
        Quantity quantity = VolumeFormatter
                .buildQuantity(roundedConsumption, unit,
                        2);
        String consumptionString = quantity.getVolume();
        String unitString = quantity.getUnit();
        float quantityToBeDrink = dailyTarget - roundedConsumption;
        quantityToBeDrink = AppUtils.roundFloat(quantityToBeDrink, 1);

        // At 15% of the target the number moves from below the slider onto the blue fill: with a
        // 3000 ml target, 400 ml shows below and 450 ml or more shows on it. A volume string
        // longer than four characters is split onto two lines.
        if (mlConsumption >= (dailyTarget * 15.0f / 100.0f)) {
            consumedAtSliderBottomText.setText("");
            consumedAtSliderBottomText.setVisibility(View.INVISIBLE);
            consumedOnSliderText.setVisibility(View.VISIBLE);
            if (consumptionString.length() > 4) {
                consumedOnSliderText.setText(consumptionString + "\n " + unitString);
            } else {
                consumedOnSliderText.setText(quantity.toString());
            }
        } else {
            consumedAtSliderBottomText.setVisibility(View.VISIBLE);
            consumedAtSliderBottomText.setText(quantity.toString());
            consumedOnSliderText.setText("");
            consumedOnSliderText.setVisibility(View.INVISIBLE);
        }
        // For millilitres the remaining amount is formatted once to read its unit word from the
        // text after the space; if that word is ml it is shown with no decimals, otherwise with
        // one.
        if (SessionHelper.getWaterVolumeUnit().equalsIgnoreCase("unit_millilitre")) {
            String[] temp = VolumeFormatter.formatVolumeWithUnit(quantityToBeDrink,
                    unit, 1).split(" ");
            if (temp[1].equalsIgnoreCase("ml")) {
                consumptionQuantityText.setText(VolumeFormatter
                        .formatVolumeWithUnit(quantityToBeDrink,
                                unit, 0));
            } else {
                consumptionQuantityText.setText(VolumeFormatter
                        .formatVolumeWithUnit(quantityToBeDrink,
                                unit, 1));
            }
        } else {
            consumptionQuantityText.setText(VolumeFormatter
                    .formatVolumeWithUnit(quantityToBeDrink, unit, 1));
        }
    }

    /**
     * Inflates one bottle frame into the given row and sizes its image, blue-effect and
     * water-effect layers to the bottle. The water-effect layer starts GONE and is shown by the
     * fill animators or, for a partial first bottle, by updateBottles.
     */
    private View createBottleView(LinearLayout layout, Drawable drawable, FrameLayout.LayoutParams bottleLayoutParam, LinearLayout.LayoutParams bottleRowLayoutParam) {

        View view = getLayoutInflater().inflate(R.layout.include_small_bottles_frame_layout, layout, false);
        view.setLayoutParams(bottleRowLayoutParam);
        layout.addView(view);
        ImageView bottleImage = (ImageView) view.findViewById(R.id.imageViewContainer);
        bottleImage.setImageDrawable(drawable);
        bottleImage.setLayoutParams(bottleLayoutParam);

        View bottleBlueEffectView = view.findViewById(R.id.viewContainerBlueEffect);
        bottleBlueEffectView.setLayoutParams(bottleLayoutParam);

        View bottleWaterEffectView = view.findViewById(R.id.viewContainerWaterEffect);
        bottleWaterEffectView.setLayoutParams(bottleLayoutParam);
        bottleWaterEffectView.setVisibility(View.GONE);
        return view;
    }

    /**
     * Finds the water-effect layer of the bottle at filledBottleIndex, using the same row split as
     * updateBottles.
     */
    public View getWaterEffectView(int index) {
        FrameLayout layout = null;
        if (bottleCount <= 8) {
            if (filledBottleIndex <= 7) {
                layout = (FrameLayout) row1Layout.getChildAt(filledBottleIndex);
            } else {
                layout = null;
            }
        } else {
            // With more than eight bottles the split is ceil(bottleCount / 2): for 11, index 7
            // falls in row 2 as child 1.
            int ceiledValue = (int) Math.ceil(bottleCount / 2.0f);

            if (filledBottleIndex < ceiledValue) {
                layout = (FrameLayout) row1Layout.getChildAt(filledBottleIndex);
            } else {
                layout = (FrameLayout) row2Layout.getChildAt(filledBottleIndex - ceiledValue);
            }
        }
        return layout.findViewById(R.id.viewContainerWaterEffect);
    }

    /**
     * Queues fill animations for an added amount one bottle at a time: if the current bottle has
     * more free space than the amount, one animation covers it; otherwise the bottle is topped up,
     * the index advances and the rest recurses into the next bottle.
     */
    private void animateConsumption(float mlConsume) {
        View viewWaterEffect = null;
        if (filledBottleIndex < bottleCount) {
            viewWaterEffect = getWaterEffectView(filledBottleIndex);
        }
        if (containerVolumeRemaining > mlConsume && mlConsume != 0) {
            // If capacity of container is greater than the things to be
            // consume we can consume the whole thing at one shot by this
            // following codes
            if (viewWaterEffect != null) {
                BottleFillUpAnimator animator = new BottleFillUpAnimator(
                        viewWaterEffect, mlConsume);
                animator.animateBottleFill();
            }
        } else {
            if (viewWaterEffect != null) {
                // if capacity of container is less than the things to be
                // consume we cant consume the whole thing in one shot we must
                // fill up the container first and then again search for the
                // fill up.

                float condition = containerVolumeRemaining;
                // Example: with 200 ml free and 500 ml added, this bottle fills by 200 and the
                // recursive call gives 300 to the next bottle, which takes it in one animation
                // when its free space is larger.
                float amountDrink = mlConsume - containerVolumeRemaining;
                BottleFillUpAnimator animator = new BottleFillUpAnimator(
                        viewWaterEffect, condition);
                animator.animateBottleFill();
                // The next bottle starts empty with full capacity.
                partialFill = 0;
                containerVolumeRemaining = SessionHelper
                        .findSelectedContainer().getContainerVolume();
                previousConsumedWater = AppUtils.roundFloat(
                        previousConsumedWater, 1);
                // The index advances only while the running total is below the target, so the last
                // bottle stays current once the target is met.
                if (AppUtils.roundFloat(dailyTarget, 1) > previousConsumedWater) {
                    filledBottleIndex++;
                }
                if (filledBottleIndex < Math.ceil(bottleCount)) {
                    getWaterEffectView(filledBottleIndex);
                }
                amountDrink = AppUtils.roundFloat(amountDrink, 1);
                // Recursion stops when nothing is left or the index passes bottleCount.
                if (amountDrink != 0 && filledBottleIndex < bottleCount) {
                    animateConsumption(amountDrink);
                }
            }
        }
    }

    /**
     * A yesterday target of -1 hides both arrows and shows today's date. Otherwise the arrows
     * follow their current state: a visible back arrow keeps today's labels, a visible forward
     * arrow while isToday is true switches to the back arrow, and arrows hidden by an earlier -1
     * return as the back arrow. While yesterday is shown, no branch changes the labels set by
     * changeDate.
     */
    private void updateDateLabels(WaterTargetAndContainerDetails waterTargetAndContainerDetails) {

        if (waterTargetAndContainerDetails.getYesterdayWaterTarget() != -1) {

            if (yesterdayButton.getVisibility() == View.VISIBLE) {
                dayText.setText(AppUtils.formatNow("dd"));
                monthText.setText(DateFormat.format("EEE", AppUtils.getCurrentDateMillis()));
            } else if (forwardButton.getVisibility() == View.VISIBLE && isToday) {
                yesterdayButton.setVisibility(View.VISIBLE);
                forwardButton.setVisibility(View.INVISIBLE);
                dayText.setText(AppUtils.formatNow("dd"));
                monthText.setText(DateFormat.format("EEE", AppUtils.getCurrentDateMillis()));
            } else if (forwardButton.getVisibility() == View.GONE && yesterdayButton.getVisibility() == View.GONE) {
                yesterdayButton.setVisibility(View.VISIBLE);
                forwardButton.setVisibility(View.INVISIBLE);
                dayText.setText(AppUtils.formatNow("dd"));
                monthText.setText(DateFormat.format("EEE", AppUtils.getCurrentDateMillis()));

            }
            yesterdayInfoLayout.setVisibility(View.VISIBLE);
        } else {
            yesterdayInfoLayout.setVisibility(View.VISIBLE);
            dayText.setText(AppUtils.formatNow("dd"));
            monthText.setText(DateFormat.format("EEE", AppUtils
                    .getCurrentDateMillis()));
            yesterdayButton.setVisibility(View.GONE);
            forwardButton.setVisibility(View.GONE);
        }
    }

    /**
     * Draws a loaded day without timing. It sums the logs and sets the slider, body image and
     * texts to the share of the target consumed, then places the water in the bottles through
     * animateFill.
     */
    public void updateConsumedTotal(ArrayList<UserWaterLog> userWaterLogs) {
        // A null list counts as no logs.
        int logCount = userWaterLogs!=null?userWaterLogs.size():0;

        for (int i = 0; i < logCount; i++) {
            UserWaterLog log = userWaterLogs.get(i);
            totalConsumedToday += log.getWaterConsumptionDisplay();
        }
        consumedWater = totalConsumedToday;
        // Amounts past the target are capped for display, so 3500 ml against 3000 ml fills the
        // slider and shows 3000.
        float consumedMax=(consumedWater > dailyTarget?dailyTarget:consumedWater);
        updateConsumptionTexts(consumedMax);
        float ratio;
        sliderHeight = slideLayout.getHeight();

        // ratio runs from 0 to 1; 1500 of 3000 gives 0.5, so on a 600 px slider the blue fill gets
        // a height of 300 px.
        ratio=((consumedWater > dailyTarget?dailyTarget:consumedWater) / dailyTarget);

        // setting animation for waterEffectImage
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, ratio, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.0f);
        // Duration 0 with fill-after makes these jump straight to the loaded state instead of
        // animating.
        animation.setFillAfter(true);
        animation.setDuration(0);

        // setting animation for blueSlideView
        RelativeLayout.LayoutParams blueSlidewHeightParam = (RelativeLayout.LayoutParams) blueSlideView
                .getLayoutParams();
        blueSlidewHeightParam.height = (int) (sliderHeight * ratio);

        blueSlideHeight = (sliderHeight * ratio);
        ScaleAnimation animation1 = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, ScaleAnimation.ABSOLUTE, 0, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
        animation1.setDuration(0);

        // setting params to textViewWaterConsumedOnSlider
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) consumedOnSliderText
                .getLayoutParams();
        layoutParams.height = (int) (sliderHeight * ratio);
        consumedOnSliderText.setLayoutParams(layoutParams);


        // The top marker moves from sliderHeight to sliderHeight × (1 - ratio), and the on-slider
        // text to sliderHeight - ratio × sliderHeight / 2: with 600 px and ratio 0.5, to 300 and
        // 450.
        TranslateAnimation translateAnimation1 = new TranslateAnimation(TranslateAnimation.ABSOLUTE,
                1.0f, TranslateAnimation.ABSOLUTE, 1.0f, TranslateAnimation.ABSOLUTE, sliderHeight,
                TranslateAnimation.ABSOLUTE, (sliderHeight - ((consumedWater > dailyTarget ? dailyTarget : consumedWater) / dailyTarget) * sliderHeight));
        translateAnimation1.setZAdjustment(Animation.ZORDER_NORMAL);
        translateAnimation1.setFillAfter(true);
        translateAnimation1.setDuration(0);

        TranslateAnimation translateAnimation2 = new TranslateAnimation(1.0f, 1.0f, sliderHeight,
                sliderHeight
                - (sliderHeight / 2) * ((consumedWater > dailyTarget ? dailyTarget : consumedWater) / dailyTarget));

        translateAnimation2.setFillAfter(true);
        translateAnimation2.setDuration(0);

        waterEffectImage.clearAnimation();
        waterEffectImage.setAnimation(animation);
        waterEffectImage.setVisibility(View.VISIBLE);

        // animation for blueSlide View
        blueSlideView.setAnimation(animation1);

        // animation for consumedOnSliderText
        consumedOnSliderText.setAnimation(translateAnimation2);

        // animation for blueSlideTopImage
        blueSlideTopImage.startAnimation(translateAnimation1);

        if (consumedWater != 0) {
            slideStartImage.setImageResource(R.drawable.slider_blue_circle);
        } else {
            slideStartImage.setImageResource(R.drawable.slider_grey_circle);
        }
        if (consumedWater >= dailyTarget) {
            slideEndImage.setImageResource(R.drawable.slider_blue_circle);
        } else {
            slideEndImage.setImageResource(R.drawable.slider_grey_circle);
        }
        // dayCount is the consumed amount in containers, and bottleFill is the fractional
        // container left in the target, which is the first bottle's share. Target 2500, volume
        // 1000, 1700 drunk: dayCount 1.7, bottleFill 0.5.
        float containerVolume = SessionHelper.findSelectedContainer().getContainerVolume();
        float dayCount = (consumedWater > dailyTarget ? dailyTarget : consumedWater) / containerVolume;
        float bottleFill = dailyTarget - ((int) (dailyTarget / containerVolume)) * containerVolume;
        bottleFill = bottleFill / containerVolume;
        if (dailyTarget == (consumedWater > dailyTarget ? dailyTarget : consumedWater)) {
            bottleFill = dayCount % 1.0f;
        }
        int containerCount = (int) Math.ceil(dayCount);
        // With nothing drunk no animation runs; the first bottle's free capacity becomes its
        // partial share (500 ml in the example) or a full container.
        if (containerCount > 0) {
            animateFill(dayCount, bottleFill, dayCount, (consumedWater > dailyTarget ? dailyTarget : consumedWater), 0);
        } else {
            filledBottleIndex = 0;
            consumedWater = 0;
            if (bottleFill > 0) {
                containerVolumeRemaining = bottleFill * containerVolume;
                containerVolumeRemaining = AppUtils.roundFloat(containerVolumeRemaining,
                        1);
            } else {
                containerVolumeRemaining = containerVolume;
            }
        }
    }

    /**
     * Cap height in pixels for glass, bottle and sipper codes; any other code gets 0.
     */
    private int getCapHeight(String containerCode) {
        Resources resources = activityContext.getResources();
        int capHeight = 0;
        if (containerCode.equals("container_glass")) {
            capHeight = (int) resources.getDimension(R.dimen.glass_cap_height);
        } else if (containerCode.equals("container_bottle")) {
            capHeight = (int) resources.getDimension(R.dimen.bottle_cap_height);
        } else if (containerCode.equals("container_sipper")) {
            capHeight = (int) resources
                    .getDimension(R.dimen.sipper_cap_height);
        }
        return capHeight;
    }

    /**
     * Shows the minus button of the container just used: 1 is primary and 2 is secondary; other
     * values leave both buttons as they are.
     */
    private void updateMinusButtons(int consumedBy) {
        if (consumedBy == 1) {
            primaryMinusImage.setVisibility(View.VISIBLE);
            secondaryMinusImage.setVisibility(View.INVISIBLE);
        } else if (consumedBy == 2) {
            primaryMinusImage.setVisibility(View.INVISIBLE);
            secondaryMinusImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Places already-consumed water in the bottles, recursing one bottle at a time. mode is 0 only
     * on the first call, which is the only call that handles a partial first bottle of share
     * newBottleFill; later calls pass the new bottle index. It leaves containerVolumeRemaining,
     * and in the partial steps partialFill, describing the bottle where filling stops.
     */
    private void animateFill(float numberOfContainers,
                             float newBottleFill, float dayCount, float newConsumption, int mode) {
        float containerVolume = SessionHelper.findSelectedContainer()
                .getContainerVolume();

        if (numberOfContainers >= 1 || (mode == 0 && newBottleFill > 0)) {
            // Partial first bottle: its animation starts at 1 - fraction(target / volume), the
            // level updateBottles drew, and rises by the share filled.
            if (mode == 0 && newBottleFill > 0) {
                // Everything consumed fits in the partial bottle: with share 0.5 of 1000 ml and
                // 300 ml drunk, it scales from 0.5 to 0.8, partialFill is 300 ml and 200 ml stay
                // free.
                if (dayCount <= newBottleFill) {
                    partialFill = containerVolume * dayCount;
                    float partialContainer = ((newBottleFill * containerVolume)
                            - partialFill);
                    containerVolumeRemaining = partialContainer;
                    View viewWaterEffect = getWaterEffectView(filledBottleIndex);
                    float ceiledValue = dailyTarget / containerVolume;
                    ceiledValue = 1.0f - (ceiledValue - ((int) ceiledValue));
                    BottleAnimator animator = new BottleAnimator(
                            viewWaterEffect, dayCount, ceiledValue);
                    animator.animateBottle();
                } else {
                    // Otherwise the partial bottle fills to the top (0.5 to 1.0 in the example),
                    // its share is subtracted, and the rest recurses from the next bottle: 1700 ml
                    // leaves 1200 ml and 1.2 containers.
                    numberOfContainers = (numberOfContainers - newBottleFill);
                    containerVolumeRemaining = newBottleFill * containerVolume;
                    newConsumption = newConsumption - containerVolumeRemaining;
                    View viewWaterEffect = getWaterEffectView(filledBottleIndex);
                    float ceiledValue = dailyTarget / containerVolume;
                    ceiledValue = 1.0f
                            - (ceiledValue - ((int) ceiledValue));
                    BottleAnimator animator = new BottleAnimator(
                            viewWaterEffect, newBottleFill, ceiledValue);
                    animator.animateBottle();
                    filledBottleIndex = filledBottleIndex + 1;
                    animateFill(numberOfContainers, 0, 0, newConsumption,
                            filledBottleIndex);
                }
            } else {
                // Whole bottles: each call fills one completely and recurses while water remains
                // and bottles exist; continuing the example, bottle 1 fills and 200 ml go on to
                // bottle 2.
                numberOfContainers = numberOfContainers - 1;
                containerVolumeRemaining = containerVolume;
                newConsumption = newConsumption - containerVolume;
                View viewWaterEffect = getWaterEffectView(filledBottleIndex);
                BottleAnimator animator = new BottleAnimator(viewWaterEffect, 1,
                        0);
                animator.animateBottle();
                filledBottleIndex = filledBottleIndex + 1;
                if (newConsumption > 0
                        && filledBottleIndex < Math.ceil(bottleCount)) {
                    animateFill(numberOfContainers, 0, 0, newConsumption,
                            filledBottleIndex);
                }
            }
        } else {
            // Less than one bottle is left: fill the current bottle partially
            partialFill = newConsumption;
            // Final bottle: 200 ml in a 1000 ml container scales it to 0.2 and leaves 800 ml free.
            containerVolumeRemaining = SessionHelper.findSelectedContainer().getContainerVolume() - newConsumption;
            View viewWaterEffect = getWaterEffectView(filledBottleIndex);
            BottleAnimator animator = new BottleAnimator(viewWaterEffect, numberOfContainers, 0);
            animator.animateBottle();
        }

    }

    /**
     * Repeats the sizing and loading steps of loadTodayData's loaded branch; as an override, the
     * base class decides when it runs.
     */
    @Override
    public void onFirstAction() {
        updateContainerLayout();
        loadContainerData();
    }

    /**
     * Reverses the last log on screen. LoadLogsTask reads the list before it deletes, so consumed
     * still includes the removed amount and consumed - waterConsumedToday is the total that
     * remains.
     */
    public void onLogsLoaded(float waterConsumedToday, ArrayList<UserWaterLog> userWaterLogs) {
        float consumed = 0;
        int logCount = userWaterLogs!=null?userWaterLogs.size():0;
        for (int i = 0; i < logCount; i++) {
            UserWaterLog log = userWaterLogs.get(i);
            consumed += log.getWaterConsumptionDisplay();
        }
        // If the remaining total still meets the target, the slider and bottles stay full and
        // nothing moves.
        if (!(consumed - waterConsumedToday >= dailyTarget)) {
            // Only the part of the removed log below the target is taken off: 3200 ml logged
            // against 3000 ml with a 500 ml log removed slides down 500 - (3200 - 3000) = 300 ml.
            // fillContainers then starts with firstCall true, treating the current bottle as full.
            if (consumed >= dailyTarget) {
                containerVolumeRemaining = 0;
                waterConsumedToday = waterConsumedToday - (consumed - dailyTarget);
                SlideDownAnimator animator = new SlideDownAnimator(waterConsumedToday);
                animator.animateSlideDown();
                fillContainers(waterConsumedToday, true);
            } else {
                SlideDownAnimator animator = new SlideDownAnimator(waterConsumedToday);
                animator.animateSlideDown();
                fillContainers(waterConsumedToday, false);
            }
        }
        // Attaches whatever fillContainers queued.
        startBottleAnimations();
    }

    /**
     * Queues drain animations for a removed amount, from the bottle at filledBottleIndex downward.
     * remainderVolume is the ml size of the target's partial bottle (500 for 2500 over 1000), and
     * partialVolume is that value rounded up.
     */
    public void fillContainers(float consume, boolean firstCall) {
        View view = null;
        if (filledBottleIndex < bottleCount && filledBottleIndex >= 0) {
            view = getWaterEffectView(filledBottleIndex);
        }
        float containerVolume = SessionHelper.findSelectedContainer().getContainerVolume();
        float remainderVolume = ((dailyTarget) - ((int) ((dailyTarget) / containerVolume)) * containerVolume);
        float partialVolume = (float) Math.ceil(remainderVolume);
        // When partialVolume minus the free space covers the amount, it drains with the partial
        // offset 1 - remainder / volume (0.5 in the example).
        if (partialVolume - containerVolumeRemaining >= consume && consume != 0 && partialVolume > 0) {
            float ceiledValue = 1.0f - (remainderVolume / containerVolume);
            BottleFillAnimator animator = new BottleFillAnimator(view, ceiledValue, consume, firstCall);
            animator.animate();
        } else {
            // When the filled part of a whole bottle covers the amount, it drains with no offset.
            if (containerVolume - containerVolumeRemaining >= consume && consume != 0) {
                BottleFillAnimator animator = new BottleFillAnimator(view, 0, consume, firstCall);
                animator.animate();
            } else {
                // Otherwise this bottle is emptied, the next bottle down is recorded as full (or
                // as partialVolume ml when stepping back from index 1 and the target has a partial
                // bottle), and the rest recurses. Example: 200 ml in bottle 1 of 1000, removing
                // 500: bottle 1 drains 200, the index drops to 0 and bottle 0 drains from 1.0 to
                // 0.7.
                float amountDrink = consume - (containerVolume - containerVolumeRemaining);
                BottleFillAnimator animator = new BottleFillAnimator(view, 0, (containerVolume - containerVolumeRemaining), firstCall);
                firstCall = animator.animate();
                if (partialVolume > 0 && filledBottleIndex == 1) {
                    partialFill = partialVolume;
                } else {
                    partialFill = containerVolume;
                }
                containerVolumeRemaining = 0;
                if (amountDrink != 0) {
                    if (filledBottleIndex < Math.ceil(bottleCount)) {
                        getWaterEffectView(filledBottleIndex);
                    }
                    // animate returns false, so the recursive call treats bottles as partly
                    // filled, and the index steps back while it is above 0.
                    if (!firstCall && filledBottleIndex > 0) {
                        filledBottleIndex = filledBottleIndex - 1;
                    }
                    fillContainers(amountDrink, firstCall);
                }
            }
        }
    }

    /**
     * Yes opens the quantity editor; do nothing hides both minus buttons and dismisses the dialog.
     */
    private void onDialogButtonClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent(this, ChangeQuantityEditActivity.class);
                startActivity(intent);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                secondaryMinusImage.setVisibility(View.INVISIBLE);
                primaryMinusImage.setVisibility(View.INVISIBLE);
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Applies freshly loaded data in order: settings, target and unit, date labels, bottle layout
     * and container views, then the consumed totals once the slider has been laid out.
     */
    public void onDataLoaded(WaterTargetAndContainerDetails waterTargetAndContainerDetails, ArrayList<UserWaterLog> userWaterLogs) {

        UserSettings settings = SessionHelper.getUserSettings();
        reminderSoundOn = settings.getNotificationSoundOn();
        dailyTarget = waterTargetAndContainerDetails.getTodayWaterTarget();
        volumeUnit = settings.getWaterVolumeUnit();
        updateDateLabels(waterTargetAndContainerDetails);
        float containerVolume = SessionHelper.findSelectedContainer().getContainerVolume();
        // bottleCount is replaced only when the container volume is positive; otherwise the
        // previous value stays.
        if (containerVolume > 0) {
            bottleCount = dailyTarget / containerVolume;
        }
        // An infinite quotient is retried with both values rounded to one decimal.
        if (Float.isInfinite(bottleCount)) {
            dailyTarget = AppUtils.roundFloat(dailyTarget, 1);
            containerVolume = AppUtils.roundFloat(containerVolume, 1);
            bottleCount = (dailyTarget / containerVolume);
        }
        bottleCount = AppUtils.roundFloat(bottleCount, 5);
        // updateBottles must run before updateConsumedTotal, which fills the bottle views it
        // creates.
        updateBottles(bottleCount);
        updateContainerViews(waterTargetAndContainerDetails);
        // The slider has no height before its first layout, so the totals are drawn after it.
        slideLayout.post(new Runnable() {
            @Override
            public void run() {
                updateConsumedTotal(userWaterLogs);
            }
        });
        String units = VolumeFormatter.formatVolumeWithUnit(dailyTarget,
                volumeUnit, 1);
        consumedAtSliderTopText.setText(units);
        // Clearing the change marker stops onStart from reloading for it on the next start.
        PrefsStore.setChangeMarker("nothing_change");
    }

    /**
     * Converts the target to ml, then shows the selected container in the primary view and the
     * unselected one in the secondary view, each labelled with its volume in its own unit to two
     * decimals.
     */
    private void updateContainerViews(WaterTargetAndContainerDetails waterTargetAndContainerDetails) {
        dailyTarget = VolumeConverter.convertToMilliliters(volumeUnit, dailyTarget);
        UserContainer primaryContainer = SessionHelper.findSelectedContainer();
        String primaryContainerVolumeUnit = primaryContainer
                .getContainerVolumeUnit();
        String containerCode = primaryContainer.getContainerCode();
        String primaryContainerConsumptionText = VolumeFormatter
                .formatVolumeWithUnit(primaryContainer.getContainerVolume(),
                        primaryContainerVolumeUnit, 2);
        primaryConsumptionText.setText(primaryContainerConsumptionText);

        UserContainer secondaryContainer = SessionHelper
                .findUnselectedContainer();
        String secoondaryContainerVolumeUnit = secondaryContainer
                .getContainerVolumeUnit();
        String secondaryContainerCode = secondaryContainer.getContainerCode();
        String secondaryContainerConsumptionText = VolumeFormatter
                .formatVolumeWithUnit(secondaryContainer.getContainerVolume(),
                        secoondaryContainerVolumeUnit, 2);

        secondaryConsumptionText.setText(secondaryContainerConsumptionText);

        // Both views get height 0 with weights, so they split the parent's space: the primary
        // takes getContainerFactor's value and the secondary the rest of 100, so 60 gives a 60:40
        // split.
        float primaryWeight = AppUtils.getContainerFactor(containerCode,
                secondaryContainerCode);

        LinearLayout.LayoutParams primaryContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, primaryWeight);

        LinearLayout.LayoutParams secondaryContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0,(100.0f - primaryWeight));

        primaryContainerLayout = (RelativeLayout) findViewById(R.id.relativeLayoutPrimaryContainer);
        secondaryContainerLayout = (RelativeLayout) findViewById(R.id.relativeLayoutSecondryContainer);

        primaryContainerView = (CustomContainer) primaryContainerLayout.findViewById(R.id.imageViewContainerPartition);
        secondaryContainerView = (CustomContainer) secondaryContainerLayout.findViewById(R.id.imageViewContainerPartition);

        primaryContainerLayout.setLayoutParams(primaryContainerParams);
        secondaryContainerLayout.setLayoutParams(secondaryContainerParams);

        Drawable primaryContainerDrawable = ResourceHelper.loadDrawable(this,
                containerCode + "_partition_image");
        primaryContainerCode = containerCode;
        primaryPartitionCount = waterTargetAndContainerDetails.getTempPrimaryContainerNumberOfPartition();

        // Standard glass sizes use the drawing without partitions; other containers show at least
        // two partitions, so a count of 1 becomes 2.
        if (AppUtils.isStandardGlassSize(primaryContainer.getContainerVolume(), containerCode, primaryContainerVolumeUnit)) {
            primaryContainerDrawable = ResourceHelper.loadDrawable(this, containerCode + "_with_no_partition");
        } else if (primaryPartitionCount == 1) {
            primaryPartitionCount = 2;
        }
        primaryContainerView.setDrawableContainer(primaryContainerDrawable);
        primaryContainerView.setPartitionOfContainer(primaryPartitionCount);
        // The cap height follows the container code through getCapHeight.
        primaryContainerView.setSelectionState(getCapHeight(primaryContainerCode), true);
        primaryContainerView.invalidate();

        Drawable secondaryContainerDrawable = ResourceHelper.loadDrawable(this, secondaryContainerCode + "_partition_image");
        this.secondaryContainerCode = secondaryContainerCode;
        secondaryPartitionCount = waterTargetAndContainerDetails
                .getTempSecondaryContainerNumberOfPartition();

        if (AppUtils.isStandardGlassSize(secondaryContainer.getContainerVolume(),
                secondaryContainerCode, secoondaryContainerVolumeUnit)) {
            secondaryContainerDrawable = ResourceHelper.loadDrawable(this,
                    secondaryContainerCode
                            + "_with_no_partition");
        } else {
            if (secondaryPartitionCount == 1) {
                secondaryPartitionCount = 2;
            }
        }

        secondaryContainerView.setDrawableContainer(secondaryContainerDrawable);
        secondaryContainerView.setPartitionOfContainer(secondaryPartitionCount);
        secondaryContainerView.setSelectionState(getCapHeight(secondaryContainerCode), true);
        secondaryContainerView.invalidate();
    }

    /**
     * Adds a tapped amount while the target is not met. The slider and bottles move by at most
     * what is left (2800 of 3000 plus 500 moves 200), while the log is saved with the full tapped
     * amount. Returns whether anything was added.
     */
    private boolean addWater(float mlToConsume, int consumedBy, String containerCode) {
        boolean consume = false;
        if (dailyTarget > consumedWater) {
            float leftWater = dailyTarget - consumedWater;
            if (leftWater >= mlToConsume) {
                leftWater = mlToConsume;
            }
            // The slide-up runs first because it raises consumedWater, which the target check
            // below reads.
            SlideUpAnimator slideUpAnimator = new SlideUpAnimator(leftWater);
            slideUpAnimator.animateSlideUp();
            animateConsumption(leftWater);
            updateMinusButtons(consumedBy);
            // Attaches the bottle animations that animateConsumption just queued.
            startBottleAnimations();
            saveWaterLog(containerCode, mlToConsume);
            if (dailyTarget <= consumedWater) {
                // The congratulation toast appears only when the selected date's day of month
                // matches today's.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd");
                String format = simpleDateFormat.format(getSelectedDateMillis());
                String today = simpleDateFormat.format(AppUtils
                        .getCurrentDateMillis());
                if (format.equals(today)) {
                    showCongratulationToast();
                }
            }
            consume = true;
        } else {
            // At or past the target nothing is added; a dialog appears whose yes button opens the
            // quantity editor.
            if (isToday) {
                showTargetCompletedDialog();
            } else {
                showYesterdayTargetDialog();
            }
        }
        return consume;
    }

    /**
     * Log time is the current time, while the day it belongs to is getSelectedDateMillis, so a log
     * added while yesterday is shown is stored for yesterday. The values travel as strings in the
     * order SaveLogTask reads them.
     */
    private void saveWaterLog(String containerCode, float amount) {
        SaveLogTask task = new SaveLogTask();
        String logTimeMillisString = Long.toString(AppUtils.getCurrentDateMillis());
        String amountString = Float.toString(amount);
        String whichDayMillisString = Long.toString(getSelectedDateMillis());
        task.execute(logTimeMillisString, amountString, containerCode,
                volumeUnit, whichDayMillisString);
    }

    // Below methods will be empty

    public void onLoadFailed(Exception error) {
        // Shown when LoadLogsTask fails.
        Toast.makeText(this, R.string.try_again_later, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSecondAction() {

    }

    public void onLogSaved() {
    }

    public void onReminderSoundSaved() {
    }

    public void onSaveFailed(Exception error) {
        // Shown when LoadDataTask fails.
        Toast.makeText(this, R.string.try_again_later, Toast.LENGTH_SHORT).show();
    }

    public void onLogSaveFailed(Exception error) {
        // Shown when SaveLogTask fails.
        Toast.makeText(this, R.string.try_again_later, Toast.LENGTH_SHORT).show();
    }

    public void onReminderSoundFailed(Exception error) {
    }

    // Classes

    private class SliderValueThread extends Thread {
        /**
         * Runnable posted to a view by SliderStepThread, so run executes on the UI thread; it is
         * only posted, not started.
         */
        float currentValue = 0.0f;
        float subtrahend = 0.0f;
        float addend = 0.0f;

        public SliderValueThread(float currentValue, float subtrahend, float addend) {
            this.currentValue = currentValue;
            this.subtrahend = subtrahend;
            this.addend = addend;
        }

        @Override
        public void run() {
            // consumedWater has already dropped, so consumedWater - step + amount counts down:
            // removing 500 ml to leave 1500 shows 1999, 1998 and so on down to 1500.
            currentValue = consumedWater - subtrahend + addend;
            updateConsumptionTexts(currentValue);
        }
    }

    /**
     * Background counter for the slide-down text: it steps through the removed amount with short
     * sleeps and posts each value to the UI thread. Over 500 ml it steps by 3 with 2 ms sleeps,
     * and under 1 it posts the whole amount in one step. Otherwise it steps by 1, sleeping 2 ms
     * for millilitres or 1500 / amount ms for other units, so 8 units take about 1.5 s.
     */
    private class SliderStepThread extends Thread {
        int sleepTime = 0;
        float maxValue = 0.0f;
        float stepValue = 0.0f;
        float firstValue = 0.0f;
        float oldValue = 0.0f;
        float oldValueForText = 0.0f;

        public SliderStepThread(float maxValue) {
            int maxMlToDecrement = 500;
            float minMlToDecrement = 1.0f;
            if (maxValue <= maxMlToDecrement) {
                if (maxValue < minMlToDecrement) {
                    sleepTime = 1;
                    firstValue = maxValue;
                    stepValue = maxValue;
                } else {
                    if (!SessionHelper.getWaterVolumeUnit().equalsIgnoreCase("unit_millilitre")) {
                        sleepTime = 1500 / (int) maxValue;
                    } else {
                        sleepTime = 2;
                    }
                    firstValue = 1.0f;
                    stepValue = 1.0f;
                }
            } else {
                sleepTime = 2;
                firstValue = 3.0f;
                stepValue = 3.0f;
            }
            this.maxValue = maxValue;
        }

        @Override
        public void run() {
            super.run();
            float currentValue = firstValue;
            while (currentValue <= maxValue) {

                try {
                    Thread.sleep(sleepTime);
                    SliderValueThread sliderValueThread = new SliderValueThread(oldValueForText, currentValue, this.maxValue);
                    consumedOnSliderText.post(sliderValueThread);
                } catch (Exception e) {

                }
                // The last step is shortened so the count lands exactly on the amount.
                if ((currentValue + stepValue) > maxValue) {
                    stepValue = maxValue - currentValue;
                } else {
                    stepValue = firstValue;
                }
                currentValue = currentValue + stepValue;
            }
        }
    }

    /**
     * Updates the slider's end circles as the slide animations start and end.
     */
    private class SliderAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {

            if (animation == slideEndAnimation) {
                // After sliding down to zero, the blue fill and on-slider text get height 0 here
                // at the end, because animateSlideDown resizes them only when some water remains.
                if (consumedWater == 0) {
                    int width = getResources().getDimensionPixelOffset(
                            R.dimen.view_blue_slide_width);
                    int height = (int) (sliderHeight * (consumedWater / dailyTarget));
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) blueSlideView
                            .getLayoutParams();
                    params.height = height;
                    params.width = width;
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL,
                            RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                            RelativeLayout.TRUE);
                    blueSlideView.setLayoutParams(params);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) consumedOnSliderText
                            .getLayoutParams();
                    layoutParams.height = (int) (sliderHeight * (consumedWater / dailyTarget));
                    layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    consumedOnSliderText.setLayoutParams(layoutParams);
                    blueSlideHeight = (sliderHeight * (consumedWater / dailyTarget));
                }
                updateSlideStartImage();
            } else if (animation == slideStartAnimation) {
                updateSlideEndImage();
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {

            if (animation == slideEndAnimation) {
                updateSlideEndImage();
            } else if (animation == slideStartAnimation) {
                updateSlideStartImage();
            }
        }
    }

    /**
     * Same stepping as SliderStepThread, for the slide-up text, posting ConsumptionTextThread
     * runnables; it captures the volume unit when created.
     */
    private class ConsumptionCounterThread extends Thread {
        int sleepTime = 0;
        float maxValue = 0.0f;
        float stepValue = 0.0f;
        float firstValue = 0.0f;
        float oldValue = 0.0f;
        float oldValueForText = 0.0f;
        String unit = null;

        public ConsumptionCounterThread(float maxValue) {
            int maxMlToDecrement = 500;
            float minMlToDecrement = 1.0f;

            if (maxValue <= maxMlToDecrement) {
                if (maxValue < minMlToDecrement) {
                    sleepTime = 1;
                    firstValue = maxValue;
                    stepValue = maxValue;
                } else {
                    if (!SessionHelper.getWaterVolumeUnit().equalsIgnoreCase("unit_millilitre")) {
                        sleepTime = 1500 / (int) maxValue;
                    } else {
                        sleepTime = 2;
                    }
                    firstValue = 1.0f;
                    stepValue = 1.0f;
                }
            } else {
                sleepTime = 2;
                firstValue = 3.0f;
                stepValue = 3.0f;
            }
            this.maxValue = maxValue;
            unit = SessionHelper.getWaterVolumeUnit();
        }

        @Override
        public void run() {
            super.run();
            float currentValue = firstValue;
            while (currentValue <= maxValue) {

                try {
                    Thread.sleep(sleepTime);
                    // The arguments land in the constructor below as value = 0, oldValue = current
                    // step and maxValue = amount.
                    ConsumptionTextThread consumptionTextThread = new ConsumptionTextThread(
                            oldValueForText, this.unit, currentValue, this.maxValue);
                    consumedOnSliderText.post(consumptionTextThread);
                    if ((currentValue + stepValue) > maxValue) {
                        stepValue = maxValue - currentValue;
                    } else {
                        stepValue = firstValue;
                    }
                } catch (Exception e) {

                }
                currentValue = currentValue + stepValue;
            }
        }
    }

    /**
     * Posted to the UI thread by ConsumptionCounterThread; draws one step of the rising consumed
     * amount and the amount still to drink.
     */
    private class ConsumptionTextThread extends Thread {
        float value = 0.0f;
        float oldValue = 0.0f;
        float maxValue = 0.0f;
        String unit;

        public ConsumptionTextThread(float value, String unit, float old, float maxValue) {
            this.value = value;
            this.unit = unit;
            this.maxValue = maxValue;
            this.oldValue = old;
        }

        @Override
        public void run() {
            // consumedWater already includes the addition, so consumedWater + step - amount rises
            // to the new total: adding 500 to reach 2000 shows 1501 up to 2000.
            value = consumedWater + this.oldValue - this.maxValue;
            String units = VolumeFormatter.formatVolumeWithUnit(
                    AppUtils.roundFloat(value, 1), this.unit, 2);
            float quantityToBeDrink = dailyTarget - value;
            quantityToBeDrink = AppUtils.roundFloat(quantityToBeDrink, 1);
            // Same 15% placement and ml formatting as updateConsumptionTexts, but it works from
            // the formatted string split on its space.
            if (value >= (dailyTarget * 15.0f / 100.0f)) {
                consumedAtSliderBottomText.setVisibility(View.INVISIBLE);
                consumedOnSliderText.setVisibility(View.VISIBLE);
                String splits[] = units.split(" ");
                if (splits[0].length() > 4) {
                    consumedOnSliderText.setText(splits[0] + "\n " + splits[1]);
                } else {
                    consumedOnSliderText.setText(units);
                }
                if (SessionHelper.getWaterVolumeUnit().equalsIgnoreCase("unit_millilitre")) {
                    String[] temp = VolumeFormatter.formatVolumeWithUnit(
                            quantityToBeDrink,
                            SessionHelper.getWaterVolumeUnit(), 1).split(" ");
                    if (temp[1].equalsIgnoreCase("ml")) {
                        consumptionQuantityText
                                .setText(VolumeFormatter.formatVolumeWithUnit(
                                        quantityToBeDrink,
                                        SessionHelper.getWaterVolumeUnit(), 0));
                    } else {
                        consumptionQuantityText
                                .setText(VolumeFormatter.formatVolumeWithUnit(
                                        quantityToBeDrink,
                                        SessionHelper.getWaterVolumeUnit(), 1));
                    }
                } else {
                    consumptionQuantityText
                            .setText(VolumeFormatter.formatVolumeWithUnit(
                                    quantityToBeDrink,
                                    SessionHelper.getWaterVolumeUnit(), 1));
                }
            } else {
                consumedOnSliderText.setVisibility(View.INVISIBLE);
                consumedAtSliderBottomText.setVisibility(View.VISIBLE);
                consumedAtSliderBottomText.setText(units);
                if (SessionHelper.getWaterVolumeUnit().equalsIgnoreCase("unit_millilitre")) {
                    String[] temp = VolumeFormatter.formatVolumeWithUnit(
                            quantityToBeDrink,
                            SessionHelper.getWaterVolumeUnit(), 1).split(" ");
                    if (temp[1].equalsIgnoreCase("ml")) {
                        consumptionQuantityText
                                .setText(VolumeFormatter.formatVolumeWithUnit(
                                        quantityToBeDrink,
                                        SessionHelper.getWaterVolumeUnit(), 0));
                    } else {
                        consumptionQuantityText
                                .setText(VolumeFormatter.formatVolumeWithUnit(
                                        quantityToBeDrink,
                                        SessionHelper.getWaterVolumeUnit(), 1));
                    }
                } else {
                    consumptionQuantityText
                            .setText(VolumeFormatter.formatVolumeWithUnit(
                                    quantityToBeDrink,
                                    SessionHelper.getWaterVolumeUnit(), 1));
                }

            }
        }
    }

    /**
     * Animates the body image, blue fill, top marker and on-slider text up by an added amount over
     * 1500 ms, then raises consumedWater and starts the text counter.
     */
    private class SlideUpAnimator {
        float amount = 0.0f;

        public SlideUpAnimator(float amount) {
            this.amount = amount;
        }

        public void animateSlideUp() {

            RelativeLayout.LayoutParams paramsTextViewWaterConsumedOnSlider = (RelativeLayout.LayoutParams) consumedOnSliderText
                    .getLayoutParams();
            RelativeLayout.LayoutParams paramsBlueSlideView = (RelativeLayout.LayoutParams) blueSlideView
                    .getLayoutParams();
            float oldValue = consumedWater / dailyTarget;
            float newValue = oldValue
                    + ((amount) / dailyTarget);
            ScaleAnimation waterEffectAnimation = new ScaleAnimation(1.0f, 1.0f,
                    oldValue, newValue, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            waterEffectAnimation
                    .setDuration(1500);
            waterEffectAnimation.setFillAfter(true);
            // The blue fill and text are resized to the new height first; the scale then starts at
            // blueSlideHeight / newHeight so the fill grows from its old height. Slider 600 px,
            // target 3000, 1500 to 2000: 300 px to 400 px, factor 0.75.
            paramsBlueSlideView.height = (int) (sliderHeight * newValue);
            blueSlideView.setLayoutParams(paramsBlueSlideView);
            paramsTextViewWaterConsumedOnSlider.height = (int) (sliderHeight * newValue);
            consumedOnSliderText.setLayoutParams(paramsTextViewWaterConsumedOnSlider);
            float animationFactor = blueSlideHeight/(sliderHeight *newValue);
            slideStartAnimation = new ScaleAnimation(1.0f, 1.0f, animationFactor, 1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                    1.0f);
            slideStartAnimation.setDuration(1500);

            SliderAnimationListener sliderAnimationListener = new SliderAnimationListener();
            slideStartAnimation.setAnimationListener(sliderAnimationListener);

            // In that example the marker moves from 300 to 200 px and the text from 450 to 400 px.
            float currentThingFromBottom = sliderHeight - blueSlideHeight;
            float toBeThingsFromBottom = sliderHeight - (sliderHeight * newValue);

            float currentConsumedThingFromBottom = (sliderHeight) - (blueSlideHeight / 2);
            float toBeConsumedThingFromBottom = (sliderHeight) - (sliderHeight / 2 * newValue);

            TranslateAnimation textAnimationDown = new TranslateAnimation(0.0f,
                    0.0f, currentConsumedThingFromBottom,
                    toBeConsumedThingFromBottom);
            textAnimationDown.setFillAfter(true);
            textAnimationDown
                    .setDuration(1500);

            TranslateAnimation blueSlideTopImageAnimationDown = new TranslateAnimation(
                    Animation.ABSOLUTE,
                    0.0f, Animation.ABSOLUTE,
                    0.0f, Animation.ABSOLUTE,
                    currentThingFromBottom,
                    Animation.ABSOLUTE,
                    toBeThingsFromBottom);
            blueSlideTopImageAnimationDown.setZAdjustment(Animation.ZORDER_NORMAL);

            blueSlideTopImageAnimationDown.setFillAfter(true);
            blueSlideTopImageAnimationDown
                    .setDuration(1500);
            // consumedWater changes only after the ratios above are taken from the old value;
            // ConsumptionCounterThread reads the new one.
            previousConsumedWater = consumedWater;
            consumedWater = consumedWater
                    + amount;

            waterEffectImage.clearAnimation();
            blueSlideView.clearAnimation();
            blueSlideTopImage.clearAnimation();
            consumedOnSliderText.clearAnimation();
            waterEffectImage.setAnimation(waterEffectAnimation);
            blueSlideView.setAnimation(slideStartAnimation);
            consumedOnSliderText.setAnimation(textAnimationDown);
            blueSlideTopImage.startAnimation(blueSlideTopImageAnimationDown);
            blueSlideHeight = sliderHeight * newValue;
            ConsumptionCounterThread consumptionCounterThread = new ConsumptionCounterThread(amount);
            consumptionCounterThread.start();
        }
    }

    /**
     * Mirror of the slide-up for a removed amount; it lowers consumedWater before working out the
     * positions.
     */
    private class SlideDownAnimator {
        float amount = 0.0f;

        public SlideDownAnimator(float amount) {
            this.amount = amount;
        }

        public void animateSlideDown() {
            float oldValue = consumedWater / dailyTarget;
            float newValue = oldValue
                    - ((amount) / dailyTarget);
            ScaleAnimation middleScaleAnimation = new ScaleAnimation(1.0f, 1.0f, oldValue, newValue, Animation.ABSOLUTE, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            consumedWater = consumedWater
                    - amount;
            float currentWaterTextConsumeHeightFromBottom = sliderHeight - (sliderHeight * ((amount +
                    consumedWater) / dailyTarget));
            float toBeWaterTextConsumedHeightFromBottom = sliderHeight - (sliderHeight * (consumedWater / dailyTarget));
            float currentConsumedThingFromBottom = (sliderHeight) - (sliderHeight / 2 * ((amount +
                    consumedWater) / dailyTarget));
            float toBeConsumedThingFromBottom = (sliderHeight) - (sliderHeight / 2 * (consumedWater / dailyTarget));


            // The blue fill is resized to the new height below, so it scales from old / new down
            // to 1: 2000 to 1500 starts at 1.33. When nothing remains it scales from 1 to 0 at its
            // old size, and SliderAnimationListener shrinks it at the end.
            float sliderUpOldValue = consumedWater != 0 ? (amount + consumedWater) / consumedWater
                    : (amount) / (consumedWater + amount);
            float sliderUpNewValue = consumedWater != 0 ? 1.0f : 0.0f;
            int alignment = ScaleAnimation.ABSOLUTE;
            slideEndAnimation = new ScaleAnimation(1.0f, 1.0f,
                    sliderUpOldValue,
                    sliderUpNewValue, alignment, 0.0f,
                    ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
            slideEndAnimation.setDuration(1500);
            SliderAnimationListener sliderAnimationListener = new SliderAnimationListener();
            slideEndAnimation.setAnimationListener(sliderAnimationListener);

            // Translate animation for blueSlideTopImage
            TranslateAnimation blueSlideTopImageToMoveUp = new TranslateAnimation(
                    TranslateAnimation.ABSOLUTE,
                    1.0f, TranslateAnimation.ABSOLUTE,
                    1.0f, TranslateAnimation.ABSOLUTE,
                    currentWaterTextConsumeHeightFromBottom,
                    TranslateAnimation.ABSOLUTE,
                    toBeWaterTextConsumedHeightFromBottom
            );
            blueSlideTopImageToMoveUp.setZAdjustment(Animation.ZORDER_NORMAL);
            blueSlideTopImageToMoveUp.setFillAfter(true);
            blueSlideTopImageToMoveUp
                    .setDuration(1500);


            // Translate animation for consumedOnSliderText
            TranslateAnimation textToMoveUp = new TranslateAnimation(
                    1.0f, 1.0f,
                    currentConsumedThingFromBottom,
                    toBeConsumedThingFromBottom
            );
            textToMoveUp.setFillAfter(true);
            textToMoveUp
                    .setDuration(1500);

            middleScaleAnimation.setDuration(1500);
            middleScaleAnimation.setFillAfter(true);
            waterEffectImage.clearAnimation();
            blueSlideView.clearAnimation();
            consumedOnSliderText.clearAnimation();
            blueSlideTopImage.clearAnimation();

            waterEffectImage.setAnimation(middleScaleAnimation);
            blueSlideTopImage.startAnimation(blueSlideTopImageToMoveUp);
            consumedOnSliderText.setAnimation(textToMoveUp);
            blueSlideView.setAnimation(slideEndAnimation);

            if (consumedWater != 0) {
                int width = getResources().getDimensionPixelOffset(
                        R.dimen.view_blue_slide_width);
                int height = (int) (sliderHeight * (consumedWater / dailyTarget));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) blueSlideView
                        .getLayoutParams();
                params.height = height;
                params.width = width;
                params.addRule(RelativeLayout.CENTER_HORIZONTAL,
                        RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                        RelativeLayout.TRUE);
                blueSlideView.setLayoutParams(params);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) consumedOnSliderText
                        .getLayoutParams();
                layoutParams.height = (int) (sliderHeight * (consumedWater / dailyTarget));
                layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                consumedOnSliderText.setLayoutParams(layoutParams);
                blueSlideHeight = (sliderHeight * (consumedWater / dailyTarget));
            }
            SliderStepThread sliderStepThread = new SliderStepThread(amount);
            sliderStepThread.start();
        }
    }

    /**
     * Queues a drain animation on one bottle and updates partialFill and containerVolumeRemaining
     * to match.
     */
    private class BottleFillAnimator {
        View view;
        float amount;
        float offset;
        boolean fromStart;

        public BottleFillAnimator(View view, float offset, float amount, boolean fromStart) {
            this.view = view;
            this.amount = amount;
            this.offset = offset;
            this.fromStart = fromStart;
        }

        public boolean animate() {

            if (view != null) {
                view.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams bottleLayoutParam = new FrameLayout.LayoutParams(
                        bottleWidth, bottleHeight);
                bottleLayoutParam.gravity = Gravity.CENTER;
                view.setLayoutParams(bottleLayoutParam);
                UserContainer userContainer = SessionHelper
                        .findSelectedContainer();
                float containerVolume = userContainer.getContainerVolume();
                float oldValue = 0;
                // fromStart treats the bottle as full (scale 1) with no offset; otherwise it
                // starts at partialFill / volume, and only bottle 0 keeps its partial offset.
                if (fromStart) {
                    oldValue = 1.0f;
                    offset = 0.0f;
                } else {
                    oldValue = partialFill / containerVolume;
                    if (filledBottleIndex != 0) {
                        offset = 0;
                    }
                }
                // Draining 300 ml of 1000 from a full bottle scales from 1.0 to 0.7.
                float newValue = oldValue
                        - (amount / containerVolume);
                bottleFillAnimation = new ScaleAnimation(1.0f, 1.0f, (oldValue + offset), (newValue + offset), 0.0f, 0.0f);
                bottleFillAnimation.setFillAfter(true);
                view.clearAnimation();
                bottleAnimations.add(bottleFillAnimation);
                animatedViews.add(view);
                // A zero amount still queues an animation and makes startBottleAnimations play the
                // first one instantly.
                if (amount == 0) {
                    firstAnimationPending = true;
                }
                if (fromStart) {
                    partialFill = (containerVolume - amount);
                    fromStart = false;
                } else {
                    partialFill = (partialFill - amount);
                }
                containerVolumeRemaining = (containerVolumeRemaining + amount);
                // Returns false on this path as well, so the caller continues with fromStart off.
                return fromStart;
            }
            // Without a view nothing is queued or updated.
            return false;
        }
    }

    /**
     * Sets a bottle's water-effect layer to a fixed level by scaling from offset to offset +
     * amount. No duration is set and nothing is queued, so a loaded day appears at once.
     */
    private class BottleAnimator {
        View view;
        float amount;
        float offset;

        public BottleAnimator(View view, float amount, float offset) {
            this.view = view;
            this.amount = amount;
            this.offset = offset;
        }

        public void animateBottle() {
            view.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams bottleLayoutParam = new FrameLayout.LayoutParams(
                    bottleWidth, bottleHeight);
            bottleLayoutParam.gravity = Gravity.CENTER;
            view.setLayoutParams(bottleLayoutParam);
            bottleFillAnimation = new ScaleAnimation(1.0f, 1.0f, offset, (amount + offset), 0.0f, 0.0f);
            bottleFillAnimation.setFillAfter(true);
            view.clearAnimation();
            view.setAnimation(bottleFillAnimation);
        }
    }

    /**
     * Queues a fill animation for an added amount from the current level partialFill / volume,
     * then advances partialFill, containerVolumeRemaining and previousConsumedWater.
     */
    private class BottleFillUpAnimator {
        View view;
        float amount;

        public BottleFillUpAnimator(View view, float amount) {
            this.view = view;
            this.amount = amount;
        }

        public void animateBottleFill() {
            view.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams bottleLayoutParam = new FrameLayout.LayoutParams(
                    bottleWidth, bottleHeight);
            bottleLayoutParam.gravity = Gravity.CENTER;
            view.setLayoutParams(bottleLayoutParam);

            float oldValue = (partialFill / SessionHelper
                    .findSelectedContainer().getContainerVolume());

            float newValue = oldValue
                    + (amount / SessionHelper
                    .findSelectedContainer().getContainerVolume());
            // For a partial first bottle the scale is shifted by 1 - fractionalFill, the level
            // updateBottles drew: with fraction 0.5, adding 250 of 1000 to an empty bottle scales
            // from 0.5 to 0.75.
            if (hasPartialFirstBottle && filledBottleIndex == 0) {
                bottleFillAnimation = new ScaleAnimation(1.0f, 1.0f, (1.0f - fractionalFill + oldValue),
                        1.0f - fractionalFill + newValue, 0.0f, 0.0f);
            } else if (filledBottleIndex <= (Math.ceil(bottleCount) - 1)) {
                bottleFillAnimation = new ScaleAnimation(1.0f, 1.0f, oldValue, newValue, 0.0f, 0.0f);
            }

            bottleFillAnimation.setFillAfter(true);
            view.clearAnimation();
            bottleAnimations.add(bottleFillAnimation);
            animatedViews.add(view);
            previousConsumedWater = (previousConsumedWater + amount);
            partialFill = (partialFill + amount);
            containerVolumeRemaining = (containerVolumeRemaining - amount);
        }
    }

    /**
     * Loads the target and container details for a millis pair and the logs for a day offset (0
     * today, 1 yesterday) off the UI thread, then hands them to onDataLoaded or reports the error.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {

        private Exception error;
        private int mode = 0;
        private long startTime = 0;
        private long endTime = 0;

        private ArrayList<UserWaterLog> userWaterLogs = null;

        private WaterTargetAndContainerDetails waterTargetAndContainerDetails = null;

        public LoadDataTask(int day, long startTimeMillis, long
                endTimeMillis) {
            this.mode = day;
            this.startTime = startTimeMillis;
            this.endTime = endTimeMillis;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                waterTargetAndContainerDetails = ContainerFacade.getTargetAndContainerDetails(startTime, endTime);
                userWaterLogs = WaterLogFacade.getWaterLogsBetween(AppUtils.startOfDayMillisAgo(mode), AppUtils.endOfDayMillisAgo(mode));
            } catch (Exception ex) {
                error = ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (error == null) {
                onDataLoaded(waterTargetAndContainerDetails, userWaterLogs);
            } else {
                // Load failures use the generic try-again toast.
                onSaveFailed(error);
            }
        }
    }

    /**
     * Saves one log from five strings in the order time, amount, container code, unit, day millis,
     * parsing them back before the call.
     */
    private class SaveLogTask extends AsyncTask<String, Void, Void> {
        Exception error;

        @Override
        protected Void doInBackground(String... params) {
            try {
                String logTime = params[0];
                String amount = params[1];
                String containerCode = params[2];
                String volumeUnit = params[3];
                String whichDay = params[4];
                // The facade takes the unit before the container code, so the two swap places
                // here.
                WaterLogFacade.addWaterLog(Long.parseLong(logTime), Float
                        .parseFloat(amount), volumeUnit, containerCode, Long
                        .parseLong(whichDay));
            } catch (Exception ex) {
                error = ex;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (error == null) {
                onLogSaved();
            } else {
                onLogSaveFailed(error);
            }
        }
    }

    /**
     * Reads the shown day's logs and then deletes its last log, in that order; onLogsLoaded relies
     * on the list still holding the deleted entry.
     */
    private class LoadLogsTask extends AsyncTask<Void, Void, Void> {
        Exception error;
        float value=0.0f;
        ArrayList<UserWaterLog> logs=null;

        @Override
        protected Void doInBackground(Void... noparams) {
            try {
                // isToday picks day offset 0 or 1 for both the read and the delete.
                if(isToday){
                    logs = WaterLogFacade.getWaterLogsBetween(AppUtils.startOfDayMillisAgo(0), AppUtils.endOfDayMillisAgo(0));
                    value=WaterLogFacade.deleteLastWaterLog(0);
                }
                else{
                    logs = WaterLogFacade.getWaterLogsBetween(AppUtils.startOfDayMillisAgo(1), AppUtils.endOfDayMillisAgo(1));
                    value=WaterLogFacade.deleteLastWaterLog(1);
                }
            } catch (Exception ex) {
                error = ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (error == null) {
                onLogsLoaded(value,logs);
            } else {
                onLoadFailed(error);
            }
        }
    }

    /**
     * Saves the reminder sound setting in the background.
     */
    private class ReminderSoundTask extends AsyncTask<Void, Void, Void> {
        Exception error;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Reads reminderSoundOn when the background work runs, not when the task was
                // created.
                UserSettingsFacade.updateNotificationSound(reminderSoundOn);
            } catch (Exception ex) {
                error = ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (error == null) {
                onReminderSoundSaved();
            } else {
                onReminderSoundFailed(error);
            }
        }
    }

    /**
     * Sends both target dialogs' buttons to onDialogButtonClick.
     */
    private class DialogClickListener implements
            DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            onDialogButtonClick(dialog, which);
        }
    }

    /**
     * Turns taps on the two container views into amounts. Positions 1, 2 and 3 select the full,
     * half and quarter portion, matching the fill drawings chosen in onItemClick.
     */
    private class ContainerTouchListener implements ViewClickListener {

        Drawable fillDrawable = null;

        /**
         * Loads the named drawable and shows it as the view's action drawing.
         */
        private void setContainerDrawable(String containerDrawableName,
                                          CustomContainer view) {
            fillDrawable = ResourceHelper.loadDrawable(WaterCalculatorActivity.this,
                    containerDrawableName);
            view.setActionDrawable(fillDrawable);
            view.invalidate();
        }

        /**
         * Long click adds water: the full, half or quarter volume of the touched container, i.e.
         * 1000, 500 or 250 ml for a 1000 ml bottle. Standard glass sizes add the whole volume at
         * any of the three positions. The guide is hidden first.
         */
        @Override
        public void onItemLongClick(View view, int position) {
            hideUserGuide();
            float mlToConsume = 0;
            // The codes stay blank until updateContainerViews has run.
            if (!AppUtils.isNotBlank(primaryContainerCode) || !AppUtils.isNotBlank(secondaryContainerCode)) {
                return;
            }
            switch (position) {
                case 1:
                    if (view.equals(primaryContainerView)) {
                        mlToConsume = SessionHelper.findSelectedContainer().getContainerVolume();
                        addWater(mlToConsume, 1, primaryContainerCode);
                    } else {
                        mlToConsume = SessionHelper.findUnselectedContainer().getContainerVolume();
                        addWater(mlToConsume, 2, secondaryContainerCode);
                    }
                    break;
                case 2:
                    if (view.equals(primaryContainerView)) {
                        mlToConsume = SessionHelper.findSelectedContainer().getContainerVolume();
                        if (AppUtils.isStandardGlassSize(mlToConsume,
                                SessionHelper.findSelectedContainer().getContainerCode(),
                                SessionHelper.findSelectedContainer().getContainerVolumeUnit())) {
                            addWater(mlToConsume, 1, primaryContainerCode);
                        } else {
                            addWater(mlToConsume / 2.0f, 1, primaryContainerCode);
                        }
                    } else {
                        mlToConsume = SessionHelper.findUnselectedContainer().getContainerVolume();
                        if (AppUtils.isStandardGlassSize(mlToConsume,
                                SessionHelper.findUnselectedContainer().getContainerCode(),
                                SessionHelper.findUnselectedContainer().getContainerVolumeUnit())) {
                            addWater(mlToConsume, 2, secondaryContainerCode);
                        } else {
                            addWater(mlToConsume / 2.0f, 2, secondaryContainerCode);
                        }
                    }
                    break;
                case 3:
                    if (view.equals(primaryContainerView)) {
                        mlToConsume = SessionHelper.findSelectedContainer().getContainerVolume();
                        if (AppUtils.isStandardGlassSize(mlToConsume,
                                SessionHelper.findSelectedContainer().getContainerCode(),
                                SessionHelper.findSelectedContainer().getContainerVolumeUnit())) {
                            addWater(mlToConsume, 1, primaryContainerCode);
                        } else {
                            addWater(mlToConsume / 4.0f, 1, primaryContainerCode);
                        }
                    } else {
                        mlToConsume = SessionHelper.findUnselectedContainer().getContainerVolume();
                        if (AppUtils.isStandardGlassSize(mlToConsume,
                                SessionHelper.findUnselectedContainer().getContainerCode(),
                                SessionHelper.findUnselectedContainer().getContainerVolumeUnit())) {
                            addWater(mlToConsume, 2, secondaryContainerCode);
                        } else {
                            addWater(mlToConsume / 4.0f, 2, secondaryContainerCode);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Click shows the fill drawing for the chosen portion, named container code plus suffix;
         * standard glass sizes show the full drawing. Positions other than 1 to 3 leave the suffix
         * null, and the check below returns early.
         */
        @Override
        public void onItemClick(View view, int position) {
            String containerDrawable = null;
            switch (position) {
                case 1:
                    containerDrawable = "_full_fill_image";
                    break;
                case 2:
                    containerDrawable = "_half_fill_image";
                    break;
                case 3:
                    containerDrawable = "_quater_fill_image";
                    break;
                default:
                    break;
            }

            if (!AppUtils.isNotBlank(containerDrawable) || !AppUtils.isNotBlank(primaryContainerCode) || !AppUtils.isNotBlank(secondaryContainerCode)) {
                return;
            }

            if (view.equals(primaryContainerView)) {
                if (AppUtils.isStandardGlassSize(SessionHelper
                        .findSelectedContainer().getContainerVolume(),
                        SessionHelper.findSelectedContainer()
                                .getContainerCode(), SessionHelper
                                .findSelectedContainer()
                                .getContainerVolumeUnit())) {
                    setContainerDrawable(primaryContainerCode
                                    + "_full_fill_image",
                            primaryContainerView);
                } else {
                    setContainerDrawable(primaryContainerCode
                            + containerDrawable, primaryContainerView);
                }
            } else {
                if (AppUtils.isStandardGlassSize(SessionHelper
                                .findUnselectedContainer().getContainerVolume(),
                        SessionHelper.findUnselectedContainer()
                                .getContainerCode(), SessionHelper
                                .findUnselectedContainer()
                                .getContainerVolumeUnit())) {
                    setContainerDrawable(secondaryContainerCode
                                    + "_full_fill_image",
                            secondaryContainerView);
                } else {
                    setContainerDrawable(secondaryContainerCode
                            + containerDrawable, secondaryContainerView);
                }
            }
        }
    }

    /**
     * One listener for the minus buttons, the date controls and the guide button, told apart by
     * view id.
     */
    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.imageViewMinus:
                    // Both minus buttons share an id, so comparing the view itself decides which
                    // handler runs.
                    if (v == primaryMinusImage) {
                        onPrimaryMinusClicked();

                    } else if (v == secondaryMinusImage) {
                        onSecondaryMinusClicked();
                    }
                    break;

                // Calendar Section
                case R.id.linearLayoutCalender:
                    // The calendar switches day only while an arrow is visible, which
                    // updateDateLabels allows only when a yesterday target exists.
                    if (forwardButton.getVisibility() == View.VISIBLE
                            || yesterdayButton.getVisibility() == View.VISIBLE) {
                        changeDate();
                    }
                    break;
                case R.id.imageViewBack:
                case R.id.imageViewForward:
                    changeDate();
                    break;
                case R.id.buttonUserGuide:
                    hideUserGuide();
                    break;
                default:
                    break;
            }
        }
    }
}
