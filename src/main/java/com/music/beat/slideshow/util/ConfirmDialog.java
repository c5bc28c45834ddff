/*
 * Builds the AlertDialog once in the constructor with OK and Cancel buttons; show can then be
 * called any time, and only OK calls the listener.
 */
package com.music.beat.slideshow.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks a yes/no question; only the positive answer reaches the listener.
 */
public class ConfirmDialog {
    public interface OnConfirmListener {
        void onConfirm();
    }

    private final AlertDialog dialog;

    public ConfirmDialog(final OnConfirmListener listener, Context context, String message) {
        dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // With a null listener, OK just closes the dialog, the same as Cancel.
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
