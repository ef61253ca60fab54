/*
 * Feeds the LAN test grid, one cell per test, pairing a label with an icon by position. getCount
 * follows img_text, so imgs must hold at least as many entries or getView indexes past its end.
 */
package com.brarero.otdr.module.onutest.lantest;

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
    public String[] img_text = {"Ping测试", "Route测试", "TraceRoute", "Ifconfig"};
    public int[] imgs = {R.drawable.lantest_launcher, R.drawable.lantest_launcher, R.drawable.lantest_launcher, R.drawable.lantest_launcher};

    // gid跳转Activity类的数组
    public Class[] classes = {PingTestActivity.class,RouteTestActivity.class,TracerouteTestActivity.class,IfconfigTestActivity.class};



    private Context mContext;
    public LanGridAdapter(Context c) {
        mContext = c;
    }

    public int getCount() {
        return img_text.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when one is passed and otherwise inflates a fresh cell. It then sets the
     * icon as background and the label for this position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        if (null == convertView)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.main_grid_item, parent, false);

        TextView textView = BaseViewHolder.get(convertView, R.id.tv_item);
        ImageView imageView = BaseViewHolder.get(convertView, R.id.iv_item);
        imageView.setBackgroundResource(imgs[position]);
        textView.setText(img_text[position]);

        return convertView;
    }
}
