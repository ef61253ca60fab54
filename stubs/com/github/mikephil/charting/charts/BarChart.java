// Stand-in for MPAndroidChart's BarChart: one bar per entry, drawn from 0 (or the axis floor) to its value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class BarChart extends BarLineChartBase<BarData> {
    private static final ValueFormatter PLAIN = new ValueFormatter() { };
    protected boolean drawValueAboveBar = true, fitBars;

    public BarChart(Context context) { super(context); }

    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setDrawValueAboveBar(boolean b) { drawValueAboveBar = b; }
    public void setFitBars(boolean b) { fitBars = b; }

    @Override
    protected void calcAxes(float xMin, float xMax, float yMin, float yMax) {
        float half = fitBars && mData != null ? mData.getBarWidth() / 2 : 0f;
        super.calcAxes(xMin - half, xMax + half, Math.min(0f, yMin), Math.max(0f, yMax));
    }

    @Override
    protected boolean accepts(Entry e, float x) {
        return Math.abs(e.getX() - x) <= mData.getBarWidth() / 2;
    }

    @Override
    protected void drawData(Canvas c) {
        float half = mData.getBarWidth() / 2;
        float base = yToPixel(Math.max(axisLeft.getAxisMinimum(), Math.min(0f, axisLeft.getAxisMaximum())));
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            BarDataSet set = mData.getDataSetByIndex(i);
            for (BarEntry e : set.getValues()) {
                float l = xToPixel(e.getX() - half), r = xToPixel(e.getX() + half), top = yToPixel(e.getY());
                paint.setColor(set.getColor());
                c.drawRect(l, Math.min(top, base), r, Math.max(top, base), paint);
                if (highlighted != null && highlighted.getDataSetIndex() == i && highlighted.getX() == e.getX()) {
                    paint.setColor((set.getHighLightColor() & 0xffffff) | (set.getHighLightAlpha() << 24));
                    c.drawRect(l, Math.min(top, base), r, Math.max(top, base), paint);
                }
                if (set.isDrawValuesEnabled()) {
                    // Values are always formatted by a plain formatter and drawn in black here;
                    // MPAndroidChart takes the value formatter and text colour from the data set.
                    String s = PLAIN.getFormattedValue(e.getY());
                    float ty = drawValueAboveBar ? top - dp(3) : top - textPaint.ascent() + dp(2);
                    textPaint.setColor(0xff000000);
                    c.drawText(s, (l + r - textPaint.measureText(s)) / 2, ty, textPaint);
                }
            }
        }
    }
}
