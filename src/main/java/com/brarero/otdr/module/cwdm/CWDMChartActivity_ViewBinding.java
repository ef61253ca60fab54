/*
 * Binds the five annotated view fields of CWDMChartActivity by id and clears them again in unbind.
 * Each lookup throws, naming the field, if the id is missing or the view has another type.
 */
package com.brarero.otdr.module.cwdm;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarero.otdr.R;
import com.brarero.otdr.widget.MyBarChart;

public class CWDMChartActivity_ViewBinding implements Unbinder {
    private CWDMChartActivity target;

    @UiThread
    public CWDMChartActivity_ViewBinding(CWDMChartActivity target) {
        // Searches from the window's decor view, so the layout must already be set, as onCreate
        // does before ButterKnife.bind.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CWDMChartActivity_ViewBinding(CWDMChartActivity target, View source) {
        this.target = target;

        target.barChart = Utils.findRequiredViewAsType(source, R.id.bc_barchart, "field 'barChart'", MyBarChart.class);
        target.tvWave = Utils.findRequiredViewAsType(source, R.id.tv_wavelength, "field 'tvWave'", TextView.class);
        target.tvPower = Utils.findRequiredViewAsType(source, R.id.tv_power, "field 'tvPower'", TextView.class);
        target.tvHigh = Utils.findRequiredViewAsType(source, R.id.tv_high, "field 'tvHigh'", TextView.class);
        target.tvLow = Utils.findRequiredViewAsType(source, R.id.tv_low, "field 'tvLow'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CWDMChartActivity target = this.target;
        // A second unbind throws, since the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the activity drop its references to these views.
        target.barChart = null;
        target.tvWave = null;
        target.tvPower = null;
        target.tvHigh = null;
        target.tvLow = null;
    }
}
