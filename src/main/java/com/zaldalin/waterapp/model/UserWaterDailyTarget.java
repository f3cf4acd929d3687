/*
 * Records a water quantity target for the span from startTime to endTime, with its unit, an
 * override flag and an all-day flag, keyed by an int id. Setters store values as given: nothing
 * checks that endTime follows startTime or converts the quantity between units.
 */
package com.zaldalin.waterapp.model;

public class UserWaterDailyTarget {

    private int id;


    /**
     * Both times are longs, and the class places no range or unit on them.
     */
    private long startTime;


    private long endTime;


    /**
     * Starts as an empty string rather than null, while waterQuantityTarget starts at 0.
     */
    private String quantityUnit = "";


    private int isQuantityOverriden;


    private float waterQuantityTarget;


    /**
     * Explicitly starts at 0. isQuantityOverriden also reads 0 until set, through the int default.
     */
    private int allDayTarget = 0;

    public int getAllDayTarget() {
        return allDayTarget;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    public int getIsQuantityOverriden() {
        return isQuantityOverriden;
    }

    public String getQuantityUnit() {
        return quantityUnit;
    }

    public long getStartTime() {
        return startTime;
    }

    public float getWaterQuantityTarget() {
        return waterQuantityTarget;
    }

    public void setAllDayTarget(int allDayTarget) {
        this.allDayTarget = allDayTarget;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsQuantityOverriden(int isQuantityOverriden) {
        this.isQuantityOverriden = isQuantityOverriden;
    }

    public void setQuantityUnit(String quantityUnit) {
        this.quantityUnit = quantityUnit;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setWaterQuantityTarget(float waterQuantityTarget) {
        this.waterQuantityTarget = waterQuantityTarget;
    }
}
