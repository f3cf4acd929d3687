/*
 * Pairs an already formatted volume text with its unit label for display.
 */
package com.zaldalin.waterapp.ui.model;

/**
 * A formatted volume and its unit label.
 */
public class Quantity {
    private String volume;
    private String unit;

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public String toString() {
        // Joins the two with a single space, so "2.5" and "L" give "2.5 L". A field left unset
        // prints as "null".
        return volume + " " + unit;
    }
}
