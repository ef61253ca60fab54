package com.brarero.otdr.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.LimitLine;

import java.util.List;

/**
 * The CWDM bar chart. The render point is the pixel x of the selected bar (0 = none) and gets a
 * marker above the plot. The top and bottom lines are the high / low thresholds in dBm: their
 * values are written at the highest and lowest limit lines of the left axis.
 */
public class MyBarChart extends BarChart {
    private float renderPoint;
    private String top, bottom;

    public MyBarChart(Context context) { super(context); }

    public MyBarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public MyBarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setRenderPoint(float xPx) {
        renderPoint = xPx;
        invalidate();
    }

    public void setTopAndBottomLine(float high, float low) {
        top = String.valueOf(high);
        bottom = String.valueOf(low);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (content.width() <= 0) return;
        List<LimitLine> lines = axisLeft.getLimitLines();
        if (top != null && !lines.isEmpty()) {
            LimitLine hi = lines.get(0), lo = lines.get(0);
            for (LimitLine l : lines) {
                if (l.getLimit() > hi.getLimit()) hi = l;
                if (l.getLimit() < lo.getLimit()) lo = l;
            }
            drawLineText(canvas, hi, top);
            if (lo != hi) drawLineText(canvas, lo, bottom);
        }
        if (renderPoint > 0) {
            float s = dp(6);
            Path p = new Path();
            p.moveTo(renderPoint - s, content.top);
            p.lineTo(renderPoint + s, content.top);
            p.lineTo(renderPoint, content.top + s);
            p.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xff8b4513);
            canvas.drawPath(p, paint);
        }
    }

    private void drawLineText(Canvas canvas, LimitLine line, String text) {
        textPaint.setColor(line.getLineColor());
        canvas.drawText(text, content.right - dp(4) - textPaint.measureText(text), yToPixel(line.getLimit()) - dp(3), textPaint);
    }
}
