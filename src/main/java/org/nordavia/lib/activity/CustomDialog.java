package org.nordavia.lib.activity;

import android.app.Dialog;
import android.content.Context;

/**
 * A Dialog in the theme it is given.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId) {
        // themeResId goes straight to Dialog; 0 selects the context's default dialog theme.
        super(context, themeResId);
    }
}
