// Stand-in for MPAndroidChart's DataSet: entries (sorted by x) with a label and how to draw them.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DataSet<T extends Entry> {
    protected final List<T> values;
    protected final String label;
    protected int color = Color.rgb(140, 234, 255);
    protected int highlightColor = Color.rgb(255, 187, 115);
    protected boolean drawValues = true, highlightEnabled = true;

    public DataSet(List<T> values, String label) {
        this.values = values == null ? new ArrayList<>() : values;
        this.label = label;
    }

    public List<T> getValues() { return values; }
    public int getEntryCount() { return values.size(); }
    public String getLabel() { return label; }
    public void setColor(int color) { this.color = color; }
    public void setColor(int color, int alpha) { this.color = (color & 0xffffff) | (alpha << 24); }
    public int getColor() { return color; }
    public void setDrawValues(boolean b) { drawValues = b; }
    public boolean isDrawValuesEnabled() { return drawValues; }
    public void setHighlightEnabled(boolean b) { highlightEnabled = b; }
    public boolean isHighlightEnabled() { return highlightEnabled; }
    public void setHighLightColor(int c) { highlightColor = c; }
    public int getHighLightColor() { return highlightColor; }

    /** Index of the entry whose x is nearest to x (binary search; -1 when empty). */
    public int getEntryIndex(float x) {
        int lo = 0, hi = values.size() - 1;
        if (hi < 0) return -1;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (values.get(mid).getX() < x) lo = mid + 1; else hi = mid;
        }
        // This always picks the nearest x, with ties going to the lower index; the library's
        // getEntryIndex also takes a target y and a Rounding argument.
        if (lo > 0 && x - values.get(lo - 1).getX() <= values.get(lo).getX() - x) lo--;
        return lo;
    }

    public T getEntryForXValue(float x) {
        int i = getEntryIndex(x);
        return i < 0 ? null : values.get(i);
    }

    /** {xMin, xMax, yMin, yMax} of the entries. */
    public float[] getRange() {
        float[] r = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (T e : values) {
            r[0] = Math.min(r[0], e.getX());
            r[1] = Math.max(r[1], e.getX());
            r[2] = Math.min(r[2], e.getY());
            r[3] = Math.max(r[3], e.getY());
        }
        return r;
    }
}
