/*
 * Supplies a grid with one cell per entry of img_text, each cell showing that label and the
 * background image from imgs at the same index. getView reuses a recycled cell when one is given
 * and inflates the grid item layout only when none is, then finds the text and image views through
 * BaseViewHolder.
 */
package com.brarero.otdr.module.lantest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarero.otdr.R;
import com.dalrevex.sdk.BaseViewHolder;

public class LanGridAdapter extends BaseAdapter {

    /**
     * Its length sets the cell count, so imgs must be at least as long or getView throws for the
     * extra positions; classes follows the same order.
     */
    public String[] img_text = { "Ping测试", "Route测试", "TraceRoute", "Ifconfig" };

    public int[] imgs = { R.drawable.lantest_launcher, R.drawable.lantest_launcher, R.drawable.lantest_launcher, R.drawable.lantest_launcher };

    public Class[] classes=new Class[]{PingTestActivity.class,RouteTestActivity.class,TracerouteTestActivity.class, IfconfigTestActivity.class};
    private Context mContext;

    public LanGridAdapter(Context context) {
        this.mContext =context;
    }

    @Override
    public int getCount() {
        return img_text.length;
    }

    @Override
    public Object getItem(int position) {
        // The position itself is returned as the item, so callers get an Integer index rather than
        // an entry from the arrays.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获得一个LayoutInflater的对象
        if (convertView == null) {
            // Passing parent with attachToRoot false applies the grid's layout params while
            // leaving the grid to add the view itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.main_grid_item, parent, false);
        }
        TextView textView = BaseViewHolder.get(convertView, R.id.tv_item);
        ImageView imageView = BaseViewHolder.get(convertView, R.id.iv_item);
        imageView.setBackgroundResource(imgs[position]);
        textView.setText(img_text[position]);
        return convertView;
    }
}
