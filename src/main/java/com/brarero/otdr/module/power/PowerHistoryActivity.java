/*
 * Downloads stored power-meter records one at a time, lists them, and can export them to an .xls
 * file. The record count arrives as the "index" intent extra. After a one-second delay,
 * requestNextRecord asks the device for record nowIndex and gathers the reply in tempData until it
 * splits into four lines. addRecord then turns it into a PowerHistoryBean, and the next request
 * follows 300 ms later. dataList is shared with the adapter, so each append appears after
 * notifyDataSetChanged.
 */
package com.brarero.otdr.module.power;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.util.ExcelUtils;
import com.dalrevex.sdk.operation.GetPowerInfoOperation;
import com.dalrevex.sdk.util.LogcatUtil;
import com.dalrevex.sdk.util.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PowerHistoryActivity extends BaseActivity {
    /**
     * How many records to fetch; 0 when the extra is absent, in which case fetching is skipped.
     */
    private int historyNumber = 0;
    private GetPowerInfoOperation getPowerInfoOperation;
    /**
     * Reply text received so far for the current record; it is emptied after each record is
     * parsed.
     */
    private String tempData = "";
    private ListView lv_list;
    /**
     * One-based number of the next record to request; it advances only after a record is added.
     */
    private int nowIndex = 1;
    private List<PowerHistoryBean> dataList;
    private PowerHistoryAdapter adapter;
    /**
     * Header row of the export; its column order matches the cells built in getRecordData.
     */
    private static String[] title = {"NO.", "Wavelength", "Power", "Reference", "Unit"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_history);
        initView();
        initData();

    }

    private void initView() {
        lv_list = (ListView) findViewById(R.id.lv_list);
        dataList = new ArrayList<>();
        historyNumber = getIntent().getIntExtra("index", 0);
        adapter = new PowerHistoryAdapter(getApplicationContext(), dataList);
        lv_list.setAdapter(adapter);
        getPowerInfoOperation = new GetPowerInfoOperation();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.system_information, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            // With nothing fetched, a toast replaces the export and the event is consumed here.
            if (dataList.size() == 0) {
                ToastUtil.getInstance().toastShowL(getString(R.string.power_no_history));
                return true;
            } else {
                showProgressDialog(getString(R.string.otdr_saving));
                exportExcel();
            }
        }
        // After an export starts, the event still goes to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    private void initData() {
        if (historyNumber > 0) {
            // The first request waits one second after the screen opens.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestNextRecord();
                }
            }, 1000);
        } else {
            ToastUtil.getInstance().toastShowL(getString(R.string.power_no_history));
        }
    }

    private void requestNextRecord() {
        // Stops once nowIndex passes the count or the screen is gone. For example, a count of 3
        // requests 1, 2 and 3.
        if (historyNumber >= nowIndex && !isDestroyed()) {
            getPowerInfoOperation.getHistory(nowIndex, new GetPowerInfoOperation.GetPowerWaveLengthListener() {
                @Override
                public void getWaveLength(String power_wave_length) {

                    // A reply can arrive in pieces, so each piece is appended to the buffer.
                    // String.split drops trailing empty strings, so "1\n2\n3\n4\n" gives exactly
                    // four parts, while "1\n2\n" gives two and waits for more.
                    tempData = tempData + power_wave_length;
                    LogcatUtil.e(tempData);
                    String[] arrays = tempData.split("\n");
                    if (arrays.length == 4) {
                        // addRecord advances nowIndex before the delayed call, so the next request
                        // asks for the following record.
                        addRecord();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestNextRecord();
                            }
                        }, 300);
                    }
                }

                // Nothing is scheduled on disconnect or failure, so fetching halts with the
                // records received so far.
                @Override
                public void bluetoothDisconnect() {

                }

                @Override
                public void onFail() {

                }
            });

        }
    }

    private void addRecord() {
        // The parts are, in order: wavelength, power, reference, unit code, and frequency when a
        // fifth part exists.
        String[] arrays = tempData.split("\n");
        PowerHistoryBean powerHistoryBean = new PowerHistoryBean();
        powerHistoryBean.setIndex(nowIndex);
        powerHistoryBean.setWavelength(arrays[0]);
        if (arrays.length > 1) {
            powerHistoryBean.setPower(arrays[1]);
        }
        if (arrays.length > 2) {
            try {
                // A reference strictly between -100 and 100 is kept as sent. Otherwise, or when it
                // does not parse, the first four characters are dropped from any text longer than
                // four. For example, "-12.5" is kept, "12345.0" becomes "5.0", and "" fails to
                // parse and stays "".
                if (Float.valueOf(arrays[2]) < 100 && Float.valueOf(arrays[2]) > -100) {
                    powerHistoryBean.setReference(arrays[2]);
                } else {
                    if (arrays[2].length() > 4) {
                        powerHistoryBean.setReference(arrays[2].substring(4));
                    } else {
                        powerHistoryBean.setReference(arrays[2]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (arrays[2].length() > 4) {
                    powerHistoryBean.setReference(arrays[2].substring(4));
                } else {
                    powerHistoryBean.setReference(arrays[2]);
                }
            }
        }
        if (arrays.length > 3) {
            try {
                // The unit is a code: 0 is mw, 1 db, 2 dbm and -1 blank. If the whole part does
                // not parse, its last character is tried, so "u2" gives 2. An empty part or a
                // non-digit last character gives -1.
                powerHistoryBean.setUnit(Integer.valueOf(arrays[3]));
            } catch (Exception e) {
                if (arrays[3].length() == 0) {
                    powerHistoryBean.setUnit(-1);
                } else {
                    try {
                        int unit = Integer.valueOf(arrays[3].substring(arrays[3].length() - 1, arrays[3].length()));
                        powerHistoryBean.setUnit(unit);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        powerHistoryBean.setUnit(-1);
                    }

                }

            }
        }
        if (arrays.length > 4) {
            powerHistoryBean.setFrequency(arrays[4]);
        }

        dataList.add(powerHistoryBean);
        adapter.notifyDataSetChanged();
        // Clearing the buffer and advancing the index must happen together. Otherwise the next
        // reply would be appended to this record's text, or the same record would be requested
        // again.
        tempData = "";
        nowIndex = nowIndex + 1;
    }


    public void exportExcel() {

        // Files go under the external storage root in dalrevex/excle. The time pattern uses
        // hyphens, so the file name contains no colons. Without mounted storage nothing is saved.
        String sdPath = getSDPath();
        if (sdPath == null) {
            dissProgressDialog();
            ToastUtil.getInstance().toastShowL(getString(R.string.data_save_failed));
            return;
        }
        File storageDirectory = new File(sdPath + "/dalrevex/excle");
        makeDir(storageDirectory);
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        String hostoryName = simpleDateFormat.format(date);
        // initExcel creates the file with the sheet "history" and the header row before any rows
        // are written to the same path.
        ExcelUtils.initExcel(storageDirectory.getAbsolutePath() + "/" + hostoryName + ".xls", "history", title);
        final String fileNameFinal = storageDirectory.getAbsolutePath() + "/" + hostoryName + ".xls";
        // Only success shows the path; on failure the dialog is simply dismissed.
        ExcelUtils.writeObjListToExcel(getRecordData(), fileNameFinal, this,
                new ExcelUtils.SaveCallBack() {
                    @Override
                    public void onResult(boolean bSuc) {
                        dissProgressDialog();
                        if (bSuc)
                            ToastUtil.getInstance().toastShowL(getString(R.string.file_save) + fileNameFinal);
                    }
                });
    }

    /**
     * 将数据集合 转化成ArrayList<ArrayList<String>>
     */
    private ArrayList<ArrayList<String>> getRecordData() {
        ArrayList<ArrayList<String>> recordList = new ArrayList<ArrayList<String>>();
        for (int i = 0; i < dataList.size(); i++) {
            PowerHistoryBean bean = dataList.get(i);

            ArrayList<String> beanList = new ArrayList<String>();
            beanList.add(bean.getIndex() + "");
            beanList.add(bean.getWavelength());
            beanList.add(bean.getPower());
            beanList.add(bean.getReference());
            // Unit codes other than 0, 1, 2 and -1 add no cell, which leaves that row one column
            // short. Frequency is not exported.
            if (bean.getUnit() == 0) {
                beanList.add("mw");
            } else if (bean.getUnit() == 1) {
                beanList.add("db");
            } else if (bean.getUnit() == 2) {
                beanList.add("dbm");
            } else if (bean.getUnit() == -1) {
                beanList.add("");
            }
            recordList.add(beanList);
        }
        return recordList;
    }

    private String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        // The external storage root is used only when its state is MEDIA_MOUNTED; otherwise null.
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        return sdDir == null ? null : sdDir.toString();
    }

    /**
     * 递归创建文件夹
     *
     * @param dir 文件夹
     */
    public void makeDir(File dir) {
        // Missing ancestors are created first, so each mkdir runs after its parent exists. mkdir's
        // result is ignored, so an existing directory is accepted.
        if (!dir.getParentFile().exists()) {
            makeDir(dir.getParentFile());
        }
        dir.mkdir();
    }

}
