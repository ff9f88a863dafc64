/*
 * Decides whether a timestamp falls inside a schedule given as a JSON array of entries, where one
 * entry allowing the time is enough. An entry may bound dates with start_date and end_date, repeat
 * every interval days from start_date, bound time of day with start_time and end_time, and
 * restrict calendar fields through a cron object of year, month, day, week and weekday patterns.
 * Checks run in that order and the first failing one rejects the entry. An absent top-level field
 * leaves its check passing.
 */
package com.rennetec.library;

import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Schedule implements Serializable {

    /**
     * Array stored as text and parsed again on every isActiveAt call; null until setSchedule gets
     * a non-null array.
     */
    String scheduleJson;

    public boolean setSchedule(JSONArray json) {
        if (json == null) return false;
        scheduleJson = json.toString();
        return true;
    }

    /**
     * Returns null on invalid JSON, which isActiveAt treats as inactive.
     */
    protected JSONArray parseSchedule() {
        JSONArray retVal = null;
        try {
            retVal = new JSONArray(scheduleJson);
        } catch (JSONException e) {
            Log.e("ProximitySDK", "Couldn't create JSONArray from schedule: "+ e.getMessage());
        }
        return retVal;
    }

    /**
     * An entry that throws is logged and skipped, so later entries are still tried. Adding the
     * offset turns the timestamp into local wall-clock time read through UTC calendars, so a
     * start_time of 09:00:00 means 09:00 local.
     */
    public boolean isActiveAt(long date){
        if (scheduleJson == null) return false;

        JSONArray schedule = parseSchedule();
        if (schedule == null) return false;
        date += getUtcOffset();
        for (int i = 0; i <schedule.length(); i++) {
            try {
                JSONObject exclusions = schedule.getJSONObject(i);
                boolean retVal = true;
                if (isBeforeStartDate(date, exclusions)) {
                    retVal = false;
                }
                else if (isAfterEndDate(date, exclusions)) {
                    retVal = false;
                }
                else if (isOffInterval(date, exclusions)) {
                    retVal = false;
                }
                else if (isBeforeStartTime(date, exclusions)) {
                    retVal = false;
                }
                else if (isAfterEndTime(date, exclusions)) {
                    retVal = false;
                }
                else if (matchesCron(date, exclusions)) {
                    retVal = false;
                }

                if (retVal == true) {
                    return true; //day does not appear in an exclusion and all fields in at least one condition matched.
                }
                //else continue testing against other exclusion entries
            } catch (JSONException | ParseException | NumberFormatException  e) {
                Log.e("ProximitySDK", "Couldn't set schedule: "+ e.getMessage());
            }
        }

        return false;
    }

    /**
     * Offset of the default time zone, daylight saving included, as it stands now and not at the
     * timestamp being checked.
     */
    private long getUtcOffset(){
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
    }

    /**
     * A timestamp before midnight UTC of start_date is excluded.
     */
    private boolean isBeforeStartDate(long date, JSONObject excludedDay) throws ParseException, JSONException {
        boolean retVal = false;
        if (excludedDay.has("start_date")) {
            String startDateStr = excludedDay.getString("start_date");
            long startDate = parseDate(startDateStr);
            if (date < startDate) {
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * end_date is parsed to midnight UTC of that day, and any later timestamp is excluded.
     */
    private boolean isAfterEndDate(long date, JSONObject excludedDay) throws ParseException, JSONException {
        boolean retVal = false;
        if (excludedDay.has("end_date")) {
            String endDateStr = excludedDay.getString("end_date");
            long endDate = parseDate(endDateStr);
            if (date > endDate) {
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Needs start_date whenever interval is present; otherwise getString throws and the entry is
     * skipped. Example: with interval 3, a timestamp 10 days after the start gives 10 % 3 = 1 and
     * is excluded, while 9 days gives 0 and passes. Partial days are truncated.
     */
    private boolean isOffInterval(long date, JSONObject excludedDay) throws ParseException, JSONException {
        boolean retVal = false;
        if (hasInterval(excludedDay)) {
            String startDateStr = excludedDay.getString("start_date");
            String intervalStr = excludedDay.getString("interval");
            long startDate = parseDate(startDateStr);
            long interval = Long.valueOf(intervalStr);
            long numDays = (date - startDate) / 86400000; //days since start date
            if (numDays % interval != 0) {
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * parseTime gives milliseconds since midnight of the epoch day, so both sides compare as
     * milliseconds since midnight. Example: 09:30:00 is 34,200,000; a shifted time of 09:29:59 is
     * excluded, and 09:30:00 exactly passes.
     */
    private boolean isBeforeStartTime(long date, JSONObject excludedDay) throws ParseException, JSONException {
        boolean retVal = false;
        if (excludedDay.has("start_time")) {
            String startTimeStr = excludedDay.getString("start_time");
            long startTime = parseTime(startTimeStr) % 86400000;
            if ( (date % 86400000) < startTime) {
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * The window does not wrap past midnight: with start_time later than end_time, every time of
     * day fails one of the two checks.
     */
    private boolean isAfterEndTime(long date, JSONObject excludedDay) throws ParseException, JSONException {
        boolean retVal = false;
        if (excludedDay.has("end_time")) {
            String endTimeStr = excludedDay.getString("end_time");
            long endTime = parseTime(endTimeStr) % 86400000;
            if ( (date % 86400000) > endTime) {
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Fields are read in the order year, month, day, week, weekday, and reading stops at the first
     * field that excludes the time. A missing field throws JSONException only when every field
     * before it passed, and the entry is then skipped.
     */
    private boolean matchesCron(long date, JSONObject excludedDay) throws JSONException {
        boolean retVal = false;
        if (excludedDay.has("cron")) {
            JSONObject cron = excludedDay.getJSONObject("cron");
            if (matchesYear(date, cron) ||
                    matchesMonth(date, cron) ||
                    matchesDay(date, cron) ||
                    matchesWeek(date, cron) ||
                    matchesWeekday(date, cron)) {

                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * UTC because isActiveAt has already shifted the timestamp to local wall-clock time.
     */
    private Calendar getCalendar(long date) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(date);
        return calendar;
    }

    private long getYear(long date) {
        Calendar calendar = getCalendar(date);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Calendar months start at 0, so adding 1 gives 1 for January through 12.
     */
    private long getMonth(long date) {
        Calendar calendar = getCalendar(date);
        return calendar.get(Calendar.MONTH) + 1;
    }

    private long getDayOfMonth(long date) {
        Calendar calendar = getCalendar(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Week numbering follows the first day of week and the minimal days of the default locale's
     * calendar.
     */
    private long getWeekOfMonth(long date) {
        Calendar calendar = getCalendar(date);
        return calendar.get(Calendar.WEEK_OF_MONTH);
    }

    /**
     * Calendar numbers Sunday as 1, so this gives 0 for Sunday through 6 for Saturday.
     */
    private long getDayOfWeek(long date) {
        Calendar calendar = getCalendar(date);
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    private boolean matchesYear(long date, JSONObject schedule) throws JSONException {
        String yearStr = schedule.getString("year");
        long year = getYear(date);
        return isExcludedValue(yearStr, year);
    }

    private boolean matchesMonth(long date, JSONObject schedule) throws JSONException {
        String monthStr = schedule.getString("month");
        long month = getMonth(date);
        return isExcludedValue(monthStr, month);
    }

    private boolean matchesDay(long date, JSONObject schedule) throws JSONException {
        String dayStr = schedule.getString("day");
        long day = getDayOfMonth(date);
        return isExcludedValue(dayStr, day);
    }

    private boolean matchesWeek(long date, JSONObject schedule) throws JSONException {
        String weekStr = schedule.getString("week");
        long week = getWeekOfMonth(date);
        return isExcludedValue(weekStr, week);
    }

    private boolean matchesWeekday(long date, JSONObject schedule) throws JSONException {
        String weekdayStr = schedule.getString("weekday");
        long weekday = getDayOfWeek(date);
        return isExcludedValue(weekdayStr, weekday);
    }

    /**
     * Dash is tested before comma, so a value containing both is parsed as a range. Ranges are
     * inclusive: 13-16 excludes 12 and allows 13 and 16. Lists compare text, so 8,22,50 allows 22,
     * but an item written with spaces never matches. A non-numeric bound or single value throws
     * NumberFormatException, which skips the entry.
     */
    private Boolean isExcludedValue(String value, long target){
        //determines if the target value is included in a dynamic date range value such as "*", "2", or "13-16" or "8,22,50"

        if (isWildcard(value)) {
            return false; //dates always match the "*" wildcard -> not excluded
        }
        else if (containsDash(value)) {
            //range of values implies exclusions outside the range
            String[] bounds = value.split("-");
            long min = Long.valueOf(bounds[0]);
            long max = Long.valueOf(bounds[1]);
            if (target < min || target > max) {
                return true; //outside value bounds -> excluded
            }
            else {
                return false; //within value bounds -> not excluded
            }
        }
        else if (containsComma(value)) {
            //list of values implies exclusions not in the list
            List<String> list = Arrays.asList(value.split(","));
            if (list.contains(String.valueOf(target))) {
                return false;
            }
            else {
                return true;
            }
        }
        else {
            //single value implies exclusions everything but the value
            long singleVal = Long.valueOf(value);
            if (target == singleVal) {
                return false; //matches single value -> not excluded
            }
            else {
                return true; //does not match -> excluded
            }
        }
    }

    private boolean isWildcard(String value){
        return value.equals("*");
    }

    private boolean containsComma(String value) {
        return value.contains(",");
    }

    private boolean containsDash(String value) {
        return value.contains("-");
    }

    /**
     * Only a positive interval counts, which keeps isOffInterval from taking a remainder by zero;
     * a non-numeric interval throws NumberFormatException.
     */
    private boolean hasInterval(JSONObject e) throws JSONException {
        return e.has("interval") && (Long.valueOf(e.getString("interval")) > 0);
    }

    /**
     * Gives midnight UTC of the given day, on the same clock as the shifted timestamps; a new
     * formatter is built for each call.
     */
    private long parseDate(String date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.parse(date).getTime();
    }

    private long parseTime(String time) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.parse(time).getTime();
    }
}
