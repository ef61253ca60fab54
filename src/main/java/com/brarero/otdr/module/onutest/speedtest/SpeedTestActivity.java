/*
 * Shows a grid of test entries and hands every tap to a presenter. onCreate builds the presenter,
 * and its constructor calls setPersenter on this screen, so the field is set before initView uses
 * it. The presenter then pushes its item list through setAdapter, and a tapped position comes back
 * as a class that startActivity opens.
 */
package com.brarero.otdr.module.onutest.speedtest;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.module.main.MyGridView;

import java.util.List;
import java.util.Map;

public class SpeedTestActivity extends BaseActivity implements SpeedTestContract.View {

    private MyGridView gridview;

    private SpeedTestContract.Persenter persenter;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.test_engine, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speedtest_main);
        // The new instance is not kept here; it reaches the field only through its own call to
        // setPersenter.
        new SpeedTestPersenter(this);
        initView();
    }

    private void initView() {
        gridview = findViewById(R.id.gridview);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                persenter.setOnItemClick(position);
            }
        });
        // Must follow the presenter's construction, because it dereferences the field set during
        // that call.
        persenter.setData();
    }

    @Override
    public void setAdapter(List<Map<String, Object>> list) {
        SpeedGridAdapter adapter = new SpeedGridAdapter(this, list);
        gridview.setAdapter(adapter);
    }

    @Override
    public void startActivity(Class activityName) {
        startActivity(new Intent(this, activityName));
    }

    @Override
    public void setPersenter(SpeedTestContract.Persenter persenter) {
        this. persenter = persenter;
    }
}
