package com.brarero.otdr.module.onutest.speedtest;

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
import java.util.Map;

/** Grid cells from maps with keys IMG (drawable id) and IMG_TEXT (label). */
public class SpeedGridAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<Map<String, Object>> list;

    public SpeedGridAdapter(Context context, List<Map<String, Object>> list) {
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
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.main_grid_item, parent, false);
        Map<String, Object> item = list.get(position);
        ImageView imageView = BaseViewHolder.get(convertView, R.id.iv_item);
        TextView textView = BaseViewHolder.get(convertView, R.id.tv_item);
        imageView.setImageResource((Integer) item.get("IMG"));
        textView.setText(String.valueOf(item.get("IMG_TEXT")));
        return convertView;
    }
}
