/*
 * Lets the user read and change power-meter settings on a connected device. On startup it asks the
 * device for its current wavelength and moves the spinner to the matching entry. Five buttons then
 * send a wavelength, a correction value or one of three clear commands. Each request a button
 * sends shows a waiting dialog, which its result, failure and disconnect callbacks dismiss next to
 * a toast. selectWaveLength is the shared state: the device reading and the spinner both write it,
 * and the set button and its result check read it. init must run before initListener, which uses
 * the operation object init creates.
 */
package com.brarero.otdr.module.power;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.dalrevex.sdk.operation.GetPowerInfoOperation;
import com.dalrevex.sdk.operation.SetPowerParameterOperation;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;

public class PowerSettingActivity extends BaseActivity {

    private Spinner spinner;
    private EditText etPower;
    private SetPowerParameterOperation setPowerParameterOperation;
    private GetPowerInfoOperation getPowerInfoOperation;
    /**
     * Indexed by spinner position in both listeners, so it must hold the same entries in the same
     * order as the spinner.
     */
    private String[] mItems;
    /**
     * Wavelength label last chosen, either by the device reading or by the spinner, and null until
     * one of them sets it. The set button sends it with an nm suffix, and the set-result check
     * looks for it in the reply.
     */
    private String selectWaveLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_setting);
        // init creates setPowerParameterOperation, which initListener registers callbacks on, so
        // this order is required.
        init();
        initListener();
    }

    private void init(){
        spinner = findViewById(R.id.spinner);
        etPower = findViewById(R.id.et_power);
        getPowerInfoOperation = new GetPowerInfoOperation();
        setPowerParameterOperation = new SetPowerParameterOperation();
        mItems = getResources().getStringArray(R.array.power_length);
        getPowerInfoOperation.setPowerWareLengthListener(new GetPowerInfoOperation.GetPowerWaveLengthListener() {
            @Override
            public void getWaveLength(String waveLength) {
                // The device reports its wavelength as free text, and the first label that text
                // contains wins. If one label is a substring of another, array order decides. For
                // example, a reply 1550nm would select a label 1550 if present. With no match, the
                // spinner and selectWaveLength stay as they were.
                for (int i = 0; i < mItems.length; i++) {
                    if (waveLength.contains(mItems[i])){
                        // selectWaveLength is assigned here directly rather than left to the
                        // spinner listener.
                        selectWaveLength = mItems[i];
                        spinner.setSelection(i);
                        break;
                    }
                }
            }

            // Read failures and disconnects do nothing, so the spinner keeps its initial position.
            @Override
            public void onFail() {

            }

            @Override
            public void bluetoothDisconnect() {

            }
        });
        // The request is sent only after the listener above is registered, so the reply has a
        // handler to reach.
        getPowerInfoOperation.getPowerWaveLength();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A user's choice replaces whatever the device reading set.
                selectWaveLength = mItems[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    private void initListener(){
        setPowerParameterOperation.setWaveLengthListener(new SetPowerParameterOperation.SetWaveLengthListener() {
            // The device answers with the wavelength it now uses. Success means that text contains
            // the label that was chosen, without the nm suffix. For example, sending 1310nm
            // succeeds when the reply contains 1310.
            @Override
            public void setResult(String waveLength) {
                dissAlertDialog();
                if (waveLength.contains(selectWaveLength)){
                    ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_success));
                }else {
                    ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                }
            }

            @Override
            public void onFail() {
                dissAlertDialog();
                ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
            }

            @Override
            public void bluetoothDisconnect() {
                dissAlertDialog();
                ToastUtil.getInstance().toastShowL(getString(R.string.bluetooth_not_connect));
            }
        });

        findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(getString(R.string.onu_setting_wait));
                // Appends the unit to the label, so a label 1310 is sent as 1310nm. The reply goes
                // to the listener registered above, not to a per-call callback.
                setPowerParameterOperation.setWaveLength(selectWaveLength+"nm");
            }
        });


        findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(getString(R.string.onu_setting_wait));
                // The reply counts as a failure only if it contains the substring error somewhere.
                // Any other reply, including an empty one, counts as success. The clear-linear,
                // correction and clear-coeff listeners below use the same rule.
                setPowerParameterOperation.clearHistory(new SetPowerParameterOperation.SetClearHistoryListener() {
                    @Override
                    public void onResult(String result) {
                        // Logs the raw reply before judging it.
                        LogcatUtil.e(result);
                        if (result.contains("error")){
                            ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                        }else {
                            ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_success));
                        }
                        dissAlertDialog();
                    }

                    @Override
                    public void onFail() {
                        dissAlertDialog();
                        ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                    }

                    @Override
                    public void bluetoothDisconnect() {
                        dissAlertDialog();
                        ToastUtil.getInstance().toastShowL(getString(R.string.bluetooth_not_connect));
                    }
                });
            }
        });

        findViewById(R.id.btn_clear_linear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(getString(R.string.onu_setting_wait));
                // Same flow as clear history, with its own listener type.
                setPowerParameterOperation.clearLinear(new SetPowerParameterOperation.SetClearLinearListener() {
                    @Override
                    public void onResult(String result) {
                        LogcatUtil.e(result);
                        if (result.contains("error")){
                            ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                        }else {
                            ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_success));
                        }
                        dissAlertDialog();
                    }

                    @Override
                    public void onFail() {
                        dissAlertDialog();
                        ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                    }

                    @Override
                    public void bluetoothDisconnect() {
                        dissAlertDialog();
                        ToastUtil.getInstance().toastShowL(getString(R.string.bluetooth_not_connect));
                    }
                });
            }
        });

        findViewById(R.id.btn_setting_correction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent as entered, unparsed. Only an empty field is rejected here,
                // with a prompt toast and no waiting dialog or request.
                String correction = etPower.getText().toString();
                if (correction.equals("")){
                    ToastUtil.getInstance().toastShowL(getString(R.string.power_please_correction));
                }else {
                    showAlertDialog(getString(R.string.onu_setting_wait));
                    setPowerParameterOperation.setPower(correction, new SetPowerParameterOperation.SetPowerListener() {
                        @Override
                        public void onResult(String result) {
                            LogcatUtil.e(result);
                            if (result.contains("error")){
                                ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                            }else {
                                ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_success));
                            }
                            dissAlertDialog();
                        }

                        @Override
                        public void onFail() {
                            dissAlertDialog();
                            ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                        }

                        @Override
                        public void bluetoothDisconnect() {
                            dissAlertDialog();
                            ToastUtil.getInstance().toastShowL(getString(R.string.bluetooth_not_connect));
                        }
                    });
                }
            }
        });


        findViewById(R.id.btn_coeff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(getString(R.string.onu_setting_wait));
                // Same flow as the other clear commands.
                setPowerParameterOperation.clearCoeff(new SetPowerParameterOperation.SetClearCoeffListener() {
                    @Override
                    public void onResult(String result) {
                        LogcatUtil.e(result);
                        if (result.contains("error")){
                            ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                        }else {
                            ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_success));
                        }
                        dissAlertDialog();
                    }

                    @Override
                    public void onFail() {
                        dissAlertDialog();
                        ToastUtil.getInstance().toastShowL(getString(R.string.onu_setting_failed));
                    }

                    @Override
                    public void bluetoothDisconnect() {
                        dissAlertDialog();
                        ToastUtil.getInstance().toastShowL(getString(R.string.bluetooth_not_connect));
                    }
                });
            }
        });

    }
}
