/*
 * Lists FirmwareInfo entries. Each row shows the name and a formatted version, plus two buttons
 * whose taps go to the ClickCallBack given at construction, together with the row position. Rows
 * are recycled, and the child views are looked up through BaseViewHolder.get.
 */
package com.brarero.otdr.module.upgrade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarero.otdr.R;
import com.brarero.otdr.model.upgrade.FirmwareInfo;
import com.dalrevex.sdk.BaseViewHolder;

import java.util.List;

/** Firmware rows: name, version, a download and an upgrade button reported through ClickCallBack. */
public class UpgradeDownloadAdapter extends BaseAdapter {
    /**
     * Receives a row position, not the item; the position indexes the same list the adapter shows,
     * so the receiver looks the firmware up there.
     */
    public interface ClickCallBack {
        void downloadFile(int pos);

        void upgrade(int pos);
    }

    private final Context mContext;
    private final List<FirmwareInfo> list;
    private final ClickCallBack callBack;

    public UpgradeDownloadAdapter(Context context, List<FirmwareInfo> list, ClickCallBack callBack) {
        this.mContext = context;
        this.list = list;
        this.callBack = callBack;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_firmware, parent, false);
        FirmwareInfo info = list.get(position);
        TextView name = BaseViewHolder.get(convertView, R.id.tv_firmware_name);
        TextView version = BaseViewHolder.get(convertView, R.id.tv_firmware_version);
        name.setText(info.getName());
        // The version is passed as the argument of the base_firmware_version format string.
        version.setText(mContext.getString(R.string.base_firmware_version, info.getVersion()));
        // The listeners are replaced on every call, so a recycled row reports its current
        // position, not the one it was first built for.
        BaseViewHolder.get(convertView, R.id.btn_firmware_download).setOnClickListener(v -> callBack.downloadFile(position));
        BaseViewHolder.get(convertView, R.id.btn_firmware_upgrade).setOnClickListener(v -> callBack.upgrade(position));
        return convertView;
    }
}
