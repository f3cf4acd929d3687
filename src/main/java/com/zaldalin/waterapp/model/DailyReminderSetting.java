/*
 * Carries one reminder schedule row as ints: a day of week, start and stop times, an interval, a
 * reminder flag and an id. Each value is read and written through plain accessors with no checks.
 */
package com.zaldalin.waterapp.model;

public class DailyReminderSetting {


    private int dayOfWeek = 0;

    private int startTime = 0;

    private int stopTime = 0;

    private int interval = 0;

    /**
     * Starts at 1 while every other field here starts at 0, so a freshly built object already
     * reads as having the reminder set.
     */
    private int reminderSet = 1;


    private int id = 0;

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public int getId() {
        return id;
    }

    public int getInterval() {
        return interval;
    }

    public int getReminderSet() {
        return reminderSet;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getStopTime() {
        return stopTime;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setReminderSet(int reminderSet) {
        this.reminderSet = reminderSet;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(int stopTime) {
        this.stopTime = stopTime;
    }

}
