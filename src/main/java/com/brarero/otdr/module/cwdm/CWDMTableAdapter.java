/*
 * Fills a ListView with one row per CWDMTableBean, showing a channel label, wavelength, power, a
 * direction marker taken from the bean's state, and a PASS or FAIL flag. The flag compares each
 * power against the inclusive range stored by setStrand. Rows are read from the held list each
 * time getView runs, so the list's current contents decide what is drawn.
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

public class CWDMTableAdapter extends BaseAdapter {

    private Activity activity;
    private List<CWDMTableBean> dataList;
    /**
     * Both bounds start at 0 until setStrand is called, so before then only a power of exactly 0
     * passes.
     */
    private float strandLow;
    private float strandHigh;

    public CWDMTableAdapter(Activity activity, List<CWDMTableBean> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    /**
     * Orders the bounds whichever way they arrive: setStrand(-10, -30) stores low -30 and high
     * -10; equal values give the same result from either branch.
     */
    public void setStrand(float low, float high) {
        if (high > low) {
            this.strandLow = low;
            this.strandHigh = high;
        } else {
            this.strandLow = high;
            this.strandHigh = low;
        }
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        // No bean can be fetched through the adapter: getItem gives null and getItemId gives 0 for
        // every row.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup vg) {
        if (view == null) {
            // A recycled row is reused as is, which is why every branch below sets both text and
            // colour of the fields it shows.
            view = LayoutInflater.from(activity).inflate(R.layout.item_cwdm_table, null);
        }

        TextView mTVindex = view.findViewById(R.id.tv_index);
        // Labels are one-based: position 0 shows "Ch1".
        mTVindex.setText("Ch" + (position + 1));

        TextView mTVWave = view.findViewById(R.id.tv_wavelength);
        mTVWave.setText(dataList.get(position).getWave());

        TextView mTVPower = view.findViewById(R.id.tv_power);
        TextView mTVDir = view.findViewById(R.id.tv_dir);
        // -999 is the bean's default power, so a channel that never got a reading shows no power,
        // direction or pass flag; a reused row would otherwise keep another channel's.
        if (dataList.get(position).getPower() == -999f) {//无
            mTVPower.setText("");
            mTVDir.setBackgroundColor(activity.getResources().getColor(R.color.white));
            mTVDir.setText("");
            ((TextView) view.findViewById(R.id.tv_flag)).setText("");
            return view;
        } else if (dataList.get(position).getPower() <= -40f) {//low
            mTVPower.setText("LOW");
            mTVDir.setBackgroundColor(activity.getResources().getColor(R.color.white));
            mTVDir.setText("");
        } else {
            mTVPower.setText(dataList.get(position).getPower() + "");

            // State 1 shows a blue "<--", state 2 an orange-red "-->", and any other state a blank
            // white cell.
            if (dataList.get(position).getState() == 1) {
                mTVDir.setBackgroundColor(activity.getResources().getColor(R.color.blue));
                mTVDir.setText("<--");
            } else if (dataList.get(position).getState() == 2) {
                mTVDir.setBackgroundColor(activity.getResources().getColor(R.color.orange_red));
                mTVDir.setText("-->");
            } else {
                mTVDir.setBackgroundColor(activity.getResources().getColor(R.color.white));
                mTVDir.setText("");
            }
        }

        TextView mTVPass = view.findViewById(R.id.tv_flag);
        // Both ends count as inside: with a range of -30 to -10, a power of -10 passes and -9.5
        // fails; the power text takes the flag's colour.
        if (!(dataList.get(position).getPower() <= strandHigh && dataList.get(position).getPower() >= strandLow)) {
            mTVPass.setText("FAIL");
            mTVPass.setTextColor(activity.getResources().getColor(R.color.red));
            mTVPower.setTextColor(activity.getResources().getColor(R.color.red));
        } else {
            mTVPass.setText("PASS");
            mTVPower.setTextColor(activity.getResources().getColor(R.color.table_green));
            mTVPass.setTextColor(activity.getResources().getColor(R.color.table_green));
        }
        return view;
    }
}
