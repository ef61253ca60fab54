/*
 * Builds and shows AlertDialogs in one call and returns them, so callers can dismiss them later.
 */
package com.brarero.otdr.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.brarero.otdr.R;

public class DialogUtil {
    public static AlertDialog showCommonOkCancelAlertDialog(Context context, String title, String msg,
                                                            DialogInterface.OnClickListener ok,
                                                            DialogInterface.OnClickListener cancel) {
        // Either listener may be null; a button with a null listener just closes the dialog.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, cancel).show();
    }

    /** A dialog that stays until its stop button (the positive button) is pressed; the button closes it and calls listener. */
    public static AlertDialog showOTDRStopDialog(Context context, View.OnClickListener listener) {
        // setCancelable(false) blocks back and outside taps, so the stop button is the only way
        // out. The listener receives a null View and must not use its argument.
        return new AlertDialog.Builder(context).setMessage(R.string.base_otdr_realtime).setCancelable(false)
                .setPositiveButton(R.string.base_otdr_stop, (dialog, which) -> listener.onClick(null)).show();
    }
}
