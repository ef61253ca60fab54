/*
 * Sets the unit's LOID and a PPPoE internet WAN connection, then follows registration and dialing
 * until both finish. onCreate wires the form and, on a background thread, requests the current
 * LOID, then after a second a clear and the WAN config list. The replies reach handler, which
 * fills the form while isShow is true. The setting button validates the form and sets the LOID
 * first only if it differs from the one read; either path then fetches the WAN configs again. With
 * isShow false, that reply deletes each existing config and adds the new one. The add reply starts
 * a thread that polls XPON info and WAN status until registration and dialing are seen.
 */
package com.brarero.otdr.module.onutest.autosetting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.dalrevex.sdk.operation.AutoSettingOperation;
import com.dalrevex.sdk.pojo.onutest.ConnectWanInfo;
import com.dalrevex.sdk.pojo.onutest.LoIdInfo;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetLoIdInfoReply;
import com.dalrevex.sdk.service.replys.cmd.GetWanStatusReply;
import com.dalrevex.sdk.service.replys.cmd.GetXPonInfoReply;
import com.dalrevex.sdk.service.replys.cmd.SetLoIdInfoReply;
import com.dalrevex.sdk.service.replys.news.NewAddWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.news.NewGetWanConfigInfoReply;
import com.dalrevex.sdk.service.signal.cmd.AddWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.ClearSignal;
import com.dalrevex.sdk.service.signal.cmd.DeleteWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetLoIdInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetWanStatusSignal;
import com.dalrevex.sdk.service.signal.cmd.GetXPonInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.SetLoIdInfoSignal;
import com.dalrevex.sdk.util.ToastUtil;

import java.util.List;

public class OnuAutoSettingActivity extends BaseActivity implements View.OnClickListener {

    private EditText userNameEditText;
    private EditText passEditText;
    private EditText vlanEditText;
    private TextView showTextView;
    private TextView showStateTextView;
    private CheckBox enableVlanCheckBox;

    private EditText loidEditText;

    private AutoSettingOperation autoSettingOperation;

    private String loId;

    /**
     * LOID last read from the device, compared in set to skip the set step when unchanged. It is
     * null until GetLoIdInfoReply arrives, so any input counts as changed before then.
     */
    private String tmpLoid;
    /**
     * Latest list from NewGetWanConfigInfoReply. The rewrite deletes exactly these entries, and
     * the status-polling thread only runs when this is non-null.
     */
    private List<WanConfigInfo> wanConfigInfos;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onu_setting);
        ServiceEngine.getServiceEngine().addHandler(handler);
        showStateTextView = findViewById(R.id.show_state);
        loidEditText = findViewById(R.id.loid);
        userNameEditText = findViewById(R.id.user_name);
        passEditText = findViewById(R.id.pass);
        vlanEditText = findViewById(R.id.vlan);
        showTextView = findViewById(R.id.show);
        enableVlanCheckBox = findViewById(R.id.enable_vlan);
        // Only hides or shows the VLAN field; set still reads whatever text the field holds when
        // it is hidden.
        enableVlanCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    vlanEditText.setVisibility(View.VISIBLE);
                } else {
                    vlanEditText.setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.setting).setOnClickListener(this);
        // True before the first fetch, so the first WAN config reply fills the form instead of
        // rewriting the configuration.
        isShow = true;
        // Runs off the main thread because of the one-second pause between the LOID request and
        // the clear plus WAN config fetch.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceEngine.getServiceEngine().sendDataToService(new GetLoIdInfoSignal());
                SystemClock.sleep(1000);
                ServiceEngine.getServiceEngine().newSendDataToService(new ClearSignal());
                ServiceEngine.getServiceEngine().newSendDataToService(new GetWanConfigInfoSignal());
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting:
                set();
                break;
        }
    }

    private void set() {
        String loId = loidEditText.getText().toString();
        this.loId = loId;
        String username = userNameEditText.getText().toString();
        String pass = passEditText.getText().toString();
        String vlan = vlanEditText.getText().toString();
        // Checks run in the order LOID, user name, password. The first empty field shows a toast
        // and returns before isShow is touched.
        if (TextUtils.isEmpty(loId)) {
            ToastUtil.getInstance().toastShowS("LOID为空，请输入LOID！");
            return;
        }

        if (TextUtils.isEmpty(username)) {
            ToastUtil.getInstance().toastShowS("用户名为空，请输入用户名！");
            return;
        }

        if (TextUtils.isEmpty(pass)) {
            ToastUtil.getInstance().toastShowS("密码为空，请输入密码！");
            return;
        }
        if (TextUtils.isEmpty(vlan)) {

        }

        // From here on, a WAN config reply triggers the delete-and-add rewrite instead of filling
        // the form; a refused form leaves that as it was.
        isShow = false;
        // unchanged LOID: go straight to rewriting the WAN config
        if (loId.equals(tmpLoid)) {
            ServiceEngine.getServiceEngine().newSendDataToService(new GetWanConfigInfoSignal());
        } else {
            // The LOID changed, so it is set first; handler continues with the WAN config fetch
            // only if SetLoIdInfoReply reports success.
            LoIdInfo loIdInfo = new LoIdInfo();
            loIdInfo.setLoId(loId);
            ServiceEngine.getServiceEngine().sendDataToService(new SetLoIdInfoSignal(loIdInfo));
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Dispatches on the reply type carried in msg.obj; a message whose object matches none
            // of these types is ignored.
            if (msg.obj instanceof SetLoIdInfoReply) {
                SetLoIdInfoReply setLoIdInfoReply = (SetLoIdInfoReply) msg.obj;
                // On failure, only a toast is shown and isShow stays false, so the next WAN config
                // reply to arrive would still trigger the rewrite.
                if (setLoIdInfoReply.getRetObject().isSuccess()) {
                    isShow = false;
                    ServiceEngine.getServiceEngine().newSendDataToService(new GetWanConfigInfoSignal());
                } else {
                    ToastUtil.getInstance().toastShowS("设置LoId失败！");
                }
            } else if (msg.obj instanceof NewGetWanConfigInfoReply) {
                NewGetWanConfigInfoReply newGetWanConfigInfoReply = (NewGetWanConfigInfoReply) msg.obj;

                // Stored before the branch, so both filling the form and the delete loop use the
                // newest list.
                wanConfigInfos = newGetWanConfigInfoReply.getWanConfigInfos();
                if (isShow) {
                    // An empty list leaves the form as it is.
                    if (newGetWanConfigInfoReply.getWanConfigInfos().size() == 0) {

                    } else {
                        // Only the first config fills the form; any others are not shown.
                        WanConfigInfo wanConfigInfo = newGetWanConfigInfoReply.getWanConfigInfos().get(0);
                        if (wanConfigInfo.isVlanEnable()) {
                            enableVlanCheckBox.setChecked(true);
                        } else {
                            enableVlanCheckBox.setChecked(false);
                        }

                        userNameEditText.setText(wanConfigInfo.getUserName());
                        passEditText.setText(wanConfigInfo.getPassword());
                        vlanEditText.setText(wanConfigInfo.getVlanId());
                    }

                } else {
                    // The form is read when the reply arrives, not when the button was pressed, so
                    // edits made in between are what get written.
                    String username = userNameEditText.getText().toString();
                    String pass = passEditText.getText().toString();
                    String vlan = vlanEditText.getText().toString();

                    // replace all existing WAN configs with the new PPPoE one
                    for (WanConfigInfo wanConfigInfo : wanConfigInfos) {
                        ServiceEngine.getServiceEngine().newSendDataToService(new DeleteWanConfigInfoSignal(wanConfigInfo));
                    }
                    // The new config is built only after every delete signal has been queued, so
                    // the add follows the deletes in send order.
                    WanConfigInfo wanConfigInfo = getWanConfigInfo(username, pass, vlan, enableVlanCheckBox.isChecked());
                    ServiceEngine.getServiceEngine().newSendDataToService(new AddWanConfigInfoSignal(wanConfigInfo));
                }
            } else if (msg.obj instanceof NewAddWanConfigInfoReply) {
                // Both flags are raised before the thread starts. Each pass with both set takes
                // about 4 seconds: a 2-second sleep, an XPON request, another 2-second sleep and a
                // WAN status request. Once the LOID has registered, each pass sends only the
                // status request, every 2 seconds.
                loidIsRunging = true;
                pppoeIsRunning = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // With no stored config list, the thread exits at once and nothing is
                        // polled.
                        if (wanConfigInfos != null) {
                            // Ends once both flags are cleared, either by the matching replies
                            // below or by onDestroy.
                            while (loidIsRunging || pppoeIsRunning) {
                                if (loidIsRunging) {
                                    SystemClock.sleep(2000);
                                    ServiceEngine.getServiceEngine().sendDataToService(new GetXPonInfoSignal());
                                }
                                if (pppoeIsRunning) {
                                    SystemClock.sleep(2000);
                                    ServiceEngine.getServiceEngine().sendDataToService(new GetWanStatusSignal());
                                }
                            }
                        }
                    }
                }).start();
            } else if (msg.obj instanceof GetLoIdInfoReply) {
                GetLoIdInfoReply getLoIdInfoReply = (GetLoIdInfoReply) msg.obj;
                loidEditText.setText(getLoIdInfoReply.getLoIdInfo().getLoId());
                // Remembered so set can tell whether the user changed the LOID.
                tmpLoid = getLoIdInfoReply.getLoIdInfo().getLoId();
            } else if (msg.obj instanceof GetWanStatusReply) {
                GetWanStatusReply getWanStatusReply = (GetWanStatusReply) msg.obj;
                List<ConnectWanInfo> connectWanInfos = getWanStatusReply.wanInfo.getConnectWanInfos();
                for (ConnectWanInfo connectWanInfo : connectWanInfos) {
                    if (!connectWanInfo.getIpaddress().equals("0.0.0.0")) {
                        pppoeIsRunning = false;
                        showTextView.setText("获取到的ip地址：" + connectWanInfo.getIpaddress() + "\n拨号成功");
                    }
                }
            } else if (msg.obj instanceof GetXPonInfoReply) {
                GetXPonInfoReply getXPonInfoReply = (GetXPonInfoReply) msg.obj;
                // Only an exact match of the registered-status string stops XPON polling and shows
                // that status; any other value shows the in-progress text instead.
                if (getXPonInfoReply.getxPonInfo().getLoidStatus().equals("已注册")) {
                    showStateTextView.setText(getXPonInfoReply.getxPonInfo().getLoidStatus());
                    loidIsRunging = false;
                } else {
                    showStateTextView.setText("正在注册...");
                }
            }
        }
    };
    /**
     * Polling flags read by the status thread; they are cleared by the matching replies and by
     * onDestroy.
     */
    private boolean loidIsRunging;
    private boolean pppoeIsRunning;
    /**
     * Chooses between filling the form and rewriting the config when a WAN config reply arrives;
     * it starts as false and is set by onCreate and set.
     */
    private boolean isShow = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (autoSettingOperation != null) {
            autoSettingOperation.close();
            autoSettingOperation = null;
        }
        // Once removed, replies no longer reach this activity. Clearing the two flags lets the
        // polling thread leave its loop after its current sleep.
        ServiceEngine.getServiceEngine().removeHandler(handler);
        loidIsRunging = false;
        pppoeIsRunning = false;
    }

    /**
     * 获取新增WanConfigInfo
     */
    public WanConfigInfo getWanConfigInfo(String userName, String pass, String vlan, boolean enable) {
        // Builds a routed PPPoE INTERNET config with NAT on, bound to port 1 only. With VLAN
        // disabled, the id is forced to "0" and 802.1p to "0", so typed text such as "100" is
        // dropped. With VLAN enabled, the id is the text as typed, unchecked, and 802.1p is "1".
        WanConfigInfo newInfo = new WanConfigInfo();
        newInfo.setRouteModel("Route");
        newInfo.setIpMode("PPPoE");
        newInfo.setNat(true);
        newInfo.setVlanId(vlan);
        if (!enable) {
            newInfo.setVlanId("0");
            newInfo.setVlanEnable(false);
            newInfo.setVlan8021p("0");
        } else {
            newInfo.setVlanEnable(true);
            newInfo.setVlan8021p("1");
        }
        newInfo.setServiceType("INTERNET");
        newInfo.setBindPort1(true);
        newInfo.setBindPort2(false);
        newInfo.setBindPort3(false);
        newInfo.setBindPort4(false);
        newInfo.setUserName(userName);
        newInfo.setPassword(pass);
        return newInfo;
    }
}
