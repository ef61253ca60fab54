/*
 * Shows the live wavelength and power from a CWDM meter over Bluetooth and lets the user step
 * between wavelengths. A timer asks for the current wavelength every second. The wavelength reply
 * is matched against the wavelength names to set index, and a power read is then requested whose
 * reply shows entry index. The previous and next buttons send the neighbouring wavelength to the
 * device and leave the display to the next poll. A Bluetooth disconnect from either reply cancels
 * the timer, which ends polling for this screen.
 */
package com.brarero.otdr.module.cwdm;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.util.TipDialogUtil;
import com.dalrevex.sdk.operation.cwdm.CWDMOperation;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CWDMPowerActivity extends BaseActivity {
    @BindView(R.id.tv_wavelength)
    TextView tvWavelength;
    @BindView(R.id.tv_power)
    TextView tvPower;
    @BindView(R.id.tv_ref)
    TextView tvRef;
    @BindView(R.id.btn_per)
    Button btnPer;
    @BindView(R.id.btn_next)
    Button btnNext;
    String[] waveArray;
    QMUITipDialog tipDialog;
    /**
     * Position of the reported wavelength in waveArray and in the power list; it keeps its old
     * value when a reply matches no name.
     */
    private int index;
    /**
     * A cancelled java.util.Timer cannot schedule again, so once cancelled, polling stays stopped
     * for this activity.
     */
    Timer timer = new Timer();
    /**
     * True until a shell prompt has been reported, so the switch-module tip appears once per run
     * of prompt replies rather than every second.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cwdmpower);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();

        waveArray = getResources().getStringArray(R.array.cwdm_power_length);
        CWDMOperation.getInstance().setPowerWareLengthListener(new CWDMOperation.GetPowerWaveLengthListener() {
            @Override
            public void getWaveLength(String waveLength) {
                tipDialog.dismiss();
                String[] split = waveLength.split("\n");
                // A first line containing a minus sign is dropped without updating the screen or
                // requesting power.
                if (split[0].contains("-")) {
                    return;
                }
                // a shell prompt means the device is not in the OPM module
                if (split[0].contains("msh >")) {
                    if(isFirst){
                        TipDialogUtil.getInstance().tipShowFail(CWDMPowerActivity.this, "请将设备切换到OPM模块");
                        tvPower.setText("");
                        tvRef.setText("");
                        tvWavelength.setText("");
                        isFirst = false;
                    }
                    return;
                }
                // A normal reply re-arms the prompt tip for the next time the prompt appears.
                isFirst=true;
                float wave;
                try {
                    wave=Float.valueOf(split[0]);
                }catch (NumberFormatException e){
                    e.printStackTrace();
                    return;
                }

                tvRef.setText("REF:" + "0.00");
                tvWavelength.setText(split[0] + " nm");
                for (int i = 0; i < waveArray.length; i++) {
                    // Matching uses the whole-number part, e.g. a line "1551.3" becomes 1551 and
                    // is compared with the name "1551".
                    if (waveArray[i].equals((int)wave +"")) {
                        index = i;
                        break;
                    }
                }
                // The power read is chained after each parsed wavelength reply, so power refreshes
                // at the poll rate.
                CWDMOperation.getInstance().getPowerValue();
            }

            @Override
            public void onFail() {
                tipDialog.dismiss();
            }

            @Override
            public void bluetoothDisconnect(){
                timer.cancel();
                tipDialog.dismiss();
                TipDialogUtil.getInstance().tipShowFail(CWDMPowerActivity.this,"蓝牙未连接");
            }
        });
        CWDMOperation.getInstance().setPowerValueListener(new CWDMOperation.GetPowerValueListener() {
            @Override
            public void getPowerValue(List<Float> dataList, float strand1, float strand2, List<Integer> stateList) {
                tipDialog.dismiss();
                float power;
                try {
                    power=dataList.get(index);
                }catch (NumberFormatException e){
                    e.printStackTrace();
                    return;
                }
                // Readings below -40 are shown as LOW in orange-red; others show the value with a
                // dbm suffix in white.
                if(power<-40f){
                    tvPower.setText("LOW");
                    tvPower.setTextColor(getResources().getColor(R.color.orange_red));
                }else{
                    tvPower.setText(dataList.get(index) + "dbm");
                    tvPower.setTextColor(getResources().getColor(R.color.white));
                }

            }

            @Override
            public void onFail() {
                tipDialog.dismiss();
            }
            @Override
            public void bluetoothDisconnect(){
                tipDialog.dismiss();
                timer.cancel();
                TipDialogUtil.getInstance().tipShowFail(CWDMPowerActivity.this,"蓝牙未连接");
            }
        });
        // The first poll runs at once, then every 1000 ms on the timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                CWDMOperation.getInstance().getPowerWaveLength();
            }
        }, 0, 1000);
        btnPer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps from the first wavelength to the last, e.g. index 0 sends waveArray[17];
                // both buttons assume 18 wavelengths.
                int i=index-1;
                if(i<=-1){
                    i=17;
                }
                setWaveLength(waveArray[i]+".00");
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 17 wraps to 0.
                int i=index+1;
                if(i>=18){
                    i=0;
                }
                setWaveLength(waveArray[i]+".00");
            }
        });
    }

    /**
     * Sends the wavelength with a ".00" suffix. The reply is ignored and index is not changed
     * here, so the display updates only when the next poll reports the new wavelength.
     */
    private void setWaveLength(String wave){
        CWDMOperation.getInstance().setWaveLength(wave,new CWDMOperation.GetPowerWaveLengthListener() {
            @Override
            public void getWaveLength(String waveLength) {
            }

            @Override
            public void onFail() {

            }

            @Override
            public void bluetoothDisconnect() {
                TipDialogUtil.getInstance().tipShowFail(CWDMPowerActivity.this,"蓝牙未连接");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further wavelength requests once the screen is gone.
        timer.cancel();
    }
}
