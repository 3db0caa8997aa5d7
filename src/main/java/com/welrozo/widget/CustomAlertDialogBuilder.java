/*
 * Adds nothing to AlertDialog.Builder; its constructor only passes the context on.
 */
package com.welrozo.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's AlertDialog builder; callers use the inherited Builder methods.
 */
public class CustomAlertDialogBuilder extends AlertDialog.Builder {

    public CustomAlertDialogBuilder(Context context) {
        super(context);
    }
}
