/* Stand-in for MPAndroidChart (not served here): keeps what StatisticsActivity hands it and draws it plainly. */
package com.github.mikephil.charting.data;

/** A bar; built from parts, its value is their sum, and no parts (null) is an empty bar. */
public class BarEntry extends Entry {

    public BarEntry(float value, int xIndex) {
        super(value, xIndex);
    }

    public BarEntry(float[] parts, int xIndex) {
        super(sum(parts), xIndex);
    }

    private static float sum(float[] parts) {
        float total = 0;
        for (int i = 0; parts != null && i < parts.length; i++) {
            total += parts[i];
        }
        return total;
    }
}
