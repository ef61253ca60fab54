/*
 * Shows the ONU's remote configuration by polling ServiceEngine every 3 seconds while the tab is
 * visible. doBusiness registers showHandler with ServiceEngine. onPageStart opens the activity's
 * wait dialog and starts a thread that sends one GetRemoteConfigInfoSignal per cycle until
 * onPageEnd sets forceStop. Replies reach showHandler as GetRemoteConfigInfoReply objects, which
 * fill the text views and dismiss the dialog. onDestroy removes the handler and stops polling.
 */
package com.brarero.otdr.module.onutest.outstatus;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.brarero.otdr.BaseFragment;
import com.brarero.otdr.R;
import com.dalrevex.sdk.pojo.onutest.RemoteConfigInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetRemoteConfigInfoReply;
import com.dalrevex.sdk.service.signal.cmd.GetRemoteConfigInfoSignal;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;

public class RemoteInfoFragment extends BaseFragment {
    private View mContentView;

    @Override
    public int bindLayout() {
        return R.layout.onu_remoteinfo;
    }

    @Override
    public void widgetClick(View view) {

    }

    @Override
    public void initView(View view) {
        mContentView = view;
    }

    @Override
    public void doBusiness(Context mContext) {
        ServiceEngine.getServiceEngine().addHandler(showHandler);
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        forceStop = false;
        LogcatUtil.d("RemoteInfoFragmentonPageStart");
        ((OnuStatusActivity) getActivity()).showDialog();
        // Starts a new thread on each page start. It stops once it sees forceStop, or a later
        // page start, after its current sleep.
        final int start = ++pageStarts;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Example: a second page start raises pageStarts to 2, so the first thread, which
                // holds 1, leaves its loop after its sleep.
                while (!forceStop && start == pageStarts) {
                    getData();
                    SystemClock.sleep(3000);
                }
            }
        }).start();

    }

    @Override
    public void onPageEnd() {
        super.onPageEnd();
        forceStop = true;
    }

    private void getData() {
        // This only sends the request; the reply comes back later through showHandler.
        ServiceEngine.getServiceEngine().sendDataToService(new GetRemoteConfigInfoSignal());
    }

    private void show(RemoteConfigInfo info) {
        if (info == null) {
            return;
        }
        display(R.id.serviceConfigType, info.getServiceConfigType());
        display(R.id.infoReport, info.getInfoReport());
        display(R.id.itmsConnectType, info.getItmsConnectType());
        // The TR-069 status is taken from the activity's field, not from the reply.
        display(R.id.tr069ConnectStatus, ((OnuStatusActivity) getActivity()).tr069Status);
    }

    private void display(int id, String sValue) {
        TextView tv = (TextView) mContentView.findViewById(id);
        tv.setText(sValue);
    }


    private volatile boolean forceStop = false;
    /**
     * pageStarts is written only in onPageStart and read by the polling threads, hence volatile.
     */
    private volatile int pageStarts = 0;
    public volatile boolean startGetData = true;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This undoes the addHandler in doBusiness, and setting forceStop ends the polling loop
        // after its current sleep.
        ServiceEngine.getServiceEngine().removeHandler(showHandler);
        forceStop = true;
    }

    private Handler showHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                if (msg.what == ServiceEngine.WHAT_TOAST) {
                    ToastUtil.getInstance().toastShowS(msg.obj.toString());
                }
                // The toast case and the reply case are separate tests, so a toast message whose
                // obj is not a reply only shows a toast.
                if (msg.obj instanceof GetRemoteConfigInfoReply) {
                    GetRemoteConfigInfoReply remoteConfigInfoReply = (GetRemoteConfigInfoReply) msg.obj;
                    // A reply without info still dismisses the dialog, and the earlier values stay
                    // on screen.
                    if (remoteConfigInfoReply.getRemoteConfigInfo() != null) {
                        show(remoteConfigInfoReply.getRemoteConfigInfo());
                    }
                    ((OnuStatusActivity) getActivity()).dissmissDialog();
                }
            }
            super.handleMessage(msg);
        }
    };
}
