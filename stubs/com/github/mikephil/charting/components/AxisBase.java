// Stand-in for MPAndroidChart's AxisBase: range (fixed or from the data), labels, grid and limit lines of one axis.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
    private static final ValueFormatter PLAIN = new ValueFormatter() { };
    protected ValueFormatter formatter;
    protected boolean drawLabels = true, drawGridLines = true, forceLabels, customMin, customMax, granularityEnabled;
    protected int labelCount = 6, gridColor = Color.GRAY;
    protected float axisMin, axisMax = 1f, gridLineWidth = 1f, axisLineWidth = 1f, granularity = 1f;
    protected DashPathEffect gridDash;
    protected final List<LimitLine> limitLines = new ArrayList<>();

    public void setValueFormatter(ValueFormatter f) { formatter = f; }
    /**
     * Takes the value itself and formats it as "0.##" when no formatter is set; the library's
     * method takes an index into the axis's computed label entries.
     */
    public String getFormattedLabel(float value) { return (formatter != null ? formatter : PLAIN).getFormattedValue(value); }
    public void setDrawLabels(boolean b) { drawLabels = b; }
    public boolean isDrawLabelsEnabled() { return drawLabels; }
    public void setDrawGridLines(boolean b) { drawGridLines = b; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setGridColor(int c) { gridColor = c; }
    public int getGridColor() { return gridColor; }
    public void setGridLineWidth(float w) { gridLineWidth = w; }
    public float getGridLineWidth() { return gridLineWidth; }
    public void setAxisLineWidth(float w) { axisLineWidth = w; }
    public float getAxisLineWidth() { return axisLineWidth; }
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }
    public DashPathEffect getGridDashPathEffect() { return gridDash; }
    public void setGranularityEnabled(boolean b) { granularityEnabled = b; }
    public void setGranularity(float g) { granularity = g; granularityEnabled = true; }
    public void setLabelCount(int count) { setLabelCount(count, false); }
    public void setLabelCount(int count, boolean force) { labelCount = Math.max(2, Math.min(25, count)); forceLabels = force; }
    public void setAxisMinimum(float v) { customMin = true; axisMin = v; }
    public void setAxisMaximum(float v) { customMax = true; axisMax = v; }
    public float getAxisMinimum() { return axisMin; }
    public float getAxisMaximum() { return axisMax; }
    public void addLimitLine(LimitLine l) { limitLines.add(l); }
    public void removeAllLimitLines() { limitLines.clear(); }
    public List<LimitLine> getLimitLines() { return limitLines; }

    /** Sets the range from the data where no fixed minimum / maximum was given; space = share added on each side. */
    public void calculate(float dataMin, float dataMax, float space) {
        float pad = (dataMax - dataMin) * space;
        if (!customMin) axisMin = dataMin - pad;
        if (!customMax) axisMax = dataMax + pad;
        // An empty or inverted range is widened by 1 on the side that is not fixed; the library,
        // only for a zero range, adds 1 to the maximum and takes 1 from the minimum.
        if (axisMax <= axisMin) {
            if (customMin) axisMax = axisMin + 1f; else axisMin = axisMax - 1f;
        }
    }

    /** Label positions within [min, max]: labelCount evenly when forced, else round steps. */
    public float[] labelValues(float min, float max) {
        float range = max - min;
        if (range <= 0) return new float[]{min};
        if (forceLabels) {
            float[] v = new float[labelCount];
            for (int i = 0; i < labelCount; i++) v[i] = min + range * i / (labelCount - 1);
            return v;
        }
        double raw = range / labelCount;
        if (granularityEnabled) raw = Math.max(raw, granularity);
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / mag;
        // The step snaps to 1, 2, 5 or 10 times a power of ten; the library's renderer only raises
        // a leading digit above 5 to the next power of ten.
        double step = (n >= 7 ? 10 : n >= 3 ? 5 : n >= 1.5 ? 2 : 1) * mag;
        double first = Math.ceil(min / step) * step;
        int count = (int) Math.floor((max - first) / step + 1e-6) + 1;
        float[] v = new float[Math.max(count, 0)];
        for (int i = 0; i < v.length; i++) v[i] = (float) (first + i * step);
        return v;
    }
}
