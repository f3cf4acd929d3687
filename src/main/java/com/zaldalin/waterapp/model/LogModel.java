/*
 * Pairs an alarm time with an alert type, both kept as strings and returned exactly as set, null
 * by default.
 */
package com.zaldalin.waterapp.model;

public class LogModel {

    private String alarmTime;
    private String alartType;

    public String getAlarmTime() {
        return alarmTime;
    }

    public String getAlartType() {
        return alartType;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public void setAlartType(String alartType) {
        this.alartType = alartType;
    }
}
