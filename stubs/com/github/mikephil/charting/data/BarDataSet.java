/* Stand-in for MPAndroidChart (not served here): keeps what StatisticsActivity hands it and draws it plainly. */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public void setBarSpacePercent(float percent) {
    }
}
