/*
 * Shows live readings from a power meter and controls its calibration. initData starts a polling
 * cycle on a fresh GetPowerInfoOperation. The wave-length reply is shown and requests the power
 * value; the power reply is shown and requests the history value. The history-length listener then
 * stores the record count and requests the wave length again one second later. isStop gates every
 * step, so onResume starts the cycle and onPause lets it end.
 */
package com.brarero.otdr.module.power;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.dalrevex.sdk.operation.GetPowerInfoOperation;
import com.dalrevex.sdk.util.ToastUtil;

public class PowerLookActivity extends BaseActivity {

    LinearLayout llView;
    Button btnHistory;
    TextView tvPower;
    private GetPowerInfoOperation getPowerInfoOperation;
    TextView tvLength;
    TextView tvMsg;
    /**
     * When true, the polling cycle halts at its next step; it starts true until onResume clears
     * it.
     */
    private boolean isStop = true;
    /**
     * Whether the last calibration-start reply confirmed with ok; a confirmed end-calibration
     * reply clears it.
     */
    private boolean isCal = false;
    private Spinner spinner;
    /**
     * Spinner position sent as the level; it stays -1 until the spinner reports a selection.
     */
    private int level = -1;
    /**
     * Latest record count from the device; it is 0 until the first history-length reply.
     */
    private int historyNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_look);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.onu_config_test, menu);
        return true;
    }

    private void init() {
        llView = (LinearLayout) findViewById(R.id.ll_view);
        btnHistory = (Button) findViewById(R.id.btn_history);
        tvPower = (TextView) findViewById(R.id.tv_power);
        tvLength = (TextView) findViewById(R.id.tv_length);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                level = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent historyIntent = new Intent(PowerLookActivity.this, PowerHistoryActivity.class);
                // The count travels as the "index" extra, which PowerHistoryActivity reads as the
                // number of records to fetch.
                historyIntent.putExtra("index", historyNumber);
                startActivity(historyIntent);
            }
        });
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Halts polling while calibration starts, so loop replies stop issuing new
                // requests.
                isStop = true;
                showAlertDialog(getString(R.string.onu_setting_wait));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The request goes to whichever operation object is current when the delay
                        // ends.
                        getPowerInfoOperation.startCalibration(new GetPowerInfoOperation.GetPowerValueListener() {
                            @Override
                            public void getPowerValue(String power_value) {
                                findViewById(R.id.ll_cal).setVisibility(View.VISIBLE);
                                // Either case counts as success, and any other reply shows a
                                // failure toast. In both cases the dialog closes and polling
                                // restarts on a new operation object.
                                if (power_value.contains("ok") ||
                                        power_value.contains("OK")) {
                                    isCal = true;
                                    tvMsg.setText(getString(R.string.power_starting));
                                } else {
                                    isCal = false;
                                    ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                                }
                                dissAlertDialog();
                                isStop = false;
                                initData();
                            }

                            @Override
                            public void bluetoothDisconnect() {

                            }

                            @Override
                            public void onFail() {

                            }
                        });

                    }
                }, 1000);


            }
        });
        findViewById(R.id.btn_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Polling is left untouched; only the calibration state and the message change.
                getPowerInfoOperation.endCalibration(new GetPowerInfoOperation.GetPowerValueListener() {
                    @Override
                    public void getPowerValue(String power_value) {

                        if (power_value.contains("ok") ||
                                power_value.contains("OK")) {
                            isCal = false;
                            tvMsg.setText("");
                        } else {
                            ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                        }
                    }

                    @Override
                    public void bluetoothDisconnect() {

                    }

                    @Override
                    public void onFail() {

                    }
                });


            }
        });

        findViewById(R.id.btn_level_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPowerInfoOperation.setLevel(level, new GetPowerInfoOperation.GetPowerValueListener() {
                    @Override
                    public void getPowerValue(String power_value) {
                        try {
                            // Counts as success when the reply contains the level's decimal text;
                            // for example, level 2 succeeds on a reply containing "2".
                            if (power_value.contains(String.valueOf(level))) {
                                ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_success));
                            } else {
                                ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                        }
                    }

                    @Override
                    public void bluetoothDisconnect() {

                    }

                    @Override
                    public void onFail() {

                    }
                });
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String powerText = tvPower.getText().toString();
                // The shown power text must parse as a float; it is sent with the fixed first
                // argument 1.
                getPowerInfoOperation.writeValue(1, Float.valueOf(powerText), new GetPowerInfoOperation.GetPowerValueListener() {
                    @Override
                    public void getPowerValue(String power_value) {
                        // Only a lowercase ok counts as success here; any reply lacking it shows
                        // the failure toast.
                        if (!power_value.contains("ok")) {
                            ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                        }
                    }

                    @Override
                    public void bluetoothDisconnect() {

                    }

                    @Override
                    public void onFail() {

                    }
                });


            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The halt flag is cleared before starting, so the first replies continue the cycle.
        isStop = false;
        initData();
    }

    private void initData() {
        // Each call replaces the previous operation object along with its listeners. A reply or
        // delayed step of a replaced loop sees another object and ends there.
        final GetPowerInfoOperation operation = new GetPowerInfoOperation();
        getPowerInfoOperation = operation;
        getPowerInfoOperation.setPowerValueListener(new GetPowerInfoOperation.GetPowerValueListener() {
            @Override
            public void getPowerValue(String powerValue) {
                // Every reply is shown on screen, even after the cycle has been halted or
                // replaced.
                tvPower.setText(powerValue);
                // The cycle continues only while it is running and while this listener's operation
                // is still the current one.
                if (!isStop && operation == getPowerInfoOperation) {
                    getPowerInfoOperation.getHistoryValue();
                }

            }

            @Override
            public void bluetoothDisconnect() {

            }

            @Override
            public void onFail() {

            }
        });
        getPowerInfoOperation.setPowerWareLengthListener(new GetPowerInfoOperation.GetPowerWaveLengthListener() {
            @Override
            public void getWaveLength(String power_wave_length) {
                // The reading panel becomes visible on the first wave-length reply.
                llView.setVisibility(View.VISIBLE);
                tvLength.setText(power_wave_length);
                if (!isStop && operation == getPowerInfoOperation) {
                    getPowerInfoOperation.getPowerValue();
                }

            }

            @Override
            public void bluetoothDisconnect() {

            }

            @Override
            public void onFail() {

            }
        });
        getPowerInfoOperation.setHistoryLengthListener(new GetPowerInfoOperation.GetHistoryLengthListener() {
            @Override
            public void getHistoryLength(int history_length) {
                historyNumber = history_length;
                btnHistory.setText(getString(R.string.power_history_length) + "(" + history_length + ")");
                // This is the one-second pause between cycles. The check inside runs when the
                // delay ends, so a pause during the wait still stops the loop.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isStop && operation == getPowerInfoOperation) {
                            getPowerInfoOperation.getPowerWaveLength();
                        }

                    }
                }, 1000);
            }

            @Override
            public void bluetoothDisconnect() {

            }

            @Override
            public void onFail() {

            }
        });
        // First request of the cycle; every later request comes only from the listeners above.
        getPowerInfoOperation.getPowerWaveLength();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Replies already in flight still update the views but issue no further requests.
        isStop = true;
    }
}
