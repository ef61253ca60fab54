/*
 * Feeds a ListView with one row per OTDREvents entry, inflating item_otdr_event only when no
 * recycled row is given and filling its seven text cells from the entry's fields. The list is held
 * by reference, so changes to it show only after the owner notifies the adapter. Position 0 is
 * styled as the header, with bold text on grey, whatever its isSelected flag.
 */
package com.brarero.otdr.module.otdr;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarero.otdr.R;
import com.brarero.otdr.model.otdr.OTDREvents;

import java.util.List;

/**
 * Rows of the OTDR event table. Row 0 is the header; a selected row is highlighted.
 */
public class OTDREventAdapter extends BaseAdapter {

    /**
     * IDS and the texts array in getView pair by index, so cell i shows texts[i] and both must
     * keep the same seven-entry order.
     */
    private static final int[] IDS = {R.id.tv_ev_num, R.id.tv_ev_type, R.id.tv_ev_distance, R.id.tv_ev_loss,
            R.id.tv_ev_atten, R.id.tv_ev_reflect, R.id.tv_ev_tloss};
    private final Context context;
    private final List<OTDREvents> list;

    public OTDREventAdapter(Context context, List<OTDREvents> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view keeps the previous row's typeface and background, so both are set again
        // below on every call.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_otdr_event, parent, false);
        }
        OTDREvents e = list.get(position);
        String[] texts = {e.num, e.type, e.distance, e.loss, e.atten, e.reflectance, e.tLoss};
        for (int i = 0; i < IDS.length; i++) {
            TextView tv = view.findViewById(IDS[i]);
            tv.setText(texts[i]);
            tv.setTypeface(null, position == 0 ? Typeface.BOLD : Typeface.NORMAL);
        }
        // Position 0 is grey; any other row is light blue when isSelected and transparent
        // otherwise. For example, row 3 with isSelected false gets TRANSPARENT, which clears any
        // highlight a reused view carried.
        view.setBackgroundColor(position == 0 ? Color.parseColor("#DDDDDD")
                : e.isSelected ? Color.parseColor("#87CEFA") : Color.TRANSPARENT);
        return view;
    }
}
