/* Stand-in for MPAndroidChart (not served here): keeps what StatisticsActivity hands it and draws it plainly. */
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/** A labelled series of entries with the look it is drawn in. */
public class DataSet<T extends Entry> {
    private final List<T> entries;
    private int color;

    /**
     * The label is dropped here, whereas MPAndroidChart keeps it for the legend.
     */
    public DataSet(List<T> entries, String label) {
        this.entries = entries;
    }

    public List<T> getEntries() {
        return entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setValueFormatter(ValueFormatter formatter) {
    }

    public void setValueTypeface(Typeface typeface) {
    }

    public void setValueTextColor(int color) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setDrawValues(boolean draw) {
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }
}
