// Stand-in for MPAndroidChart's LineChart: each set drawn as a polyline over its entries in the visible x range.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class LineChart extends BarLineChartBase<LineData> {
    private static final ValueFormatter PLAIN = new ValueFormatter() { };
    /** Values and circles are drawn only while at most this many entries are visible. */
    protected static final int MAX_VISIBLE_MARKS = 100;

    public LineChart(Context context) { super(context); }

    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public LineChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected void drawData(Canvas c) {
        for (int i = 0; i < mData.getDataSetCount(); i++) drawDataSet(c, mData.getDataSetByIndex(i), i);
    }

    protected void drawDataSet(Canvas c, LineDataSet set, int index) {
        if (set.getEntryCount() == 0) return;
        int from = Math.max(0, set.getEntryIndex(viewMin) - 1), to = Math.min(set.getEntryCount() - 1, set.getEntryIndex(viewMax) + 1);
        Path path = new Path();
        for (int j = from; j <= to; j++) {
            Entry e = set.getEntryForIndex(j);
            if (j == from) path.moveTo(xToPixel(e.getX()), yToPixel(e.getY()));
            else path.lineTo(xToPixel(e.getX()), yToPixel(e.getY()));
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(dp(set.getLineWidth()));
        c.drawPath(path, paint);
        if (to - from < MAX_VISIBLE_MARKS) {
            ValueFormatter f = set.getValueFormatter() != null ? set.getValueFormatter() : PLAIN;
            paint.setStyle(Paint.Style.FILL);
            textPaint.setColor(0xff000000);
            for (int j = from; j <= to; j++) {
                Entry e = set.getEntryForIndex(j);
                float x = xToPixel(e.getX()), y = yToPixel(e.getY());
                if (set.isDrawCirclesEnabled()) c.drawCircle(x, y, dp(3), paint);
                if (set.isDrawValuesEnabled()) {
                    String s = f.getFormattedValue(e.getY());
                    c.drawText(s, x - textPaint.measureText(s) / 2, y - dp(5), textPaint);
                }
            }
        }
        if (highlighted != null && highlighted.getDataSetIndex() == index && set.isDrawHighlightIndicatorsEnabled()) {
            Entry e = set.getEntryForXValue(highlighted.getX());
            float x = xToPixel(e.getX()), y = yToPixel(e.getY());
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getHighLightColor());
            paint.setStrokeWidth(dp(1));
            c.drawLine(x, content.top, x, content.bottom, paint);
            c.drawLine(content.left, y, content.right, y, paint);
        }
    }
}
