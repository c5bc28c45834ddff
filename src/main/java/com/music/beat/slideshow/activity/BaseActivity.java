/*
 * Base activity giving subclasses one reusable progress dialog: showProgress creates it the first
 * time and shows it, and dismissProgress hides and drops it, so the next showProgress builds a
 * fresh one. The static builder can be used by any context to make a centred, lightly dimmed
 * dialog with an optional message.
 */
package com.music.beat.slideshow.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.nordavia.lib.activity.CustomDialog;

public abstract class BaseActivity extends AppCompatActivity {

    private CustomDialog progressDialog;

    public static CustomDialog createProgressDialog(Context context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        CustomDialog dialog = new CustomDialog(context, 2131755244);
        dialog.setTitle("");

        dialog.setContentView(2131492922);
        // A null or empty message hides the text view, leaving only the rest of the layout.
        if (message != null && message.length() != 0) {
            TextView view = (TextView) dialog.findViewById(2131296650);
            view.setText(message);
        } else {
            dialog.findViewById(2131296650).setVisibility(View.GONE);
        }

        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // Gravity is changed on the window's attribute object, then the dimAmount change on the
        // same object is applied to the window by setAttributes.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Nulled even if no dialog was shown, so dismissing twice or before showing is harmless.
        progressDialog = null;
    }

    public void showProgress() {
        if (progressDialog == null) {
            // This dialog cannot be cancelled by the user and has no cancel listener, so only
            // dismissProgress removes it.
            progressDialog = createProgressDialog(this, "process", false, null);
        }
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
