/*
 * Shows a live table of power for each CWDM wavelength, with begin and end thresholds. The rows
 * are created up front from the wavelength names, so the list has its full length before any
 * reading. A timer then requests power values every second. Each reply writes power and state into
 * the first 18 rows, shows the two thresholds and passes them to the adapter. A Bluetooth
 * disconnect cancels the timer and shows a tip, and leaving the screen cancels it as well.
 */
package com.brarero.otdr.module.cwdm;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.util.TipDialogUtil;
import com.dalrevex.sdk.operation.cwdm.CWDMOperation;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CWDMTableActivity extends BaseActivity {
    QMUITipDialog tipDialog;
    @BindView(R.id.lv_list)
    ListView lvList;
    /**
     * Row objects are created once and updated in place by each reply, so the adapter keeps the
     * same list.
     */
    List<CWDMTableBean> dataList=new ArrayList<>();
    CWDMTableAdapter adapter;
    @BindView(R.id.tv_begin)
    TextView tvBegin;
    @BindView(R.id.tv_end)
    TextView tvEnd;
    String[] waveArray;
    Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cwdmtable);
        ButterKnife.bind(this);
        initView();
    }

    private void initView(){
        waveArray = getResources().getStringArray(R.array.cwdm_power_length);
        // Power and state stay unset until the first reply arrives.
        for (String wave:waveArray){
            CWDMTableBean bean=new CWDMTableBean();
            bean.setWave(wave);
            dataList.add(bean);
        }
        adapter=new CWDMTableAdapter(this,dataList);
        lvList.setAdapter(adapter);

        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getString(R.string.tip_loading))
                .create();
        tipDialog.show();
        CWDMOperation.getInstance().setPowerValueListener(new CWDMOperation.GetPowerValueListener() {
            @Override
            public void getPowerValue(List<Float> dataList,float strand1,float strand2, List<Integer> stateList) {
                tipDialog.dismiss();
                // stop filling rows on the first bad entry, but still show the thresholds
                try {
                    // Fixed at 18 rows; the reply lists and the table must each have at least 18
                    // entries, or the catch below is reached.
                    for(int i=0;i<18;i++){
                        CWDMTableActivity.this.dataList.get(i).setPower(dataList.get(i));
                        CWDMTableActivity.this.dataList.get(i).setState(stateList.get(i));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // strand1 is shown as begin and strand2 as end.
                tvBegin.setText(""+strand1);
                tvEnd.setText(""+strand2);
                adapter.setStrand(strand1,strand2);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail() {
                tipDialog.dismiss();
            }

            @Override
            public void bluetoothDisconnect(){
                tipDialog.dismiss();
                timer.cancel();
                TipDialogUtil.getInstance().tipShowFail(CWDMTableActivity.this,getString(R.string.bluetooth_not_connect));
            }
        });
        // Polling starts at once without waiting for a reply; the loading tip closes on the first
        // reply, failure or disconnect.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                CWDMOperation.getInstance().getPowerValue();
            }
        }, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the poll, and this timer cannot be restarted afterwards.
        timer.cancel();
    }
}
