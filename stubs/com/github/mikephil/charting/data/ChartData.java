/* Stand-in for MPAndroidChart (not served here): keeps what StatisticsActivity hands it and draws it plainly. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

/** The data sets of one kind of chart. */
public class ChartData<S extends DataSet<? extends Entry>> {
    private final ArrayList<S> dataSets = new ArrayList<S>();

    public void addDataSet(S dataSet) {
        dataSets.add(dataSet);
    }

    public ArrayList<S> getDataSets() {
        return dataSets;
    }

    /** The largest entry value, 0 when there is none. */
    public float getYMax() {
        float max = 0;
        for (S set : dataSets) {
            for (Entry entry : set.getEntries()) {
                max = Math.max(max, entry.getVal());
            }
        }
        return max;
    }

    /** The mean of every entry's value. */
    public float getAverage() {
        float total = 0;
        int count = 0;
        for (S set : dataSets) {
            for (Entry entry : set.getEntries()) {
                total += entry.getVal();
                count++;
            }
        }
        return count == 0 ? 0 : total / count;
    }

    public void setDrawValues(boolean draw) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }
}
