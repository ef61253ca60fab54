/*
 * Backs a ListView of scanned Wi-Fi networks, one row per WifiDTO, and reuses inflated rows
 * through a ViewHolder stored as the row's tag. getView fills each row's text fields from its
 * entry. When the entry has a dBm value, getView also sets the signal bar and picks an icon from
 * the strength and encryption via getIcon. Calling setScanResults with a WifiDTO list replaces
 * what is shown, since the count, the items and the rows all come from that list.
 */
package com.brarero.otdr.module.wifi.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarero.otdr.R;
import com.brarero.otdr.widget.LevelView;
import com.dalrevex.sdk.pojo.WifiDTO;
import com.dalrevex.sdk.util.LogcatUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class WifiAdapter3 extends BaseAdapter {
    private ArrayList<String[]> scanResults = new ArrayList<>();
    private List<WifiDTO> wifiDTOS = new ArrayList<>();
    private Context mContext;

    public WifiAdapter3(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * do not alter the rows. An empty list leaves the view with no rows.
     */
    public void setScanResults(@NotNull List<? extends WifiDTO> results) {
        wifiDTOS.clear();
        notifyDataSetChanged();
        wifiDTOS.addAll(results);
        notifyDataSetChanged();
        LogcatUtil.d("num:" + wifiDTOS.size() + " " + results.size());
    }

    public void setScanResults(@NotNull ArrayList<String[]> results) {
        this.scanResults.clear();
        this.scanResults.addAll(results);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return wifiDTOS.size();
    }

    @Override
    public Object getItem(int position) {
        return wifiDTOS.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they do not stay stable across a new scan.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WifiDTO wifiDTO = wifiDTOS.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent. The cached holder lets recycled rows skip the
            // findViewById calls.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_main_wifi3, null);
            viewHolder = new ViewHolder();
            viewHolder.ssid = (TextView) convertView.findViewById(R.id.ssid);
            viewHolder.level = (TextView) convertView.findViewById(R.id.level);
            viewHolder.wifiStatus = (TextView) convertView.findViewById(R.id.wifiStatus);
            viewHolder.progressBar = (LevelView) convertView.findViewById(R.id.progressBar);
            viewHolder.channel = (TextView) convertView.findViewById(R.id.channel);
            viewHolder.security = (TextView) convertView.findViewById(R.id.security);
            viewHolder.gz = (TextView) convertView.findViewById(R.id.gz);
            viewHolder.rates = (TextView) convertView.findViewById(R.id.rates);
            viewHolder.protocol = (TextView) convertView.findViewById(R.id.protocol);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.icon_wifi);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.wifiStatus.setText(wifiDTO.mac);
        viewHolder.ssid.setText(wifiDTO.ESSID);
        // The SSID view carries its entry as a tag, so code holding the row view can get the
        // WifiDTO back.
        viewHolder.ssid.setTag(wifiDTO);
        viewHolder.protocol.setText(wifiDTO.Protocol);
        viewHolder.gz.setText(wifiDTO.Frequency);
        viewHolder.channel.setText(wifiDTO.channel);
        viewHolder.rates.setText(wifiDTO.bitRates);
        viewHolder.security.setText(wifiDTO.security);
        // With no dBm value, the bar is hidden and the icon cleared, so a recycled row does not
        // keep what the previous entry set.
        if (wifiDTO.dBm == null) {
            LogcatUtil.d("为空");
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
            viewHolder.imageView.setImageDrawable(null);
        } else {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setLevel(wifiDTO.dBm);
            viewHolder.imageView.setImageResource(getIcon(wifiDTO.dBm, wifiDTO.getEncryption()));
        }
        return convertView;
    }

    /**
     * Picks one of four bars: above -55 and below 0 is the strongest, then above -70, then above
     * -85, and anything else is the weakest. For example -60 gives strength3 and -90 gives
     * strength1. Exactly -55 fails the first test and gives strength3, and so do 0 and any
     * positive value.
     */
    public int getIcon(int level, boolean isEncryption) {
        if (level < 0 && level > -55) {
            return isEncryption ? R.drawable.icon_wifi_encryption_strength4 : R.drawable.icon_wifi_no_encryption_strength4;
        } else if (level > -70) {
            return isEncryption ? R.drawable.icon_wifi_encryption_strength3 : R.drawable.icon_wifi_no_encryption_strength3;
        } else if (level > -85) {
            return isEncryption ? R.drawable.icon_wifi_encryption_strength2 : R.drawable.icon_wifi_no_encryption_strength2;
        }
        return isEncryption ? R.drawable.icon_wifi_encryption_strength1 : R.drawable.icon_wifi_no_encryption_strength1;
    }

    /**
     * Holds the views looked up once, when a row is first inflated.
     */
    public class ViewHolder {
        TextView ssid;
        TextView wifiStatus;
        TextView level;
        LevelView progressBar;
        ImageView imageView;
        TextView channel;
        TextView security;
        TextView gz;
        TextView rates;
        TextView protocol;
    }
}
