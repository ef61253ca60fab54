/*
 * Lists stored CWDM readings in the same row layout as CWDMTableAdapter, with a plain number,
 * wavelength, power or LOW, and a PASS or FAIL flag against the strand range. It has no direction
 * column and no separate handling for an unread power.
 */
package com.brarero.otdr.module.cwdm;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarero.otdr.R;

import java.util.List;

public class CWDMValueHistoryAdapter extends BaseAdapter {

    private Activity activity;
    private List<CWDMTableBean> dataList;
    private float strandLow;
    private float strandHigh;

    public CWDMValueHistoryAdapter(Activity activity, List<CWDMTableBean> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    /**
     * Unlike CWDMTableAdapter, the bounds are stored as given; setStrand(-10, -30) makes every row
     * FAIL, since no power is both at most -30 and at least -10.
     */
    public void setStrand(float low, float high) {
        this.strandLow = low;
        this.strandHigh = high;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup vg) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_cwdm_table, null);
        }

        TextView mTVindex = view.findViewById(R.id.tv_index);
        // The addition runs before the string join, so position 0 shows "1".
        mTVindex.setText(position + 1 + "");

        TextView mTVWave = view.findViewById(R.id.tv_wavelength);
        mTVWave.setText(dataList.get(position).getWave());

        TextView mTVPower = view.findViewById(R.id.tv_power);
        // An unread power of -999 also lands here, showing LOW, and then FAIL unless the range
        // reaches down to -999.
        if (dataList.get(position).getPower() <= -40f) {//low
            mTVPower.setText("LOW");
        } else {
            mTVPower.setText(dataList.get(position).getPower() + "");
        }

        TextView mTVPass = view.findViewById(R.id.tv_flag);
        if (!(dataList.get(position).getPower() <= strandHigh && dataList.get(position).getPower() >= strandLow)) {
            mTVPass.setText("FAIL");
            mTVPass.setTextColor(activity.getResources().getColor(R.color.red));
            mTVPower.setTextColor(activity.getResources().getColor(R.color.red));
        } else {
            mTVPass.setText("PASS");
            mTVPass.setTextColor(activity.getResources().getColor(R.color.table_green));
            mTVPower.setTextColor(activity.getResources().getColor(R.color.table_green));
        }
        return view;
    }
}
