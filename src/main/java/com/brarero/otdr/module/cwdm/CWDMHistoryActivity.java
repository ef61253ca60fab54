/*
 * Shows stored CWDM power records read from the device and exports the one shown to an .xls file.
 * On creation it registers a record-count listener and then requests the count. The reply fills
 * the left list with the numbers 1..n and loads the record picked by selectIndex. Clicking a
 * number sets selectIndex and reloads. Each load clears the table, then pairs each wavelength name
 * with its power and keeps entries 18 and 19 as the begin and end thresholds. The export menu
 * turns the shown rows and those thresholds into sheet rows with a LOW marker and a PASS/FAIL
 * verdict.
 */
package com.brarero.otdr.module.cwdm;

import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.util.ExcelUtils;
import com.brarero.otdr.util.TipDialogUtil;
import com.dalrevex.sdk.operation.cwdm.CWDMHistoryOperation;
import com.dalrevex.sdk.util.ToastUtil;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CWDMHistoryActivity extends BaseActivity {
    QMUITipDialog tipDialog;
    @BindView(R.id.lv_itemList)
    ListView lvItemList;
    private List<Integer> itemList;
    private CWDMItemHistoryAdapter itemAdapter;
    /**
     * 1-based record number sent with getHistory, so list position 0 maps to record 1; itemAdapter
     * keeps the 0-based position for highlighting.
     */
    private int selectIndex = 1;
    @BindView(R.id.lv_list)
    ListView lvList;

    private CWDMValueHistoryAdapter adapter;
    String[] waveArray;
    /**
     * Rows of the record currently shown, shared by the table adapter and by getRecordData, so
     * export writes whatever was last loaded here.
     */
    private List<CWDMTableBean> dataList;
    @BindView(R.id.tv_begin)
    TextView tvBegin;
    @BindView(R.id.tv_end)
    TextView tvEnd;

    /**
     * Begin and end thresholds from the last loaded record; in getRecordData a row passes when
     * endFlag <= power <= startFlag.
     */
    private float startFlag;
    private float endFlag;
    /**
     * Headers for six sheet columns; only the first data row fills all six, and the rest fill the
     * first four.
     */
    private static String[] title = {"NO.", "Wave", "Power","Pass/Fail","Begin","End"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cwdmhistory);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.system_information, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // An empty table means no record has loaded, so export is refused with a tip.
            // Otherwise the loading tip is shown here and dismissed in exportExcel's save
            // callback.
            if(dataList.size()==0){
                TipDialogUtil.getInstance().tipShowFail(this,getString(R.string.power_no_history));
                return true;
            }
            TipDialogUtil.getInstance().tipShowLoading(this,"文件保存中");
            exportExcel();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView(){
        itemList = new ArrayList<>();
        itemAdapter = new CWDMItemHistoryAdapter(this, itemList);
        lvItemList.setAdapter(itemAdapter);
        itemAdapter.setIndex(0);
        itemAdapter.notifyDataSetChanged();
        lvItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the clicked 0-based position to a record number, e.g. position 2
                // requests record 3.
                selectIndex = position + 1;
                itemAdapter.setIndex(position);
                itemAdapter.notifyDataSetChanged();
                getHistory();
            }
        });

        dataList=new ArrayList<>();
        waveArray=getResources().getStringArray(R.array.cwdm_power_length);
        adapter = new CWDMValueHistoryAdapter(this, dataList);
        lvList.setAdapter(adapter);

        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipDialog.show();
        // The listener is set before getHistoryValue is called, so the count reply has a receiver.
        CWDMHistoryOperation.getInstance().setHistoryLengthListener(new CWDMHistoryOperation.GetHistoryLengthListener() {
            @Override
            public void getHistoryLength(int length) {
                tipDialog.dismiss();
                itemList.clear();
                // Fills the record numbers 1..length, e.g. length 3 gives [1, 2, 3]; length 0
                // leaves the list empty, yet getHistory is still called.
                for (int i = 1; i < length + 1; i++) {
                    itemList.add(i);
                }
                itemAdapter.setIndex(0);
                itemAdapter.notifyDataSetChanged();
                getHistory();
            }

            @Override
            public void onFail() {
                tipDialog.dismiss();
            }

            @Override
            public void bluetoothDisconnect(){
                tipDialog.dismiss();
                TipDialogUtil.getInstance().tipShowFail(CWDMHistoryActivity.this,"蓝牙未连接");
            }


        });
        // Starts the count read; the loading dialog stays up until one of the three callbacks
        // dismisses it.
        CWDMHistoryOperation.getInstance().getHistoryValue();
    }

    private void getHistory(){
        // Clearing first keeps the previous record's rows from showing while the new one is read.
        dataList.clear();
        adapter.notifyDataSetChanged();
        CWDMHistoryOperation.getInstance().getHistory(selectIndex, new CWDMHistoryOperation.GetPowerWaveLengthListener() {
            @Override
            public void getWaveLength(List<Float> dataList) {
                int i=0;
                for (String wave : waveArray) {
                    CWDMTableBean bean = new CWDMTableBean();
                    bean.setWave(wave);
                    bean.setPower(dataList.get(i));
                    CWDMHistoryActivity.this.dataList.add(bean);
                    i++;
                }
                // The adapter receives entry 19 before entry 18, the reverse of the begin/end
                // order used for the labels and flags below.
                adapter.setStrand(dataList.get(19), dataList.get(18));
                adapter.notifyDataSetChanged();
                // entries 18 and 19 hold the begin and end thresholds
                tvBegin.setText(""+dataList.get(18));
                startFlag=dataList.get(18);
                tvEnd.setText(""+dataList.get(19));
                endFlag=dataList.get(19);
            }

            @Override
            public void onFail() {
                TipDialogUtil.getInstance().tipShowFail(CWDMHistoryActivity.this,"读取失败，请重新尝试");
            }

            @Override
            public void bluetoothDisconnect() {

            }
        });
    }

    /**
     * Writes to <external storage>/dalrevex/excle/<yyyy-MM-dd HH-mm-ss>.xls. The time uses
     * hyphens, so the file name contains no colons.
     */
    public void exportExcel() {
        // A null path means storage is not mounted, so only the failure tip is shown and no file
        // is written.
        String sdPath = getSDPath();
        if (sdPath == null) {
            TipDialogUtil.getInstance().tipShowFail(this, getString(R.string.data_save_failed));
            return;
        }
        File file = new File(sdPath + "/dalrevex/excle");
        makeDir(file);
        Date date=new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        String dateText=simpleDateFormat.format(date);
        ExcelUtils.initExcel(file.getAbsolutePath() + "/"+dateText+".xls", "history", title);
        String fileNameFinal = file.getAbsolutePath() + "/"+dateText+".xls";
        // The callback dismisses the loading tip in both outcomes, but only success shows a toast
        // with the full path.
        ExcelUtils.writeObjListToExcel(getRecordData(), fileNameFinal, this, new ExcelUtils.SaveCallBack() {
            @Override
            public void onResult(boolean success) {
                TipDialogUtil.getInstance().dismiss();
                if(success){
                    ToastUtil.getInstance().toastShowL(getString(R.string.file_save)+fileNameFinal);
                }
            }
        });
    }

    private ArrayList<ArrayList<String>> getRecordData() {
        ArrayList<ArrayList<String>> recordList = new ArrayList<ArrayList<String>>();
        // Each row holds the 1-based number, the wave name, the power (or LOW below -40) and the
        // verdict. With startFlag -5 and endFlag -30, power -12.5 gives [n, wave, -12.5, PASS],
        // and power -45 gives LOW and FAIL.
        for (int i = 0; i < dataList.size(); i++) {
            CWDMTableBean dataRet = dataList.get(i);
            ArrayList<String> beanList = new ArrayList<String>();
           beanList.add((i+1)+"");
           beanList.add(dataRet.getWave());
           if(dataRet.getPower()<-40f){
               beanList.add("LOW");
           }else{
               beanList.add(dataRet.getPower()+"");
           }
           if(dataRet.getPower()<=startFlag&&dataRet.getPower()>=endFlag){
               beanList.add("PASS");
           }else{
               beanList.add("FAIL");
           }
           // thresholds are written only on the first row
           if(i==0){
               beanList.add(""+startFlag);
               beanList.add(endFlag+"");
           }

           recordList.add(beanList);
        }
        return recordList;
    }

    /**
     * Null when external storage is not mounted.
     */
    private String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        return sdDir == null ? null : sdDir.toString();
    }

    /**
     * Recurses up to the first existing ancestor, then creates each level on the way back down.
     * The result of mkdir is ignored, so a directory that already exists causes no error.
     */
    public void makeDir(File dir) {
        if (!dir.getParentFile().exists()) {
            makeDir(dir.getParentFile());
        }
        dir.mkdir();
    }

}
