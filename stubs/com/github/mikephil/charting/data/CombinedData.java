/* Stand-in for MPAndroidChart (not served here): keeps what StatisticsActivity hands it and draws it plainly. */
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.List;

/** The x labels with the bars and the line drawn over them. */
public class CombinedData {
    private final List<String> xValues;
    private BarData barData;
    private LineData lineData;

    public CombinedData(List<String> xValues) {
        this.xValues = xValues;
    }

    public List<String> getXVals() {
        return xValues;
    }

    public void setData(BarData data) {
        barData = data;
    }

    public void setData(LineData data) {
        lineData = data;
    }

    public BarData getBarData() {
        return barData;
    }

    public LineData getLineData() {
        return lineData;
    }

    public void setValueTypeface(Typeface typeface) {
    }
}
