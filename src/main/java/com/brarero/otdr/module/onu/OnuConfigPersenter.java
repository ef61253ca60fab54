/*
 * Builds the ONU menu entries once, in the constructor, and hands them to the view. The
 * constructor registers itself with the view and casts the view to a Context, so the view must be
 * an Android Context such as an activity. setAdapter pushes the TitleDTO list to the view. A click
 * position is looked up in that same list to choose the activity class the view should start.
 */
package com.brarero.otdr.module.onu;

import android.content.Context;

import com.brarero.otdr.R;
import com.brarero.otdr.module.main.TitleDTO;
import com.brarero.otdr.module.onutest.autosetting.OnuAutoSettingActivity;
import com.brarero.otdr.module.onutest.outsetting.OnuSettingActivity;
import com.brarero.otdr.module.onutest.outstatus.OnuStatusActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnuConfigPersenter implements OnuConfigContract.Persenter {
    private Context mContext;
    private OnuConfigContract.View view;
    private List<Map<String, Object>> list;
    private List<TitleDTO> titleDTOS=new ArrayList<>();


    public OnuConfigPersenter(OnuConfigContract.View view) {
        this.mContext = (Context) view;
        this.view = view;
        this.view.setPersenter(this);
        list=new ArrayList<>();
        initList();
    }

    private void initList() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("IMG", R.drawable.onu_view);
        map.put("IMG_TEXT", "ONU状态");
        map.put("MODULAR_ACTIVITY", OnuStatusActivity.class);
        list.add(map);

        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("IMG", R.drawable.onu_setting);
        map1.put("IMG_TEXT", "ONU设置");
        map1.put("MODULAR_ACTIVITY", OnuSettingActivity.class);
        list.add(map1);

        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("IMG", R.drawable.lantest_launcher);
        map2.put("IMG_TEXT", "自动设置");
        map2.put("MODULAR_ACTIVITY", OnuAutoSettingActivity.class);
        list.add(map2);
        // Only these two TitleDTO entries back the list view, so the valid click positions are 0
        // and 1.
        titleDTOS.add(new TitleDTO(R.drawable.ic_wireshark,R.string.title_onu_state,OnuStatusActivity.class));
        titleDTOS.add(new TitleDTO(R.drawable.ic_setting,R.string.title_onu_setting,OnuSettingActivity.class));
    }

    @Override
    public void setOnItemClickListener(int p) {
        // Position p indexes titleDTOS directly, so 1 starts OnuSettingActivity; a position
        // outside 0..1 throws IndexOutOfBoundsException.
        view.startActivity(titleDTOS.get(p).activity);
    }

    @Override
    public void setAdapter() {
        view.setAdapter2(titleDTOS);
    }

    @Override
    public void start() {

    }

    @Override
    public void detach() {

    }
}
