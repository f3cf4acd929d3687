/* Stand-in for MPAndroidChart (not served here): keeps what StatisticsActivity hands it and draws it plainly. */
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendForm { CIRCLE }

    public void setForm(LegendForm form) {
    }

    public void setCustom(int[] colors, String[] labels) {
    }
}
