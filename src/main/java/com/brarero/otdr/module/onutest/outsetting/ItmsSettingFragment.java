/*
 * Shows the ONU's remote-management settings. load sends GetRemoteConfigInfoSignal when the page
 * becomes visible or refresh is tapped. The handler, registered in doBusiness and removed in
 * onDestroy, writes the reply's service type, report and connect values into three text views and
 * ignores replies of any other type.
 */
package com.brarero.otdr.module.onutest.outsetting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.brarero.otdr.BaseFragment;
import com.brarero.otdr.R;
import com.dalrevex.sdk.pojo.onutest.RemoteConfigInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetRemoteConfigInfoReply;
import com.dalrevex.sdk.service.signal.cmd.GetRemoteConfigInfoSignal;

/** Remote-management tab of the ONU settings: the ONU's ITMS / TR-069 state, read when shown or on refresh. */
public class ItmsSettingFragment extends BaseFragment {
    private View content;

    @Override
    public int bindLayout() {
        return R.layout.onuset_itms;
    }

    @Override
    public void initView(View view) {
        // The root view is kept so the handler can look up the three text views for each reply.
        content = view;
        view.findViewById(R.id.onuset_itms_refresh).setOnClickListener(this);
    }

    @Override
    public void doBusiness(Context mContext) {
        ServiceEngine.getServiceEngine().addHandler(handler);
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        load();
    }

    @Override
    public void widgetClick(View v) {
        load();
    }

    private void load() {
        ServiceEngine.getServiceEngine().sendDataToService(new GetRemoteConfigInfoSignal());
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (content != null && msg.obj instanceof GetRemoteConfigInfoReply) {
                RemoteConfigInfo info = ((GetRemoteConfigInfoReply) msg.obj).getRemoteConfigInfo();
                ((TextView) content.findViewById(R.id.onuset_itms_service)).setText(info.getServiceConfigType());
                ((TextView) content.findViewById(R.id.onuset_itms_report)).setText(info.getInfoReport());
                ((TextView) content.findViewById(R.id.onuset_itms_connect)).setText(info.getItmsConnectType());
            }
        }
    };

    @Override
    public void onDestroy() {
        // The handler is unregistered after super.onDestroy, and removeCallbacksAndMessages(null)
        // clears replies already queued so none are handled afterwards.
        super.onDestroy();
        ServiceEngine.getServiceEngine().removeHandler(handler);
        handler.removeCallbacksAndMessages(null);
    }
}
