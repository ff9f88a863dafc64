/*
 * Describes one configurable event and decides whether it currently applies. getSatisfiedValue
 * returns -1 when the event was shown within its interval, lies outside its schedule or fails any
 * attribute rule; otherwise it returns a positive score built from the base value and the rule
 * scores. The time the event was last shown is kept in ProximitySettings under the event id;
 * markShown writes it and the interval check reads it back.
 */
package com.rennetec.library;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Event implements Serializable {

    private int id;
    private int baseValue;
    private String title;
    private String description;
    private Schedule schedule;
    private int intervalMinutes = 0;
    private List conditions = new ArrayList();
    private Action action;
    private TagData notification;
    private HashMap variables;

    public Event(int id) {
        this.id = id;
    }

    /**
     * A base value of zero or below counts as 1, so a satisfied event scores at least 1 before any
     * rule scores are added.
     */
    int getBaseValue() {
        return baseValue > 0 ? baseValue : 1;
    }

    /**
     * The checks run in order and stop at the first failure. For example, a base of 0 becomes 1,
     * and rules scoring 2 and 0 then give 3; any rule scoring -1 makes the whole result -1.
     */
    protected int getSatisfiedValue(Context context) {
        long ts = System.currentTimeMillis();

        AttributeRule condition;

        int value;

        // The interval check only runs when an interval is set, so with intervalMinutes 0 the
        // event can be offered on every call.
        if (intervalMinutes > 0 && isWithinInterval(context, ts)) {
            return -1;
        }

        if (schedule != null && !schedule.isActiveAt(ts)) {
            if (ProximitySettings.debugLogging) {
                Log.d("ProximitySDK", "getSatisfiedValue: Outside of schedule for event " + id + ".");
            }
            return -1;
        }

        value = getBaseValue();

        for (Object object : conditions) {
            condition = (AttributeRule) object;
            int score = condition.evaluate(context, condition.attributeName);

            if (score < 0) {
                if (ProximitySettings.debugLogging) {
                    Log.d("ProximitySDK", "getSatisfiedValue: Condition \"" + condition.attributeName + "\" has not been met for event " + id + ".");
                }
                return -1;
            }
            value = value + score;
        }

        if (ProximitySettings.debugLogging) {
            Log.d("ProximitySDK", "getSatisfiedValue: value " + value + " for event " + id + ".");
        }

        return value;
    }

    void setIntervalMinutes(int intervalMinutes) {
        this.intervalMinutes = intervalMinutes;
    }

    void setAction(Action action) {
        this.action = action;
    }

    void setNotification(TagData notification) {
        this.notification = notification;
    }

    void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    void addCondition(AttributeRule condition) {
        conditions.add(condition);
    }

    void setDescription(String description) {
        this.description = description;
    }

    void setVariables(HashMap variables) {
        this.variables = variables;
    }

    /**
     * The 60000L literal keeps the product in long arithmetic; with int math, intervals above
     * 35791 minutes would overflow. For example, an interval of 30 blocks the event until 1800000
     * ms have passed since markShown.
     */
    protected boolean isWithinInterval(Context context, long ts) {
        long offset = ts - getLastShownTime(context);
        if (offset < this.intervalMinutes * 60000L) {
            if (ProximitySettings.debugLogging)
                Log.d("ProximitySDK", "getSatisfiedValue: Event " + id + " has already been shown within the offer interval: " + this.intervalMinutes);
            return true;
        }
        return false;
    }

    protected long getLastShownTime(Context context) {
        return ProximitySettings.getInstance().getStoredLong(context, id);
    }

    void setBaseValue(int baseValue) {
        this.baseValue = baseValue;
    }

    /**
     * Stores ts as the last shown time that isWithinInterval later compares against.
     */
    void markShown(Context context, long ts) {
        ProximitySettings.getInstance().storeLong(context, id, ts);
    }

    void setTitle(String title) {
        this.title = title;
    }

    public Action getAction() {
        return action;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public TagData getNotification() {
        return notification;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public String getTitle() {
        return title;
    }

    public HashMap getVariables() {
        return variables;
    }
}
