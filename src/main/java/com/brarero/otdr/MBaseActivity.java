/*
 * Ties a screen to the network module's replies for its lifetime. onCreate registers mHandler with
 * ServiceEngine, messages arrive on the main looper and go to handleMessage for subclasses, and
 * onDestroy unregisters the handler and drops queued messages so none reach a destroyed screen.
 */
package com.brarero.otdr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrevex.sdk.service.ServiceEngine;

/** A screen that receives the network module's replies in handleMessage while it exists. */
public class MBaseActivity extends BaseActivity {
    protected final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MBaseActivity.this.handleMessage(msg);
        }
    };

    public void handleMessage(Message msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceEngine.getServiceEngine().addHandler(mHandler);
    }

    @Override
    protected void onDestroy() {
        ServiceEngine.getServiceEngine().removeHandler(mHandler);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
