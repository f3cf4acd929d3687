/*
 * Reads and writes single values under fixed keys: integers and booleans go straight through the
 * default shared preferences, and strings go through PrefsHelper with the same context. Every call
 * gets its context from SessionHelper, so SessionHelper.setContext must have run before any of
 * these methods is used. Integer and boolean writes use apply(), so later reads see the new value
 * at once while the disk write finishes in the background.
 */
package app.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.util.PrefsHelper;

/**
 * The app's stored choices and counters in the default shared preferences.
 */
public class PrefsStore {

    /**
     * Looked up on each call rather than kept in a field, so it always uses whatever context
     * SessionHelper holds at that moment.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(SessionHelper.getContext());
    }

    private static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void setAge(String ageGroup) {
        PrefsHelper.saveString(SessionHelper.getContext(), "KEY_PREF_AGE", ageGroup);
    }

    public static void setGender(String gender) {
        PrefsHelper.saveString(SessionHelper.getContext(), "KEY_PREF_GENDER", gender);
    }

    public static String getGender() {
        return PrefsHelper.getString(SessionHelper.getContext(), "KEY_PREF_GENDER");
    }

    /** The last onboarding step reached: 0 new install, 1 target, 2 defaults, 4 done. */
    public static int getFromSplash() {
        // A key that was never written returns 0, the same value as a new install.
        return prefs().getInt("KEY_PREF_FROM_SPLASH", 0);
    }

    public static void setFromSplash(int screenCode) {
        putInt("KEY_PREF_FROM_SPLASH", screenCode);
    }

    /** What changed since the main screen last loaded; "" when nothing was marked. */
    public static String getChangeMarker() {
        return PrefsHelper.getString(SessionHelper.getContext(), "KEY_PREF_CHANGE");
    }

    public static void setChangeMarker(String change) {
        PrefsHelper.saveString(SessionHelper.getContext(), "KEY_PREF_CHANGE", change);
    }

    public static int getGuideCount() {
        return prefs().getInt("KEY_PREF_GUIDE_COUNT", 0);
    }

    public static void setGuideCount(int count) {
        putInt("KEY_PREF_GUIDE_COUNT", count);
    }

    public static int getHomeScreenCounter() {
        return prefs().getInt("KEY_PREF_HOME_COUNTER", 0);
    }

    /**
     * Reads and then writes in two separate steps: a stored 3 becomes 4. With nothing stored the
     * read gives 0, so the first call stores 1.
     */
    public static void incrementHomeScreenCounter() {
        putInt("KEY_PREF_HOME_COUNTER", getHomeScreenCounter() + 1);
    }

    public static void resetHomeScreenCounter() {
        putInt("KEY_PREF_HOME_COUNTER", 0);
    }

    public static void setExpanded(boolean expanded) {
        putBoolean("KEY_PREF_EXPANDED", expanded);
    }

    public static void setFcmToken(String token) {
        PrefsHelper.saveString(SessionHelper.getContext(), "KEY_PREF_FCM_TOKEN", token);
    }

    public static String getFcmToken() {
        return PrefsHelper.getString(SessionHelper.getContext(), "KEY_PREF_FCM_TOKEN");
    }

    public static void setKeysSaved(boolean saved) {
        putBoolean("KEY_PREF_KEYS_SAVED", saved);
    }
}
