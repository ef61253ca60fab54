/*
 * Polls the connected device for WAN connection data and shows each connection as a row in a list,
 * after a header row of column titles. Each page start runs doGetData, which closes any earlier
 * operation, sends a ClearSignal, shows the activity's dialog and starts a thread that calls start
 * on a new WanInfoFragmentOperation every 5 seconds. Results come back through listener, which
 * hides the dialog and rebuilds the list. show also sets the activity's tr069Status from rows
 * whose description contains TR069. onPageEnd and onDestroy set forceStop so the polling thread
 * ends at its next check.
 */
package com.brarero.otdr.module.onutest.outstatus;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brarero.otdr.BaseFragment;
import com.brarero.otdr.R;
import com.dalrevex.sdk.operation.WanInfoFragmentOperation;
import com.dalrevex.sdk.pojo.onutest.ConnectWanInfo;
import com.dalrevex.sdk.pojo.onutest.WanInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.signal.cmd.ClearSignal;
import com.dalrevex.sdk.util.LogcatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * WAN接入状态的Fragment
 */
public class WanInfoFragment extends BaseFragment{
    private View mContentView;
    private Context context;
    private ListView listView;
    private SimpleAdapter listAdapter;
    private ArrayList<Map<String, String>> listitem;
    /**
     * Volatile because the polling thread reads it on every loop and keeps running only while it
     * still equals the operation that thread was started with.
     */
    private volatile WanInfoFragmentOperation getWanStatusOperation;
    /**
     * Set by onPageEnd and onDestroy, cleared by doGetData, and read by the polling thread between
     * polls.
     */
    private volatile boolean forceStop = false;
    /**
     * Within this class it only appears in log output.
     */
    public volatile boolean startGetData = true;
    @Override
    public int bindLayout() {
        return R.layout.onu_waninfo;
    }
    
    @Override
    public void widgetClick(View v) {
        
    }
    
    @Override
    public void initView(View view) {
        this.mContentView = view;
        listView = (ListView) view.findViewById(R.id.list);
        LogcatUtil.d("forceStop"+forceStop+" startGetData"+startGetData+ " OnuStatusActivity.mIsScreenOn"+OnuStatusActivity.mIsScreenOn);
        
    }
    
    
    @Override
    public void doBusiness(Context mContext) {
        // The adapter wraps listitem itself, so show must clear and refill this same list object
        // and then call notifyDataSetChanged. The adapter is built from the context given to
        // setContext, not from the mContext parameter.
        listitem = new ArrayList<>();
        // Each key here is also a map key written in show; the keys pair up in order with the view
        // ids, e.g. "IP地址" fills R.id.tvIpaddress.
        listAdapter = new SimpleAdapter(context, listitem, R.layout.onu_wanlistitem,
                new String[] { "描述", "状态", "地址获取方法", "IP地址", "VlanId", "上网拨号状态", "语音注册状态" },
                new int[] { R.id.tvDesc, R.id.tvConnStatus, R.id.tvIpAddressGetType, R.id.tvIpaddress, R.id.tvVlanId,
                        R.id.tvPppoeStatus, R.id.tvVoipStatus });
        listView.setAdapter(listAdapter);
    }

    /**
     * Both callbacks hide the activity's dialog; only show passes data on, to the fragment's own
     * show.
     */
    WanInfoFragmentOperation.OnWanInfoFragmentListener listener = new WanInfoFragmentOperation.OnWanInfoFragmentListener() {
        
        @Override
        public void show(WanInfo wanInfo) {
            ((OnuStatusActivity) getActivity()).dissmissDialog();
            WanInfoFragment.this.show(wanInfo);
        }

        @Override
        public void end() {
            ((OnuStatusActivity) getActivity()).dissmissDialog();
        }
    };
    
    @Override
    public void onPageStart() {
        doGetData();
    }
    @Override
    public void onPageEnd() {
        super.onPageEnd();
        forceStop = true;
    }
    /**
     * Clearing forceStop first lets the new thread run. Closing and nulling the previous operation
     * ends that operation's thread, because its loop stops once its operation no longer equals
     * getWanStatusOperation.
     */
    public void doGetData() {
        forceStop = false;
        if (getWanStatusOperation != null) {
            getWanStatusOperation.close();
            getWanStatusOperation = null;
        }
        LogcatUtil.d("forceStop"+forceStop+" startGetData"+startGetData+ " OnuStatusActivity.mIsScreenOn"+OnuStatusActivity.mIsScreenOn);
        getWanStatusOperation = new WanInfoFragmentOperation();
        getWanStatusOperation.setListener(listener);
        // 获取数据
        ServiceEngine.getServiceEngine().newSendDataToService(new ClearSignal());
        ((OnuStatusActivity) getActivity()).showDialog();
        LogcatUtil.d("forceStop"+forceStop+" startGetData"+startGetData+ " OnuStatusActivity.mIsScreenOn"+OnuStatusActivity.mIsScreenOn);
        // The thread compares this captured value with the field, so a later doGetData or
        // onDestroy, which replaces or nulls the field, stops it.
        final WanInfoFragmentOperation operation = getWanStatusOperation;
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // forceStop is checked only between polls, so a stop can take up to 5 s to take
                // effect; a thread whose operation was replaced or closed ends too.
                while (!forceStop && operation == getWanStatusOperation) {
                    LogcatUtil.d("forceStop"+forceStop+" startGetData"+startGetData+ " OnuStatusActivity.mIsScreenOn"+OnuStatusActivity.mIsScreenOn);
                    // Each round calls start again on the same operation; data reaches the UI
                    // through listener rather than a return value.
                    operation.start();
                    SystemClock.sleep(5000);
                }
            }
        }).start();

    }
    /**
     * Rebuilds the whole list: first a header row whose values equal its keys, so titles line up
     * with the data columns, then one row per ConnectWanInfo.
     */
    private void show(WanInfo info) {
        listitem.clear();
        Map<String, String> titleMap = new HashMap<String, String>();
        titleMap.put("描述", "描述");
        titleMap.put("状态", "状态");
        titleMap.put("地址获取方法", "地址获取方法");
        titleMap.put("IP地址", "IP地址");
        titleMap.put("VlanId", "VlanId");
        titleMap.put("上网拨号状态", "上网拨号状态");
        titleMap.put("语音注册状态", "语音注册状态");
        listitem.add(titleMap);
        boolean isConnected = false;
        boolean findTR069 = false;
        if (info != null) {
            if (info.getConnectWanInfos().size() == 0) {
                ((OnuStatusActivity) getActivity()).tr069Status = "未连接";
            }
            for (int i = 0; i < info.getConnectWanInfos().size(); i++) {
                ConnectWanInfo item = info.getConnectWanInfos().get(i);
                HashMap<String, String> temp = new HashMap<>();
                temp.put("描述", item.getDesc());
                temp.put("状态", item.getConnStatus());
                temp.put("地址获取方法", item.getRouteModel());
                temp.put("IP地址", item.getIpaddress());
                // A VLAN id of "0" is shown as "/"; any other value is shown unchanged.
                temp.put("VlanId", item.getVlanId().equals("0") ? "/" : item.getVlanId());
                temp.put("上网拨号状态", item.getPppoeStatus());
                temp.put("语音注册状态", item.getVoipStatus());
                listitem.add(temp);
                //根据TR069描述来判断连接状态
                if(item.getDesc().contains("TR069")) {
                    String ips[] = item.getIpaddress().split("\\.");
                    if(ips!=null) {
                        for(String ip:ips) {
                            if(!TextUtils.isEmpty(ip)&&!ip.equals("0")) {
                                isConnected = true;
                            }
                        }
                    }
                    findTR069 = true;
                }
            }
            if(isConnected) {
                ((OnuStatusActivity) getActivity()).tr069Status = "已连接";
            } else {
                ((OnuStatusActivity) getActivity()).tr069Status = "未连接";
            }
        }else {
            ((OnuStatusActivity) getActivity()).tr069Status = "未连接";
        }
        // Also covers a non-null info with rows but no TR069 row, which leaves the status at 未连接.
        if(!findTR069) {
            ((OnuStatusActivity) getActivity()).tr069Status = "未连接";
        }
        // Required because listitem was edited in place; otherwise the ListView keeps showing the
        // old rows.
        listAdapter.notifyDataSetChanged();
    }

    private void display(int id, String str) {
        ((TextView) mContentView.findViewById(id)).setText(str);
    }

    /**
     * Stops polling in two ways: through forceStop, and by nulling the field that the thread's
     * loop compares against.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        forceStop = true;
        if (getWanStatusOperation != null) {
            getWanStatusOperation.close();
            getWanStatusOperation = null;
        }
    }

    /**
     * Supplies the context that doBusiness uses to build the adapter.
     */
    public void setContext(Context context) {
        this.context = context;
    }

}
