/*
 * Static helpers for the water tracker: Android version checks, quiet closing of streams and
 * connections, fixed lookup values for daily goals and container factors, locale-aware number and
 * name formatting, and local-time millisecond bounds for days, weeks and months. Most date helpers
 * copy the day, month and year of a shifted Calendar onto a fresh one and then pin the time
 * fields, so every bound is built in the device's default time zone. The chart helpers take logs
 * read elsewhere and place their display values into fixed slots counted back from today.
 * getPreviousMonthWeeklyTotals refills the shared weeklyCounts list on each call, so that list
 * should be read only after that call. Text measurement reads its Context from SessionHelper and
 * its typeface from VolumeFormatter.
 */
package app.util2;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import app.core.SessionHelper;

import com.google.android.gms.ads.AdRequest;
import com.zaldalin.waterapp.R;
import com.zaldalin.waterapp.model.UserWaterLog;

import java.io.OutputStream;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;
import java.util.TimeZone;

public class AppUtils {

    public static boolean isIceCreamSandwichOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isJellyBeanMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static int booleanToInt(boolean condition) {
        return condition ? 1 : 0;
    }

    /**
     * Subtracting one DATE rolls across month and year ends, so on the first of March this formats
     * the last day of February while keeping the current time of day.
     */
    public static String formatYesterday(String format) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        return (String) DateFormat.format(format, yesterday);
    }

    public static String formatNow(String format) {
        return (String) DateFormat.format(format, Calendar.getInstance());
    }

    /**
     * Treats null the same as an empty collection.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isBlank(String string) {
        return !isNotBlank(string);
    }

    /**
     * A null string or one made only of whitespace counts as blank; trim() strips every character
     * up to the space character, so a string of tabs and spaces is blank too.
     */
    public static boolean isNotBlank(String string) {
        return string != null && !string.trim().equals("");
    }

    /**
     * Closes the writer when present and swallows any exception, so it can run in a finally block
     * without replacing the error that got there first.
     */
    public static void closeQuietly(Writer writer) {
        if (writer != null) {
            try {
                writer.close();
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Same quiet close as the Writer overload, for output streams.
     */
    public static void closeQuietly(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception ignored) {

            }
        }

    }

    /**
     * Disconnects when present and ignores any exception thrown while doing so.
     */
    public static void disconnectQuietly(HttpURLConnection httpURLConnection) {
        if (httpURLConnection != null) {
            try {
                httpURLConnection.disconnect();
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Reads the ANDROID_ID secure setting through the context's content resolver; context must not
     * be null.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * Builds an ad request with nothing set on the builder.
     */
    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Checks only the language code of the default locale, so every Arabic region matches.
     */
    public static boolean isDefaultLocaleArabic() {
        return Locale.getDefault().getLanguage().equals("ar");
    }

    /**
     * Rounds the float's shortest decimal text, not its exact binary value, with half-even
     * rounding: 2.675f becomes "2.675" and rounds to 2.68 at precision 2, while 0.125f rounds to
     * 0.12 because 2 is even. A negative precision rounds to tens, hundreds and so on.
     */
    public static float roundFloat(float floatValue, int precision) {
        BigDecimal bigDecimal = new BigDecimal(Float.toString(floatValue));
        bigDecimal = bigDecimal.setScale(precision, BigDecimal.ROUND_HALF_EVEN);
        return bigDecimal.floatValue();
    }

    /**
     * Returns a fixed goal chosen by age group, unit and gender, each compared ignoring case; any
     * gender other than "male" takes the second value. AGE_19_PLUS and AGE_15_19 return the same
     * numbers, e.g. male with unit_millilitre gives 2500 in both.
     */
    public static float getDailyWaterGoal(String ageGroup, String gender, String volumeUnit) {
        if (ageGroup.equalsIgnoreCase("AGE_19_PLUS") && volumeUnit.equalsIgnoreCase("unit_millilitre")) {
            if (gender.equalsIgnoreCase("male")) {
                return 2500f;
            } else {
                return 2000f;
            }
        }else if (ageGroup.equalsIgnoreCase("AGE_19_PLUS") && volumeUnit.equalsIgnoreCase("unit_us_ounce")) {
            if (gender.equalsIgnoreCase("male")) {
                return 84.5f;
            } else {
                return 67.6f;
            }
        }else if (ageGroup.equalsIgnoreCase("AGE_19_PLUS") && volumeUnit.equalsIgnoreCase("unit_imperial_ounce")) {
            if (gender.equalsIgnoreCase("male")) {
                return 88f;
            } else {
                return 70.4f;
            }
        } else if (ageGroup.equalsIgnoreCase("AGE_15_19") && volumeUnit.equalsIgnoreCase("unit_millilitre")) {
            if (gender.equalsIgnoreCase("male")) {
                return 2500f;
            } else {
                return 2000f;
            }
        } else if (ageGroup.equalsIgnoreCase("AGE_15_19") && volumeUnit.equalsIgnoreCase("unit_us_ounce")) {
            if (gender.equalsIgnoreCase("male")) {
                return 84.5f;
            } else {
                return 67.6f;
            }
        } else if (ageGroup.equalsIgnoreCase("AGE_15_19") && volumeUnit.equalsIgnoreCase("unit_imperial_ounce")) {
            if (gender.equalsIgnoreCase("male")) {
                return 88f;
            } else {
                return 70.4f;
            }
        } else if (ageGroup.equalsIgnoreCase("AGE_9_14") && volumeUnit.equalsIgnoreCase("unit_millilitre")) {
            if (gender.equalsIgnoreCase("male")) {
                return 2100f;
            } else {
                return 1900f;
            }
        } else if (ageGroup.equalsIgnoreCase("AGE_9_14") && volumeUnit.equalsIgnoreCase("unit_us_ounce")) {
            if (gender.equalsIgnoreCase("male")) {
                return 71f;
            } else {
                return 64.3f;
            }
        } else if (gender.equalsIgnoreCase("male")) {
            return 74;
        } else {
            return 66.9f;
        }
    }

    /**
     * Returns a fixed factor for a pair of container types: bottle then glass gives 70, bottle
     * then sipper 60, glass then bottle 30, sipper then bottle 40, and 50 for every other pair,
     * including the same type twice or unknown names. Matching is exact and case-sensitive.
     */
    public static float getContainerFactor(String containerType1, String containerType2) {
        if (containerType1.equals("container_bottle")) {
            if (containerType2.equals("container_glass")) {
                return 70f;
            } else if (containerType2.equals("container_sipper")) {
                return 60f;
            }
        } else {
            if (containerType2.equals("container_bottle")) {
                if (containerType1.equals("container_glass")) {
                    return 30f;
                } else if (containerType1.equals("container_sipper")) {
                    return 40f;
                }
            }
        }
        return 50f;
    }

    /**
     * Compares the locale's language code, ignoring case, with each entry of
     * LocaleCodes.SUPPORTED_LANGUAGES and stops at the first match; region is not considered, so
     * pt_BR and pt_PT both match "pt".
     */
    public static boolean isSupportedLanguage(Locale locale) {
        boolean supportedLanguage = false;
        for (String currentLanguage : LocaleCodes.SUPPORTED_LANGUAGES) {
            if (currentLanguage.equalsIgnoreCase(locale.getLanguage())) {
                supportedLanguage = true;
                break;
            }
        }
        return supportedLanguage;
    }

    public static long getCurrentDateMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * HOUR is the 12-hour field, so AM_PM must be set as well: a calendar created in the afternoon
     * would otherwise keep PM and give noon instead of midnight.
     */
    public static long startOfTodayMillis() {
        Calendar currentDateTime = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, currentDateTime.get(Calendar.MONTH));
        calendar.set(Calendar.DATE, currentDateTime.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.YEAR, currentDateTime.get(Calendar.YEAR));
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.AM_PM, Calendar.AM);
        return calendar.getTimeInMillis();
    }

    public static long endOfTodayMillis() {
        return toEndOfDayMillis(Calendar.getInstance());
    }

    /**
     * Only day, month and year are read from the argument, so its time of day does not matter.
     * Calendar.set only records fields until getTimeInMillis resolves them together, so setting
     * month before date cannot roll a 31st into the next month; HOUR 11 with PM gives 23:59:59.999
     * local time.
     */
    public static long toEndOfDayMillis(Calendar currentDateTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, currentDateTime.get(Calendar.MONTH));
        calendar.set(Calendar.DATE, currentDateTime.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.YEAR, currentDateTime.get(Calendar.YEAR));
        calendar.set(Calendar.HOUR, 11);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        calendar.set(Calendar.AM_PM, Calendar.PM);
        return calendar.getTimeInMillis();
    }

    /**
     * The day is shifted on its own Calendar first so the copied fields cross month and year ends,
     * e.g. on 1 January this gives 23:59:59.999 on 31 December of the previous year.
     */
    public static long endOfYesterdayMillis() {
        Calendar currentDateTime = Calendar.getInstance();
        currentDateTime.add(Calendar.DATE, -1);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, currentDateTime.get(Calendar.MONTH));
        calendar.set(Calendar.DATE, currentDateTime.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.YEAR, currentDateTime.get(Calendar.YEAR));
        calendar.set(Calendar.HOUR, 11);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        calendar.set(Calendar.AM_PM, Calendar.PM);
        return calendar.getTimeInMillis();
    }

    /**
     * Index 0 is midnight on the first of the month monthBack months before now; index 1 is
     * 23:59:59.999 on the last day of the month one before now, whatever monthBack is. With
     * monthBack 1 in May both ends fall in April.
     */
    public static long[] getMonthRangeMillis(int monthBack) {
        long[] monthRangeMillis = new long[2];
        Calendar prevMonthStartCal = Calendar.getInstance();
        prevMonthStartCal.add(Calendar.MONTH, -monthBack);
        Calendar prevMonthStart = Calendar.getInstance();
        prevMonthStart.set(Calendar.MONTH, prevMonthStartCal.get(Calendar.MONTH));
        prevMonthStart.set(Calendar.DAY_OF_MONTH, 1);
        prevMonthStart.set(Calendar.YEAR, prevMonthStartCal.get(Calendar.YEAR));
        prevMonthStart.set(Calendar.HOUR, 0);
        prevMonthStart.set(Calendar.MINUTE, 0);
        prevMonthStart.set(Calendar.SECOND, 0);
        prevMonthStart.set(Calendar.MILLISECOND, 0);
        prevMonthStart.set(Calendar.AM_PM, Calendar.AM);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);
        // getActualMaximum gives the real length of that month, e.g. 29 for a leap-year February.
        int actualMaximum = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar prevMonthEnd = Calendar.getInstance();
        prevMonthEnd.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        prevMonthEnd.set(Calendar.DATE, actualMaximum);
        prevMonthEnd.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        prevMonthEnd.set(Calendar.HOUR, 11);
        prevMonthEnd.set(Calendar.MINUTE, 59);
        prevMonthEnd.set(Calendar.SECOND, 59);
        prevMonthEnd.set(Calendar.AM_PM, Calendar.PM);
        prevMonthEnd.set(Calendar.MILLISECOND, 999);
        monthRangeMillis[0] = prevMonthStart.getTimeInMillis();
        monthRangeMillis[1] = prevMonthEnd.getTimeInMillis();
        return monthRangeMillis;
    }

    public static long startOfTomorrowMillis() {
        Calendar tomorrow = Calendar.getInstance();
        // Adding a day on its own Calendar crosses month and year ends, so on 31 December this
        // gives midnight on 1 January.
        tomorrow.add(Calendar.DATE, +1);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, tomorrow.get(Calendar.MONTH));
        calendar.set(Calendar.DATE, tomorrow.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.YEAR, tomorrow.get(Calendar.YEAR));
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.AM_PM, Calendar.AM);
        return calendar.getTimeInMillis();
    }

    /**
     * Tomorrow at 23:59:59.999 local time, built with the same shift-then-copy steps as
     * startOfTomorrowMillis.
     */
    public static long endOfTomorrowMillis() {
        Calendar currentDateTime = Calendar.getInstance();
        currentDateTime.add(Calendar.DATE, 1);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, currentDateTime.get(Calendar.MONTH));
        calendar.set(Calendar.DATE, currentDateTime.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.YEAR, currentDateTime.get(Calendar.YEAR));
        calendar.set(Calendar.HOUR, 11);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        calendar.set(Calendar.AM_PM, Calendar.PM);
        return calendar.getTimeInMillis();
    }

    /**
     * Yesterday at 23:00:00.000 local time, the start of its last hour rather than its last
     * millisecond.
     */
    public static long endOfYesterdayHourMillis() {
        Calendar currentDateTime = Calendar.getInstance();
        currentDateTime.add(Calendar.DATE, -1);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, currentDateTime.get(Calendar.MONTH));
        calendar.set(Calendar.DATE, currentDateTime.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.YEAR, currentDateTime.get(Calendar.YEAR));
        calendar.set(Calendar.HOUR, 11);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.AM_PM, Calendar.PM);
        return calendar.getTimeInMillis();
    }

    /**
     * Seven calendar days: midnight six days ago through 23:59:59.999 today, the same span that
     * getLast7DaysTotals fills slot by slot.
     */
    public static long[] getLast7DaysRange() {
        Calendar sixDaysAgo = Calendar.getInstance();
        sixDaysAgo.add(Calendar.DATE, -6);
        Calendar rangeStart = Calendar.getInstance();
        rangeStart.set(Calendar.MONTH, sixDaysAgo.get(Calendar.MONTH));
        rangeStart.set(Calendar.DATE, sixDaysAgo.get(Calendar.DAY_OF_MONTH));
        rangeStart.set(Calendar.YEAR, sixDaysAgo.get(Calendar.YEAR));
        rangeStart.set(Calendar.HOUR, 0);
        rangeStart.set(Calendar.MINUTE, 0);
        rangeStart.set(Calendar.SECOND, 0);
        rangeStart.set(Calendar.MILLISECOND, 0);
        rangeStart.set(Calendar.AM_PM, Calendar.AM);

        Calendar today = Calendar.getInstance();
        today.add(Calendar.DATE, 0);

        Calendar rangeEnd = Calendar.getInstance();
        rangeEnd.set(Calendar.MONTH, today.get(Calendar.MONTH));
        rangeEnd.set(Calendar.DATE, today.get(Calendar.DAY_OF_MONTH));
        rangeEnd.set(Calendar.YEAR, today.get(Calendar.YEAR));
        rangeEnd.set(Calendar.HOUR, 11);
        rangeEnd.set(Calendar.MINUTE, 59);
        rangeEnd.set(Calendar.SECOND, 59);
        rangeEnd.set(Calendar.AM_PM, Calendar.PM);
        rangeEnd.set(Calendar.MILLISECOND, 999);

        return new long[]{rangeStart.getTimeInMillis(), rangeEnd.getTimeInMillis()};
    }

    /**
     * Abbreviated month names for the default locale, indexed by Calendar.MONTH with 0 for
     * January.
     */
    public static String[] getShortMonthNames() {
        return new DateFormatSymbols(Locale.getDefault()).getShortMonths();
    }

    /**
     * Milliseconds since the epoch as a decimal string.
     */
    public static String currentTimeMillisString() {
        return String.valueOf(Calendar.getInstance().getTime().getTime());
    }

    /**
     * Grouping is off, so 12000 prints with no separator; the locale is the default one only when
     * its language is in LocaleCodes.SUPPORTED_LANGUAGES, otherwise English. Any exception falls
     * back to String.valueOf.
     */
    public static String formatNumberForLocale(int number) {
        try {
            NumberFormat numberFormat = NumberFormat.getInstance(getSupportedLocale());
            numberFormat.setGroupingUsed(false);
            return numberFormat.format(number);
        } catch (Exception e) {
            return String.valueOf(number);
        }
    }

    /**
     * Same as formatNumberForLocale but always uses the default locale, supported or not.
     */
    public static String formatNumberDefault(int number) {
        try {
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
            numberFormat.setGroupingUsed(false);
            return numberFormat.format(number);
        } catch (Exception e) {
            return String.valueOf(number);
        }
    }

    /**
     * Fills one slot per month, oldest first: slot 0 is months months before now and the last slot
     * is the month before the current one, so the current month is never included. Logs are walked
     * with one cursor, so they must be sorted by date ascending, at most one per month, none older
     * than slot 0. Example in May with months 3 and logs for March and April: slots Feb, Mar, Apr
     * get 0, the March value and the April value. An empty list gives all zeros.
     */
    public static float[] getMonthlyTotals(ArrayList<UserWaterLog> monthlyLogs, int months) {
        int logCount = monthlyLogs.size();
        float[] chartItem = new float[months];

        UserWaterLog monthlyLog;
        Calendar userDateCalendar;
        Calendar systemDateCalendar;
        Calendar monthCalendar;
        int userMonthInDb;
        int userYearInDb;
        int currentMonthInDb;
        int currentYearInDb;
        int logIndex = 0;
        for (int monthSlot = 0; monthSlot < months; monthSlot++) {
            if (logCount != 0) {
                monthlyLog = monthlyLogs.get(logIndex);

                userDateCalendar = Calendar.getInstance();
                userDateCalendar.setTimeInMillis(monthlyLog.getWaterConsumptionDate());
                userMonthInDb = userDateCalendar.get(Calendar.MONTH);
                userYearInDb = userDateCalendar.get(Calendar.YEAR);

                systemDateCalendar = Calendar.getInstance();
                monthCalendar = Calendar.getInstance();

                // Month this chart slot stands for, counted back from the current month; the
                // first of the month keeps a 29th to 31st from rolling into the next month.
                monthCalendar.add(Calendar.MONTH, (- months) + monthSlot);
                systemDateCalendar.set(Calendar.DAY_OF_MONTH, 1);
                systemDateCalendar.set(Calendar.MONTH, monthCalendar.get(Calendar.MONTH));
                systemDateCalendar.set(Calendar.YEAR, monthCalendar.get(Calendar.YEAR));

                currentMonthInDb = systemDateCalendar.get(Calendar.MONTH);
                currentYearInDb = systemDateCalendar.get(Calendar.YEAR);

                // Only month and year are compared, in the default time zone; on a mismatch the
                // cursor stays on this log for the next slot, and after a match it stops at the
                // last log.
                if (userMonthInDb != currentMonthInDb || userYearInDb != currentYearInDb) {
                    chartItem[monthSlot] = 0;
                } else {
                    chartItem[monthSlot] = monthlyLog.getWaterConsumptionDisplay();
                    if (logIndex < logCount - 1){
                        logIndex++;
                    }
                }

            } else {
                chartItem[monthSlot] = 0;
            }
        }
        return chartItem;
    }

    /**
     * Same cursor walk as getMonthlyTotals over seven day slots: slot 0 is six days ago and slot 6
     * is today, matching getLast7DaysRange. Logs must be sorted ascending with at most one per
     * calendar day. Example on a Friday with logs for Wednesday and Friday: slots 4 and 6 get
     * their values and the others 0.
     */
    public static float[] getLast7DaysTotals(ArrayList<UserWaterLog> dailyLogs) {
        int totalDailyLogs = dailyLogs.size();
        float[] daysLogs = new float[7];
        UserWaterLog dailyLog;
        Calendar userDateCalendar;
        Calendar systemDateCalendar;
        Calendar thenCalendar;
        int logIndex = 0;

        for (int daySlot = 0; daySlot < 7; daySlot++) {
            if (totalDailyLogs != 0) {
                dailyLog = dailyLogs.get(logIndex);

                userDateCalendar = Calendar.getInstance();
                userDateCalendar.setTimeInMillis(dailyLog.getWaterConsumptionDate());
                int userDateInDb = userDateCalendar.get(Calendar.DAY_OF_MONTH);
                int userMonthInDb = userDateCalendar.get(Calendar.MONTH);
                int userYearInDb = userDateCalendar.get(Calendar.YEAR);

                systemDateCalendar = Calendar.getInstance();
                thenCalendar = Calendar.getInstance();
                // Day this chart slot stands for, counted back from today
                thenCalendar.add(Calendar.DAY_OF_MONTH, daySlot - 6);
                systemDateCalendar.set(Calendar.DAY_OF_MONTH, thenCalendar.get(Calendar.DAY_OF_MONTH));
                systemDateCalendar.set(Calendar.MONTH, thenCalendar.get(Calendar.MONTH));
                systemDateCalendar.set(Calendar.YEAR, thenCalendar.get(Calendar.YEAR));
                int currentDateInDb = systemDateCalendar.get(Calendar.DAY_OF_MONTH);
                int currentMonthInDb = systemDateCalendar.get(Calendar.MONTH);
                int currentYearInDb = systemDateCalendar.get(Calendar.YEAR);

                if (userDateInDb != currentDateInDb || userMonthInDb != currentMonthInDb || userYearInDb != currentYearInDb) {
                    daysLogs[daySlot] = 0;
                } else {
                    daysLogs[daySlot] = dailyLog.getWaterConsumptionDisplay();
                    if (totalDailyLogs - 1 > logIndex){
                        logIndex++;
                    }
                }
            } else {
                daysLogs[daySlot] = 0;
            }
        }
        return daysLogs;
    }

    /**
     * Filled by getPreviousMonthWeeklyTotals with the number of logs found in each week, in week
     * order; it is static and shared by every caller, so each call to that method replaces it.
     */
    public static ArrayList<Integer> weeklyCounts;

    //Returns the weekly totals for the PREVIOUS MONTH
    public static float[] getPreviousMonthWeeklyTotals(ArrayList<UserWaterLog> dailyLogs) {
        // When dailyLogs is empty no counts are added, so the new list stays empty even though the
        // returned array has a slot for every week.
        weeklyCounts = new ArrayList<>();
        int totalDailyLogs = dailyLogs.size();
        Calendar startRange = Calendar.getInstance();
        Calendar endRange = Calendar.getInstance();

        // Lenient Calendar rolls a month of -1 back into December of the previous year, so January
        // still yields the previous month.
        startRange.set(Calendar.MONTH, startRange.get(Calendar.MONTH) - 1);

        startRange.set(Calendar.DATE, 1);

        endRange.set(Calendar.MONTH, endRange.get(Calendar.MONTH) - 1);

        //Get number of days in last month
        int maximum = startRange.getActualMaximum(Calendar.DAY_OF_MONTH);

        //Last month had 28 days
        int weeksInMonth;
        if (maximum == 28) {
            weeksInMonth = 4;
        }
        //Last month had more than 28 days (29, 30 or 31)
        else if (maximum > 28) {
            weeksInMonth = 5;
        }
        //Last month had less than 28 days
        else {
            weeksInMonth = 0;
        }

        // Weeks are days 1-7, 8-14, 15-21 and 22-28, plus a fifth from 29 to the last day when the
        // month is longer; getPreviousMonthWeekRanges builds labels on the same split.
        float[] lastMonthWeeks = new float[weeksInMonth];
        int weekSlot = 0;
        int startDay = 1;
        int endDay = 7;
        for (int weekIndex = 1; weekIndex <= weeksInMonth; weekIndex++) {
            if (totalDailyLogs == 0) {
                lastMonthWeeks[weekSlot] = 0;
            } else {

                startRange.set(Calendar.DATE, startDay);
                startRange.set(Calendar.HOUR, 0);
                startRange.set(Calendar.MINUTE, 0);
                startRange.set(Calendar.SECOND, 0);
                startRange.set(Calendar.MILLISECOND, 0);
                startRange.set(Calendar.AM_PM, Calendar.AM);
                long weekStart = startRange.getTimeInMillis();

                endRange.set(Calendar.DATE, endDay);
                endRange.set(Calendar.HOUR, 11);
                endRange.set(Calendar.MINUTE, 59);
                endRange.set(Calendar.SECOND, 59);
                endRange.set(Calendar.MILLISECOND, 999);
                endRange.set(Calendar.AM_PM, Calendar.PM);
                long weekEnd = endRange.getTimeInMillis();

                // Every log is scanned for each week, so the input need not be sorted; both bounds
                // are inclusive and in the default time zone.
                int weekLogCount = 0;
                for (int i = 0; i < totalDailyLogs; i++){
                    UserWaterLog dailyLog = dailyLogs.get(i);
                    long waterConsumptionDate = dailyLog.getWaterConsumptionDate();
                    if (waterConsumptionDate >= weekStart && waterConsumptionDate <= weekEnd) {
                        weekLogCount++;
                        lastMonthWeeks[weekSlot] = lastMonthWeeks[weekSlot] + dailyLog.getWaterConsumptionDisplay();
                    }
                }
                // A week with no matching logs, or whose values sum to zero, stays 0 without
                // dividing, which avoids 0/0 giving NaN; otherwise the sum becomes the mean per
                // log, e.g. 500 and 700 in one week give 600.
                if (lastMonthWeeks[weekSlot] == 0){
                    lastMonthWeeks[weekSlot] = 0;
                    weeklyCounts.add(weekLogCount);
                }
                else {
                    lastMonthWeeks[weekSlot] /= weekLogCount;
                    weeklyCounts.add(weekLogCount);
                }
                // After week 4 of a 31-day month endDay 28 + 7 = 35 exceeds 31, so the fifth week
                // becomes days 29 to 31; in a 28-day month the loop ends after week 4 anyway.
                if (endDay + 7 <= maximum){
                    startDay += 7;
                    endDay += 7;
                }
                else if (maximum > 28){
                    startDay = 29;
                    endDay = maximum;
                }
            }
            weekSlot++;
        }
        return lastMonthWeeks;
    }

    /**
     * Always four labels from the loop, as i takes 0, 7, 14 and 21: 1-7, 8-14, 15-21 and 22-28;
     * index is then 29, and a fifth label such as "29-31" is added when the previous month has
     * more than 28 days.
     */
    public static ArrayList<String> getPreviousMonthWeekRanges() {
        ArrayList<String> lastMonthRange = new ArrayList<>();
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.set(Calendar.MONTH, lastMonth.get(Calendar.MONTH) - 1);
        lastMonth.set(Calendar.DATE, 1);
        int maximum = lastMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        int index = 1;
        for (int i = 0; i <= 22; i += 7){
            lastMonthRange.add(formatNumberForLocale(index) + "-" + formatNumberForLocale(index + 6));
            index += 7;
        }
        if (maximum > 28){
            lastMonthRange.add(formatNumberForLocale(index) + "-" + formatNumberForLocale(maximum));
        }
        return lastMonthRange;
    }

    /**
     * Seven short weekday names for the seven days starting eight days from today; eight days is a
     * week plus one, so the first label is tomorrow's weekday, e.g. on a Monday the list runs
     * Tuesday to Monday.
     */
    public static ArrayList<String> getWeekDayLabels(Context context) {
        ArrayList<String> currentMonthDays = new ArrayList<>();
        String[] shortWeekdayNames = getShortWeekdayNames();
        for (int i = 0; i < 7; i++) {
            Calendar firstDayOfWeek = Calendar.getInstance();
            firstDayOfWeek.add(Calendar.DAY_OF_MONTH, i + 8);
            int dayOfWeek = firstDayOfWeek.get(Calendar.DAY_OF_WEEK);
            // Every case adds the same expression; DAY_OF_WEEK runs from 1 for Sunday to 7 for
            // Saturday, so subtracting 1 indexes the array from getShortWeekdayNames.
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    currentMonthDays.add(shortWeekdayNames[dayOfWeek - 1]);
                    break;
                case Calendar.MONDAY:
                    currentMonthDays.add(shortWeekdayNames[dayOfWeek - 1]);
                    break;
                case Calendar.TUESDAY:
                    currentMonthDays.add(shortWeekdayNames[dayOfWeek - 1]);
                    break;
                case Calendar.WEDNESDAY:
                    currentMonthDays.add(shortWeekdayNames[dayOfWeek - 1]);
                    break;
                case Calendar.THURSDAY:
                    currentMonthDays.add(shortWeekdayNames[dayOfWeek - 1]);
                    break;
                case Calendar.FRIDAY:
                    currentMonthDays.add(shortWeekdayNames[dayOfWeek - 1]);
                    break;
                case Calendar.SATURDAY:
                    currentMonthDays.add(shortWeekdayNames[dayOfWeek - 1]);
                    break;
            }
        }
        return currentMonthDays;
    }

    /**
     * Returns seven names for the default locale with Sunday at 0 and Saturday at 6.
     */
    public static String[] getShortWeekdayNames() {
        String[] shortWeekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        String[] weekdayNames = new String[7];
        // Symbols are indexed from Calendar.SUNDAY (1); index 0 is empty
        for (int i = 0; i < 8; i++) {
            if (i != 0) {
                if (i == 1) {
                    weekdayNames[0] = shortWeekdays[i];
                } else {
                    weekdayNames[i - 1] = shortWeekdays[i];
                }
            }
        }
        return weekdayNames;
    }

    /**
     * Midnight local time at the start of the day daysAgo days before today; 0 gives the start of
     * today and a negative value counts forward.
     */
    public static long startOfDayMillisAgo(int daysAgo) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -daysAgo);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, yesterday.get(Calendar.MONTH));
        calendar.set(Calendar.DATE, yesterday.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.YEAR, yesterday.get(Calendar.YEAR));
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.AM_PM, Calendar.AM);
        return calendar.getTimeInMillis();
    }

    /**
     * 23:59:59.999 on the day daysAgo days before today, built by toEndOfDayMillis.
     */
    public static long endOfDayMillisAgo(int daysAgo) {
        Calendar currentDateTime = Calendar.getInstance();
        currentDateTime.add(Calendar.DATE, -daysAgo);
        return toEndOfDayMillis(currentDateTime);
    }

    /**
     * Today as a two-digit day and short month name, e.g. 05-Mar in an English locale.
     */
    public static String getTodayDayMonth() {
        return formatNow("dd-MMM");
    }

    /**
     * Falls back to English when the default locale's language is not supported.
     */
    public static Locale getSupportedLocale() {
        Locale locale = Locale.getDefault();
        if (!isSupportedLanguage(locale)) {
            locale = Locale.ENGLISH;
        }
        return locale;
    }

    public static int daysBetween(long from, long to) {
        Calendar fromDateInCal = Calendar.getInstance();
        fromDateInCal.setTimeInMillis(from);
        fromDateInCal.set(Calendar.HOUR, 0);
        fromDateInCal.set(Calendar.MINUTE, 0);
        fromDateInCal.set(Calendar.SECOND, 0);
        fromDateInCal.set(Calendar.MILLISECOND, 0);
        fromDateInCal.set(Calendar.AM_PM, Calendar.AM);

        Calendar toDateInCal = Calendar.getInstance();
        toDateInCal.setTimeInMillis(to);
        toDateInCal.set(Calendar.HOUR, 11);
        toDateInCal.set(Calendar.MINUTE, 59);
        toDateInCal.set(Calendar.SECOND, 59);
        toDateInCal.set(Calendar.MILLISECOND, 999);
        toDateInCal.set(Calendar.AM_PM, Calendar.PM);

        // The from value is moved to the start of its day and the to value to the end of its day.
        // The float division rounds that last millisecond up to a whole day, so both days are
        // counted: the same day gives 1 and the next day 2. Daylight saving changes can shift the
        // result.
        return (int) Math.floor((toDateInCal.getTimeInMillis() - fromDateInCal.getTimeInMillis()) / (1000 * 60 * 60 * 24F));
    }

    /**
     * True only for container_glass at or below 200 in unit_millilitre, 6 in unit_us_ounce or 7 in
     * unit_imperial_ounce; the millilitre unit matches ignoring case, the ounce units must match
     * exactly.
     */
    public static boolean isStandardGlassSize(float capacityInMl, String container, String volumeUnit) {

        if (container.equals("container_glass")) {
            if (volumeUnit.equalsIgnoreCase("unit_millilitre") && capacityInMl <= 200) {
                return true;
            } else if (volumeUnit.equals("unit_us_ounce") && capacityInMl <= 6) {
                return true;
            } else if (volumeUnit.equals("unit_imperial_ounce") && capacityInMl <= 7) {
                return true;
            }
        }
        return false;
    }

    /**
     * Names of the monthBack months before the current one, oldest first, e.g. in May with 3 gives
     * Feb, Mar and Apr. A negative month rolls into an earlier year, and only the month index is
     * read afterwards.
     */
    public static ArrayList<String> getRecentMonthNames(Context context, int monthBack) {
        ArrayList<String> monthNames = new ArrayList<>();
        String[] shortMonthNames = getShortMonthNames();

        Calendar lastThreeMonths = Calendar.getInstance();
        int startMonth = lastThreeMonths.get(Calendar.MONTH);

        Calendar currentMonth = Calendar.getInstance();
        for (int i = 0; i < monthBack; i++) {
            currentMonth.set(Calendar.MONTH, startMonth - (monthBack - i));
            // The day is pinned to 1 before the get resolves the fields, so a current date of the
            // 31st cannot push a 30-day month into the next one.
            currentMonth.set(Calendar.DAY_OF_MONTH, 1);
            monthNames.add(shortMonthNames[currentMonth.get(Calendar.MONTH)]);
        }
        return monthNames;
    }

    /**
     * Length of the month monthBack months before now; the day is pinned to 1 so copying that
     * month onto a calendar dated the 31st cannot overflow into the following month.
     */
    public static int getDaysInMonthAgo(int monthBack) {
        Calendar prevMonthStartCal = Calendar.getInstance();
        prevMonthStartCal.add(Calendar.MONTH, -monthBack);

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, prevMonthStartCal.get(Calendar.MONTH));
        cal.set(Calendar.YEAR, prevMonthStartCal.get(Calendar.YEAR));
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Sums the lengths of the monthBack months before the current one, e.g. in May with 2 it adds
     * March's 31 and April's 30 for 61; the current month is not counted.
     */
    public static int getDaysInPastMonths(int monthBack) {
        int totalDays;
        if (monthBack != 0) {
            totalDays = 0;
            for (int i = 0; i < monthBack; i++) {
                Calendar pastMonthCal = Calendar.getInstance();
                pastMonthCal.add(Calendar.MONTH, -(monthBack - i));
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.MONTH, pastMonthCal.get(Calendar.MONTH));
                cal.set(Calendar.YEAR, pastMonthCal.get(Calendar.YEAR));
                totalDays += cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
        } else {
            // Falls back to one week when no months are requested
            totalDays = 7;
        }
        return totalDays;
    }

    /**
     * Uses the raw offset, which leaves out daylight saving. Hours and minutes are truncated
     * toward zero and made positive, with the sign added separately: 19800000 ms gives GMT+05:30
     * and -12600000 gives GMT-03:30. The English locale keeps ASCII digits in the output.
     */
    public static String getGmtOffsetString() {
        TimeZone tz = TimeZone.getDefault();
        int gmtOffset = tz.getRawOffset();
        String gmtOffsetStr = String.format(new Locale("en"), "%02d:%02d", (Math.abs(gmtOffset / DateUtils.HOUR_IN_MILLIS)), (Math.abs(gmtOffset / DateUtils.MINUTE_IN_MILLIS % 60)));
        gmtOffsetStr = "GMT" + ((gmtOffset >= 0) ? "+" : "-") + gmtOffsetStr;
        return gmtOffsetStr;
    }

    /**
     * Starts with daysInWeek columns and uses daysInWeek times the density scale as the text size;
     * the widest label at that size plus the week-day padding on both sides must fit within
     * widthForColumns minus 5 pixels. While it does not, one column is dropped, which also shrinks
     * the text size, and the label is measured again. Example: a width of 46 against
     * widthForColumns 45 fails the limit of 40, so 7 columns become 6.
     */
    public static int fitColumnCount(int widthForColumns, String[] mCalendarDays, int daysInWeek) {
        Context context = SessionHelper.getContext();
        // Integer division gives screens below 160 dpi a scale of 0, so the scale is at least 1;
        // a text size of 0 would measure every label 0 wide.
        int scale = Math.max(1, context.getResources().getDisplayMetrics().densityDpi / 160);
        int height = daysInWeek * scale;
        // The widest label is picked once at the starting size and reused for every later
        // measurement.
        String maxString = findWidestString(mCalendarDays, height);
        int textViewWeekDay = measureTextWidth(height, maxString);
        int dayTextPaddingInPixel = (int) context.getResources().getDimension(R.dimen.text_view_week_day_padding);
        textViewWeekDay = textViewWeekDay + dayTextPaddingInPixel * 2;

        boolean adjustColumn = true;
        while (adjustColumn){
            if (textViewWeekDay > widthForColumns - 5){
                daysInWeek--;
                height = daysInWeek * scale;
                int changedTextViewWeekDay = measureTextWidth(height, maxString);
                changedTextViewWeekDay += dayTextPaddingInPixel * 2;
                textViewWeekDay = changedTextViewWeekDay;
            }
            else {
                adjustColumn = false;
            }
        }

        return daysInWeek;
    }

    /**
     * Returns the string with the largest positive width; the first one wins a tie, and null comes
     * back when the array is empty or every width is 0.
     */
    private static String findWidestString(String[] strings, int textSize) {
        String maxString = null;
        int maxSize = 0;
        for (String string : strings) {
            int stringWidth = measureTextWidth(textSize, string);
            if (stringWidth > maxSize) {
                maxSize = stringWidth;
                maxString = string;
            }
        }
        return maxString;
    }

    /**
     * Measures the tight glyph bounds from getTextBounds in the typeface from
     * VolumeFormatter.getThinTypeface(), which can be narrower than the advance width; maxString
     * must not be null.
     */
    private static int measureTextWidth(int textSize, String maxString) {
        Paint paint = new Paint();
        Rect bounds = new Rect();
        paint.setTypeface(VolumeFormatter.getThinTypeface());
        paint.setTextSize(textSize);
        paint.getTextBounds(maxString, 0, maxString.length(), bounds);
        return bounds.width();
    }

    /**
     * Localized AM and PM markers for the default locale, AM at index 0.
     */
    public static String[] getAmPmStrings() {
        return DateFormatSymbols.getInstance(Locale.getDefault()).getAmPmStrings();
    }
}
