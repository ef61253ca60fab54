/*
 * Sets up a ping screen: it inflates its layout, binds the toolbar, two text fields and a start
 * button through ButterKnife, and installs the toolbar as the action bar with an up arrow.
 */
package com.brarero.otdr.module.ping;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brarero.otdr.R;

public class PingTestActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * These two ids come from the com.brarero.fho3000 R class, not com.brarero.otdr.R.
     */
    @BindView(com.brarero.fho3000.R.id.etData)
    EditText etData;
    @BindView(com.brarero.fho3000.R.id.ipaddress)
    EditText ipaddress;
    @BindView(R.id.bt_start)
    Button btStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping_test);
        // Must follow setContentView, since binding looks the views up in the inflated layout;
        // initView relies on toolbar already being bound.
        ButterKnife.bind(this);

        initView();

    }

    void initView() {
        toolbar.setTitle(this.getString(R.string.title_ping));
        // getSupportActionBar below is read only after this call, so it returns the bar backed by
        // this toolbar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }
}
