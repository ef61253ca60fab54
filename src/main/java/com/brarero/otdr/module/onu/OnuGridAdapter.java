/*
 * Adapts a list of maps to the onu_grid_item layout, so a menu can be built without a dedicated
 * item class; each item's position doubles as its id.
 */
package com.brarero.otdr.module.onu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarero.otdr.R;

import java.util.List;
import java.util.Map;

/** Grid cells of a menu: the icon under "IMG" (a drawable id) over the text under "IMG_TEXT". */
public class OnuGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<Map<String, Object>> list;

    public OnuGridAdapter(Context context, List<Map<String, Object>> list) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is, and both of its fields are overwritten below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.onu_grid_item, parent, false);
        // The IMG value is cast to Integer, so a missing key or a non-integer value throws here;
        // IMG_TEXT goes through String.valueOf, so a missing text shows as "null".
        Map<String, Object> item = list.get(position);
        ((ImageView) view.findViewById(R.id.onu_grid_img)).setImageResource((Integer) item.get("IMG"));
        ((TextView) view.findViewById(R.id.onu_grid_text)).setText(String.valueOf(item.get("IMG_TEXT")));
        return view;
    }
}
