/*
 * Passes reminder-schedule reads and writes straight to ReminderSchedule: the list of per-day
 * settings, saving that list, and saving a start, stop and interval together with an int array.
 */
package app.service;

import app.data.store.ReminderSchedule;

import com.zaldalin.waterapp.model.DailyReminderSetting;

import java.util.ArrayList;

public class DailyReminderFacade {

    public static ArrayList<DailyReminderSetting> getDailyReminderSettings() {
        return ReminderSchedule.getSettings();
    }

    public static void saveDailyReminderSettings(ArrayList<DailyReminderSetting> settings) {
        ReminderSchedule.updateSettings(settings);
    }

    public static void saveReminderSchedule(int start, int stop, int interval, int[] reminderSettings) {
        ReminderSchedule.updateSkipSettings(start, stop, interval, reminderSettings);
    }
}
