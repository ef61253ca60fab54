/*
 * Switches one screen between two panes: a ListView of file names and a detail pane with the
 * trace. loadFiles runs once from onCreate, asks ControllerEngine for the card's names and fills
 * files, which backs the ArrayAdapter directly. A tap calls download, which fetches the file with
 * a progress dialog and parses it with SORFileUtils. Only if parsing succeeds does it hide the
 * list and show the trace with both cursors off. cursor holds the active cursor (0 none, 1 A, 2
 * B), and the button colours and the view's line state mirror it.
 */
package com.brarero.otdr.module.otdr;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.util.TipDialogUtil;
import com.brarero.otdr.widget.OTDRDetailView;
import com.dalrevex.sdk.ControllerEngine;
import com.dalrevex.sdk.util.SORFileUtils;
import com.maning.mndialoglibrary.MProgressBarDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the SOR files on the instrument's card, downloads the chosen one and shows it in an
 * OTDRDetailView with the A / B cursors, as OTDRDetailsActivity does. Back returns to the list.
 */
public class SorFileActivity extends BaseActivity {

    /**
     * Shared with the adapter as its backing list, so it is changed in place and followed by
     * notifyDataSetChanged, and never replaced.
     */
    private final List<String> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView tvStatus;
    private ListView lvFiles;
    private View llDetail;
    private OTDRDetailView odvView;
    private Button btA, btB;
    private int cursor = 0;
    private MProgressBarDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sor_file);
        setTitle(R.string.sorfile_title);
        tvStatus = findViewById(R.id.tv_sor_status);
        lvFiles = findViewById(R.id.lv_sor_files);
        llDetail = findViewById(R.id.ll_sor_detail);
        odvView = findViewById(R.id.odv_sor_view);
        btA = findViewById(R.id.bt_sor_A);
        btB = findViewById(R.id.bt_sor_B);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, files);
        lvFiles.setAdapter(adapter);
        lvFiles.setOnItemClickListener((parent, view, position, id) -> download(files.get(position)));
        // Pressing the active cursor's button again turns it off: with cursor 1, A sets 0; with
        // cursor 2, A sets 1.
        btA.setOnClickListener(v -> setCursor(cursor == 1 ? 0 : 1));
        btB.setOnClickListener(v -> setCursor(cursor == 2 ? 0 : 2));
        // Toggles the event list between VISIBLE and GONE; any other state, such as INVISIBLE,
        // becomes VISIBLE.
        findViewById(R.id.bt_sor_events).setOnClickListener(v -> odvView.setEventListVisiable(
                odvView.getEventListVisiable() == View.VISIBLE ? View.GONE : View.VISIBLE));
        loadFiles();
    }

    private void setCursor(int flag) {
        cursor = flag;
        // Only the active button is coloured and the other goes black, so at most one of A and B
        // is highlighted.
        btA.setTextColor(Color.parseColor(flag == 1 ? "#1E90FF" : "#000000"));
        btB.setTextColor(Color.parseColor(flag == 2 ? "#FF0000" : "#000000"));
        odvView.setLineState(flag);
    }

    private void loadFiles() {
        tvStatus.setText(R.string.sorfile_loading);
        showProgressDialog(getString(R.string.sorfile_loading));
        // The empty name asks for the listing. Each callback dismisses the loading dialog first,
        // so the dialog ends with the request.
        ControllerEngine.getInstance().getDeviceFile("", new ControllerEngine.GetFileCallBack() {
            @Override
            public void onResult(List<String> names) {
                dissProgressDialog();
                files.clear();
                // Names are trimmed and blanks dropped, so a listing of "a.sor", " ", "b.sor "
                // yields two entries.
                for (String name : names) {
                    if (!name.trim().isEmpty()) {
                        files.add(name.trim());
                    }
                }
                adapter.notifyDataSetChanged();
                tvStatus.setText(files.isEmpty() ? getString(R.string.sorfile_none) : getString(R.string.sorfile_count, files.size()));
            }

            @Override
            public void onFail() {
                dissProgressDialog();
                tvStatus.setText(R.string.sorfile_list_fail);
            }

            @Override
            public void bluetoothDisconnect() {
                dissProgressDialog();
                tvStatus.setText(R.string.bluetooth_not_connect);
            }
        });
    }

    private void download(String name) {
        // Each download builds a new dialog. The field keeps only the newest one, and the
        // callbacks below dismiss that one.
        progressDialog = new MProgressBarDialog.Builder(this).setStyle(1).build();
        progressDialog.showProgress(0, getString(R.string.sorfile_download, name, 0));
        ControllerEngine.getInstance().getDeviceFileSor(name, new ControllerEngine.GetFileSorCallBack() {
            @Override
            public void onResult(byte[] data) {
                progressDialog.dismiss();
                // A null sor means the bytes did not parse; the list then stays visible and a
                // failure tip is shown.
                SORFileUtils.CSorFileBase sor = SORFileUtils.getInstance().parseSorFile(data);
                if (sor == null) {
                    TipDialogUtil.getInstance().tipShowFail(SorFileActivity.this, getString(R.string.sorfile_parse_fail));
                    return;
                }
                tvStatus.setText(name);
                lvFiles.setVisibility(View.GONE);
                llDetail.setVisibility(View.VISIBLE);
                // The cursors are reset before the new data is set, so no A or B state carries
                // over from an earlier file.
                setCursor(0);
                odvView.setOtdrData(sor);
            }

            @Override
            public void onFail(String msg) {
                progressDialog.dismiss();
                TipDialogUtil.getInstance().tipShowFail(SorFileActivity.this, msg);
            }

            @Override
            public void onFileProgress(int progress) {
                progressDialog.showProgress(progress, getString(R.string.sorfile_download, name, progress));
            }

            @Override
            public void bluetoothDisconnect() {
                progressDialog.dismiss();
                TipDialogUtil.getInstance().tipShowFail(SorFileActivity.this, getString(R.string.bluetooth_not_connect));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the trace is shown, back only switches panes; from the list it leaves the
        // activity.
        if (llDetail.getVisibility() == View.VISIBLE) {
            llDetail.setVisibility(View.GONE);
            lvFiles.setVisibility(View.VISIBLE);
            // Restores the count heading that download replaced with the file name.
            tvStatus.setText(getString(R.string.sorfile_count, files.size()));
            return;
        }
        super.onBackPressed();
    }
}
