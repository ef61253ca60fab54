/*
 * Polls the ONU every 3 seconds and shows its EPON LLID list or GPON T-CONT table, whichever
 * matches the PON type. onCreate hides the view of the other PON type and calls doGetData, which
 * registers the operation's handler and starts a background loop. Each round calls getEponLLid,
 * passing showHandler, only while startGetData is true and OnuStatusActivity.mIsScreenOn is set.
 * showHandler casts the reply according to the current ponType and rebuilds that list's adapter.
 * quitAll and onDestroy set forceStop to end the loop, and onDestroy also closes the operation.
 */
package com.brarero.otdr.module.onutest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.operation.GetEponLLidOperation;
import com.brarero.otdr.module.onutest.outstatus.OnuStatusActivity;
import com.dalrevex.sdk.OnuEverionment;
import com.dalrevex.sdk.pojo.onutest.LLidInfo;
import com.dalrevex.sdk.pojo.onutest.TCout;
import com.dalrevex.sdk.service.ServiceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LLIDTCOUNTActivity extends BaseActivity {
    private ListView eponListView, gponListView;
    private LinearLayout gponView, eponView;
    private ProgressBar progressBar;
    private final GetEponLLidOperation getEponLLidOperation = new GetEponLLidOperation();

    /**
     * volatile so that the polling thread sees a stop set on the main thread when it next checks
     * the loop condition.
     */
    private volatile boolean forceStop = false;
    public volatile boolean startGetData = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onu_llidtcout);
        gponView = (LinearLayout) findViewById(R.id.gpon);
        eponView = (LinearLayout) findViewById(R.id.epon);
        gponListView = (ListView) findViewById(R.id.gponlist);
        eponListView = (ListView) findViewById(R.id.eponlist);
        if (OnuEverionment.ponType == OnuEverionment.EPON) {
            gponView.setVisibility(android.view.View.GONE);
        } else {
            eponView.setVisibility(android.view.View.GONE);
        }
        doGetData();
    }

    /**
     * Only a true argument has an effect: false neither clears startGetData nor hides the bar.
     * progressBar is assigned in doGetData, so this relies on onCreate having run first.
     */
    public void setStartGetData(boolean startGetData) {
        if (startGetData) {
            progressBar.setVisibility(android.view.View.VISIBLE);
            this.startGetData = true;
        }
    }

    public void doGetData() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(android.view.View.VISIBLE);
        // Paired with getEponLLidOperation.close() in onDestroy.
        getEponLLidOperation.addHandler();

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs until quitAll or onDestroy sets forceStop.
                while (!forceStop) {
                    if (startGetData && OnuStatusActivity.mIsScreenOn) {
                        // ponType is read anew each round, so the request follows the current
                        // global value rather than the one seen in onCreate.
                        int ponType = OnuEverionment.ponType;
                        getEponLLidOperation.getEponLLid(ponType, showHandler);
                    }
                    // The thread sleeps even while polling is paused. A stop set during the sleep
                    // ends the loop once the sleep finishes, up to 3 s later, without sending
                    // another request.
                    SystemClock.sleep(3 * 1000);
                }
            }
        }).start();
    }

    private void showEpon(List<LLidInfo> llidInfos) {
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();

        Map<String, String> titleMap = new HashMap<String, String>();
        titleMap.put("LLID", "LLID");

        // The header row goes first, so two LLidInfo entries give three rows; a null list shows
        // only the header.
        list.add(titleMap);
        if (llidInfos != null) {
            for (int i = 0; i < llidInfos.size(); i++) {
                LLidInfo dto = llidInfos.get(i);
                Map<String, String> map = new HashMap<String, String>();
                map.put("LLID", dto.getInfo());
                list.add(map);
            }
        }
        // Each row's LLID value is bound to tvDesc in onu_llidlistitem.
        SimpleAdapter eponAdapter = new SimpleAdapter(LLIDTCOUNTActivity.this, list, R.layout.onu_llidlistitem,
                new String[]{"LLID"}, new int[]{R.id.tvDesc});
        eponListView.setAdapter(eponAdapter);
    }

    private void showGpon(List<TCout> tcouts) {
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();

        Map<String, String> titleMap = new HashMap<String, String>();
        titleMap.put("T-CONT", "T-CONT");
        titleMap.put("ALLOC-ID", "ALLOC-ID");
        titleMap.put("Valid", "Valid");

        // Same header-first layout as showEpon; the three keys are bound in order to tvTcout,
        // tvAllocId and tvValid.
        list.add(titleMap);
        if (tcouts != null) {
            for (int i = 0; i < tcouts.size(); i++) {
                TCout dto = tcouts.get(i);
                Map<String, String> map = new HashMap<String, String>();
                map.put("T-CONT", dto.getTcont());
                map.put("ALLOC-ID", dto.getAllocid());
                map.put("Valid", dto.getValid());
                list.add(map);
            }
        }
        SimpleAdapter gponAdapter = new SimpleAdapter(LLIDTCOUNTActivity.this, list, R.layout.onu_tcoutlistitem,
                new String[]{"T-CONT", "ALLOC-ID", "Valid"}, new int[]{R.id.tvTcout, R.id.tvAllocId, R.id.tvValid});
        gponListView.setAdapter(gponAdapter);
    }

    // 结束本activity
    public void quitAll() {
        forceStop = true;
        finish();
    }

    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        forceStop = true;
        getEponLLidOperation.close();
    }

    public void doQuit() {

    }

    private Handler showHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                if (msg.what == ServiceEngine.WHAT_TOAST) {
                    Toast.makeText(LLIDTCOUNTActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                } else {
                    // The type of msg.obj is chosen by ponType at the moment the message is
                    // handled. It must match the ponType that was passed to getEponLLid for that
                    // request.
                    if (OnuEverionment.ponType == OnuEverionment.EPON) {
                        List<LLidInfo> res = (List<LLidInfo>) msg.obj;
                        showEpon(res);
                    } else {
                        List<TCout> res = (List<TCout>) msg.obj;
                        showGpon(res);
                    }
                    // The bar is hidden after every result; setStartGetData(true) shows it again.
                    progressBar.setVisibility(android.view.View.INVISIBLE);
                }

            }
            super.handleMessage(msg);
        }
    };
}
