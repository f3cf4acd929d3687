/* Stand-in for MPAndroidChart (not served here): keeps what StatisticsActivity hands it and draws it plainly. */
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {
}
