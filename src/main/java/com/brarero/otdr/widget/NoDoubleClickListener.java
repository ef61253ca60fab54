package com.brarero.otdr.widget;

import android.os.SystemClock;
import android.view.View;

/** A click listener that ignores clicks coming within one second of the last one it passed on. */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private static final long MIN_DELAY = 1000;
    private long last = -MIN_DELAY;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - last < MIN_DELAY) return;
        last = now;
        onNoDoubleClick(v);
    }

    public abstract void onNoDoubleClick(View v);
}
