/*
 * Keeps a user's water volume target with its unit, notification sound settings and an all-day
 * body target flag. Each value is stored and returned unchanged.
 */
package com.zaldalin.waterapp.model;

public class UserSettings {

    /**
     * The target and its unit are separate fields. Changing the unit string does not convert the
     * float, so callers must keep the two consistent.
     */
    private float waterVolumeTarget;

    private String waterVolumeUnit;


    /**
     * The sound name starts as an empty string rather than null, and the sound-on and vibration
     * ints both start at 0.
     */
    private String notificationSound = "";
    private int notificationSoundOn = 0;
    private int notificationVibration = 0;

    /**
     * Defaults to 1, unlike the other int fields here, which start at 0.
     */
    private int allDayBodyTarget = 1;

    public int getAllDayBodyTarget() {
        return allDayBodyTarget;
    }

    public String getNotificationSound() {
        return notificationSound;
    }

    public int getNotificationSoundOn() {
        return notificationSoundOn;
    }

    public int getNotificationVibration() {
        return notificationVibration;
    }

    public float getWaterVolumeTarget() {
        return waterVolumeTarget;
    }

    public String getWaterVolumeUnit() {
        return waterVolumeUnit;
    }

    public void setAllDayBodyTarget(int allDayBodyTarget) {
        this.allDayBodyTarget = allDayBodyTarget;
    }

    public void setNotificationSound(String notificationSound) {
        this.notificationSound = notificationSound;
    }

    public void setNotificationSoundOn(int notificationSoundOn) {
        this.notificationSoundOn = notificationSoundOn;
    }

    public void setNotificationVibration(int notificationVibration) {
        this.notificationVibration = notificationVibration;
    }

    public void setWaterVolumeTarget(float waterVolumeTarget) {
        this.waterVolumeTarget = waterVolumeTarget;
    }

    public void setWaterVolumeUnit(String waterVolumeUnit) {
        this.waterVolumeUnit = waterVolumeUnit;
    }
}
