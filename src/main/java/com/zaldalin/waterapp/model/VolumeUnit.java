/*
 * Wraps one volume unit code string, which stays null until setVolumnUnitCode is called.
 */
package com.zaldalin.waterapp.model;

public class VolumeUnit {

    private String volumnUnitCode;

    public String getVolumnUnitCode() {
        return volumnUnitCode;
    }

    public void setVolumnUnitCode(String volumnUnitCode) {
        this.volumnUnitCode = volumnUnitCode;
    }
}
