/*
 * Fetches the route table through the service engine and shows it. Start clears the view and sends
 * one GetRouteSignal. The handler registered in onCreate appends the data of every StringReply as
 * it arrives, so the text builds up from however many replies come back. The handler is
 * unregistered in both onDetachedFromWindow and onDestroy, and onDestroy also drops its pending
 * messages.
 */
package com.brarero.otdr.module.onutest.lantest;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.blue.StringReply;
import com.dalrevex.sdk.service.signal.cmd.GetRouteSignal;

public class RouteTestActivity extends BaseActivity {
    private final int ERROR_MESSAGE = -1;
    private final int FORCESTOP_MESSAGE = 0;
    private final int NORMAL_MESSAGE = 1;
    /**
     * Holds a TextView, not an EditText; append keeps adding reply text until the next start
     * clears it.
     */
    private TextView etData = null;
    private final String IGNORE = "CMD:"
            + CmdMessage.MSG_ROUTE_GET.getValue() + ",";

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lantest_routetest);
        // Registered before the buttons are wired, so replies to the first request reach mhandler.
        ServiceEngine.getServiceEngine().addHandler(mhandler);
        etData = (TextView) findViewById(R.id.route_show_data);
        ((Button) findViewById(R.id.start)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startCommandThread();
            }
        });
        ((Button) findViewById(R.id.quit)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Finishes the screen, just as the quit button does.
     */
    protected void doQuit() {
        finish();
    }

    private void startCommandThread() {
        // Clearing before sending keeps output from an earlier run out of the new result.
        etData.setText("");
        ServiceEngine.getServiceEngine().newSendDataToService(new GetRouteSignal());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ServiceEngine.getServiceEngine().removeHandler(mhandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages before unregistering keeps the handler from touching views
        // after teardown.
        mhandler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(mhandler);
    }

    private Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                // Appends the raw reply text; unlike the ifconfig screen, it strips no prefixes
                // and checks for no end marker.
                if (msg.obj instanceof StringReply) {
                    StringReply reply = (StringReply) msg.obj;
                    etData.append(reply.getData());
                }

            }
            super.handleMessage(msg);
        }
    };
}
