/*
 * Builds short labels for an hour of the day and for a duration, using localized numbers from
 * AppUtils and suffix strings from AppUtils or resources.
 */
package app.util2;

import android.content.Context;

import com.zaldalin.waterapp.R;

public class TimeFormatter {

    /**
     * Converts a 24-hour value to 12-hour form using the first AM/PM entry for hours 0 to 11 and
     * the second for 12 to 23; hours of 24 or more return null.
     */
    public static String formatAmPm(Context context, int hour) {
        String amPmStrings[] = AppUtils.getAmPmStrings();
        String time = "";
        if (hour == 0 || hour == 12) {
            // Both midnight and noon print as 12: hour 0 takes the first suffix, hour 12 the
            // second.
            if (hour == 0)
                time = AppUtils.formatNumberDefault(12) + " " + amPmStrings[0];
            else
                time = AppUtils.formatNumberDefault(hour) + " " + amPmStrings[1];
        } else {
            if (hour < 12) {
                time = AppUtils.formatNumberDefault(hour) + " " + amPmStrings[0];
            } else if (hour < 24) {
                // For example, hour 15 becomes 3 with the second suffix.
                time = AppUtils.formatNumberDefault(hour - 12) + " " + amPmStrings[1];
            } else {
                return null;
            }
        }
        return time;
    }

    public static String formatDuration(Context context, int totalDurationInMinutes) {

        // Durations under an hour print in minutes; longer ones print whole hours, truncated by
        // integer division, so 150 minutes gives "2" hours.
        if (totalDurationInMinutes < 60) {
            return AppUtils.formatNumberDefault(totalDurationInMinutes) + " " + context.getResources().getString(R.string.MIN);
        } else
            return AppUtils.formatNumberDefault(totalDurationInMinutes / 60) + " " + context.getResources().getString(R.string.HR);
    }
}
