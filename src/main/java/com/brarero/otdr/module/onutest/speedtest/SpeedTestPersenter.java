/*
 * Builds a fixed one-item list of maps in the constructor and drives the view with it. Each map
 * holds an icon, a label and the class to launch, so setData shows the list and setOnItemClick
 * reads the class at the clicked index.
 */
package com.brarero.otdr.module.onutest.speedtest;

import android.content.Context;

import com.brarero.otdr.R;
import com.brarero.otdr.module.speedtest.SpeedTestActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeedTestPersenter implements SpeedTestContract.Persenter {

    private List<Map<String, Object>> list;
    private SpeedTestContract.View view;
    private Context mContext;

    public SpeedTestPersenter(SpeedTestContract.View view) {
        this.view = view;
        // The view must also be a Context, since the label string is read through it.
        this.mContext = (Context)view;
        this.list = new ArrayList();
        view.setPersenter(this);
        initList();
    }

    @Override
    public void start() {

    }

    private void initList() {
        Map<String, Object> map = new HashMap<>();
        map.put("IMG", R.drawable.ic_speed_test);
        map.put("IMG_TEXT", mContext.getString(R.string.speed_test));
        map.put("MODULAR_ACTIVITY", SpeedTestActivity.class);
        list.add(map);
    }

    @Override
    public void setData() {
        view.setAdapter(list);
    }

    @Override
    public void setOnItemClick(int position) {
        // The class started is the SpeedTestActivity imported from the module.speedtest package,
        // not the screen in this package.
        view.startActivity((Class)list.get(position).get("MODULAR_ACTIVITY"));
    }

    @Override
    public void detach() {

    }
}
