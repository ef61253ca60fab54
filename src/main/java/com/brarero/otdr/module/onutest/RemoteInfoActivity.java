/*
 * Polls the ONU every 3 seconds for its remote configuration status and shows it in three text
 * fields. onCreate registers replyHandler with ServiceEngine, then starts a thread that sends
 * GetRemoteConfigInfoSignal while startGetData and OnuStatusActivity.mIsScreenOn are both true.
 * replyHandler forwards only GetRemoteConfigInfoReply payloads to showHandler, which fills the
 * fields and hides the progress bar. quitAll or onDestroy stop the loop, and onDestroy unregisters
 * replyHandler.
 */
package com.brarero.otdr.module.onutest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.module.onutest.outstatus.OnuStatusActivity;
import com.dalrevex.sdk.pojo.onutest.RemoteConfigInfo;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.cmd.GetRemoteConfigInfoReply;
import com.dalrevex.sdk.service.signal.cmd.GetRemoteConfigInfoSignal;

public class RemoteInfoActivity extends BaseActivity {
    private ProgressBar progressBar;
    private volatile boolean forceStop = false;
    public volatile boolean startGetData = true;

    /**
     * Only a true argument has an effect: false neither clears the flag nor hides the bar.
     * progressBar is assigned in onCreate, so this relies on onCreate having run.
     */
    public void setStartGetData(boolean startGetData) {
        if (startGetData) {
            progressBar.setVisibility(android.view.View.VISIBLE);
            this.startGetData = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onu_remoteinfo);
        // Registered before the polling thread starts, so the first reply already has a receiver;
        // onDestroy removes it.
        ServiceEngine.getServiceEngine().addHandler(replyHandler);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(android.view.View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs until quitAll or onDestroy sets forceStop, sleeping 3 s per round even while paused.
                while (!forceStop) {
                    if (startGetData && OnuStatusActivity.mIsScreenOn) {
                        getData();
                    }
                    SystemClock.sleep(3 * 1000);
                }
            }
        }).start();

    }

    private void getData() {
        ServiceEngine.getServiceEngine().sendDataToService(new GetRemoteConfigInfoSignal());
    }

    /** Hands the module's reply to showHandler as the RemoteConfigInfo it expects. */
    private final Handler replyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies of any other type that reach this handler through the shared engine are
            // ignored.
            if (msg.obj instanceof GetRemoteConfigInfoReply) {
                showHandler.obtainMessage(0, ((GetRemoteConfigInfoReply) msg.obj).getRemoteConfigInfo()).sendToTarget();
            }
        }
    };

    private void show(RemoteConfigInfo info) {
        if (info == null) {
            return;
        }
        // The three getters return String values, which go into the text views directly.
        display(R.id.serviceConfigType, info.getServiceConfigType());
        display(R.id.infoReport, info.getInfoReport());
        display(R.id.itmsConnectType, info.getItmsConnectType());
    }

    private void display(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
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
        ServiceEngine.getServiceEngine().removeHandler(replyHandler);
    }

    private Handler showHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                if (msg.what == ServiceEngine.WHAT_TOAST) {
                    Toast.makeText(RemoteInfoActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                } else {
                    RemoteConfigInfo res = (RemoteConfigInfo) msg.obj;
                    show(res);
                    // A null info skips the fields but still hides the bar.
                    progressBar.setVisibility(android.view.View.INVISIBLE);
                }

            }
            super.handleMessage(msg);
        }
    };
}
