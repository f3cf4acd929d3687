/* Stand-in for MPAndroidChart (not served here): keeps what StatisticsActivity hands it and draws it plainly. */
package com.github.mikephil.charting.components;

public class YAxis {
    public enum AxisDependency { LEFT }

    public void setDrawLabels(boolean draw) {
    }
}
