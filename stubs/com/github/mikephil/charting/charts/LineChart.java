// Stand-in for MPAndroidChart's LineChart: the data holder of a line chart; MyLineChart draws the trace itself.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    /** The trace is drawn by the subclass (MyLineChart draws its own). */
    @Override
    protected void drawData(Canvas c) { }
}
