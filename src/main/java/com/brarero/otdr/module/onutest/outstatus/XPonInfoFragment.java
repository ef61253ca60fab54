/*
 * Shows the connected device's PON link details in fixed text views, refreshed about every 2
 * seconds while the page is visible. onPageStart shows the activity's dialog and posts runnable on
 * the content view. runnable calls getData and reposts itself until forceStop is set. getData asks
 * CatOperation for PON status only when no earlier request is pending, and the getData callback
 * fills the views through show. onPageEnd and onDestroy set forceStop and remove the queued
 * runnable; onDestroy also closes the CatOperation.
 */
package com.brarero.otdr.module.onutest.outstatus;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brarero.otdr.BaseFragment;
import com.brarero.otdr.R;
import com.dalrevex.sdk.CatOperation;
import com.dalrevex.sdk.pojo.onutest.XPonInfo;
import com.dalrevex.sdk.util.LogcatUtil;

public class XPonInfoFragment extends BaseFragment {
    /**
     * Created in initView, and created again in getData if onDestroy has nulled it.
     */
    private CatOperation catOperation;
    private View mContentView;
    /**
     * Read by runnable after each tick to decide whether to repost; set by onPageEnd and
     * onDestroy, cleared by onPageStart.
     */
    private volatile boolean forceStop = false;
    public volatile boolean startGetData = true;
    /**
     * Allows only one PON status request at a time. It is cleared before a request, and each
     * callback but getStatus sets it back.
     */
    private boolean isGetData = true;
    @Override
    public int bindLayout() {
        return R.layout.onu_xponinfo;
    }

    /**
     * Runs on the UI thread through View.post. It reposts itself with a 2000 ms delay, so ticks
     * continue until forceStop is set or removeCallbacks drops the queued post.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            LogcatUtil.d("forceStop"+forceStop+" startGetData"+startGetData+ " OnuStatusActivity.mIsScreenOn"+OnuStatusActivity.mIsScreenOn);
            getData();
            // Checked after getData, so a stop set during that call still prevents the repost.
            if(!forceStop) {
                mContentView.postDelayed(this, 2000);
            }
            
        }
    };

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void initView(View view) {
        catOperation = new CatOperation();
        this.mContentView = view;
        LogcatUtil.d("forceStop"+forceStop+" startGetData"+startGetData+ " OnuStatusActivity.mIsScreenOn"+OnuStatusActivity.mIsScreenOn);
    
    }

    @Override
    public void doBusiness(Context contex) {
            
        
    }
    
    @Override
    public void onPageStart() {
        // Resets both flags before posting, so the first tick reposts. That tick runs on a later
        // pass of the UI message queue, not inline.
        super.onPageStart();
        forceStop = false;
        startGetData = true;
        LogcatUtil.d("XPonInfoFragmentonPageStart");
        ((OnuStatusActivity) getActivity()).showDialog();
        LogcatUtil.d("forceStop"+forceStop+" startGetData"+startGetData+ " OnuStatusActivity.mIsScreenOn"+OnuStatusActivity.mIsScreenOn);
        mContentView.post(runnable);
    }

    @Override
    public void onPageEnd() {
        super.onPageEnd();
        forceStop = true;
        startGetData = false;
        mContentView.removeCallbacks(runnable);
    }

    private void getData() {
        // A request still outstanding makes this tick return at once, while the runnable keeps
        // ticking. For example, a reply that takes 5 s lets two ticks pass here without sending a
        // request.
        if(!isGetData) {
            return;
        }
        isGetData = false;
        // Covers a call after onDestroy has nulled the operation.
        if(catOperation==null) {
            catOperation = new CatOperation();
        }
        catOperation.getPONStatus(new CatOperation.GetStatusListener() {
            
            @Override
            public void getStatus(String status, String power) {
                System.out.println("status>>>>>>"+status);
                System.out.println("power>>>>>>"+power);

            }

            @Override
            public void onFaile() {
                isGetData = true;
            }

            @Override
            public void getData(XPonInfo xPonInfo) {
                isGetData = true;
                show(xPonInfo);
            }

            @Override
            public void bluetoothDisconnect() {
                isGetData = true;
            }
        });
        
    
    }

    private void show(XPonInfo info) {
        // Fills the views only when info has a temperature that is neither empty nor the text
        // "null". Otherwise the previous values stay and the dialog stays shown.
        if (info != null && !TextUtils.isEmpty(info.getTemperature()) && !info.getTemperature().equals("null")) {
            display(R.id.connectType, info.getConnectType());
            display(R.id.macAddress, info.getMacAddress());
            display(R.id.loidStatus, info.getLoidStatus());
            display(R.id.upFecEnable, info.getUpFecEnable());
            display(R.id.downFECEnable, info.getDownFecEnable());
            display(R.id.encryptEnable, info.getEncryptEnable());
            display(R.id.alarmInfo, info.getAlarmInfo());
            display(R.id.byteReceived, info.getByteReceived());
            display(R.id.packetsReceived, info.getPacketsReceived());
            display(R.id.byteDropped, info.getByteDropped());
            display(R.id.packetsDropped, info.getPacketsDropped());
            display(R.id.byteSend, info.getByteSend());
            display(R.id.packetsSend, info.getPacketSend());
            display(R.id.byteSendDropped, info.getByteSendDropped());
            display(R.id.packetSendDropped, info.getPacketSendDropped());
            display(R.id.temperature, info.getTemperature());
            display(R.id.eleV, info.getEleV());
            display(R.id.eleA, info.getEleA());
            display(R.id.senddBm, info.getSenddBm());
            display(R.id.receiveDbm, info.getReceiveDbm());
            display(R.id.opticalSignal, info.getOpticalSignal());
            
            // getActivity returns null once the fragment is detached, so the dialog is dismissed
            // only while attached.
            if (getActivity() != null)
                ((OnuStatusActivity) getActivity()).dissmissDialog();
        
        }
    
        }

    private void display(int id, String str) {
        ((TextView) mContentView.findViewById(id)).setText(str);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        forceStop = true;
        startGetData = false;
        // normalClose releases the operation, and nulling it means any later getData builds a
        // fresh one.
        if(catOperation!=null) {
            catOperation.normalClose();
            catOperation = null;
        }
        mContentView.removeCallbacks(runnable);
    }

  

}
