// Stand-in for MPAndroidChart's LineDataSet.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    private boolean drawCircles = true, drawHighlightIndicators = true;
    private float lineWidth = 1f;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setDrawCircles(boolean b) { drawCircles = b; }
    public boolean isDrawCirclesEnabled() { return drawCircles; }
    public void setLineWidth(float w) { lineWidth = w; }
    public float getLineWidth() { return lineWidth; }
    public void setDrawHighlightIndicators(boolean b) { drawHighlightIndicators = b; }
    public boolean isDrawHighlightIndicatorsEnabled() { return drawHighlightIndicators; }
}
