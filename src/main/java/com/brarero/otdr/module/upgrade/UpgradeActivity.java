/*
 * Downloads a firmware list XML from a configured URL into the app cache directory, parses it, and
 * shows in a list only the entries whose type is FOH-8Pro. A loading dialog covers the download,
 * and the completion and error callbacks each cancel the timeout and dismiss it. If neither
 * callback has run within 10 seconds, a timeout runnable dismisses the dialog and shows a failure
 * toast. path is shared between setup and the completion callback, which reads the downloaded file
 * back from it.
 */
package com.brarero.otdr.module.upgrade;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.brarero.otdr.R;
import com.brarero.otdr.model.upgrade.FirmwareInfo;
import com.brarero.otdr.util.TipDialogUtil;
import com.brarero.otdr.xml.PullXMLReader;
import com.dalrevex.sdk.constant.SettingKeys;
import com.dalrevex.sdk.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class UpgradeActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.lv_list)
    ListView lvList;

    /**
     * Backing list passed to the adapter's constructor. Each completed download clears and refills
     * it in place, then notifies the adapter.
     */
    private List<FirmwareInfo> dataList = new ArrayList<>();
    private UpgradeDownloadAdapter adapter;
    /**
     * Cache directory path. The download writes device_firmware.xml here, and the completion
     * callback reads it from the same place.
     */
    private String path;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        ButterKnife.bind(this);
        initView();
    }

    void initView() {
        toolbar.setTitle(getString(R.string.upgrade));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        TipDialogUtil.getInstance().tipShowLoading(this, "加载固件列表...");
        // Created on the thread running onCreate, so the timeout runnable posted to it runs on
        // that thread's looper.
        handler = new Handler();
        // Fallback in case the download never completes. The completion and error callbacks
        // cancel it.
        handler.postDelayed(timeout, 10000);
        path = getApplicationContext().getCacheDir().getAbsolutePath();
        File file = new File(path);
        // Creates the cache directory if it is missing, so the download has somewhere to write.
        if(!file.exists()) {
            file.mkdirs();
        }
        // The URL comes from settings, with a default used when none is stored.
        AndroidNetworking.download(SettingKeys.get(SettingKeys.FIRMWARE_URL, SettingKeys.DEFAULT_FIRMWARE_URL), path, "device_firmware.xml")
                .setTag("download")
                .setPriority(Priority.HIGH)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {}
                })
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {}
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Cancels the pending timeout so it cannot toast a failure after the list
                        // has loaded.
                        handler.removeCallbacks(timeout);
                        TipDialogUtil.getInstance().dismiss();
                        // Cleared before refilling so that a repeated completion does not
                        // duplicate entries.
                        dataList.clear();
                        File file = new File(path + "/device_firmware.xml");
                        try {
                            // The parser result may be null; in that case the list stays empty and
                            // the adapter is not notified.
                            List<FirmwareInfo> data = PullXMLReader.readFirmwareXML(new FileInputStream(file));
                            if (data != null) {
                                for (FirmwareInfo info : data) {
                                    // Keeps only entries of this one device type and drops the
                                    // others in the file.
                                    if ("FOH-8Pro".equals(info.getType())) {
                                        dataList.add(info);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        handler.removeCallbacks(timeout);
                        TipDialogUtil.getInstance().dismiss();
                        ToastUtil.getInstance().toastShowL("固件更新列表加载失败");
                    }
                });

        adapter = new UpgradeDownloadAdapter(getApplicationContext(), dataList, new UpgradeDownloadAdapter.ClickCallBack() {
            @Override
            public void downloadFile(int pos) {
            }

            @Override
            public void upgrade(int pos) {
            }
        });
        lvList.setAdapter(adapter);
    }

    /**
     * Runs 10000 ms after setup unless a download callback removes it first. It only dismisses the
     * dialog and shows a toast; it does not stop the download, so a later completion still fills
     * the list.
     */
    Runnable timeout = new Runnable() {
        @Override
        public void run() {
            TipDialogUtil.getInstance().dismiss();
            ToastUtil.getInstance().toastShowL("固件更新列表加载失败");
        }
    };
}
