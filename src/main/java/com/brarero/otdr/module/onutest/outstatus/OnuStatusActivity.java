/*
 * Hosts the ONU status screen as five tabs in a ViewPager tied to a TabLayout: device info, WAN,
 * xPON, remote info, and an LLID or T-CONT tab. initData builds one map per tab, holding a title
 * and a fragment, which MyFragmentAdapter receives through setData. The fragments call back into
 * this activity through showDialog and dissmissDialog, which share the single progressDialog
 * field, and RemoteInfoFragment reads tr069Status. A receiver registered in onCreate and
 * unregistered in onDestroy logs when the screen turns on and off.
 */
package com.brarero.otdr.module.onutest.outstatus;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.module.onutest.MyFragmentAdapter;
import com.dalrevex.sdk.OnuEverionment;
import com.dalrevex.sdk.util.LogcatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnuStatusActivity extends BaseActivity {
    private Context mContext;
    private ViewPager myViewPager;
    private TabLayout tabLayout;
    /**
     * Each entry maps the title key to the tab title and the fragment key to its fragment, in tab
     * order.
     */
    private List<Map<String, Object>> fragments = new ArrayList<>();
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clearing the saved fragment state means the fragments built by initData, with their
        // contexts set, are the ones in use, not restored instances.
        if (savedInstanceState != null) {
        /*Drop saved fragment state so the fragments are not restored*/
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.onu_status);
        // mContext is set before initData, which reads resources through it.
        mContext = this;
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        myViewPager = (ViewPager) findViewById(R.id.viewpager);
        initData();
        MyFragmentAdapter myFragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager());
        myFragmentAdapter.setContext(this);
        myFragmentAdapter.setData(fragments);
        myViewPager.setAdapter(myFragmentAdapter);
        // A limit of 5 is at least the four other pages of the five tabs, so switching tabs keeps
        // every fragment's views alive.
        myViewPager.setOffscreenPageLimit(5);
        tabLayout.setupWithViewPager(myViewPager);
        startScreenListen();
    }

    private void initData() {
        Map<String, Object> data = new HashMap<>();
        // Both map keys come from string resources, so every tab map shares the same two keys.
        data.put(mContext.getResources().getString(R.string.title), getString(R.string.onu_device_info));
        DeviceInfoFragment deviceInfoFragment = new DeviceInfoFragment();
        deviceInfoFragment.setContext(this);
        data.put(mContext.getResources().getString(R.string.fragment), deviceInfoFragment);
        fragments.add(data);
        Map<String, Object> data1 = new HashMap<>();
        data1.put(mContext.getResources().getString(R.string.title), getString(R.string.onu_wan_status));
        WanInfoFragment wanInfoFragment = new WanInfoFragment();
        wanInfoFragment.setContext(this);
        data1.put(mContext.getResources().getString(R.string.fragment), wanInfoFragment);
        fragments.add(data1);
        Map<String, Object> data2 = new HashMap<>();
        data2.put(mContext.getResources().getString(R.string.title), getString(R.string.onu_xpon_status));
        XPonInfoFragment xPonInfoFragment = new XPonInfoFragment();
        data2.put(mContext.getResources().getString(R.string.fragment), xPonInfoFragment);
        fragments.add(data2);
        Map<String, Object> data3 = new HashMap<>();
        data3.put(mContext.getResources().getString(R.string.title), getString(R.string.onu_remote_info));
        RemoteInfoFragment remoteInfoFragment = new RemoteInfoFragment();
        data3.put(mContext.getResources().getString(R.string.fragment), remoteInfoFragment);
        fragments.add(data3);
        Map<String, Object> data4 = new HashMap<>();
        // The fifth tab's title is fixed by the PON type at creation; LLIDTCOUNTFragment reads the
        // same flag to choose which list it shows.
        if (OnuEverionment.ponType == OnuEverionment.EPON) {
            data4.put(mContext.getResources().getString(R.string.title), "LLID");
        } else {
            data4.put(mContext.getResources().getString(R.string.title), "T-CONT");
        }
        LLIDTCOUNTFragment llidtcountFragment = new LLIDTCOUNTFragment();
        // LLIDTCOUNTFragment builds its list adapters with this context.
        llidtcountFragment.setmContext(this);
        data4.put(mContext.getResources().getString(R.string.fragment), llidtcountFragment);
        fragments.add(data4);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null)
            progressDialog.dismiss();
        // This pairs with the registerReceiver in startScreenListen, which onCreate calls.
        unregisterReceiver(mScreenReceiver);
    }

    /**
     * Closes the dialog it replaces and creates a new one, kept in progressDialog for
     * dissmissDialog and onDestroy.
     */
    public void showDialog() {
        dissmissDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.tip));
        progressDialog.setMessage(getString(R.string.onu_wait));
        progressDialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be cancelled by back or an outside touch, so it closes only through
        // dissmissDialog or the negative button, whose empty listener just lets the dialog close.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.server_cancelbtn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        progressDialog.show();
    }

    public void dissmissDialog() {
        // A null field or an already dismissed dialog has no effect, so fragments may call this on
        // every reply.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    private void startScreenListen() {
        IntentFilter recevierFilter = new IntentFilter();
        recevierFilter.addAction(Intent.ACTION_SCREEN_OFF);
        recevierFilter.addAction(Intent.ACTION_SCREEN_ON);
        recevierFilter.addAction(Intent.ACTION_USER_PRESENT);
        recevierFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mScreenReceiver, recevierFilter);
    }

    public static boolean mIsScreenOn = true;
    BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Screen on and off are only logged; the user-present case is matched but does
            // nothing.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                LogcatUtil.d("亮屏");
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                LogcatUtil.d("熄屏");
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            }
        }
    };
    /**
     * RemoteInfoFragment.show reads this for the TR-069 row. Nothing in this class changes it, so
     * it keeps this starting text unless something else sets it.
     */
    public String tr069Status = "未连接";
}
