// Stand-in for MPAndroidChart's BarLineChartBase (not served by any reachable registry): a View that draws its data
// plainly between two y axes and an x axis and reports a tapped entry to its listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected T mData;
    protected Description description = new Description();
    protected final Legend legend = new Legend();
    protected final XAxis xAxis = new XAxis();
    protected final YAxis axisLeft = new YAxis();
    protected final YAxis axisRight = new YAxis();
    protected OnChartValueSelectedListener listener;
    protected Highlight highlighted;
    protected boolean drawBorders;
    protected int borderColor = 0xff000000;
    protected float borderWidth = 1f;
    /** The plot area in pixels, set by prepare(). */
    protected final RectF content = new RectF();
    /** The x range shown, set by prepare(). */
    protected float viewMin, viewMax = 1f;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private boolean moved;

    public BarLineChartBase(Context context) { this(context, null); }

    public BarLineChartBase(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setTextSize(dp(10));
    }

    protected float dp(float v) { return v * getResources().getDisplayMetrics().density; }

    public void setData(T data) { mData = data; invalidate(); }
    public T getData() { return mData; }
    public void setDescription(Description d) { description = d; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }
    public void setDrawBorders(boolean b) { drawBorders = b; }
    public void setBorderColor(int c) { borderColor = c; }
    public void setBorderWidth(float w) { borderWidth = w; }
    /** This stand-in shows the whole x range and does not zoom. */
    public void setScaleXEnabled(boolean b) { }
    /**
     * Ignored, like setScaleXEnabled; MPAndroidChart scales on y when this is enabled.
     */
    public void setScaleYEnabled(boolean b) { }
    public RectF getContentRect() { return content; }

    // ---- value <-> pixel mapping (valid after prepare(); onDraw calls it first) ----

    protected float xToPixel(float x) { return content.left + (x - viewMin) / (viewMax - viewMin) * content.width(); }
    protected float yToPixel(float y) { return yToPixel(y, axisLeft); }
    protected float yToPixel(float y, YAxis axis) {
        return content.bottom - (y - axis.getAxisMinimum()) / (axis.getAxisMaximum() - axis.getAxisMinimum()) * content.height();
    }
    protected float pixelToX(float px) {
        return content.width() <= 0 ? viewMin : viewMin + (px - content.left) / content.width() * (viewMax - viewMin);
    }

    /** Axis ranges from the data (hook: BarChart widens them for bars). */
    protected void calcAxes(float xMin, float xMax, float yMin, float yMax) {
        xAxis.calculate(xMin, xMax, 0f);
        axisLeft.calculate(yMin, yMax, 0.1f);
        axisRight.calculate(yMin, yMax, 0.1f);
    }

    /** Computes axis ranges, the shown x range and the plot area. */
    protected void prepare() {
        float[] r = mData == null ? null : mData.getRange();
        if (r == null) r = new float[]{0f, 1f, 0f, 1f};
        calcAxes(r[0], r[1], r[2], r[3]);
        viewMin = xAxis.getAxisMinimum();
        viewMax = xAxis.getAxisMaximum();
        float line = textPaint.getFontSpacing(), gap = dp(6);
        float left = gap, right = gap, top = gap, bottom = gap;
        if (showsLabels(axisLeft)) left += labelWidth(axisLeft) + gap;
        if (showsLabels(axisRight)) right += labelWidth(axisRight) + gap;
        if (showsLabels(xAxis)) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) top += line; else bottom += line;
        }
        if (legend.isEnabled() && mData != null) bottom += line;
        content.set(left, top, getWidth() - right, getHeight() - bottom);
    }

    private boolean showsLabels(AxisBase a) { return a.isEnabled() && a.isDrawLabelsEnabled(); }

    private float labelWidth(YAxis a) {
        float w = 0;
        for (float v : a.labelValues(a.getAxisMinimum(), a.getAxisMaximum())) w = Math.max(w, textPaint.measureText(a.getFormattedLabel(v)));
        return w;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        prepare();
        if (content.width() <= 0 || content.height() <= 0) return;
        drawGrid(canvas);
        int save = canvas.save();
        canvas.clipRect(content);
        if (mData != null) drawData(canvas);
        drawLimitLines(canvas);
        canvas.restoreToCount(save);
        drawAxes(canvas);
        drawExtras(canvas);
    }

    /** Draws the data sets inside the (clipped) plot area, including the highlighted entry. */
    protected abstract void drawData(Canvas canvas);

    protected void drawGrid(Canvas c) {
        paint.setStyle(Paint.Style.STROKE);
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            gridPaint(xAxis);
            for (float v : xAxis.labelValues(viewMin, viewMax)) c.drawLine(xToPixel(v), content.top, xToPixel(v), content.bottom, paint);
        }
        YAxis y = axisLeft.isEnabled() ? axisLeft : axisRight;
        if (y.isEnabled() && y.isDrawGridLinesEnabled()) {
            gridPaint(y);
            for (float v : y.labelValues(y.getAxisMinimum(), y.getAxisMaximum())) c.drawLine(content.left, yToPixel(v, y), content.right, yToPixel(v, y), paint);
        }
        paint.setPathEffect(null);
    }

    private void gridPaint(AxisBase a) {
        paint.setColor(a.getGridColor());
        paint.setStrokeWidth(dp(a.getGridLineWidth()));
        paint.setPathEffect(a.getGridDashPathEffect());
    }

    protected void drawLimitLines(Canvas c) {
        paint.setStyle(Paint.Style.STROKE);
        for (YAxis a : new YAxis[]{axisLeft, axisRight}) {
            for (LimitLine l : a.getLimitLines()) {
                if (!l.isEnabled()) continue;
                paint.setColor(l.getLineColor());
                paint.setStrokeWidth(dp(l.getLineWidth()));
                float y = yToPixel(l.getLimit(), a);
                c.drawLine(content.left, y, content.right, y, paint);
            }
        }
        for (LimitLine l : xAxis.getLimitLines()) {
            if (!l.isEnabled()) continue;
            paint.setColor(l.getLineColor());
            paint.setStrokeWidth(dp(l.getLineWidth()));
            c.drawLine(xToPixel(l.getLimit()), content.top, xToPixel(l.getLimit()), content.bottom, paint);
        }
    }

    protected void drawAxes(Canvas c) {
        paint.setStyle(Paint.Style.STROKE);
        // Every axis line is drawn in one fixed grey here; MPAndroidChart draws each axis line in
        // that axis's own line colour.
        paint.setColor(0xff808080);
        float gap = dp(4);
        if (xAxis.isEnabled()) {
            boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
            float y = top ? content.top : content.bottom;
            paint.setStrokeWidth(dp(xAxis.getAxisLineWidth()));
            c.drawLine(content.left, y, content.right, y, paint);
            if (xAxis.isDrawLabelsEnabled()) {
                textPaint.setColor(xAxis.getTextColor());
                float[] values = xAxis.labelValues(viewMin, viewMax);
                float ty = top ? y - gap : y + gap - textPaint.ascent();
                for (int i = 0; i < values.length; i++) {
                    String s = xAxis.getFormattedLabel(values[i]);
                    float w = textPaint.measureText(s), x = xToPixel(values[i]) - w / 2;
                    if (xAxis.isAvoidFirstLastClippingEnabled() && (i == 0 || i == values.length - 1)) {
                        x = Math.max(content.left, Math.min(x, content.right - w));
                    }
                    c.drawText(s, x, ty, textPaint);
                }
            }
        }
        for (YAxis a : new YAxis[]{axisLeft, axisRight}) {
            if (!a.isEnabled()) continue;
            boolean left = a == axisLeft;
            float x = left ? content.left : content.right;
            paint.setStrokeWidth(dp(a.getAxisLineWidth()));
            c.drawLine(x, content.top, x, content.bottom, paint);
            if (!a.isDrawLabelsEnabled()) continue;
            textPaint.setColor(a.getTextColor());
            for (float v : a.labelValues(a.getAxisMinimum(), a.getAxisMaximum())) {
                String s = a.getFormattedLabel(v);
                float tx = left ? x - gap - textPaint.measureText(s) : x + gap;
                c.drawText(s, tx, yToPixel(v, a) - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            }
        }
    }

    /** Borders, description and legend. */
    protected void drawExtras(Canvas c) {
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            paint.setStrokeWidth(dp(borderWidth));
            c.drawRect(content, paint);
        }
        if (description != null && description.isEnabled() && !description.getText().isEmpty()) {
            textPaint.setColor(description.getTextColor());
            String s = description.getText();
            c.drawText(s, content.right - dp(4) - textPaint.measureText(s), content.bottom - dp(4), textPaint);
        }
        if (legend.isEnabled() && mData != null) {
            float x = content.left, y = getHeight() - dp(6), box = -textPaint.ascent();
            textPaint.setColor(legend.getTextColor());
            paint.setStyle(Paint.Style.FILL);
            for (DataSet<? extends Entry> s : mData.getDataSets()) {
                if (s.getLabel() == null || s.getLabel().isEmpty()) continue;
                paint.setColor(s.getColor());
                c.drawRect(x, y - box, x + box, y, paint);
                c.drawText(s.getLabel(), x + box + dp(4), y, textPaint);
                x += box + dp(16) + textPaint.measureText(s.getLabel());
            }
        }
    }

    // ---- selection ----

    /** Whether a tap at x may select entry e (BarChart: only on the bar). */
    protected boolean accepts(Entry e, float x) { return true; }

    /** The entry nearest x over the sets that allow highlighting, or null. */
    protected Highlight findHighlight(float x) {
        if (mData == null) return null;
        Entry best = null;
        int bestSet = -1;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            DataSet<? extends Entry> s = mData.getDataSetByIndex(i);
            if (!s.isHighlightEnabled()) continue;
            Entry e = s.getEntryForXValue(x);
            if (e != null && (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x))) {
                best = e;
                bestSet = i;
            }
        }
        return best == null || !accepts(best, x) ? null : new Highlight(best.getX(), bestSet);
    }

    /** The entry a highlight points at in the current data, or null. */
    public Entry getEntryForHighlight(Highlight h) {
        if (h == null || mData == null) return null;
        DataSet<? extends Entry> s = mData.getDataSetByIndex(h.getDataSetIndex());
        return s == null ? null : s.getEntryForXValue(h.getX());
    }

    public void highlightValue(Highlight h, boolean callListener) {
        prepare();
        Entry e = getEntryForHighlight(h);
        highlighted = e == null ? null : h;
        if (highlighted != null) h.setDraw(xToPixel(e.getX()));
        if (callListener && listener != null) {
            if (highlighted == null) listener.onNothingSelected(); else listener.onValueSelected(e, h);
        }
        invalidate();
    }

    /** A tap selects the nearest entry; tapping it again (or nothing) clears the selection. */
    protected void onTap(float xPx, float yPx) {
        Highlight h = findHighlight(pixelToX(xPx));
        highlightValue(h == null || h.equalTo(highlighted) ? null : h, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only taps are handled here: a move over 8 dp or a second finger cancels the tap, and
        // nothing drags, flings or pinch-zooms, whereas MPAndroidChart's bar and line charts drag
        // and zoom by default.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                moved = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > dp(8)) moved = true;
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    onTap(ev.getX(), ev.getY());
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
