/*
 * Shows short or long toasts from any thread by funnelling them onto the main looper. getInstance
 * hands out one synchronized singleton bound to Looper.getMainLooper. show re-posts itself when
 * called from another thread's looper.
 */
package com.dalrevex.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brarero.otdr.MyApplication;

/** Main-looper handler that shows toasts from any thread (callers also post runnables on it). */
public class ToastUtil extends Handler {
    private static ToastUtil instance;

    private ToastUtil() {
        super(Looper.getMainLooper());
    }

    public static synchronized ToastUtil getInstance() {
        // The handler is rebuilt when the main looper it was bound to is no longer the current
        // main looper.
        if (instance == null || instance.getLooper() != Looper.getMainLooper()) instance = new ToastUtil();
        return instance;
    }

    public void toastShowS(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public void toastShowL(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private void show(String msg, int duration) {
        if (Looper.myLooper() != getLooper()) {
            // The posted lambda repeats the same call on the main looper, where the check passes
            // and makeText runs. msg and duration are captured unchanged.
            post(() -> show(msg, duration));
            return;
        }
        Toast.makeText(MyApplication.getContext(), msg, duration).show();
    }
}
