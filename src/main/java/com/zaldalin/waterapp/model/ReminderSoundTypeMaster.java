/*
 * Wraps one sound code string, which is public and starts as an empty string rather than null.
 */
package com.zaldalin.waterapp.model;

public class ReminderSoundTypeMaster {
    public String soundCode = "";

    public String getSoundCode() {
        return soundCode;
    }

    public void setSoundCode(String soundCode) {
        this.soundCode = soundCode;
    }
}
