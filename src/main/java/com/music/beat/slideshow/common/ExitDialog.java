/*
 * Builds and shows a two-button confirmation dialog on the given context and calls the listener's
 * onConfirm when the positive button is pressed.
 */
package com.music.beat.slideshow.common;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks whether to leave the editor; only "Exit" reaches the listener, "Cancel" just closes.
 */
public class ExitDialog {

    public interface ExitListener {
        void onConfirm();
    }

    private final Context context;
    private final ExitListener listener;

    public ExitDialog(Context context, ExitListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns the dialog already showing, so the caller can dismiss it later.
     */
    public AlertDialog show() {
        return new AlertDialog.Builder(context)
                .setMessage("Exit without saving?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null listener is allowed; pressing Exit then only closes the dialog.
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
