/*
 * Adapts a TitleDTO list to the main_grid_item layout, one cell per entry, with each item's id
 * equal to its position.
 */
package com.brarero.otdr.module.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarero.otdr.R;
import com.dalrevex.sdk.BaseViewHolder;

import java.util.List;

/** Menu rows: icon and title of each TitleDTO. */
public class MyListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<TitleDTO> list;

    public MyListAdapter(Context context, List<TitleDTO> list) {
        this.mContext = context;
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
        // A row is inflated only when no recycled view is given; a recycled row is refilled below,
        // so both paths set the icon and the title.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.main_grid_item, parent, false);
        TitleDTO dto = list.get(position);
        ImageView icon = BaseViewHolder.get(convertView, R.id.iv_item);
        TextView title = BaseViewHolder.get(convertView, R.id.tv_item);
        // icon and title are resource ids, so each DTO must hold a drawable id and a string id,
        // not loaded values.
        icon.setImageResource(dto.icon);
        title.setText(dto.title);
        return convertView;
    }
}
