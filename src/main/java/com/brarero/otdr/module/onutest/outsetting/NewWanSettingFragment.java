/*
 * Manages the ONU's WAN configs through three requests: load asks for the list, the add button
 * builds a WanConfigInfo from the form and sends it, and tapping a row asks for confirmation and
 * sends its delete. Replies come back through the handler registered in doBusiness. A list reply
 * redraws the rows and the count, while an add or delete reply shows a toast and reloads, so the
 * list follows the ONU after each change. configs holds the last list, so a tapped position maps
 * to the config its row shows.
 */
package com.brarero.otdr.module.onutest.outsetting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brarero.otdr.BaseFragment;
import com.brarero.otdr.R;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.dalrevex.sdk.pojo.socket.RetObject;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.news.NewAddWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.news.NewDeleteWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.news.NewGetWanConfigInfoReply;
import com.dalrevex.sdk.service.signal.cmd.AddWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.DeleteWanConfigInfoSignal;
import com.dalrevex.sdk.service.signal.cmd.GetWanConfigInfoSignal;
import com.dalrevex.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/** WAN tab of the ONU settings: lists the ONU's WAN configs, adds one, deletes the one tapped. */
public class NewWanSettingFragment extends BaseFragment {
    /**
     * Spinner positions index these arrays directly, so their order must match the adapters set in
     * initView.
     */
    private static final String[] SERVICES = {"INTERNET", "TR069", "VOIP", "OTHER"};
    private static final String[] MODES = {"PPPoE", "DHCP", "Bridge"};

    private Context context;
    private boolean startFromWan;
    private TextView status;
    private ListView listView;
    private Spinner service, mode;
    private EditText user, password, vlan;
    /**
     * The LAN1 to LAN4 check boxes; index 0 is LAN1, matching setBindPort1 through setBindPort4.
     */
    private CheckBox[] ports;
    /**
     * Replaced by each list reply; the row positions of listView index into it.
     */
    private List<WanConfigInfo> configs = new ArrayList<>();

    /** startFromWan: opened from a WAN screen, so this tab is shown first. */
    public void setContext(Context context, boolean startFromWan) {
        // When set, this context is the one show builds the row adapter with; otherwise the list
        // view's own context is used.
        this.context = context;
        this.startFromWan = startFromWan;
    }

    @Override
    public int bindLayout() {
        return R.layout.onuset_wan;
    }

    @Override
    public void initView(View view) {
        status = view.findViewById(R.id.onuset_wan_status);
        listView = view.findViewById(R.id.onuset_wan_list);
        service = view.findViewById(R.id.onuset_wan_service);
        mode = view.findViewById(R.id.onuset_wan_mode);
        user = view.findViewById(R.id.onuset_wan_user);
        password = view.findViewById(R.id.onuset_wan_password);
        vlan = view.findViewById(R.id.onuset_wan_vlan);
        ports = new CheckBox[]{view.findViewById(R.id.onuset_wan_lan1), view.findViewById(R.id.onuset_wan_lan2),
                view.findViewById(R.id.onuset_wan_lan3), view.findViewById(R.id.onuset_wan_lan4)};
        service.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_dropdown_item, SERVICES));
        mode.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_dropdown_item, MODES));
        view.findViewById(R.id.onuset_wan_add).setOnClickListener(this);
        listView.setOnItemClickListener((parent, v, position, id) -> askDelete(configs.get(position)));
    }

    @Override
    public void doBusiness(Context mContext) {
        ServiceEngine.getServiceEngine().addHandler(handler);
        if (startFromWan && getActivity() != null) {
            // The search is posted to the pager's queue rather than run during onCreateView; it
            // selects each index whose getItem returns this very fragment.
            final ViewPager pager = getActivity().findViewById(R.id.viewpager);
            pager.post(() -> {
                for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                    if (((FragmentPagerAdapter) pager.getAdapter()).getItem(i) == this) {
                        pager.setCurrentItem(i);
                    }
                }
            });
        }
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        load();
    }

    private void load() {
        if (status != null) {
            status.setText(R.string.onuset_loading);
        }
        ServiceEngine.getServiceEngine().newSendDataToService(new GetWanConfigInfoSignal());
    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() != R.id.onuset_wan_add) {
            return;
        }
        WanConfigInfo info = new WanConfigInfo();
        // The mode decides the rest: Bridge gives route model Bridge with NAT off, PPPoE and DHCP
        // give Route with NAT on, and the mode name itself becomes the IP mode.
        String m = MODES[mode.getSelectedItemPosition()];
        info.setServiceType(SERVICES[service.getSelectedItemPosition()]);
        info.setRouteModel("Bridge".equals(m) ? "Bridge" : "Route");
        info.setIpMode(m);
        info.setNat(!"Bridge".equals(m));
        // An empty VLAN field turns VLAN off and sends id 0, while typing 100 gives VLAN on with
        // id 100; the 802.1p priority is always 0.
        String vid = vlan.getText().toString().trim();
        info.setVlanEnable(!vid.isEmpty());
        info.setVlanId(vid.isEmpty() ? "0" : vid);
        info.setVlan8021p("0");
        info.setBindPort1(ports[0].isChecked());
        info.setBindPort2(ports[1].isChecked());
        info.setBindPort3(ports[2].isChecked());
        info.setBindPort4(ports[3].isChecked());
        // Only PPPoE takes credentials: an empty user name stops the add with a toast, and other
        // modes leave user and password unset.
        if ("PPPoE".equals(m)) {
            if (TextUtils.isEmpty(user.getText())) {
                ToastUtil.getInstance().toastShowS(getString(R.string.onuset_user_empty));
                return;
            }
            info.setUserName(user.getText().toString());
            info.setPassword(password.getText().toString());
        }
        ServiceEngine.getServiceEngine().newSendDataToService(new AddWanConfigInfoSignal(info));
    }

    private void askDelete(final WanConfigInfo info) {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.onuset_delete_ask, info.getName()))
                .setPositiveButton(android.R.string.ok, (d, w) ->
                        ServiceEngine.getServiceEngine().newSendDataToService(new DeleteWanConfigInfoSignal(info)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void show(List<WanConfigInfo> list) {
        // The rows are built from the same list that configs now holds, so tap positions line up.
        configs = list;
        List<String> rows = new ArrayList<>();
        for (WanConfigInfo c : list) {
            // A row reads like "name  mode  VLAN id  user  LAN1  LAN3", and each part appears only
            // when set.
            StringBuilder sb = new StringBuilder(c.getName()).append("  ").append(c.getIpMode());
            if (c.isVlanEnable()) {
                sb.append("  VLAN ").append(c.getVlanId());
            }
            if (!TextUtils.isEmpty(c.getUserName())) {
                sb.append("  ").append(c.getUserName());
            }
            sb.append(c.isBindPort1() ? "  LAN1" : "").append(c.isBindPort2() ? "  LAN2" : "")
                    .append(c.isBindPort3() ? "  LAN3" : "").append(c.isBindPort4() ? "  LAN4" : "");
            rows.add(sb.toString());
        }
        // A new adapter is set for each reply instead of the old one being updated.
        listView.setAdapter(new ArrayAdapter<>(context != null ? context : listView.getContext(),
                android.R.layout.simple_list_item_1, rows));
        status.setText(getString(R.string.onuset_wan_count, list.size()));
    }

    private void result(String what, RetObject ret) {
        // The toast is the action text plus done or failed, with the reply's message after a
        // full-width colon when there is one; a null RetObject counts as failed.
        String text = what + (ret != null && ret.isSuccess() ? getString(R.string.onuset_done) : getString(R.string.onuset_failed));
        ToastUtil.getInstance().toastShowS(ret != null && !TextUtils.isEmpty(ret.getMessage()) ? text + "：" + ret.getMessage() : text);
        // The list is reloaded after success and failure alike.
        load();
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies are dropped before initView has run or once the fragment is detached.
            if (status == null || !isAdded()) {
                return;
            }
            if (msg.obj instanceof NewGetWanConfigInfoReply) {
                show(((NewGetWanConfigInfoReply) msg.obj).getWanConfigInfos());
            } else if (msg.obj instanceof NewAddWanConfigInfoReply) {
                result(getString(R.string.onuset_add), ((NewAddWanConfigInfoReply) msg.obj).getRetObject());
            } else if (msg.obj instanceof NewDeleteWanConfigInfoReply) {
                result(getString(R.string.onuset_delete), ((NewDeleteWanConfigInfoReply) msg.obj).getRetObject());
            } else if (msg.what == ServiceEngine.WHAT_TOAST) {
                status.setText(String.valueOf(msg.obj));
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering and clearing queued messages keeps replies from reaching a destroyed
        // fragment.
        ServiceEngine.getServiceEngine().removeHandler(handler);
        handler.removeCallbacksAndMessages(null);
    }
}
