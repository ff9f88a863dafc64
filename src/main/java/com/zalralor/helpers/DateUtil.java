package com.zalralor.helpers;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.turfpath.app_23335.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts between the server's 'yyyy-MM-dd HH:mm:ss' strings and display text. Every parser here
 * reads the string in the device's default time zone and locale. Most methods return an empty
 * string instead of throwing when the input does not parse.
 */
public class DateUtil {
    public static final String TAG = DateUtil.class.getName();

    /**
     * Takes a date String as 'yyyy-MM-dd HH:mm:ss' and converts it to the given pattern.
     *
     *
     Typical patterns for Eng-US:
     "M/dd/yy"                 "12/31/22"
     "MMM d, yyyy"             "Dec 31, 2022"
     "MMMM d, yyyy"            "December 31, 2022"
     "EEE, MMMM d, yyyy"       "Sun, December 31, 2022"
     "EEEE, MMMM d, yyyy"      "Sunday, December 31, 2022"
     "yyyy-MM-dd'T'HH:mm:ss"   "2022-12-01T23:59:59"

     Abbreviation	Usage
     MMM	Shortened month name ("MMMM" is full length)
     Dec
     MMMM	Full month name
     December

     EEE	Shortened weekday name ("EEEE" is full length)
     Sun
     EEEE	Full weekday name
     Sunday

     *
     * @param dateStr Date String in 'yyyy-MM-dd HH:mm:ss' format
     * @param pattern String that specifies the desired return format
     * @return Formatted String with whatever date representation was passed
     */
    public static String getDateTimeFormatted(final String dateStr, final String pattern) {
        // Only the output pattern varies. Formatters are built per call because SimpleDateFormat
        // holds mutable state and cannot be shared between threads.
        final SimpleDateFormat webFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        final SimpleDateFormat newFormat = new SimpleDateFormat(pattern, Locale.getDefault());

        String strDate;
        try {
            strDate = newFormat.format(webFormat.parse(dateStr));
        } catch (final ParseException e) {
            // A parse failure reaches the caller only as an empty string; the exception is just
            // logged.
            strDate = "";
            L.e(TAG, "", e);
        }

        return strDate;
    }


    /**
     * Takes a date string and spits out a date like October 29, 2011.
     *
     * @param dateStr Date String in 'yyyy-MM-dd HH:mm:ss' format
     * @return Formatted String with whatever date representation was passed
     */
    public static String getFormattedDate(final String dateStr) {
        return getFormattedDate(dateStr, "MMMM dd, yyyy");
    }

    /**
     * Takes a date string and formats it with the given pattern.
     *
     * @param dateStr Date String in 'yyyy-MM-dd HH:mm:ss' format
     * @param pattern The desired return format
     * @return Formatted String with whatever date representation was passed
     */
    public static String getFormattedDate(final String dateStr, final String pattern) {
        final SimpleDateFormat webFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String strDate = "";
        try {
            final Date date = webFormat.parse(dateStr);
            // This formatter takes the default locale implicitly. An unparseable input leaves the
            // result empty.
            strDate = new SimpleDateFormat(pattern).format(date);
        } catch (final ParseException e) {
            L.e("error", e.getMessage(), e);
        }

        return strDate;
    }

    /**
     * Converts a date String into a Date object.
     *
     * @param dateStr The date String in 'yyyy-MM-dd HH:mm:ss' format to convert to the Date
     * @return the new Date object
     */
    public static Date getDateFromDateStr(final String dateStr) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            return dateFormat.parse(dateStr);
        } catch (final ParseException ignored) {
            // An unparseable string yields the current time, so callers cannot tell a failure from
            // "now".
            return new Date();
        }
    }

    /**
     * Shifts the instant by the difference between the two zones' offsets and returns it in the
     * default zone, so its fields read as wall-clock time in newTimeZone. Example: default UTC+1,
     * new zone UTC-8, difference -9 h, so 12:00 becomes 03:00.
     */
    public static Calendar convertCalendar(final Calendar calendar, final TimeZone newTimeZone) {
        final TimeZone defaultTimeZone = TimeZone.getDefault();
        long date = calendar.getTimeInMillis();
        // Both offsets are taken at the original instant, so daylight saving applies for that
        // moment, not for the shifted one.
        date += (newTimeZone.getOffset(date) - defaultTimeZone.getOffset(date));
        final Calendar newDate = new GregorianCalendar(defaultTimeZone);
        newDate.setTimeInMillis(date);
        newDate.getTime();
        return newDate;
    }

    /**
     * Calculates a time delta based on the date string passed.
     *
     * @param dateStr The date string in 'yyyy-MM-dd HH:mm:ss' format.
     * @return The difference of the date string against the current time as a String
     */
    public static String getTimeElapsed(final String dateStr) {
        // Returns an empty string without logging when Utils.isEmpty rejects the input.
        if (Utils.isEmpty(dateStr)) {
            return "";
        }

        Date date;
        try {
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            date = dateFormat.parse(dateStr);
        } catch (final ParseException e) {
            L.e(TAG, "", e);

            return "";
        }

        final Calendar before = Calendar.getInstance();
        before.setTime(date);

        final Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        // The parsed date is read in the default zone. Shifting "now" by the Los Angeles offset
        // makes the difference equal to the elapsed time when the string holds Los Angeles
        // wall-clock time.
        final Calendar nowCST = convertCalendar(now, TimeZone.getTimeZone("America/Los_Angeles"));

        long difference;
        long seconds;
        long minutes;
        long hours;
        long days;
        long months;
        long years;

        // Elapsed whole seconds. A future date makes this negative, and then every unit below is
        // zero or negative, so the result falls through to the one-second string.
        difference = (nowCST.getTimeInMillis() - before.getTimeInMillis()) / 1000L;

        // Each step peels one unit off the running total, using 30-day months and 12-month
        // (360-day) years. Example: 93,784 s gives 4 s, 3 min, 2 h and 1 day.
        seconds = (difference >= 60) ? (difference % 60) : difference;

        difference = difference / 60;
        minutes = (difference >= 60) ? (difference % 60) : difference;

        difference = difference / 60;
        hours = (difference >= 24) ? (difference % 24) : difference;

        difference = difference / 24;
        days = (difference >= 30) ? (difference % 30) : difference;

        difference = difference / 30;
        months = (difference >= 12) ? (difference % 12) : difference;

        difference = difference / 12;
        years = difference;

        // A unit rounds up when the next smaller one passes half, but only if the unit is already
        // nonzero, so 45 seconds stays seconds. Order matters, because a minute carried here can
        // tip the hour check. Example: 1 h 30 min 40 s becomes 31 min, then 2 hours.
        if (minutes != 0 && seconds > 30) {
            minutes = minutes + 1;
        }
        if (hours != 0 && minutes > 30) {
            hours = hours + 1;
        }
        // Exactly half a day rounds up here, whereas minutes and seconds need more than 30.
        if (days != 0 && hours >= 12) {
            days = days + 1;
        }

        // Past a week after rounding, or with any month or year, an absolute medium-length date is
        // shown instead. For example, 7 days 12 hours rounds to 8 days and shows a date.
        if (years > 0 || months > 0 || days > 7) {
            return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date);
        }

        final StringBuffer timeString = new StringBuffer();
        final Context context = App.get();

        // Only the largest nonzero unit is shown, with the singular or plural resource chosen by
        // its count.
        if (days > 0) {
            if (days == 1) {
                timeString.append(context.getString(R.string.n_day_ago, "" + days));
            } else {
                timeString.append(context.getString(R.string.n_days_ago, "" + days));
            }
        } else {
            if (hours > 0) {
                if (hours == 1) {
                    timeString.append(context.getString(R.string.n_hour_ago, "" + hours));
                } else {
                    timeString.append(context.getString(R.string.n_hours_ago, "" + hours));
                }
            } else {
                if (minutes > 0) {
                    if (minutes == 1) {
                        timeString.append(context.getString(R.string.n_minute_ago, "" + minutes));
                    } else {
                        timeString.append(context.getString(R.string.n_minutes_ago, "" + minutes));
                    }
                } else {
                    // Both zero and one second show the singular string with a fixed "1".
                    if (seconds > 1) {
                        timeString.append(context.getString(R.string.n_seconds_ago, "" + seconds));
                    } else {
                        timeString.append(context.getString(R.string.n_second_ago, "" + "1"));
                    }
                }
            }
        }

        return timeString.toString();
    }

    public static boolean hasExpired(final Long expireTime) {
        // A null or zero expiry means the value never expires.
        if (expireTime == null || expireTime == 0L) {
            return false;
        }

        final Date today = new Date();
        final Date expires = new Date(expireTime);

        // Compared with the device clock. The exact expiry instant still counts as not expired.
        return today.after(expires);
    }

    /**
     * Returns the time in milliseconds parsed from the date string passed in, or null if the string is
     * empty or holds a zero date.
     *
     * @param timeStr A time string in 'yyyy-MM-dd HH:mm:ss' format.
     * @return the time in milliseconds
     */
    public static Long getEventTime(final String timeStr) {
        Long eventTime;
        try {
            // "0000-00-00" marks an unset date. Like empty or unparseable input, it yields null
            // rather than a time.
            if (Utils.isEmpty(timeStr) || (timeStr.indexOf("0000-00-00") > -1)) {
                eventTime = null;
            } else {
                final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                final Date date = dateFormat.parse(timeStr);
                eventTime = date.getTime();
            }
        } catch (final ParseException e) {
            eventTime = null;
            L.e(TAG, "", e);
        }

        return eventTime;
    }

    /**
     * Gets a nice looking date range in USA format.
     *
     * @param eventStartStr - Event start date String in yyyy-MM-dd HH:mm:ss format.
     * @param eventEndStr - Event end date String in yyyy-MM-dd HH:mm:ss format.
     * @return A nicely formatted date range.
     */
    public static CharSequence getDateRange(
            final String eventStartStr,
            final String eventEndStr,
            final String timeZoneId) {
        // A missing or zero start date gives an empty result. Dates are upper-cased and bold, e.g.
        // "DEC 31 2022" in an English locale.
        if (TextUtils.isEmpty(eventStartStr) || eventStartStr.contains("0000-00-00")) {
            return "";
        }

        final String startDate = DateUtil.getDateTimeFormatted(eventStartStr, "MMM dd yyyy").toUpperCase();
        final SpannableString ssStartDate = new SpannableString(startDate);
        ssStartDate.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, ssStartDate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without a usable end date, only the start date and its time are shown.
        if (TextUtils.isEmpty(eventEndStr) || eventEndStr.contains("0000-00-00")) {
            return SpannableStringBuilder.valueOf(ssStartDate).append(" ").append(getFormattedTime(eventStartStr));
        }

        final Context context = App.get();
        final String from = context.getString(R.string.from);
        final String to = context.getString(R.string.to);

        try {
            final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            final Date startDateObj = dateFormatter.parse(eventStartStr);
            final Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTime(startDateObj);
            final int startDay = calendarStart.get(Calendar.DAY_OF_MONTH);
            final int startMonth = calendarStart.get(Calendar.MONTH);
            final int startYear = calendarStart.get(Calendar.YEAR);

            final Date endDateObj = dateFormatter.parse(eventEndStr);
            final Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTime(endDateObj);
            final int endDay = calendarEnd.get(Calendar.DAY_OF_MONTH);
            final int endMonth = calendarEnd.get(Calendar.MONTH);
            final int endYear = calendarEnd.get(Calendar.YEAR);

            // Same calendar day in the default zone: the date is shown once, and the end time only
            // if it displays differently from the start time.
            if (startYear == endYear && startMonth == endMonth && startDay == endDay) {
                final String startTime = getFormattedTime(eventStartStr);
                final String endTime = getFormattedTime(eventEndStr);

                if (!startTime.equals(endTime)) {
                    return SpannableStringBuilder.valueOf(ssStartDate).append(" ").append(startTime).append(" ")
                            .append(to).append(" ").append(endTime);
                } else {
                    return SpannableStringBuilder.valueOf(ssStartDate).append(" ").append(startTime);
                }
            } else {
                // Different days are shown on two lines, "from" start date and time, then "to" end
                // date and time, with each date bold.
                final String endDate = DateUtil.getDateTimeFormatted(eventEndStr, "MMM dd yyyy").toUpperCase();
                final SpannableString ssEndDate = new SpannableString(endDate);
                ssEndDate.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, ssEndDate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                return new SpannableStringBuilder().append(from).append(" ").append(ssStartDate)
                        .append(" ").append(DateUtil.getFormattedTime(eventStartStr)).append("\n").append(to).append(" ")
                        .append(ssEndDate).append(" ").append(DateUtil.getFormattedTime(eventEndStr));
            }
        } catch (final Exception e) {
            // Any failure, including an unparseable end date, is logged and gives an empty result.
            L.e(TAG, "", e);
        }

        return "";
    }

    public static CharSequence getDateRangeList(
            final String eventStartStr,
            final String eventEndStr,
            final String timeZoneId) {
        // Plain single-line counterpart of getDateRange, with no bold or upper-casing. "-" joins
        // start and end in place of the from/to strings.
        if (TextUtils.isEmpty(eventStartStr) || eventStartStr.contains("0000-00-00")) {
            return "";
        }

        final String startDate = DateUtil.getDateTimeFormatted(eventStartStr, "MMM dd yyyy");

        final StringBuilder date = new StringBuilder(startDate);
        if (TextUtils.isEmpty(eventEndStr) || eventEndStr.contains("0000-00-00")) {
            return date.append(" ").append(getFormattedTime(eventStartStr));
        }

        App.get();
        final String from = "-";

        try {
            final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            final Date startDateObj = dateFormatter.parse(eventStartStr);
            final Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTime(startDateObj);
            final int startDay = calendarStart.get(Calendar.DAY_OF_MONTH);
            final int startMonth = calendarStart.get(Calendar.MONTH);
            final int startYear = calendarStart.get(Calendar.YEAR);

            final Date endDateObj = dateFormatter.parse(eventEndStr);
            final Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTime(endDateObj);
            final int endDay = calendarEnd.get(Calendar.DAY_OF_MONTH);
            final int endMonth = calendarEnd.get(Calendar.MONTH);
            final int endYear = calendarEnd.get(Calendar.YEAR);

            if (startYear == endYear && startMonth == endMonth && startDay == endDay) {
                final String startTime = getFormattedTime(eventStartStr);
                final String endTime = getFormattedTime(eventEndStr);

                if (!startTime.equals(endTime)) {
                    return date.append(" ").append(startTime).append(" ").append(from).append(" ").append(endTime);
                } else {
                    return date.append(" ").append(startTime);
                }
            } else {
                final String endDate = DateUtil.getDateTimeFormatted(eventEndStr, "MMM dd yyyy");

                return date.append(" ").append(getFormattedTime(eventStartStr)).append(" ")
                        .append(from).append(" ").append(endDate).append(" ").append(getFormattedTime(eventEndStr));
            }
        } catch (final Exception e) {
            L.e(TAG, "", e);
        }

        return "";
    }

    public static String getFormattedTime(final String dateStr) {
        // Follows the device's 12/24-hour setting, so 13:05 gives "13:05" or "1:05 PM".
        final boolean is24Hr = android.text.format.DateFormat.is24HourFormat(App.get());

        if (is24Hr) {
            return getMilitaryTime(dateStr);
        } else {
            return getStandardTime(dateStr);
        }
    }

    /**
     * Parses a 'yyyy-MM-dd HH:mm:ss' formatted time String to extract the time as felt by someone living in
     * the US (01:30 PM).
     *
     * @param timeStr The time string to be parsed for the time.
     * @return the parsed time as a String
     */
    private static String getStandardTime(final String timeStr) {
        String eventTime;

        try {
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            final Date date = dateFormat.parse(timeStr);

            final Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            // Calendar.HOUR runs 0 to 11, so 0 is replaced by 12 below: midnight gives "12:05 AM"
            // and noon gives "12:05 PM". Hours are not padded; minutes are.
            String hours = "" + cal.get(Calendar.HOUR);
            final String minutes = "" + ((cal.get(Calendar.MINUTE) < 10) ? "0" + cal.get(Calendar.MINUTE)
                    : cal.get(Calendar.MINUTE));
            // The AM/PM markers are fixed English text, not localized.
            final String AM_PM = (cal.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM";

            if (hours.contentEquals("0")) {
                hours = "12";
            }

            eventTime = Strings.build(new String[]{hours, ":", minutes, " ", AM_PM});
        } catch (final ParseException e) {
            eventTime = "";
            L.e(TAG, "", e);
        }

        return eventTime;
    }

    /**
     * Parses a 'yyyy-MM-dd HH:mm:ss' formatted time String to extract the time as felt by someone living in
     * europe (13:30).
     *
     * @param timeStr The time string to be parsed for the time.
     * @return the parsed time as a String
     */
    private static String getMilitaryTime(final String timeStr) {
        String eventTime;

        try {
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            final Date date = dateFormat.parse(timeStr);

            final Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            final int h = cal.get(Calendar.HOUR_OF_DAY);
            final int m = cal.get(Calendar.MINUTE);

            // Both fields are padded to two digits, so 9:05 gives "09:05".
            final String hours = "" + ((h < 10) ? "0" + h : h);
            final String minutes = "" + ((m < 10) ? "0" + m : m);

            eventTime = hours + ":" + minutes;
        } catch (final ParseException e) {
            eventTime = "";
            L.e(TAG, "", e);
        }

        return eventTime;
    }
}
