/*
 * Builds the "yyyy/MM/dd" strings that the saved rows and guide use, and shifts two-digit hours
 * around the clock. It also turns a date string into a day count so two dates can be subtracted.
 */
package org.galvovel.masteriptv;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Date and hour helpers for the guide and the saved rows' dates. */
public class TimeUtils {

    /** Today as "yyyy/MM/dd" in the device's zone. */
    public static String currentDate() {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date());
    }

    /** Today as "yyyy/MM/dd" in the zone "GMT" + offset, e.g. "-03:00"; "" gives the device's zone. */
    public static String dateInZone(String offset) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        if (!offset.equals("")) format.setTimeZone(TimeZone.getTimeZone("GMT" + offset));
        return format.format(new Date());
    }

    /** Two-digit hour: hour + hours, wrapping at 24. */
    public static String addTimeOffset(String hours, String hour) {
        // Example: hours "2" and hour "23" give 25, which twoDigits turns into "01". Non-numeric
        // input throws NumberFormatException.
        return twoDigits(Integer.parseInt(hour) + Integer.parseInt(hours));
    }

    /** Two-digit hour: hour - hours, wrapping at 24. */
    public static String subtractTimeOffset(String hours, String hour) {
        return twoDigits(Integer.parseInt(hour) - Integer.parseInt(hours));
    }

    /** Days since 1970-01-01 of a "yyyy/MM/dd" date, as TimeUtils.currentDate() writes it. */
    public static int dayNumber(String date) {
        String[] part = date.split("/");
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear plus the UTC zone puts the instant at exact midnight UTC, so the division has no
        // remainder and daylight saving cannot skew it; "1970/01/02" gives 1.
        day.clear();
        day.set(Integer.parseInt(part[0]), Integer.parseInt(part[1]) - 1, Integer.parseInt(part[2]));
        return (int) (day.getTimeInMillis() / DateUtils.DAY_IN_MILLIS);
    }

    private static String twoDigits(int hour) {
        // Java's % keeps the sign, so the second add-and-mod is needed for negatives: -2 becomes
        // 22.
        return String.format("%02d", ((hour % 24) + 24) % 24);
    }
}
