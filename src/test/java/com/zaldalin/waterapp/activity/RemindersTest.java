/*
 * Tests that reminder schedules move from the editor into storage, the summary screen, armed
 * alarms, notifications and the log. Alarms are read back through Robolectric's AlarmManager
 * shadow. The helpers work together: alarmHours lists the reminder times that are armed, and
 * expectedTimes computes the times that should still be ahead at the current clock. Assertions
 * compare these two lists rather than fixed values, so the tests pass at any time of day. runs
 * turns the summary screen's rows into strings.
 */
package com.zaldalin.waterapp.activity;

import static com.zaldalin.waterapp.Screens.launch;
import static com.zaldalin.waterapp.Screens.next;
import static com.zaldalin.waterapp.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.Screens;
import com.zaldalin.waterapp.model.DailyReminderSetting;
import com.zaldalin.waterapp.model.ExpandableListData;
import com.zaldalin.waterapp.receiver.PushNotificationReceiver;

import app.core.ReminderScheduler;
import app.data.store.ReminderSchedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    @Before
    public void setUp() {
        // Each test starts from a user who has already finished onboarding.
        Screens.onboardedUser();
    }

    /**
     * Reads each child row of the runs layout as "days: times", in on-screen order.
     */
    private static List<String> runs(SummaryActivity summary) {
        List<String> shown = new ArrayList<String>();
        LinearLayout rows = summary.findViewById(R.id.linearLayoutRuns);
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.textViewDays)).getText() + ": "
                    + ((TextView) rows.getChildAt(i).findViewById(R.id.textViewTimes)).getText());
        }
        return shown;
    }

    /** The hours of the reminder alarms armed for today, in order. */
    static List<Integer> alarmHours() {
        List<Integer> hours = new ArrayList<Integer>();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Only reminder-action alarms are counted, so the midnight alarm is excluded.
            if (ReminderScheduler.ACTION_REMINDER.equals(intent.getAction())) {
                Calendar time = Calendar.getInstance();
                time.setTimeInMillis(alarm.getTriggerAtMs());
                // Encodes the time as hhmm; for example, 18:30 becomes 18*100+30 = 1830, so
                // sorting these numbers orders them by time of day.
                hours.add(time.get(Calendar.HOUR_OF_DAY) * 100 + time.get(Calendar.MINUTE));
            }
        }
        // Sorting keeps the result independent of the order in which the shadow lists alarms.
        java.util.Collections.sort(hours);
        return hours;
    }

    /** The times from start to stop at the interval that are still ahead today, as hhmm. */
    static List<Integer> expectedTimes(int start, int stop, int interval) {
        List<Integer> times = new ArrayList<Integer>();
        Calendar now = Calendar.getInstance();
        // Counts minutes since midnight so that they can be compared with the loop's minutes.
        int nowMinute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // The stop hour is included. For start 8, stop 18 and interval 120, the loop visits
        // minutes 480, 600 and so on up to 1080.
        for (int minute = start * 60; minute <= stop * 60; minute += interval) {
            // The comparison is strict, so a slot in the current minute is not expected.
            if (minute > nowMinute) {
                // Converts to hhmm; for example, 570 minutes gives 9*100+30 = 930.
                times.add(minute / 60 * 100 + minute % 60);
            }
        }
        return times;
    }

    @Test
    public void weekdayRemindersAreSavedSummarisedArmedFiredAndLogged() {
        SummaryActivity summary = launch(SummaryActivity.class);
        // The default week forms a single run covering every day.
        assertEquals("[Mon - Sun: 9 AM - 9 PM, 1 hr]", runs(summary).toString());
        tap(summary, R.id.buttonReset);
        ReminderSettingActivity setting = next(summary, ReminderSettingActivity.class);
        // The editor lists Monday first.
        assertEquals("Mon", ((TextView) setting.findViewById(R.id.relativeLayoutMon).findViewById(R.id.textViewweekday)).getText());

        // Tapping the Saturday and Sunday rows switches those days off, as the Off run below
        // shows.
        tap(setting, R.id.relativeLayoutSat);
        tap(setting, R.id.relativeLayoutSun);
        // Start and stop blocks share the same hour ids, so each lookup goes through its own
        // block.
        setting.findViewById(R.id.linearLayoutStartTime).findViewById(R.id.linearLayout8Am).performClick();
        setting.findViewById(R.id.linearLayoutStopTime).findViewById(R.id.linearLayout6Pm).performClick();
        tap(setting, R.id.linearLayout2Hr);
        // Set saves the schedule; Skip then closes the editor.
        tap(setting, R.id.buttonSetReminder);
        tap(setting, R.id.buttonSkipReminder);
        assertTrue(setting.isFinishing());

        // Today's alarms are armed only when today is a weekday, because the weekend was switched
        // off.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        boolean weekday = today != Calendar.SATURDAY && today != Calendar.SUNDAY;
        assertEquals(weekday ? expectedTimes(8, 18, 120) : new ArrayList<Integer>(), alarmHours());
        summary = launch(SummaryActivity.class);
        assertEquals("[Mon - Fri: 8 AM - 6 PM, 2 hr, Sat - Sun: Off]", runs(summary).toString());
        // Settings are indexed with Monday as 0, so index 4 is Friday and index 6 is Sunday.
        DailyReminderSetting friday = ReminderSchedule.getSettings().get(4);
        assertEquals(8, friday.getStartTime());
        assertEquals(18, friday.getStopTime());
        assertEquals(120, friday.getInterval());
        assertEquals(0, ReminderSchedule.getSettings().get(6).getReminderSet());

        Context context = RuntimeEnvironment.getApplication();
        // Firing the reminder broadcast directly should post exactly one notification and add one
        // log entry of type "reminder".
        context.sendBroadcast(new Intent(context, PushNotificationReceiver.class).setAction(ReminderScheduler.ACTION_REMINDER));
        Screens.idle();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        LogActivity log = launch(LogActivity.class);
        ListView list = log.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("reminder", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textviewAarmType)).getText());
    }

    private static int todaysRow() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Maps Calendar's DAY_OF_WEEK (Sunday 1 to Saturday 7) to a Monday-first index: Monday 2
        // gives (2+5)%7 = 0 and Sunday 1 gives 6.
        return new int[]{R.id.relativeLayoutMon, R.id.relativeLayoutTue, R.id.relativeLayoutWed, R.id.relativeLayoutThu,
                R.id.relativeLayoutFri, R.id.relativeLayoutSat, R.id.relativeLayoutSun}[(today + 5) % 7];
    }

    @Test
    public void savingOnlyTodayArmsTodaysAlarmsUpToTheStopHour() {
        Intent reset = new Intent().putExtra("coming_from", "reset");
        ReminderSettingActivity setting = launch(ReminderSettingActivity.class, reset);
        int today = todaysRow();
        // Switching off every row except today's leaves today as the only day saved on this pass.
        for (int row : new int[]{R.id.relativeLayoutMon, R.id.relativeLayoutTue, R.id.relativeLayoutWed, R.id.relativeLayoutThu,
                R.id.relativeLayoutFri, R.id.relativeLayoutSat, R.id.relativeLayoutSun}) {
            if (row != today) {
                tap(setting, row);
            }
        }
        // Midnight to 11 PM every 30 minutes covers nearly the whole day, so every remaining half
        // hour of today is expected.
        setting.findViewById(R.id.linearLayoutStartTime).findViewById(R.id.linearLayout0Am).performClick();
        setting.findViewById(R.id.linearLayoutStopTime).findViewById(R.id.linearLayout11Pm).performClick();
        tap(setting, R.id.linearLayout30Min);
        tap(setting, R.id.buttonSetReminder);
        assertEquals(expectedTimes(0, 23, 30), alarmHours());

        // The other six days are saved next with another interval; today's alarms stay.
        tap(setting, R.id.linearLayout1Hr);
        tap(setting, R.id.buttonSetReminder);
        assertEquals(expectedTimes(0, 23, 30), alarmHours());
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void theReminderEditorOpensOnALowDensityScreen() {
        // The ldpi qualifier checks that the editor inflates and sizes its text on a low-density
        // screen.
        ReminderSettingActivity setting = launch(ReminderSettingActivity.class, new Intent().putExtra("coming_from", "reset"));
        assertTrue(((TextView) setting.findViewById(R.id.relativeLayoutMon).findViewById(R.id.textViewweekday)).getTextSize() > 0);
    }

    @Test
    public void finishingOnboardingArmsTodaysRemindersAndTheMidnightAlarm() {
        DefaultSettingSelectionActivity summary = launch(DefaultSettingSelectionActivity.class);
        tap(summary, R.id.buttonHappyDrinkingButton);
        // The onboarding defaults arm hourly reminders from 9 to 21, plus a separate midnight
        // alarm.
        assertEquals(expectedTimes(9, 21, 60), alarmHours());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getScheduledAlarms().stream().anyMatch(alarm ->
                ReminderScheduler.ACTION_MIDNIGHT.equals(shadowOf(alarm.operation).getSavedIntent().getAction())));
    }

    @Test
    public void aDaySwitchedOffArmsNothingAndCancelRemovesAlarms() {
        Context context = RuntimeEnvironment.getApplication();
        ReminderScheduler scheduler = new ReminderScheduler();
        // With the fifth argument 0 nothing is armed; with 1 the same window arms every half hour
        // still ahead today.
        scheduler.scheduleAlarms(context, 0, 23, 30, 0, false);
        assertEquals(new ArrayList<Integer>(), alarmHours());
        scheduler.scheduleAlarms(context, 0, 23, 30, 1, false);
        assertEquals(expectedTimes(0, 23, 30), alarmHours());
        // Cancelling removes every reminder alarm that was armed.
        scheduler.cancelAlarms(context);
        assertEquals(new ArrayList<Integer>(), alarmHours());
    }

    @Test
    public void midnightAlarmPlansTheNewDayFromTheStoredSchedule() {
        Context context = RuntimeEnvironment.getApplication();
        new ReminderScheduler().scheduleMidnightReset(context);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm midnight = shadowOf(alarms).getNextScheduledAlarm();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(midnight.getTriggerAtMs());
        // The reset alarm fires at 00:00, more than 0 and at most 24 hours from now.
        assertEquals(0, time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE));
        long ahead = midnight.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= 24 * 3600000L);

        // Replaying the saved intent stands for midnight arriving. The day is then planned from
        // the stored default schedule.
        context.sendBroadcast(shadowOf(midnight.operation).getSavedIntent());
        Screens.idle();
        assertEquals(expectedTimes(9, 21, 60), alarmHours());
    }

    @Test
    public void runsGroupOnlyNeighbouringEqualDays() {
        // The default week is uniform, so changing only Wednesday's start splits it into three
        // runs: Mon–Tue, Wed alone and Thu–Sun (day numbers are zero-based).
        ArrayList<DailyReminderSetting> week = ReminderSchedule.getSettings();
        week.get(2).setStartTime(7);
        ArrayList<ExpandableListData> runs = SummaryActivity.groupRuns(week);
        assertEquals(3, runs.size());
        assertEquals("[0, 1]", runs.get(0).getArrayList().toString());
        assertEquals(2, runs.get(1).getFirstDayNumber());
        assertEquals(2, runs.get(1).getLastDayNumber());
        assertEquals("[3, 4, 5, 6]", runs.get(2).getArrayList().toString());
    }
}
