/*
 * Shows the activity's list of PowerHistoryBean records, one row per bean with index, wavelength,
 * power, reference, unit and frequency. It holds the caller's own list, so rows are added by
 * appending to that list and calling notifyDataSetChanged.
 */
package com.brarero.otdr.module.power;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarero.otdr.R;

import java.util.List;

public class PowerHistoryAdapter extends BaseAdapter {

    private List<PowerHistoryBean> dataList;
    private Context context;

    public PowerHistoryAdapter(Context context, List<PowerHistoryBean> dataList) {
        this.dataList = dataList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the bean, so callers must read dataList to get the
        // record.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View contentView;
        // A recycled row is reused and its fields are overwritten; a new row is inflated without a
        // parent.
        if (view == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.item_power_history, null);
        } else {
            contentView = view;
        }

        ((TextView) contentView.findViewById(R.id.tv_index)).setText(dataList.get(i).getIndex() + "");
        ((TextView) contentView.findViewById(R.id.tv_wavelength)).setText(dataList.get(i).getWavelength());
        ((TextView) contentView.findViewById(R.id.tv_power)).setText(dataList.get(i).getPower());
        ((TextView) contentView.findViewById(R.id.tv_reference)).setText(dataList.get(i).getReference());
        TextView tvUnit = ((TextView) contentView.findViewById(R.id.tv_unit));
        // Unit codes map to mw, db, dbm, or blank for -1, matching the export's unit column.
        if (dataList.get(i).getUnit() == 0) {

            tvUnit.setText("mw");
        } else if (dataList.get(i).getUnit() == 1) {

            tvUnit.setText("db");
        } else if (dataList.get(i).getUnit() == 2) {

            tvUnit.setText("dbm");
        } else if (dataList.get(i).getUnit() == -1) {
            tvUnit.setText("");
        }
        ((TextView) contentView.findViewById(R.id.tv_frequency)).setText(dataList.get(i).getFrequency());
        return contentView;
    }
}
