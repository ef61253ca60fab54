/*
 * Shows 18 CWDM channel power readings as a full-screen bar chart, polled every two seconds, with
 * high and low limit lines and a readout of the selected bar's wavelength and power. Every value
 * is shifted up by 40 so that -40 dBm sits at the chart's zero, and the axis labels and readout
 * subtract 40 again. A Timer thread requests readings from CWDMOperation. Its listener rebuilds
 * the shared entries list and chart data, keeps the current selection by index, and cancels the
 * timer if Bluetooth disconnects.
 */
package com.brarero.otdr.module.cwdm;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.util.TipDialogUtil;
import com.brarero.otdr.widget.MyBarChart;
import com.dalrevex.sdk.operation.cwdm.CWDMOperation;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CWDMChartActivity extends BaseActivity {

    @BindView(R.id.bc_barchart)
    MyBarChart barChart;

    @BindView(R.id.tv_wavelength)
    TextView tvWave;
    @BindView(R.id.tv_power)
    TextView tvPower;
    @BindView(R.id.tv_high)
    TextView tvHigh;
    @BindView(R.id.tv_low)
    TextView tvLow;

    /**
     * A cancelled Timer cannot be rescheduled, so once bluetoothDisconnect or onDestroy cancels
     * it, polling stays off for this activity instance.
     */
    Timer timer = new Timer();

    /**
     * Shared between the power listener, which refills it, and the selection listener, which looks
     * entries up in it.
     */
    List<BarEntry> entries = new ArrayList<>();
    String[] waveArray;
    QMUITipDialog tipDialog;
    /**
     * A 1-based position in entries, with 0 meaning no bar is selected.
     */
    private int selectedIndex = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires requestWindowFeature before setContentView and throws otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        // 设置全屏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_cwdmchart);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // Holds the labels for bars at x 1 to 18, read as waveArray[x - 1], so it needs at least
        // 18 items.
        waveArray = getResources().getStringArray(R.array.cwdm_power_length);

        barChart.setScaleXEnabled(false);
        barChart.setScaleYEnabled(false);

        barChart.setDrawValueAboveBar(true);
        Description description = new Description();
        description.setText("");
        barChart.setDescription(description);
        barChart.setBorderColor(getResources().getColor(R.color.white));

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGridColor(Color.parseColor("#00000000"));
        xAxis.setDrawLabels(true);
        xAxis.setAxisLineWidth(1f);
        xAxis.setAvoidFirstLastClipping(false);
        // A forced count of 20 from 0 to 19 puts one label on each whole x; blank labels at 0 and
        // 19 leave empty slots on either side of bars 1 to 18.
        xAxis.setLabelCount(20, true);
        xAxis.setAxisMaximum(19f);
        xAxis.setAxisMinimum(0f);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                if (value == 0|| value == 19) {
                    return "";
                }
                // For example x = 1 shows waveArray[0] and x = 18 shows waveArray[17].
                return waveArray[(int) value - 1];
            }
        });

        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                barChart.setRenderPoint(h.getXPx());
                // indexOf gives a 0-based position; adding 1 keeps 0 free to mean nothing
                // selected.
                selectedIndex = entries.indexOf(e)+1;
                int x = (int) e.getX();
                tvWave.setText(waveArray[x - 1] + " nm");
                float y = e.getY();
                // Undoes the +40 offset: a bar of height 25 reads as -15 dbm.
                y = y - 40;
                // Since bars are power + 40, this means a height of at least 0; lower readings
                // show LOW.
                if(y >= -40) {
                    NumberFormat numberFormat = NumberFormat.getNumberInstance();
                    numberFormat.setMaximumFractionDigits(2);
                    tvPower.setText(numberFormat.format(y) + " dbm");
                }else {
                    tvPower.setText("LOW");
                }
            }

            @Override
            public void onNothingSelected() {
                barChart.setRenderPoint(0);
                selectedIndex = 0;
                tvWave.setText("");
                tvPower.setText("");
            }
        });

        YAxis axisRight = barChart.getAxisRight();
        axisRight.setEnabled(false);

        YAxis axisLeft = barChart.getAxisLeft();
        axisLeft.setGridLineWidth(0);
        axisLeft.setAxisLineWidth(2f);
        axisLeft.enableGridDashedLine(5f, 5f, 5f);
        axisLeft.setGranularityEnabled(true);
        axisLeft.setGranularity(5f);
        // Eleven forced labels from 0 to 50 fall every 5 units and read -40 to 10 after the
        // formatter below.
        axisLeft.setLabelCount(11, true);
        axisLeft.setAxisMinimum(0);
        axisLeft.setAxisMaximum(50f);
        axisLeft.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // For example the gridline at 25 is labelled -15.
                return String.valueOf((int) (value - 40));
            }
        });

        barChart.setFitBars(true);

        Legend legend = barChart.getLegend();
        legend.setEnabled(false);

        BarDataSet barDataSet = new BarDataSet(entries, "BarDataSet");
        barDataSet.setColor(Color.rgb(255, 102, 51), 200);
        barDataSet.setDrawValues(false);
        barDataSet.setHighlightEnabled(true);
        barDataSet.setHighLightAlpha(200);
        barDataSet.setHighLightColor(Color.parseColor("#8B4513"));

        BarData barData = new BarData(barDataSet);
        barData.setBarWidth(0.9f);
        barChart.setData(barData);
        barChart.invalidate();


        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getResources().getString(R.string.tip_loading))
                .create();
        // Stays up until the first listener callback dismisses it.
        tipDialog.show();

        CWDMOperation.getInstance().setPowerValueListener(new CWDMOperation.GetPowerValueListener() {
            @Override
            public void getPowerValue(List<Float> power, float highLimit, float lowLimit, List<Integer> stateList) {
                // Each callback dismisses the loading dialog first, whatever the outcome.
                tipDialog.dismiss();
                List<BarEntry> values = new ArrayList<>();
                try {
                    // Expects at least 18 values. If fewer arrive or one is null, the exception
                    // ends this update early: entries keeps the last full set and the chart is not
                    // redrawn.
                    for (int i = 0; i < 18; i++) {
                        // Shifts into chart units: -12.5 dBm becomes a bar of height 27.5.
                        float value = power.get(i) + 40;
                        values.add(new BarEntry(i + 1, value));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    return;
                }
                // Refills the list in place so the selection listener keeps reading the same
                // object.
                entries.clear();
                entries.addAll(values);

                // Re-reads the selected bar from the new data so the readout follows live values,
                // with the same offset and LOW rule as onValueSelected.
                if(selectedIndex > 0 ){
                    BarEntry e = entries.get(selectedIndex - 1);
                    int x = (int) e.getX();
                    tvWave.setText(waveArray[x - 1] + " nm");
                    float y = e.getY();
                    y = y - 40;
                    if(y >= -40) {
                        NumberFormat numberFormat = NumberFormat.getNumberInstance();
                        numberFormat.setMaximumFractionDigits(2);
                        tvPower.setText(numberFormat.format(y) + " dbm");
                    }else {
                        tvPower.setText("LOW");
                    }
                }else {
                    tvPower.setText("");
                    tvWave.setText("");
                }

                setLimitLine(highLimit, lowLimit);

                // Wraps entries in a fresh data set and data object on every update, with the
                // colour and bar width used in initView.
                BarDataSet barDataSet = new BarDataSet(entries, "BarDataSet");
                barDataSet.setColor(Color.rgb(255, 102, 51), 200);
                barDataSet.setDrawValues(false);

                BarData barData = new BarData(barDataSet);
                barData.setBarWidth(0.9f);
                barChart.setData(barData);
                barChart.invalidate();
            }

            @Override
            public void onFail() {
                tipDialog.dismiss();
            }

            @Override
            public void bluetoothDisconnect() {
                tipDialog.dismiss();
                // Stops polling after a disconnect; with this Timer it cannot restart until the
                // activity is recreated.
                timer.cancel();
                TipDialogUtil.getInstance().tipShowFail(CWDMChartActivity.this, getResources().getString(R.string.bluetooth_not_connect));
            }
        });

        // The first request runs at once, then one every 2000 ms on the Timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                CWDMOperation.getInstance().getPowerValue();
            }
        }, 0, 2000);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling thread once the screen is gone.
        timer.cancel();
    }

    private void setLimitLine(float high, float low) {
        // Passes the raw dBm limits to the chart and the two labels, before they are shifted for
        // the limit lines.
        barChart.setTopAndBottomLine(high, low);
        tvHigh.setText(high+"");
        tvLow.setText(low+"");

        YAxis axisLeft = barChart.getAxisLeft();
        // Clears the earlier lines so each update leaves exactly one high and one low line.
        axisLeft.removeAllLimitLines();

        // Low limit green, high limit red, both shifted by +40 into chart units: a low limit of
        // -30 draws at height 10.
        LimitLine l1 = new LimitLine(low+40);
        l1.setLineColor(Color.rgb(50, 205, 50));
        l1.setLineWidth(2f);

        LimitLine l2 = new LimitLine(high+40);
        l2.setLineColor(Color.rgb(255, 0, 0));
        l2.setLineWidth(2f);
        axisLeft.addLimitLine(l1);
        axisLeft.addLimitLine(l2);

        barChart.invalidate();
    }

}
