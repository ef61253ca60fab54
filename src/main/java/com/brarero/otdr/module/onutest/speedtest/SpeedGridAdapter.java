package com.brarero.otdr.module.onutest.speedtest;

import android.content.Context;

import com.brarero.otdr.module.onu.OnuGridAdapter;

import java.util.List;
import java.util.Map;

/** Grid cells from maps with keys IMG (drawable id) and IMG_TEXT (label), as the ONU menu's. */
public class SpeedGridAdapter extends OnuGridAdapter {

    public SpeedGridAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }
}
