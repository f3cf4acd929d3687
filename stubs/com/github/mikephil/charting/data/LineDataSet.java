/* Stand-in for MPAndroidChart (not served here): keeps what StatisticsActivity hands it and draws it plainly. */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    private int circleColor;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleColorHole(int color) {
    }

    public void setCircleSize(float size) {
    }

    public void setFillColor(int color) {
    }

    public void setLineWidth(float width) {
    }

    public void setDrawCubic(boolean cubic) {
    }
}
