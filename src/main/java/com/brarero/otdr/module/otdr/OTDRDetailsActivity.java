/*
 * Runs OTDR tests through ControllerEngine, shows the returned trace and saves it as a SOR file. A
 * test starts either from the settings screen's result or from the fixed auto test, and both paths
 * call prepareTest first to reset state and set isStart. The device callback then drives the UI:
 * onTestStart opens a timed countdown or, for type 6666, a stop dialog; onFileProgress shows the
 * transfer percentage and cancels the countdown and timeout; onResult parses the bytes and hands
 * them to updateChart, which draws them and may save them; onFail ends the run with a message. A
 * location client runs alongside so that its fixes can name saved files.
 */
package com.brarero.otdr.module.otdr;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.util.DialogUtil;
import com.brarero.otdr.util.FileUtil;
import com.brarero.otdr.util.TipDialogUtil;
import com.brarero.otdr.widget.OTDRDetailView;
import com.dalrevex.sdk.ControllerEngine;
import com.dalrevex.sdk.pojo.otdr.ODTRChartDTO;
import com.dalrevex.sdk.service.replys.otdr.GetOtdrCalulationResultDataReply;
import com.dalrevex.sdk.util.PreferenceManager;
import com.dalrevex.sdk.util.SORFileUtils;
import com.dalrevex.sdk.util.ToastUtil;
import com.maning.mndialoglibrary.MProgressBarDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * OTDR数据详情页(OTDR视图、OTDR设置、数据保存)
 */

public class OTDRDetailsActivity extends BaseActivity {


    @BindView(R.id.otdr_result)
    Button otdrResult;
    @BindView(R.id.otdr_start)
    Button otdrStart;
    @BindView(R.id.btn_save)
    Button btnSave;
    @BindView(R.id.otdr_auto)
    Button otdrAuto;
    @BindView(R.id.otdr_event)
    Button otdrEvent;

    @BindView(R.id.bt_A)
    Button btA;
    @BindView(R.id.bt_B)
    Button btB;
    @BindView(R.id.ll_v)
    LinearLayout llV;
    @BindView(R.id.odv_view)
    OTDRDetailView odvView;

    List<ODTRChartDTO> firstList;
    List<ODTRChartDTO> secondList;
    AlertDialog stopDialog;
    GetOtdrCalulationResultDataReply tempResult;

    /**
     * Raw bytes of the last result. They are set in onResult before parsing, so the saved file
     * holds exactly what arrived, and prepareTest clears them.
     */
    byte[] bluetoothArray = null;

    /**
     * At most one of isA and isB is true after any click, and the selected one decides the line
     * state passed to the chart.
     */
    boolean isA = false;
    boolean isB = false;


    /**
     * testTime is the countdown length in seconds for the current run, and nowTestTime counts the
     * ticks already shown.
     */
    int testTime = 0;
    int nowTestTime = 0;

    /**
     * Text of the last good location fix. Both stay empty until a fix with error code 0 arrives,
     * and they are used only in location-based file names.
     */
    String strLatitude = "";
    String strLongitude = "";

    public AMapLocationClientOption mLocationOption = null;
    public AMapLocationClient mlocationClient;
    /**
     * True from prepareTest until a result, failure or disconnect; onTestStart ignores calls while
     * it is false.
     */
    public boolean isStart = false;
    /**
     * Selects the flow: 6666 shows a stop dialog instead of a countdown, and any other value runs
     * the timed countdown.
     */
    int testType = 0;
    /**
     * Created along with the activity on the main thread, so the timeout runnable posted to it
     * runs there.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title and fullscreen flags come before setContentView, because window features must
        // be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_otdr_detail);

        // On Android 9 and later, the layout may extend into the display cutout on the short
        // edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // Binding must follow setContentView so the annotated fields resolve in the inflated
        // layout; initView and initListener rely on them.
        ButterKnife.bind(this);
        initView();
        initListener();
    }

    private void initView() {
        // A and B work as one exclusive toggle. Pressing A while idle or on B selects A (line
        // state 1) and clears B's highlight, and pressing A again returns to state 0.
        btA.setOnClickListener(v -> {
            if (isA) {
                btA.setTextColor(Color.parseColor("#000000"));
                isA = false;
                odvView.setLineState(0);
            } else {
                btA.setTextColor(Color.parseColor("#1E90FF"));
                isA = true;
                odvView.setLineState(1);
            }
            if (isB) {
                btB.setTextColor(Color.parseColor("#000000"));
                isB = false;
            }
        });
        // Mirrors A but uses line state 2; selecting or clearing B also resets A's highlight.
        btB.setOnClickListener(v -> {
            if (isB) {
                btB.setTextColor(Color.parseColor("#000000"));
                isB = false;
                odvView.setLineState(0);
            } else {
                btB.setTextColor(Color.parseColor("#FF0000"));
                isB = true;
                odvView.setLineState(2);
            }
            if (isA) {
                btA.setTextColor(Color.parseColor("#000000"));
                isA = false;
            }
        });
        // Toggles the event list and relabels the button for the action its next press will take.
        otdrEvent.setOnClickListener(v -> {
            if (odvView.getEventListVisiable() == View.VISIBLE) {
                otdrEvent.setText(getResources().getString(R.string.title_show_events));
                odvView.setEventListVisiable(View.GONE);
            } else {
                odvView.setEventListVisiable(View.VISIBLE);
                otdrEvent.setText(getResources().getString(R.string.tip_hide_event));
            }
        });
        // location SDK 6.x: the constructor throws unless privacy consent was given first
        try {
            AMapLocationClient.updatePrivacyShow(this, true, true);
            AMapLocationClient.updatePrivacyAgree(this, true);
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(aMapLocationListener);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位间隔
            mLocationOption.setInterval(2000);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        } catch (Exception e) {
            // A failure is only logged: the screen still works, but the coordinates stay empty and
            // mlocationClient may stay null.
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply to request 100 from the settings screen starts a test. Its
        // params string holds space-separated integers, and fields 0 to 7 go in order to otdrTest.
        // Field 4 also becomes the countdown seconds and field 7 the test type, so 6666 in field 7
        // selects the stop-dialog flow.
        if (resultCode == RESULT_OK && requestCode == 100) {
            String params = data.getStringExtra("params");
            String[] split = params.split(" ");
            // prepareTest runs before the device call so that state is reset before any callback
            // can arrive.
            prepareTest(Integer.valueOf(split[4]), Integer.valueOf(split[7]));
            ControllerEngine.getInstance().otdrTest(Integer.valueOf(split[0]), Integer.valueOf(split[1]), Integer.valueOf(split[2]), Integer.valueOf(split[3]), Integer.valueOf(split[4]), Integer.valueOf(split[5]), Integer.valueOf(split[6]), Integer.valueOf(split[7]), otdrTestCallBack);
        }
    }

    /**
     * Clears what a previous run left behind and arms isStart, so it must run before each test
     * request. The loading tip it opens is closed by the first countdown tick, file progress,
     * stop-dialog start or failure.
     */
    private void prepareTest(int time, int type) {
        TipDialogUtil.getInstance().tipShowLoading(this, getResources().getString(R.string.tip_otdr_ready));
        odvView.clearChartData();
        tempResult = null;
        firstList = new ArrayList<>();
        secondList = new ArrayList<>();
        bluetoothArray = null;
        testTime = time;
        isStart = true;
        testType = type;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running stops with the screen, and so does its pending timeout.
        if (timer != null)
            timer.cancel();
        handler.removeCallbacks(runnable);
        // The location client is stopped and released only if it was created, since its
        // construction in initView can fail.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
    }

    AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // Fixes with a non-zero error code are ignored, so the last good coordinates
                // remain.
                if (amapLocation.getErrorCode() == 0) {
                    strLatitude = String.valueOf(amapLocation.getLatitude());
                    strLongitude = String.valueOf(amapLocation.getLongitude());
                }
            }
        }
    };

    private void initListener() {
        findViewById(R.id.otdr_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OTDRDetailsActivity.this, OTDRSettingActivity.class);
                // Request code 100 ties this launch to the branch in onActivityResult.
                startActivityForResult(intent, 100);
            }
        });
        findViewById(R.id.otdr_result).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (odvView.getSimpleModel()) {
                    odvView.setSimpleModel(View.GONE);
                    otdrResult.setText(R.string.otdr_chart);
                } else {
                    odvView.setSimpleModel(View.VISIBLE);
                    otdrResult.setText(R.string.otdr_sample);
                }
            }
        });

        // The auto test sends a fixed set: 30 s, type 4444 (ControllerEngine.otdrAutoTest).
        otdrAuto.setOnClickListener(v -> {
            prepareTest(30, 4444);
            ControllerEngine.getInstance().otdrAutoTest(otdrTestCallBack);
        });

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OTDRDetailsActivity.this, OTDRSaveSettingActivity.class);
                startActivity(intent);
            }
        });
    }



    ControllerEngine.OTDRTestCallBack otdrTestCallBack = new ControllerEngine.OTDRTestCallBack() {
        @Override
        public void onResult(byte[] data) {
            // The countdown and dialog are closed before parsing, so a parse failure still leaves
            // no countdown running.
            if (timer != null)
                timer.cancel();
            if (mProgressBarDialog.isShowing())
                mProgressBarDialog.dismiss();
            isStart = false;
            // Kept before parsing; updateChart saves these exact bytes.
            bluetoothArray = data;
            SORFileUtils.CSorFileBase cSORFileBase = SORFileUtils.getInstance().parseSorFile(data);
            // An unparsable payload only shows a toast, and nothing is drawn or saved.
            if (cSORFileBase == null) {
                ToastUtil.getInstance().toastShowL(getResources().getString(R.string.tip_parse_error));
                return;
            }
            updateChart(cSORFileBase);
        }

        @Override
        public void onFileProgress(int progress) {
            // Type 6666 has no dialog built in onTestStart unless stop was pressed, so one is
            // built here if missing, and the stop dialog closes once transfer has begun.
            if (testType == 6666) {
                if (mProgressBarDialog == null) {
                    mProgressBarDialog = new MProgressBarDialog.Builder(OTDRDetailsActivity.this)
                            .setStyle(1)
                            .build();
                }
                if (stopDialog != null && stopDialog.isShowing()) {
                    stopDialog.dismiss();
                }
            }
            // From here on the run is in file transfer: the loading tip, countdown and pending
            // timeout are all dropped, so the timeout cannot fire during the transfer.
            TipDialogUtil.getInstance().dismiss();
            if (timer != null)
                timer.cancel();
            handler.removeCallbacks(runnable);
            mProgressBarDialog.showProgress(progress, getResources().getString(R.string.tip_file_transfer) + progress + "%");
        }

        @Override
        public void onTestStart() {
            // Ignores a start event that was not preceded by prepareTest or that arrives after the
            // run ended.
            if (!isStart) {
                return;
            }
            if (mProgressBarDialog != null && mProgressBarDialog.isShowing())
                mProgressBarDialog.dismiss();
            // Timed flow: a fresh dialog and Timer replace any previous ones; a cancelled Timer
            // cannot be rescheduled, so each run needs a new one.
            if (testType != 6666) {
                mProgressBarDialog = new MProgressBarDialog.Builder(OTDRDetailsActivity.this)
                        .setStyle(1)
                        .build();
                if (timer != null)
                    timer.cancel();
                timer = new Timer();
                nowTestTime = 0;
                // The task runs on the Timer's own thread, first after 3.8 s and then every
                // second. With testTime 30, the first tick shows 0% and 30s, and the last tick
                // (now 29) shows 29*100/30 = 96% and 1s. The count then reaches 30, the timer
                // stops, and the timeout is posted 10 s later.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The first tick closes the loading tip shown by prepareTest.
                        if (nowTestTime == 0) {
                            TipDialogUtil.getInstance().dismiss();
                        }
                        // The counter is read and advanced on this thread only; the UI gets its value.
                        final int now = nowTestTime++;
                        runOnUiThread(() -> mProgressBarDialog.showProgress(now * 100 / testTime, getString(R.string.tip_countdown) + (testTime - now) + "s"));
                        if (nowTestTime >= testTime) {
                            timer.cancel();
                            // If neither file progress nor a failure removes it within 10 s,
                            // runnable reports a timeout while the dialog is still showing.
                            handler.postDelayed(runnable, 10 * 1000);
                        }
                    }
                }, 3800, 1000);
            } else {
                // Stop-dialog flow: pressing stop asks the device to stop, shows a waiting tip,
                // and builds a fresh progress dialog for the progress calls.
                TipDialogUtil.getInstance().dismiss();
                stopDialog = DialogUtil.showOTDRStopDialog(OTDRDetailsActivity.this, view -> {
                    ControllerEngine.getInstance().otdrTestStop();
                    TipDialogUtil.getInstance().tipShowLoading(OTDRDetailsActivity.this,
                            getResources().getString(R.string.tip_otdr_waitting));
                    mProgressBarDialog = new MProgressBarDialog.Builder(OTDRDetailsActivity.this)
                            .setStyle(1)
                            .build();
                });
            }
        }

        @Override
        public void onFail(int reason, String msg) {
            TipDialogUtil.getInstance().dismiss();
            // Reasons 1 to 6 map to fixed messages, and any other code shows the msg text it came
            // with.
            if (reason == 1) {
                TipDialogUtil.getInstance().tipShowFail(OTDRDetailsActivity.this, getString(R.string.tip_timeout));
            } else if (reason == 2) {
                TipDialogUtil.getInstance().tipShowFail(OTDRDetailsActivity.this, getString(R.string.tip_bluetooth_fail));
            } else if (reason == 3) {
                TipDialogUtil.getInstance().tipShowFail(OTDRDetailsActivity.this, getString(R.string.tip_not_support));
            }else if (reason == 4)
            {
                TipDialogUtil.getInstance().tipShowFail(OTDRDetailsActivity.this, getString(R.string.tip_testing_wait));
            }else if (reason == 5)
            {
                TipDialogUtil.getInstance().tipShowFail(OTDRDetailsActivity.this, getString(R.string.tip_crc_check));
            }else if (reason == 6)
            {
                TipDialogUtil.getInstance().tipShowFail(OTDRDetailsActivity.this, getString(R.string.tip_error_no_sd));
            } else {
                TipDialogUtil.getInstance().tipShowFail(OTDRDetailsActivity.this, msg);
            }
            // Whatever the reason, the countdown, pending timeout and progress dialog are cleared
            // and the run ends.
            if (timer != null)
                timer.cancel();
            handler.removeCallbacks(runnable);
            if (mProgressBarDialog != null && mProgressBarDialog.isShowing())
                mProgressBarDialog.dismiss();
            isStart = false;
        }

        @Override
        public void bluetoothDisconnect() {
            TipDialogUtil.getInstance().dismiss();
            TipDialogUtil.getInstance().tipShowFail(OTDRDetailsActivity.this, getResources().getString(R.string.bluetooth_not_connect));
            isStart = false;
        }
    };
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Acts only while the progress dialog is still showing; once a result has dismissed
            // it, this does nothing.
            if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
                TipDialogUtil.getInstance().tipShowFail(OTDRDetailsActivity.this, getString(R.string.tip_timeout));
                mProgressBarDialog.dismiss();
            }
        }
    };

    /**
     * Built only inside the callbacks, so it stays null until the first onTestStart, stop press or
     * type-6666 progress.
     */
    MProgressBarDialog mProgressBarDialog;
    Timer timer = null;


    /**
     * 更新OTDR模拟图表及数据信息，按设置自动保存SOR文件
     *
     * @param base
     */
    final void updateChart(SORFileUtils.CSorFileBase base) {
        // The chart is drawn first, so it still shows when auto-save is off or saving fails.
        odvView.setOtdrData(base);
        // A saved AutoSave value of "close" skips saving; any other value saves.
        if (PreferenceManager.getInstance().getValue("AutoSave").equals("close"))
            return;
        String fileSavePath = PreferenceManager.getInstance().getValue("AutoPath");
        // The path is relative to the external storage root, with one subfolder per day, e.g.
        // /dalrevex/sor/2024_01_31.
        if (fileSavePath.equals("")) {
            fileSavePath = "/dalrevex/sor/";
        }
        // Nothing is written unless raw bytes arrived in onResult.
        if (bluetoothArray != null && bluetoothArray.length > 0) {
            try {
                String fileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + fileSavePath + getNowDateShort();
                final File file = new File(fileDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                String fileName = "";
                String name = PreferenceManager.getInstance().getValue("AutoFileName");

                // An AutoFileName of "FileDetail" or empty names the file after the trace
                // parameters. Any other value uses the last location fix, which gives names like
                // sor___0001.sor while no fix has arrived.
                if (name.equals("FileDetail") || "".equals(name)) {
                    // Pulse widths of 1000 or more are divided by 1000 and marked us; smaller
                    // widths keep their value and are marked ns.
                    String pulseWidth = base.fixedParas.vPulseWidth[0] >= 1000 ? base.fixedParas.vPulseWidth[0] / 1000 + "us" : base.fixedParas.vPulseWidth[0] + "ns";
                    // The pattern is sor_, then the wavelength divided by ten, the pulse width,
                    // the distance with its unit, and the next index.
                    fileName = "sor_" + base.fixedParas.actualWavelength / 10
                            + "_" + pulseWidth + "_"
                            + base.fixedParas.ARDistance + base.fixedParas.distanceUnit + "_" + getFileIndex() + ".sor";
                } else {
                    fileName = "sor_"+strLatitude+"_" + strLongitude + "_" + getFileIndex() + ".sor";
                }
                String path = fileDir + "/";
                File sorFile = FileUtil.byte2File(bluetoothArray, path, fileName);
                ToastUtil.getInstance().toastShowL(getString(R.string.file_save) + sorFile.getAbsolutePath());
            } catch (Exception e) {
                // Any failure while building the folder, name or file only produces a short toast,
                // and the chart stays on screen.
                e.printStackTrace();
                ToastUtil.getInstance().toastShowS(getString(R.string.data_save_failed));
            }
        } else
            ToastUtil.getInstance().toastShowS(getString(R.string.data_failed));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.onu_config_test, menu);
        return true;
    }

    /**
     * 从配置中取下一个文件索引并保存
     *
     * @return --'0000-9999'
     */
    private String getFileIndex() {
        String fileIndex;
        if (PreferenceManager.getInstance().getValue("SORIndex").equals("")) {
            PreferenceManager.getInstance().setValue("SORIndex", "0000");
            return "0000";
        }
        // Each call uses up one number and stores it back zero-padded to four digits. An empty
        // value stores and returns 0000, 0041 becomes 0042, and 9999 wraps to 0000.
        int index = Integer.valueOf(PreferenceManager.getInstance().getValue("SORIndex")) + 1;
        if (index == 10000) {
            index = 0;
        }
        if (index < 10) {
            fileIndex = "000" + index;
        } else if (index < 100) {
            fileIndex = "00" + index;
        } else if (index < 1000) {
            fileIndex = "0" + index;
        } else if (index < 10000) {
            fileIndex = "" + index;
        } else {
            fileIndex = "";
        }
        PreferenceManager.getInstance().setValue("SORIndex", fileIndex);
        return fileIndex;
    }

    /**
     * Date part of the save folder in year_month_day form, using the device's default time zone.
     */
    public static String getNowDateShort() {
        Date currentDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd");
        return formatter.format(currentDate);
    }
}
