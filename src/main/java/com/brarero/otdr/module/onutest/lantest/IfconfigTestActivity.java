/*
 * Runs an ifconfig query through the service engine and shows the output in a text box. Start
 * clears the box and sends a StartIfConfigSignal. When the matching StartIfConfigReply reaches the
 * registered handler, it starts a background thread that sends a GetIfConfigSignal every second.
 * Each StringReply has its command and info markers stripped before it is appended. Once the box
 * contains "END", the volatile isRunin flag is cleared and the polling thread leaves its loop.
 * Quit and onDestroy also clear that flag, and onDestroy unregisters the handler.
 */
package com.brarero.otdr.module.onutest.lantest;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.service.ServiceEngine;
import com.dalrevex.sdk.service.replys.blue.StringReply;
import com.dalrevex.sdk.service.replys.cmd.StartIfConfigReply;
import com.dalrevex.sdk.service.signal.cmd.GetIfConfigSignal;
import com.dalrevex.sdk.service.signal.cmd.StartIfConfigSignal;

public class IfconfigTestActivity extends BaseActivity {
    /**
     * The handler's switch accepts these message codes and does nothing with them; any other code
     * falls through to the inner switch.
     */
    private final int ERROR_MESSAGE = -1;
    private final int FORCESTOP_MESSAGE = 0;
    private final int NORMAL_MESSAGE = 1;
    private EditText etData = null;
    protected void doQuit() {
    }
    /**
     * Prefix removed from replies with code 10001, built from the ifconfig-get command value as
     * "CMD:" + value + ",".
     */
    private final String IGNORE = "CMD:"
            + CmdMessage.MSG_IFCONFIG_GET.getValue() + ",";

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lantest_ifconfigtest);
        // Registering here lets replies to the Start button reach mhandler; onDestroy undoes it.
        ServiceEngine.getServiceEngine().addHandler(mhandler);
        etData = (EditText) findViewById(R.id.etData);
        ((Button) findViewById(R.id.start)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clearing matters for more than the display: the END check looks at the whole
                // box, so leftover text from an earlier run would stop polling at once.
                etData.setText("");
                startCommandThread();
            }
        });
        ((Button) findViewById(R.id.quit)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The flag drops before finish so the polling thread exits at its next loop check,
                // at most one sleep later.
                isRunin = false;
                finish();
            }
        });
    }
    private volatile boolean findEnd = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private void startCommandThread() {
        findEnd = false;
        ServiceEngine.getServiceEngine().sendDataToService(new StartIfConfigSignal());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunin = false;
        // Queued messages are dropped so none is handled after teardown, and then the handler is
        // unregistered from the engine.
        mhandler.removeCallbacksAndMessages(null);
        ServiceEngine.getServiceEngine().removeHandler(mhandler);
    }

    /**
     * Both the UI thread and the polling thread read this flag, hence volatile; it is true only
     * while a poll loop should keep running.
     */
    private volatile boolean isRunin = false;
    private boolean isGet = true;
    private Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A StartIfConfigReply starts a polling thread when none runs, and it stops once
            // isRunin becomes false.
            if (!Thread.currentThread().isInterrupted()) {
                if (msg.obj instanceof StartIfConfigReply && !isRunin) {
                    // Poll the ifconfig output once a second until "END" arrives or the screen is left.
                    // The flag is raised before the thread runs, so a quit in between still stops it.
                    isRunin = true;
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            while (isRunin) {
                                ServiceEngine.getServiceEngine().sendDataToService(new GetIfConfigSignal());
                                SystemClock.sleep(1 * 1000);
                            }
                        }
                    }).start();
                } else if (msg.obj instanceof StringReply) {
                    StringReply reply = (StringReply) msg.obj;
                    String temp = reply.getData();
                    // Strips both command prefixes and the info marker wherever they occur in the
                    // chunk, so only ifconfig text is appended.
                    String mes = temp.replace("CMD:46,", "").replace("CMD:43,", "").replace("INFO:0", "");
                    etData.append(mes);
                    // Checks the whole accumulated text rather than this chunk alone, so an END
                    // split across two replies is still found.
                    if (etData.getText().toString().contains("END")) {
                        isRunin = false;
                    }
                }

                // Runs for every message, whether or not one of the instanceof branches above
                // matched.
                switch (msg.what) {
                    case ERROR_MESSAGE:
                    case FORCESTOP_MESSAGE:
                    case NORMAL_MESSAGE:
                        break;
                    default:
                        switch (msg.what) {
                            case 10001:
                                // For code 10001 the object's text loses the command prefix and
                                // any END, then gets a newline. The cursor moves to the end so the
                                // latest output stays in view.
                                etData.append(msg.obj.toString().replace(IGNORE, "").replace("END", "") + "\n");
                                etData.setSelection(etData.getText().length());

                                break;
                            default:
                                break;
                        }
                        break;
                }

            }
            super.handleMessage(msg);
        }
    };
}
