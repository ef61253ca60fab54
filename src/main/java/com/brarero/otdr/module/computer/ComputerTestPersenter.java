/*
 * Holds a fixed list of seven test tools, each an icon, a title and the activity class to open,
 * and hands it to the view. The constructor registers itself with the view and then builds the
 * list. setAdapter pushes the list, and setOnItemClickListener maps a tapped position back to its
 * entry's activity.
 */
package com.brarero.otdr.module.computer;

import android.content.Context;

import com.brarero.otdr.R;
import com.brarero.otdr.module.capturepackage.BlueCapturePackageActivity;
import com.brarero.otdr.module.computer.networkcardsettings.NetworkCardSettingsActivity;
import com.brarero.otdr.module.lantest.IfconfigTestActivity;
import com.brarero.otdr.module.lantest.PingTestActivity;
import com.brarero.otdr.module.lantest.RouteTestActivity;
import com.brarero.otdr.module.lantest.TracerouteTestActivity;
import com.brarero.otdr.module.main.TitleDTO;
import com.brarero.otdr.module.speedtest.SpeedTestActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ComputerTestPersenter implements ComputerTestContract.Persenter {
    private Context mContext;

    private ComputerTestContract.View view;
    private List<Map<String, Object>> list;
    private List<TitleDTO> titleDTOS = new ArrayList<>();

    public ComputerTestPersenter(ComputerTestContract.View view) {
        this.view = view;
        this.view.setPersenter(this);
        // Throws ClassCastException unless the view is also a Context; ComputerTestActivity passes
        // itself.
        mContext = (Context) view;
        list = new ArrayList<>();
        initList();
    }

    //初始化要显示的小图标和内容
    private void initList(){
        // The order of these adds fixes the positions: position 0 opens SpeedTestActivity and
        // position 6 opens NetworkCardSettingsActivity.
        titleDTOS.add(new TitleDTO(R.drawable.ic_speed_test, R.string.speed_test, SpeedTestActivity.class));
        titleDTOS.add(new TitleDTO(R.drawable.ic_wireshark, R.string.wireshark, BlueCapturePackageActivity.class));
        titleDTOS.add(new TitleDTO(R.drawable.ic_ping, R.string.title_ping, PingTestActivity.class));
        titleDTOS.add(new TitleDTO(R.drawable.ic_route, R.string.title_Route, RouteTestActivity.class));
        titleDTOS.add(new TitleDTO(R.drawable.ic_traceroute, R.string.title_traceroute, TracerouteTestActivity.class));
        titleDTOS.add(new TitleDTO(R.drawable.ic_ifconfig, R.string.title_ifconfig, IfconfigTestActivity.class));
        titleDTOS.add(new TitleDTO(R.drawable.ic_setting, R.string.title_network_set, NetworkCardSettingsActivity.class));

    }

    @Override
    public void detach() {

    }

    @Override
    public void start() {
    }

    @Override
    public void setAdapter() {
        // Passes the titleDTOS field itself, the same list setOnItemClickListener indexes.
        view.setAdapter2(titleDTOS);
    }

    @Override
    public void setOnItemClickListener(int position) {
        // position must be 0 to 6, or get throws IndexOutOfBoundsException.
        view.startActivity(titleDTOS.get(position).activity);
    }
}
