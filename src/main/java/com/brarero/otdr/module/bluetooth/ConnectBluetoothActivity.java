/*
 * Builds one device list from two sources: listBonded adds the paired devices, the receiver adds
 * each device discovery finds, and both skip devices already listed in the shared devices list the
 * adapter shows. onCreate stops early when there is no adapter and asks the system to turn
 * Bluetooth on when it is off; in that case listing and discovery start later from
 * onActivityResult. The ConnectCallBack methods update the state line and redraw the list, so the
 * linked mark follows the connection.
 */
package com.brarero.otdr.module.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Home menu "connect": lists the paired devices and those found by discovery, connects the tapped
 * one through BluetoothEngine (which keeps the link for every other screen) and shows the state.
 */
public class ConnectBluetoothActivity extends BaseActivity implements BluetoothEngine.ConnectCallBack {

    /**
     * Request codes that let onActivityResult and onRequestPermissionsResult tell their own
     * results apart.
     */
    private static final int REQUEST_ENABLE = 1;
    private static final int REQUEST_PERMISSIONS = 2;

    private BluetoothAdapter bluetoothAdapter;
    private final List<BluetoothDevice> devices = new ArrayList<>();
    /**
     * Addresses of paired devices, used only to choose each row's mark.
     */
    private final List<String> bonded = new ArrayList<>();
    private ArrayAdapter<BluetoothDevice> listAdapter;
    private TextView tvState;
    private Button btScan;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // contains uses BluetoothDevice equality, which compares addresses, so a device
                // that is already paired or is found again is not added twice.
                if (device != null && !devices.contains(device)) {
                    devices.add(device);
                    listAdapter.notifyDataSetChanged();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                // Discovery ending resets the button text that discover set to scanning.
                btScan.setText(R.string.bt_scan);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_bluetooth);
        setTitle(R.string.bt_title);
        tvState = findViewById(R.id.tv_bt_state);
        btScan = findViewById(R.id.bt_bt_scan);
        ListView lvDevices = findViewById(R.id.lv_bt_devices);
        // simple_list_item_2 has text1 and text2; text1 is the field ArrayAdapter fills itself,
        // and getView then overwrites it with the device name.
        listAdapter = new ArrayAdapter<BluetoothDevice>(this, android.R.layout.simple_list_item_2, android.R.id.text1, devices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                BluetoothDevice device = getItem(position);
                // The mark is chosen in order: the device BluetoothEngine reports as connected is
                // linked, else an address in bonded is paired, else found.
                int mark = device.equals(BluetoothEngine.getBluetoothEngine().getConnectedDevice()) ? R.string.bt_linked
                        : bonded.contains(device.getAddress()) ? R.string.bt_paired : R.string.bt_found;
                ((TextView) row.findViewById(android.R.id.text1)).setText(name(device));
                ((TextView) row.findViewById(android.R.id.text2)).setText(device.getAddress() + "  " + getString(mark));
                return row;
            }
        };
        lvDevices.setAdapter(listAdapter);
        // The position indexes devices directly, because that list backs the adapter.
        lvDevices.setOnItemClickListener((parent, view, position, id) -> connect(devices.get(position)));
        btScan.setOnClickListener(v -> discover());

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            tvState.setText(R.string.bt_not_supported);
            btScan.setEnabled(false);
            return;
        }
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(receiver, filter);
        askPermissions();
        BluetoothDevice linked = BluetoothEngine.getBluetoothEngine().getConnectedDevice();
        // The state line first shows any link BluetoothEngine still holds from an earlier visit.
        tvState.setText(linked != null ? getString(R.string.bt_state_connected, name(linked)) : getString(R.string.bt_state_idle));
        if (!bluetoothAdapter.isEnabled()) {
            tvState.setText(R.string.bt_off);
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE);
            return;
        }
        listBonded();
        discover();
    }

    private void askPermissions() {
        // From Android 12 (API 31) the connect and scan permissions are asked; before that,
        // discovery needs fine location. Only the missing ones are requested, and nothing when all
        // are granted.
        String[] wanted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"}
                : new String[]{"android.permission.ACCESS_FINE_LOCATION"};
        List<String> missing = new ArrayList<>();
        for (String permission : wanted) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs whatever the user chose; listing and discovery catch SecurityException themselves,
        // so a denied permission just leaves the list as it was.
        if (requestCode == REQUEST_PERMISSIONS && bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            listBonded();
            discover();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a Bluetooth that is on after the request starts listing; a refusal leaves the
        // bt_off text.
        if (requestCode == REQUEST_ENABLE && bluetoothAdapter.isEnabled()) {
            tvState.setText(R.string.bt_state_idle);
            listBonded();
            discover();
        }
    }

    private void listBonded() {
        // getBondedDevices can throw SecurityException without the connect permission; the catch
        // keeps the screen running, and the adapter is notified either way.
        try {
            Set<BluetoothDevice> paired = bluetoothAdapter.getBondedDevices();
            if (paired != null) {
                for (BluetoothDevice device : paired) {
                    bonded.add(device.getAddress());
                    if (!devices.contains(device)) {
                        devices.add(device);
                    }
                }
            }
        } catch (SecurityException e) {
            // no permission yet: onRequestPermissionsResult lists them
        }
        listAdapter.notifyDataSetChanged();
    }

    private void discover() {
        try {
            // A running discovery is cancelled first so each call restarts it; the button shows
            // scanning only when startDiscovery accepted the request.
            bluetoothAdapter.cancelDiscovery();
            if (bluetoothAdapter.startDiscovery()) {
                btScan.setText(R.string.bt_scanning);
            }
        } catch (SecurityException e) {
            // no permission yet
        }
    }

    private void connect(BluetoothDevice device) {
        String text = getString(R.string.bt_state_connecting, name(device));
        tvState.setText(text);
        // The same text goes to the state line and the wait dialog, which onConnected or
        // onConnectFailed dismisses.
        showProgressDialog(text);
        BluetoothEngine.getBluetoothEngine().connect(device, this);
    }

    private String name(BluetoothDevice device) {
        try {
            String name = device.getName();
            // A null or empty name shows bt_unknown_name; without permission to read the name, the
            // address is shown instead.
            return name == null || name.isEmpty() ? getString(R.string.bt_unknown_name) : name;
        } catch (SecurityException e) {
            return device.getAddress();
        }
    }

    @Override
    public void onConnected(BluetoothDevice device) {
        // Callbacks that arrive after the screen is destroyed are ignored, since its views and
        // dialogs no longer belong to a live window.
        if (isDestroyed()) {
            return;
        }
        dissProgressDialog();
        tvState.setText(getString(R.string.bt_state_connected, name(device)));
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConnectFailed(BluetoothDevice device) {
        if (isDestroyed()) {
            return;
        }
        dissProgressDialog();
        String text = getString(R.string.bt_state_failed, name(device));
        tvState.setText(text);
        showAlertDialog(text);
    }

    @Override
    public void onDisconnected(BluetoothDevice device) {
        if (isDestroyed()) {
            return;
        }
        tvState.setText(getString(R.string.bt_state_disconnected, name(device)));
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        if (bluetoothAdapter != null) {
            // The receiver was registered only when an adapter exists, matching the early return
            // in onCreate; discovery is cancelled so it stops with the screen.
            unregisterReceiver(receiver);
            try {
                bluetoothAdapter.cancelDiscovery();
            } catch (SecurityException ignored) {
                // nothing to stop
            }
        }
        super.onDestroy();
    }
}
