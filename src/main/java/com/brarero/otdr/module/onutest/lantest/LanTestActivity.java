/*
 * Menu screen for the LAN tests, offering the same four tests both as a grid and as a list. Both
 * views open the chosen test with an Intent. The grid maps the tapped position through the classes
 * array, so that order must match the labels in LanGridAdapter. The list instead takes the class
 * stored in each TitleDTO.
 */
package com.brarero.otdr.module.onutest.lantest;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.module.main.MyGridView;
import com.brarero.otdr.module.main.MyListAdapter;
import com.brarero.otdr.module.main.TitleDTO;

import java.util.ArrayList;
import java.util.List;

public class LanTestActivity extends BaseActivity {

    private MyGridView gridview;
    private ListView listView;


    // gid跳转Activity类的数组
    public Class[] classes = {PingTestActivity.class,RouteTestActivity.class,TracerouteTestActivity.class,IfconfigTestActivity.class};

    /**
     * Filled once in initView; its order is the list's row order, and each entry carries the
     * activity class to open.
     */
    private List<TitleDTO> titleDTOS = new ArrayList<>();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.test_engine, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back just finishes this screen.
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lantest_main);
        initView();
    }

    /**
     * Must run after setContentView, because it looks up gridview and listView in that layout.
     */
    private void initView(){
        titleDTOS.add(new TitleDTO(R.drawable.ic_ping, R.string.title_ping, PingTestActivity.class));
        titleDTOS.add(new TitleDTO(R.drawable.ic_route, R.string.title_Route, RouteTestActivity.class));
        titleDTOS.add(new TitleDTO(R.drawable.ic_traceroute, R.string.title_traceroute, TracerouteTestActivity.class));
        titleDTOS.add(new TitleDTO(R.drawable.ic_ifconfig, R.string.title_ifconfig, IfconfigTestActivity.class));
        gridview = (MyGridView)findViewById(R.id.gridview);
        gridview.setAdapter(new LanGridAdapter(LanTestActivity.this));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, position 3 is the fourth cell, "Ifconfig", and it opens classes[3],
                // IfconfigTestActivity.
                startActivity(new Intent(LanTestActivity.this, classes[position]));
            }
        });
        listView = (ListView)findViewById(R.id.listView);
        listView.setAdapter(new MyListAdapter(LanTestActivity.this,titleDTOS));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the class stored in the tapped row's TitleDTO, so the list does not depend
                // on the classes array.
                startActivity(new Intent(LanTestActivity.this, titleDTOS.get(position).activity));
            }
        });
    }


}
