/*
 * Passes the settings read, the full settings save and the notification-sound switch straight to
 * UserSettingsDao, with arguments and results unchanged.
 */
package app.service;

import app.data.store.UserSettingsDao;

import com.zaldalin.waterapp.model.UserSettings;

public class UserSettingsFacade {

    public static UserSettings getUserSettings() {
        return UserSettingsDao.getSettings();
    }

    public static void saveUserSettings(UserSettings settings) {
        UserSettingsDao.updateSettings(settings);
    }

    public static void updateNotificationSound(int notificationSoundOn) {
        UserSettingsDao.updateNotificationSound(notificationSoundOn);
    }
}
