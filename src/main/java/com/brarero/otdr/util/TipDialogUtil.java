package com.brarero.otdr.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/** One QMUI tip at a time: a loading tip stays until dismiss(); a failure tip closes itself. */
public class TipDialogUtil {
    private static final TipDialogUtil instance = new TipDialogUtil();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoDismiss = this::dismiss;
    private QMUITipDialog dialog;

    public static TipDialogUtil getInstance() {
        return instance;
    }

    /** Also from other threads (the CWDM screens' timers report a lost link from theirs): shown on the main looper. */
    public void tipShowFail(Context context, String msg) {
        if (Looper.myLooper() != handler.getLooper()) {
            handler.post(() -> tipShowFail(context, msg));
            return;
        }
        show(context, QMUITipDialog.Builder.ICON_TYPE_FAIL, msg);
        handler.postDelayed(autoDismiss, 1500);
    }

    public void tipShowLoading(Context context, String msg) {
        show(context, QMUITipDialog.Builder.ICON_TYPE_LOADING, msg);
    }

    private void show(Context context, int iconType, String msg) {
        dismiss();
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        dialog = new QMUITipDialog.Builder(context).setIconType(iconType).setTipWord(msg).create();
        dialog.show();
    }

    public void dismiss() {
        handler.removeCallbacks(autoDismiss);
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) { // its window is already gone
            }
        }
        dialog = null;
    }
}
