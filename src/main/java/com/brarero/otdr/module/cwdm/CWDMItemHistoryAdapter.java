/*
 * A list adapter that shows each record number as a text row, painting the chosen row white and
 * the others gray. The activity changes the choice with setIndex and must call
 * notifyDataSetChanged to repaint.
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

public class CWDMItemHistoryAdapter extends BaseAdapter{
    private Activity activity;
    /**
     * This is the same list object the activity fills, so its changes appear after
     * notifyDataSetChanged.
     */
    private List<Integer> dataList;
    private int index;

    public CWDMItemHistoryAdapter(Activity activity, List<Integer> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    public void setIndex(int index){
        this.index=index;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // No item or id is exposed, so click handlers work from the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_history_text, null);
        }
        TextView tvText=convertView.findViewById(R.id.tv_text);
        tvText.setText(""+dataList.get(position));
        // The background is set in both branches because rows are reused and would otherwise keep
        // an old highlight.
        if(index==position){
            tvText.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }else{
            tvText.setBackgroundColor(activity.getResources().getColor(R.color.gray));
        }
        return convertView;
    }
}
