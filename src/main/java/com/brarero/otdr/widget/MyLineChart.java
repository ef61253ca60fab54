/*
 * Draws an OTDR trace without the parent chart's drawing: onDraw paints a grid, a dB scale, km
 * labels, the trace reduced to one vertical segment per pixel column, event marks and the two
 * cursors. The km window fromX..toX maps to pixels through xToPx and pxToX. Only setData,
 * setXWindow and touch panning move that window. Cursor positions aX and bX are in km, with -1
 * meaning unset, and every change to them goes through report, so the callback always gets both
 * cursors read from the trace.
 */
package com.brarero.otdr.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalrevex.sdk.util.OTDRUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import java.util.ArrayList;
import java.util.List;

/**
 * OTDR trace chart. Draws the trace given to setData(List) (x in km, y in dB), the key event
 * marks, and the A / B cursors; the shown x range is set by setXWindow. With a cursor chosen
 * (setLineFlag 1 = A, 2 = B) a touch moves that cursor to the nearest point and both cursors are
 * reported as {km, dB} (null when unset); with none, dragging pans the view.
 */
public class MyLineChart extends LineChart {

    public interface LineDataCallBack {
        void onLineData(Float[] aValues, Float[] bValues);
    }

    /**
     * nearest and valueAt assume the points are sorted by km, and the last point is taken as the
     * end of the trace.
     */
    private List<Float[]> points = new ArrayList<>();
    private List<Float[]> marks = new ArrayList<>();
    private String[] eventArray = new String[0];
    /**
     * One-based, to match the event table; -1 highlights no mark.
     */
    private int selectedRow = -1;
    private int lineFlag = 0;
    /**
     * Cursor positions in km; -1 means unset, which valueAt reports as null.
     */
    private float aX = -1, bX = -1;
    /**
     * The shown window in km. Nothing past the grid is drawn, and no touch is handled, unless toX
     * is greater than fromX.
     */
    private float fromX = 0, toX = 0;
    /**
     * Km per sample when known; 0 makes valueAt search for the point instead of dividing.
     */
    private float dsp = 0;
    /**
     * Pixel x of the previous touch event; panning measures its shift from here.
     */
    private float lastTouchX;
    private LineDataCallBack lineDataCallBack;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public MyLineChart(Context context) {
        this(context, null);
    }

    public MyLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setLineDataCallBack(LineDataCallBack callBack) {
        this.lineDataCallBack = callBack;
    }

    /** 0 no cursor, 1 A cursor, 2 B cursor; a cursor chosen for the first time is put in view. */
    public void setLineFlag(int flag) {
        lineFlag = flag;
        // A cursor goes to a third or two thirds of the window. For example, with a window of 0..9
        // km, A lands at 3 km and B at 6 km. A cursor that is already set keeps its place.
        if (flag == 1 && aX < 0 && !points.isEmpty()) {
            aX = fromX + (toX - fromX) / 3;
        } else if (flag == 2 && bX < 0 && !points.isEmpty()) {
            bX = fromX + (toX - fromX) * 2 / 3;
        }
        report();
        invalidate();
    }

    /** The trace, each point {km, dB}; shows all of it and clears the cursors. */
    public void setData(List<Float[]> data) {
        points = data == null ? new ArrayList<>() : data;
        fromX = 0;
        // An empty trace gives a 0..0 window, so onDraw stops after the grid and touches are
        // ignored.
        toX = points.isEmpty() ? 0 : points.get(points.size() - 1)[0];
        aX = -1;
        bX = -1;
        selectedRow = -1;
        report();
        invalidate();
    }

    /** An empty LineData clears the trace as well. */
    @Override
    public void setData(LineData data) {
        super.setData(data);
        // Only a null or empty LineData resets the km points; a non-empty one leaves them as they
        // are.
        if (points != null && (data == null || data.getEntryCount() == 0)) {
            setData((List<Float[]>) null);
        }
    }

    /** groupIndex x 10000 and half the sampling rate in MHz, as OTDRUtil.getDSP takes them. */
    public void setParams(int groupIndex, int halfRateMHz) {
        // dsp stays 0 unless both inputs are positive, which sends valueAt to the binary search.
        dsp = groupIndex > 0 && halfRateMHz > 0 ? OTDRUtil.getDSP(299792458L, groupIndex, halfRateMHz) : 0;
    }

    /** Event marks {km, dB}, in the order of the event array. */
    public void setPoint(List<Float[]> list) {
        marks = list == null ? new ArrayList<>() : list;
        invalidate();
    }

    public void setEventArray(String[] array) {
        eventArray = array == null ? new String[0] : array;
        invalidate();
    }

    /** Row of the event table (1 = first event), -1 for none. */
    public void setMarkPointSelected(int row) {
        selectedRow = row;
        invalidate();
    }

    /** Shows x from fromKm to toKm, kept inside the trace. */
    public void setXWindow(float fromKm, float toKm) {
        // No trace, or a range that is empty or reversed, leaves the window as it was.
        if (points.isEmpty() || toKm <= fromKm) {
            return;
        }
        float end = points.get(points.size() - 1)[0];
        // Clamped to the trace, so with a 12 km trace setXWindow(-1, 20) shows 0..12.
        fromX = Math.max(0, fromKm);
        toX = Math.min(end, toKm);
        invalidate();
    }

    private Float[] valueAt(float x) {
        if (x < 0 || points.isEmpty()) {
            return null;
        }
        // With dsp the index is x / dsp rounded: dsp 0.005 and x 1.0 gives index 200. Without dsp,
        // the first point at or past x is used. Either index is clamped into the list.
        int i = dsp > 0 ? Math.round(x / dsp) : nearest(x);
        Float[] p = points.get(Math.max(0, Math.min(points.size() - 1, i)));
        // Reports the chosen sample's own km and dB, not the cursor's x.
        return new Float[]{p[0], p[1]};
    }

    private int nearest(float x) {
        // Binary search for the first index whose km is not below x. It returns the last index
        // when every point is below x, and 0 on an empty list.
        int lo = 0, hi = points.size() - 1;
        while (lo < hi) {
            int mid = (lo + hi) / 2;
            if (points.get(mid)[0] < x) lo = mid + 1; else hi = mid;
        }
        return lo;
    }

    private void report() {
        if (lineDataCallBack != null) {
            lineDataCallBack.onLineData(valueAt(aX), valueAt(bX));
        }
    }

    private float left() {
        // Left margin, which holds the dB labels.
        return 36 * density;
    }

    private float bottom() {
        // Bottom edge of the plot; the 18 dp below it holds the km labels.
        return getHeight() - 18 * density;
    }

    private float xToPx(float x) {
        // Linear map of km onto the plot width, between the left margin and a 4 dp right margin.
        // pxToX is its inverse. Both divide by the window width, so callers first check toX >
        // fromX.
        return left() + (x - fromX) / (toX - fromX) * (getWidth() - left() - 4 * density);
    }

    private float pxToX(float px) {
        return fromX + (px - left()) / (getWidth() - left() - 4 * density) * (toX - fromX);
    }

    private float yMax() {
        float max = 40;
        for (Float[] p : points) {
            max = Math.max(max, p[1]);
        }
        // The scale top is the larger of 40 and the highest point, rounded up to a multiple of 5.
        // For example, a peak of 42.3 gives 45.
        return (float) Math.ceil(max / 5) * 5;
    }

    private float yToPx(float y, float yMax) {
        float top = 6 * density;
        // Values are clamped to 0..yMax, with 0 at the bottom edge, so the trace never leaves the
        // plot vertically.
        return bottom() - Math.max(0, Math.min(yMax, y)) / yMax * (bottom() - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), top = 6 * density, yMax = yMax();
        paint.setTextSize(10 * density);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#999999"));
        canvas.drawRect(left(), top, w - 4 * density, bottom(), paint);
        // Dashed grid: seven horizontal lines split the height into eights and nine vertical lines
        // split the width into tenths.
        paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        for (int i = 1; i < 8; i++) {
            float y = top + (bottom() - top) * i / 8;
            canvas.drawLine(left(), y, w - 4 * density, y, paint);
        }
        for (int i = 1; i < 10; i++) {
            float x = left() + (w - 5 * density - left()) * i / 10;
            canvas.drawLine(x, top, x, bottom(), paint);
        }
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#FBF83A"));
        for (int i = 0; i <= 8; i++) {
            // Nine labels from yMax down to 0, rounded; for yMax 45 the first three read 45, 39
            // and 34.
            canvas.drawText(String.valueOf(Math.round(yMax * (8 - i) / 8)), 2 * density, top + (bottom() - top) * i / 8 + 4 * density, paint);
        }
        // Without a trace or a valid window, only the grid and the dB scale are drawn.
        if (points.isEmpty() || toX <= fromX) {
            return;
        }
        for (int i = 0; i <= 5; i++) {
            float x = fromX + (toX - fromX) * i / 5;
            // The first label starts at its line, the middle ones are shifted left and the last
            // one is shifted further so it stays inside the view.
            canvas.drawText(String.format("%.2fkm", x), xToPx(x) - (i == 5 ? 40 : i == 0 ? 0 : 20) * density, getHeight() - 4 * density, paint);
        }
        // one min/max segment per pixel column keeps long traces cheap
        paint.setColor(Color.parseColor("#00FF00"));
        // Runs from one point before the window to one point after it, so the segments crossing
        // the window edges are drawn too.
        int first = Math.max(0, nearest(fromX) - 1), last = Math.min(points.size() - 1, nearest(toX) + 1);
        float prevPx = -1, prevPy = 0;
        float colPx = -1, colMin = 0, colMax = 0;
        for (int i = first; i <= last; i++) {
            float px = xToPx(points.get(i)[0]), py = yToPx(points.get(i)[1], yMax);
            // Points that fall in the same integer pixel column are folded into one vertical
            // min..max line. A new column draws the previous column's line and joins the last
            // point to the new one. For example, 10000 points over 500 px make about 500 columns.
            if ((int) px != (int) colPx) {
                if (colPx >= 0) {
                    canvas.drawLine(colPx, colMin, colPx, colMax, paint);
                }
                if (prevPx >= 0) {
                    canvas.drawLine(prevPx, prevPy, px, py, paint);
                }
                colPx = px;
                colMin = py;
                colMax = py;
            }
            colMin = Math.min(colMin, py);
            colMax = Math.max(colMax, py);
            prevPx = px;
            prevPy = py;
        }
        for (int i = 0; i < marks.size(); i++) {
            float x = xToPx(marks.get(i)[0]);
            // Marks left of the plot or beyond the view width are skipped.
            if (x < left() || x > w) {
                continue;
            }
            float y = yToPx(marks.get(i)[1], yMax);
            // selectedRow is one-based, so row 1 highlights mark 0.
            paint.setColor(i == selectedRow - 1 ? Color.RED : Color.WHITE);
            canvas.drawLine(x, y - 14 * density, x, y + 14 * density, paint);
            // Label is the one-based number followed by the matching event text, if there is one.
            canvas.drawText((i + 1) + (i < eventArray.length ? eventArray[i] : ""), x + 2 * density, y - 16 * density, paint);
        }
        drawCursor(canvas, aX, "A", Color.parseColor("#1E90FF"), top);
        drawCursor(canvas, bX, "B", Color.parseColor("#FF0000"), top);
    }

    private void drawCursor(Canvas canvas, float x, String name, int color, float top) {
        // Cursors outside the window are not drawn but keep their km position.
        if (x < fromX || x > toX) {
            return;
        }
        paint.setColor(color);
        float px = xToPx(x);
        canvas.drawLine(px, top, px, bottom(), paint);
        canvas.drawText(name, px + 2 * density, top + 12 * density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (points.isEmpty() || toX <= fromX) {
            return true;
        }
        // Keeps the parent from taking the gesture, so drags reach this view.
        getParent().requestDisallowInterceptTouchEvent(true);
        float x = pxToX(event.getX());
        if (lineFlag == 1 || lineFlag == 2) {
            // A moved cursor is held inside the shown window.
            x = Math.max(fromX, Math.min(toX, x));
            if (lineFlag == 1) aX = x; else bX = x;
            report();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Dragging moves the window by the km the finger covered, opposite to the drag. For
            // example, a 0..10 km window over 500 px is 0.02 km per pixel, so dragging 50 px left
            // shifts the window to 1..11.
            float shift = pxToX(lastTouchX) - x;
            float end = points.get(points.size() - 1)[0];
            // Limits the shift so the window stays within 0 and the trace end.
            shift = Math.max(-fromX, Math.min(end - toX, shift));
            fromX += shift;
            toX += shift;
        }
        // Updated on every event, including the first touch, so the first move is measured from
        // where the finger went down.
        lastTouchX = event.getX();
        invalidate();
        return true;
    }
}
