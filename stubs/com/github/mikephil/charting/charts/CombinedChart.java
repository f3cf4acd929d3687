/* Stand-in for MPAndroidChart (not served here): keeps what StatisticsActivity hands it and draws it plainly. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

/** Draws the bars of its data and a dot for each point of its line, on one value scale. */
public class CombinedChart extends View {
    public enum DrawOrder { BAR, BUBBLE, CANDLE, LINE, SCATTER }

    private final XAxis xAxis = new XAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CombinedData data;

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(CombinedData data) {
        this.data = data;
    }

    public CombinedData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With null data or no x values this stub draws nothing, whereas MPAndroidChart draws its
        // no-data text when it has no data.
        if (data == null || data.getXVals().isEmpty()) {
            return;
        }
        float max = 0;
        if (data.getBarData() != null) {
            max = data.getBarData().getYMax();
        }
        if (data.getLineData() != null) {
            max = Math.max(max, data.getLineData().getYMax());
        }
        if (max <= 0) {
            return;
        }
        float slot = (float) getWidth() / data.getXVals().size();
        float scale = getHeight() / max;
        if (data.getBarData() != null) {
            for (BarDataSet set : data.getBarData().getDataSets()) {
                paint.setColor(set.getColor());
                for (Entry entry : set.getEntries()) {
                    float left = entry.getXIndex() * slot + slot / 4;
                    canvas.drawRect(left, getHeight() - entry.getVal() * scale, left + slot / 2, getHeight(), paint);
                }
            }
        }
        if (data.getLineData() != null) {
            for (LineDataSet set : data.getLineData().getDataSets()) {
                paint.setColor(set.getCircleColor());
                for (Entry entry : set.getEntries()) {
                    canvas.drawCircle(entry.getXIndex() * slot + slot / 2, getHeight() - entry.getVal() * scale, 5, paint);
                }
            }
        }
    }

    public void setDrawBarShadow(boolean draw) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean draw) {
    }

    public void setDescription(String description) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setMaxVisibleValueCount(int count) {
    }

    /**
     * The order is ignored: this stub always draws the bars first and the line's dots over them,
     * while MPAndroidChart follows the given order.
     */
    public void setDrawOrder(DrawOrder[] order) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean above) {
    }
}
