/*
 * Hosts the ONU settings as four tabs in a ViewPager: LOID, internet (WAN), remote management and
 * LAN. It also provides one wait dialog that the tabs share. onCreate records whether it was
 * opened from the WAN entry, builds the tab list with initData and hands it to MyFragmentAdapter
 * before linking the TabLayout. Tabs call showDialog before a read and dissmissDialog when it
 * ends; a 7-second runnable relabels a dialog that is still open as a failed read.
 */
package com.brarero.otdr.module.onutest.outsetting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.module.onutest.MyFragmentAdapter;
import com.dalrevex.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnuSettingActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Context mContext = this;
    private List<Map<String, Object>> fragments;
    private ProgressDialog progressDialog;
    private boolean startFromWan;//各个模块界面 直接跳转到wan的标识

    {
        this.fragments = new ArrayList<>();
        startFromWan = false;//默认为false
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // Clearing the saved fragment state before super.onCreate keeps the fragment manager
            // from restoring earlier fragment instances, so the tabs are the fresh ones initData
            // creates.
            savedInstanceState.putParcelable("android:support:fragments", null);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.onu_settingtab);
        Intent intent = getIntent();
        // Only the extra value "wan" sets the flag, which reaches the WAN tab through setContext.
        if(intent.getStringExtra("startFrom") != null && "wan".equals(intent.getStringExtra("startFrom"))){
            startFromWan = true;
        }
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tablayout);
        // initData must fill the list before the adapter receives it; the list order is the tab
        // order.
        this.initData();
        MyFragmentAdapter fragmentAdapter = new MyFragmentAdapter(this.getSupportFragmentManager());
        fragmentAdapter.setContext(this);
        fragmentAdapter.setData(this.fragments);
        this.viewPager.setAdapter(fragmentAdapter);
        // With four tabs, a limit of 4 keeps every tab alive, so their views and entered values
        // survive switching tabs.
        this.viewPager.setOffscreenPageLimit(4);
        // The tabs take their labels from the adapter's page titles.
        this.tabLayout.setupWithViewPager(this.viewPager);
    }

    private void initData() {
        // Each tab is a map holding its title and its fragment, under keys read from string
        // resources.
        Map<String,Object> map = new HashMap<>();
        map.put(this.mContext.getResources().getString(R.string.title), getString(R.string.onu_loid_setting));
        map.put(this.mContext.getResources().getString(R.string.fragment), new LoIdSettingFragment());
        this.fragments.add(map);
        map = new HashMap<>();
        map.put(this.mContext.getResources().getString(R.string.title), getString(R.string.onu_internet_setting));

        NewWanSettingFragment wanSettingFragment = new NewWanSettingFragment();
        // The WAN fragment gets this activity and the startFromWan flag before it is added to the
        // list.
        wanSettingFragment.setContext(this,startFromWan);
        map.put(this.mContext.getResources().getString(R.string.fragment), wanSettingFragment);
        this.fragments.add(map);

        map = new HashMap<>();
        map.put(this.mContext.getResources().getString(R.string.title), getString(R.string.onu_remote_management));
        map.put(this.mContext.getResources().getString(R.string.fragment), new ItmsSettingFragment());
        this.fragments.add(map);
        map = new HashMap<>();
        map.put(this.mContext.getResources().getString(R.string.title), getString(R.string.onu_lan_setting));
        map.put(this.mContext.getResources().getString(R.string.fragment), new DhcpSettingFragment());
        this.fragments.add(map);
    }

    /**
     * Wait dialog shared by the tabs. Any pending timeout is cancelled first so an earlier one
     * cannot fire on this dialog. Each call closes the dialog it replaces and creates a new one.
     */
    public void showDialog() {
        dissmissDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.tip));
        progressDialog.setMessage(getString(R.string.onu_wait));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.server_cancelbtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        progressDialog.show();
        // The 7-second runnable is posted through ToastUtil's instance, and dissmissDialog removes
        // it from there.
        ToastUtil.getInstance().postDelayed(runnable,7 * 1000);
    }

    public void dissmissDialog() {
        // The runnable is removed before the dismiss, so a dialog that has been closed is not
        // relabelled later.
        ToastUtil.getInstance().removeCallbacks(runnable);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing here drops the pending runnable and the dialog together with the activity.
        dissmissDialog();
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The dialog stays open with the failure text until dissmissDialog, or a new
            // showDialog, closes it.
            progressDialog.setMessage(getString(R.string.onu_get_failed));
        }
    };
}
