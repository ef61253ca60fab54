/*
 * Drives the home list. It holds a fixed, ordered list of five entries, each with an icon, a title
 * and a target screen class, and hands that list to the view through setData. On a click it looks
 * up the entry at that index and asks the view to open its screen. The constructor registers
 * itself with the view and requires the view to also be a Context.
 */
package com.brarero.otdr.module.main;

import android.content.Context;

import com.brarero.otdr.R;
import com.brarero.otdr.module.cwdm.CWDMChartActivity;
import com.brarero.otdr.module.cwdm.CWDMTableActivity;
import com.brarero.otdr.module.device.DeviceVersionActivity;
import com.brarero.otdr.module.otdr.OTDRDetailsActivity;
import com.brarero.otdr.module.otdr.SorFileActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainPersenter implements MainContract.Persenter {


    private MainContract.View view;
    private Context mContext;
    private List<Map<String, Object>> list;
    private List<TitleDTO> titleDTOS = new ArrayList<>();

    public MainPersenter(MainContract.View view) {
        this.view = view;
        view.setPersenter(this);
        // The cast throws ClassCastException if the view is not a Context.
        mContext = (Context) view;
        list = new ArrayList<>();
        initList();
    }

    private void initList() {
        titleDTOS.add(new TitleDTO(R.mipmap.icon_version, R.string.title_system_info, DeviceVersionActivity.class));
        // Order matters: indexes 1 and 2 are the entries MainActivity confirms in a dialog before
        // opening.
        titleDTOS.add(new TitleDTO(R.mipmap.icon_table,R.string.cwdm_table, CWDMTableActivity.class));
        titleDTOS.add(new TitleDTO(R.mipmap.icon_chart, R.string.cwdm_chart, CWDMChartActivity.class));
        titleDTOS.add(new TitleDTO(R.mipmap.icon_otdr,R.string.title_otdr, OTDRDetailsActivity.class));
        titleDTOS.add(new TitleDTO(R.mipmap.icon_read,R.string.title_read, SorFileActivity.class));
    }

    @Override
    public void setData() {
        view.setAdapter2(titleDTOS);

    }

    @Override
    public void onClick(int i) {
        // The index maps straight into titleDTOS, so a position outside 0 to 4 throws from get.
        view.startActivity(titleDTOS.get(i).activity);
    }

    @Override
    public void detach() {

    }

    @Override
    public void start() {

    }
}
