// Stand-in for MPAndroidChart's ChartData: the data sets a chart draws.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChartData<T extends DataSet<? extends Entry>> {
    protected final List<T> dataSets = new ArrayList<>();

    @SafeVarargs
    public ChartData(T... sets) {
        dataSets.addAll(Arrays.asList(sets));
    }

    public List<T> getDataSets() { return dataSets; }
    public int getDataSetCount() { return dataSets.size(); }
    public T getDataSetByIndex(int i) { return i >= 0 && i < dataSets.size() ? dataSets.get(i) : null; }

    public int getEntryCount() {
        int n = 0;
        for (T s : dataSets) n += s.getEntryCount();
        return n;
    }

    /** {xMin, xMax, yMin, yMax} over all sets, null when there are no entries. */
    public float[] getRange() {
        float[] r = null;
        for (T s : dataSets) {
            if (s.getEntryCount() == 0) continue;
            float[] q = s.getRange();
            if (r == null) r = q;
            else r = new float[]{Math.min(r[0], q[0]), Math.max(r[1], q[1]), Math.min(r[2], q[2]), Math.max(r[3], q[3])};
        }
        return r;
    }
}
