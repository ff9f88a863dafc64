/*
 * Records a wall-clock start time in milliseconds at construction and again on restart; callers
 * compute elapsed time themselves.
 */
package com.rennetec.library;

public class Stopwatch {
    private long startTime;
    public Stopwatch() {
        startTime = System.currentTimeMillis();
    }

    public long getStartTime() {
        return startTime;
    }

    public void restart() {
        startTime = System.currentTimeMillis();
    }
}
