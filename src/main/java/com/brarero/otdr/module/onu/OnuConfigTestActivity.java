/*
 * Hosts the ONU menu screen and switches the connected device into CAT mode while the screen is
 * open. onCreate creates the presenter, which calls setPersenter back on this activity. It then
 * builds the views, registers a switch-mode listener and requests the switch while a progress
 * dialog is shown. A successful switch sets isOpen, which later makes the back key ask whether to
 * close CAT before leaving. Item clicks from the grid and from the list both go to the presenter,
 * which calls startActivity with the class to open.
 */
package com.brarero.otdr.module.onu;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ListView;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.module.main.MyGridView;
import com.brarero.otdr.module.main.MyListAdapter;
import com.brarero.otdr.module.main.TitleDTO;
import com.brarero.otdr.util.DialogUtil;
import com.dalrevex.sdk.CatOperation;
import com.dalrevex.sdk.Brarero;
import com.dalrevex.sdk.operation.ConnectSocketOperation;
import com.dalrevex.sdk.operation.SwitchONUModeOperation;
import com.dalrevex.sdk.util.ToastUtil;

import java.util.List;
import java.util.Map;

/**
 * ONU上级界面
 */
public class OnuConfigTestActivity extends BaseActivity implements OnuConfigContract.View {

    private ConnectSocketOperation operation;
    private SwitchONUModeOperation switchONUModeOperation;
    private MyGridView gridview;
    private OnuConfigContract.Persenter persenter;
    private ProgressDialog progressDialog;
    public static volatile boolean isIniting = false;
    private boolean isOpen = false;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onu_activity_config_test);
        // The presenter's constructor calls setPersenter on this activity, so this must run before
        // initView, which uses persenter for click handling and for setAdapter.
        new OnuConfigPersenter(this);
        this.initView();
        // The listener is registered before switchMode is requested so that the result has a
        // receiver; onDestroy removes it with closeSwitchModeListener.
        Brarero.getInstance().setSwitchModeListener(new Brarero.SwitchModeListener() {
            @Override
            public void switchResult(boolean onSuccess) {
                if (onSuccess) {
                    isOpen = true;
                    dissProgressDialog();
                    ToastUtil.getInstance().toastShowS(getString(R.string.onu_open_success));
                } else {
                    // On failure the failure text goes into the progress dialog and isOpen stays
                    // false, so pressing back later leaves the screen without the close prompt.
                    showProgressDialog(getString(R.string.onu_open_failed));
                }
            }

            @Override
            public void bluetoothDisconnect() {
                dissProgressDialog();
                showProgressDialog(getString(R.string.bluetooth_not_connect));
            }
        });
        Brarero.getInstance().switchMode(Brarero.Mode.CAT);
        showProgressDialog(getString(R.string.onu_open));
    }

    @SuppressLint("WrongConstant")
    private void initView() {
        // This dialog cannot be dismissed by touching outside it or by pressing back, so only code
        // can hide it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.tip));
        progressDialog.setMessage(getResources().getString(R.string.onu_wait));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        isIniting = false;
        gridview = (MyGridView) findViewById(R.id.onugridview);
        gridview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                persenter.setOnItemClickListener(position);
            }
        });
        listView = findViewById(R.id.listView);
        // The grid and the list both forward the raw position to the presenter, which indexes its
        // TitleDTO list with it.
        listView.setOnItemClickListener((parent, view, position, id) -> persenter.setOnItemClickListener(position));
        // The presenter answers by calling setAdapter2 with its TitleDTO list, which fills
        // listView.
        persenter.setAdapter();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Brarero.getInstance().closeSwitchModeListener();
        if (operation != null) {
            operation.close();
            operation = null;
        }
        if (switchONUModeOperation != null) {
            switchONUModeOperation.close();
            switchONUModeOperation = null;
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The confirmation is asked only once CAT mode has been reported open; otherwise the
            // default back handling runs.
            if (isOpen) {
                DialogUtil.showCommonOkCancelAlertDialog(this, getString(R.string.tip), getString(R.string.onu_close) + "？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming closes CAT mode and then finishes the screen 50 ms later; the
                        // cancel button finishes without closing CAT. Returning true consumes the
                        // key, so the activity stays open while the dialog is up.
                        CatOperation catOperation = new CatOperation();
                        catOperation.closeCat();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                finish();
                            }
                        }, 50);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void setAdapter(List<Map<String, Object>> list) {
        OnuGridAdapter adapter = new OnuGridAdapter(this, list);
        gridview.setAdapter(adapter);
    }

    @Override
    public void setAdapter2(List<TitleDTO> list) {
        MyListAdapter myListAdapter = new MyListAdapter(this, list);
        listView.setAdapter(myListAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.onu_config_test, menu);
        return true;
    }

    @Override
    public void setPersenter(OnuConfigContract.Persenter persenter) {
        this.persenter = persenter;
    }

    @Override
    public void startActivity(Object cls) {

        // cls must be a Class object, as the presenter supplies, or the cast throws
        // ClassCastException. The launch carries the extra startFrom set to onu, and the call
        // below resolves to Activity.startActivity(Intent), not back to this overload.
        Intent i = new Intent(this, (Class<?>) cls);
        i.putExtra("startFrom", "onu");
        startActivity(i);

    }
}
