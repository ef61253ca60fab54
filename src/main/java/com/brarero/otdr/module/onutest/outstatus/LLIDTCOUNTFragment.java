/*
 * Polls the ONU every 3 seconds while its tab is visible and lists either EPON LLIDs or GPON
 * T-CONT entries, chosen by OnuEverionment.ponType. onPageStart replaces any GetEponLLidOperation
 * with a new one. It then starts a thread that calls getEponLLid with showHandler until forceStop
 * is set or the field points to another operation. showHandler turns WHAT_TOAST messages into
 * toasts and casts every other message to a list of the current PON type, which showEpon or
 * showGpon renders through a SimpleAdapter. onPageEnd and onDestroy set forceStop, and onDestroy
 * also closes the operation.
 */
package com.brarero.otdr.module.onutest.outstatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.brarero.otdr.BaseFragment;
import com.brarero.otdr.R;
import com.brarero.otdr.operation.GetEponLLidOperation;
import com.dalrevex.sdk.OnuEverionment;
import com.dalrevex.sdk.pojo.onutest.LLidInfo;
import com.dalrevex.sdk.pojo.onutest.TCout;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LLIDTCOUNTFragment extends BaseFragment {
    private LinearLayout gponView;
    private LinearLayout eponView;
    private ListView gponListView;
    private ListView eponListView;
    /**
     * This field is volatile so the polling thread sees when onPageStart or onDestroy replaces or
     * clears the operation, which ends its loop.
     */
    private volatile GetEponLLidOperation getEponLLidOperation;
    private Context mContext;


    @Override
    public int bindLayout() {
        return R.layout.onu_llidtcout;
    }

    @Override
    public void widgetClick(View view) {
    }

    @Override
    public void initView(View view) {
        gponView = (LinearLayout) view.findViewById(R.id.gpon);
        eponView = (LinearLayout) view.findViewById(R.id.epon);
        gponListView = (ListView) view.findViewById(R.id.gponlist);
        eponListView = (ListView) view.findViewById(R.id.eponlist);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void doBusiness(Context mContext) {
        // This hides whichever of the two layouts does not match the PON type; showHandler reads
        // the same flag again for each message to choose the list to fill.
        if (OnuEverionment.ponType == OnuEverionment.EPON) {
            gponView.setVisibility(View.GONE);
        } else {
            eponView.setVisibility(View.GONE);
        }

        doGetData();
    }


    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public void doGetData() {
    }

    public void setStartGetData(boolean start) {
        if (start) {
            this.startGetData = true;
        }
    }

    /**
     * forceStop is written on the UI thread and read by the polling thread, hence volatile.
     */
    private volatile boolean forceStop = false;
    public volatile boolean startGetData = true;

    @Override
    public void onPageStart() {
        super.onPageStart();
        forceStop = false;
        // Closing the old operation and assigning a new one also ends any thread still looping on
        // the old one, because that loop compares its captured operation with this field.
        if (getEponLLidOperation != null) {
            getEponLLidOperation.close();
            getEponLLidOperation = null;
        }
        getEponLLidOperation = new GetEponLLidOperation();
        getEponLLidOperation.addHandler();
        ((OnuStatusActivity) getActivity()).showDialog();
        // The operation is captured in a final local so each thread keeps its own operation and
        // can tell when the field has moved on.
        final GetEponLLidOperation operation = getEponLLidOperation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is checked once per cycle, so a stop takes effect only after the
                // current 3 s sleep; a thread whose operation was replaced or closed ends too.
                while (!forceStop && operation == getEponLLidOperation) {
                    // The request runs on this background thread, and replies are handled by
                    // showHandler on the thread that created it.
                    operation.getEponLLid(OnuEverionment.ponType, showHandler);
                    SystemClock.sleep(3000);
                }
            }
        }).start();
    }

    @Override
    public void onPageEnd() {
        super.onPageEnd();
        forceStop = true;
        // This needs an existing operation, that is, onPageStart has run and onDestroy has not
        // yet.
        getEponLLidOperation.removeHandler();
    }

    private Handler showHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                if (msg.what == ServiceEngine.WHAT_TOAST) {
                    ToastUtil.getInstance().toastShowS(msg.obj.toString());
                } else {
                    // ponType is read when the message arrives, so the cast and the target list
                    // follow the current PON type; every message that is not a toast is treated as
                    // a reply of that type.
                    if (OnuEverionment.ponType == OnuEverionment.EPON) {
                        List<LLidInfo> infos = (List<LLidInfo>) msg.obj;
                        showEpon(infos);
                    } else {
                        List<TCout> infos = (List<TCout>) msg.obj;
                        showGpon(infos);
                    }
                    ((OnuStatusActivity) getActivity()).dissmissDialog();
                }
            }
            super.handleMessage(msg);
        }
    };

    private void showEpon(List<LLidInfo> infos) {
        // The first row maps each key to its own name, which makes it a header row. With null or
        // empty infos, only this header is shown.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> title = new HashMap<String, Object>();
        title.put("LLID", "LLID");
        list.add(title);
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                LLidInfo info = infos.get(i);
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("LLID", info.getInfo());
                list.add(item);
            }
        }
        // A new adapter is built for every reply, so the list is fully replaced each 3 s cycle
        // rather than updated. It uses the mContext passed in through setmContext.
        SimpleAdapter listItemAdapter = new SimpleAdapter(mContext, list, R.layout.onu_llidlistitem,
                new String[]{"LLID"}, new int[]{R.id.tvDesc});
        eponListView.setAdapter(listItemAdapter);
    }

    private void showGpon(List<TCout> infos) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // This uses the same header-row scheme with three columns. Each key in the from array is
        // bound to the view id at the same index in the to array.
        Map<String, Object> title = new HashMap<String, Object>();
        title.put("T-CONT", "T-CONT");
        title.put("ALLOC-ID", "ALLOC-ID");
        title.put("Valid", "Valid");
        list.add(title);
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                TCout info = infos.get(i);
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("T-CONT", info.getTcont());
                item.put("ALLOC-ID", info.getAllocid());
                item.put("Valid", info.getValid());
                list.add(item);
            }
        }
        SimpleAdapter listItemAdapter = new SimpleAdapter(mContext, list, R.layout.onu_tcoutlistitem,
                new String[]{"T-CONT", "ALLOC-ID", "Valid"}, new int[]{R.id.tvTcout, R.id.tvAllocId, R.id.tvValid});
        gponListView.setAdapter(listItemAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getEponLLidOperation != null) {
            getEponLLidOperation.close();
            getEponLLidOperation = null;
        }
        ServiceEngine.getServiceEngine().removeHandler(showHandler);
        // Either this flag or the nulled field ends the polling loop at its next check, after its
        // current sleep.
        forceStop = true;
    }
}
