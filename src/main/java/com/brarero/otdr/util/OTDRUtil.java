package com.brarero.otdr.util;

import com.brarero.otdr.widget.MyLineChart;
import com.dalrevex.sdk.util.SORFileUtils;

/**
 * Total loss per key event and the zoom steps of the OTDR chart (chart x is in km).
 */
public class OTDRUtil {

    /**
     * Cumulative loss in dB at each key event: fibre attenuation of the lead-in section plus the
     * losses of all events up to and including it.
     */
    public static float[] getTLoss(SORFileUtils.CSorFileBase sor) {
        int n = sor.keyEvent.keyEventNum;
        float[] tLoss = new float[n];
        double total = 0, prevKm = 0;
        for (int i = 0; i < n; i++) {
            SORFileUtils.Event e = sor.keyEvent.vEvent.get(i);
            double km = e.propagationTime * 1e-10 * 299792458d / (sor.fixedParas.groupIndex / 100000d) / 1000;
            total += e.attenCoefficent / 1000d * (km - prevKm) + e.eventLoss / 1000d;
            prevKm = km;
            tLoss[i] = (float) total;
        }
        return tLoss;
    }

    /** Shows the trace from 0 to a quarter past the end event (both in m). */
    public static void chartInitZoom(MyLineChart chart, float endMetres, float totalMetres) {
        float to = Math.min(totalMetres, Math.max(endMetres * 1.25f, totalMetres / 20));
        chart.setXWindow(0, to / 1000);
    }

    /**
     * Centres the view on a distance (m), as wide as the trace allows on both sides; the middle of
     * the trace shows all of it.
     */
    public static void chartXZoom(MyLineChart chart, float centerMetres, float totalMetres) {
        float half = Math.max(Math.min(centerMetres, totalMetres - centerMetres), totalMetres / 40);
        chart.setXWindow((centerMetres - half) / 1000, (centerMetres + half) / 1000);
    }
}
