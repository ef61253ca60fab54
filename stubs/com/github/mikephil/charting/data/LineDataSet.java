// Stand-in for MPAndroidChart's LineDataSet. MyLineChart draws the trace itself, so its drawing settings are taken
// and not used.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setDrawCircles(boolean b) { }
    public void setLineWidth(float w) { }
    public void setDrawHighlightIndicators(boolean b) { }
}
