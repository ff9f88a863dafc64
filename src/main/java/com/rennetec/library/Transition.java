/*
 * Declares the abstract contract for a transition: id, name and visit accessors, a settable
 * duration, reset, and hooks taking an EventType and Event to decide triggering, record and create
 * events, and reset visits.
 */
package com.rennetec.library;

import android.content.Context;

abstract class Transition {

    abstract public int getId();
    abstract public String getName();
    abstract public String getVisitID();

    abstract long getDuration();
    abstract void setDuration(long value);

    abstract void reset();

    protected abstract boolean shouldTrigger(EventType eventType, Event event);

    protected abstract void recordEvent(EventType eventType, Event event);
    protected abstract Event createEvent(Context context, EventType eventType);
    protected abstract void resetVisit(EventType eventType);
}
