/*
 * Static fields hold app-wide values for the life of the process. Nothing here is persisted, so
 * after the process restarts every field is null until it is set again. The application context
 * must be set first, because PrefsStore, TipRepository and the network check all read it from
 * here. Container lookups scan the cached list for the first entry whose primary flag matches.
 */
package app.core;

import android.content.Context;
import android.graphics.Typeface;

import com.zaldalin.waterapp.model.UserContainer;
import com.zaldalin.waterapp.model.UserSettings;

import java.util.ArrayList;

/**
 * What the running app keeps in memory: the application context, the user's settings and
 * containers, the thin typeface and the last day the main screen loaded.
 */
public class SessionHelper {
    private static Context context;
    private static UserSettings userSettings;
    private static ArrayList<UserContainer> containers;
    private static String lastLoadedDay;
    private static Typeface typeface;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static UserSettings getUserSettings() {
        return userSettings;
    }

    public static void setUserSettings(UserSettings settings) {
        userSettings = settings;
    }

    public static ArrayList<UserContainer> getContainers() {
        return containers;
    }

    /**
     * Keeps the caller's own list, so later changes to that list show up here. replaceContainers
     * keeps a copy instead.
     */
    public static void setContainers(ArrayList<UserContainer> userContainers) {
        containers = userContainers;
    }

    public static void replaceContainers(ArrayList<UserContainer> userContainers) {
        containers = new ArrayList<UserContainer>(userContainers);
    }

    /** The primary container, or null. */
    public static UserContainer findSelectedContainer() {
        return findContainer(true);
    }

    /** The secondary container, or null. */
    public static UserContainer findUnselectedContainer() {
        return findContainer(false);
    }

    /**
     * Returns the first match in list order. A null list or a list with no match gives null.
     */
    private static UserContainer findContainer(boolean primary) {
        if (containers != null) {
            for (UserContainer container : containers) {
                if (container.isPrimary() == primary) {
                    return container;
                }
            }
        }
        return null;
    }

    /**
     * setUserSettings must have been called before this.
     */
    public static String getWaterVolumeUnit() {
        return userSettings.getWaterVolumeUnit();
    }

    public static String getLastLoadedDay() {
        return lastLoadedDay;
    }

    public static void setLastLoadedDay(String dayMonth) {
        lastLoadedDay = dayMonth;
    }

    public static Typeface getTypeface() {
        return typeface;
    }

    public static void setTypeface(Typeface thinTypeface) {
        typeface = thinTypeface;
    }
}
