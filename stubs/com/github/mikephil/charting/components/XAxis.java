/* Stand-in for MPAndroidChart (not served here): keeps what StatisticsActivity hands it and draws it plainly. */
package com.github.mikephil.charting.components;

public class XAxis {
    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition position) {
    }

    public void setDrawGridLines(boolean draw) {
    }

    public void setLabelsToSkip(int count) {
    }
}
