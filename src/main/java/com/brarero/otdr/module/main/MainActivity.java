/*
 * Home screen listing features supplied by MainPersenter, with an options menu for connecting or
 * disconnecting Bluetooth. onCreate creates the presenter, which builds its entry list, and
 * initView hooks item clicks and asks the presenter to push the entries back through setAdapter2.
 * A click goes to the presenter, which calls startActivity(Class) here for the matching screen;
 * positions 1 and 2 are first confirmed in a dialog. Missing storage and location permissions are
 * requested at startup, and onDestroy sends a disconnect message to the service engine.
 */
package com.brarero.otdr.module.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.module.bluetooth.ConnectBluetoothActivity;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.serviceread.DisConnectSocketReadMsg;
import com.dalrevex.sdk.util.CalculationUtil;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements MainContract.View {
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 12;
    /**
     * Cleared by the first show and by any activity result.
     */
    private volatile boolean first = true;
    MainPersenter persenter;
    private ListView listView;

    @Override
    public void setPersenter(MainContract.Persenter persenter) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.test_engine, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.connect_blue:
                // Connecting opens a separate screen, while disconnecting acts directly on the
                // shared Bluetooth engine without leaving this one.
                startActivity(new Intent(this, ConnectBluetoothActivity.class));
                break;
            case R.id.diss_connect_blue:
                BluetoothEngine.getBluetoothEngine().disConnectBluetooth();
                break;

            default:
                break;
        }
        // Every selection, handled or not, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
          first=false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate; the base class reads it once the screen is created.
        showHomeAsUp=false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // The presenter's constructor casts this activity to Context and builds the entry list, so
        // it must run before initView calls setData.
        persenter = new MainPersenter(this);
        persenter.start();
        initView();
        show();
        checkPermission();
    }

    private void show() {
        if (first) {
            first = false;
        }
    }

    private void initView() {
        listView=findViewById(R.id.listView);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // the CWDM entries ask for confirmation before switching
            if(position==1||position==2){
                new QMUIDialog.MessageDialogBuilder(MainActivity.this)
                        .setTitle(R.string.tip)
                        .setMessage(getResources().getString(R.string.switch_cwdm))
                        .addAction(R.string.ok, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                                // Only the OK action forwards the position, so the switch happens
                                // only after confirmation.
                                persenter.onClick(position);
                            }
                        })
                        .show();
            }else {
                persenter.onClick(position);

            }

        });
        persenter.setData();
    }

    private boolean checkPermission() {
        try {
            List<String> permissions = new ArrayList<>();
            // Each of the four permissions is checked on its own and only those not yet granted
            // are collected, so a single request covers all that are missing.
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                permissions.add("android.permission.READ_EXTERNAL_STORAGE");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                permissions.add("android.permission.ACCESS_COARSE_LOCATION");
            }

            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                permissions.add("android.permission.ACCESS_FINE_LOCATION");
            }

            if (permissions.size() > 0) {
                // Returns false when a request is issued and true when all four were already
                // granted; the user's answer arrives later in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                return false;
            }
            return true;
        } catch (Exception e) {
            // Any exception while checking is treated as if everything were granted.
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            if (permissions.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else if (permissions.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }

    @Override
    public void startActivity(Class activity) {
        // Implements the view contract so the presenter can open a screen by its class without
        // building an Intent itself.
        startActivity(new Intent(this, activity));

    }

    @Override
    public void setAdapter2(List<TitleDTO> titleDTOList) {
        // A fresh adapter is built from the presenter's list on each call.
        listView.setAdapter(new MyListAdapter(this,titleDTOList));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown and tells the service engine to disconnect its socket
        // reader by sending a DisConnectSocketReadMsg.
        ServiceEngine.getServiceEngine().sendDataToService(new DisConnectSocketReadMsg());

    }

    private float parseFloat(byte[] bytes) {
        // Only the first four bytes are converted, so the array needs at least four or indexing
        // throws.
        return CalculationUtil.byteTofloat(new byte[]{bytes[0], bytes[1], bytes[2], bytes[3]});
    }


}
