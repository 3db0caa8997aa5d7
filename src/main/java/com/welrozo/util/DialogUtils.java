/*
 * Static helpers for showing progress dialogs, a tap-to-close guide image, a two-button prompt and
 * short toasts, and for turning a BuloError code into a toast. Most dialog helpers show the dialog
 * at once and return it, so the caller can close it later with dismissProgressDialog.
 * showTipDialog only creates its dialog, so the caller must show it.
 */
package com.welrozo.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.welrozo.R;
import com.welrozo.http.BuloError;

public class DialogUtils {

    public static Dialog showProgressDialog(Context c, String title, String message) {
        // These overloads pass a null listener, so neither the cancelable flag nor a cancel
        // listener is set.
        return showProgressDialog(c, title, message, null);
    }

    public static Dialog showProgressDialog(Context c, int titleId, String message) {
        return showProgressDialog(c, titleId, message, null);
    }

    public static Dialog showGuideDialog(Context c) {
        return showGuide(c);
    }

    public static Dialog showGuide(Context c) {
        // Declared final so the click listener can close it; a tap anywhere on the image closes
        // the guide.
        final AlertDialog dialog = new AlertDialog.Builder(c).create();
        ImageView iv = new ImageView(c);
        iv.setImageDrawable(c.getResources().getDrawable(R.drawable.guidescreen));
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setView(iv);
        dialog.show();
        return dialog;
    }

    public static Dialog showProgressDialog(Context c, String title, String message,
            DialogInterface.OnCancelListener l) {
        ProgressDialog dialog = new ProgressDialog(c);

        dialog.setIndeterminate(true);

        dialog.setIcon(android.R.drawable.ic_dialog_info);
        // TextUtils.isEmpty also treats null as empty, so a null or "" title leaves the dialog
        // untitled.
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }

        if (!TextUtils.isEmpty(message)) {
            dialog.setMessage(message);
        }

        // The dialog is made cancelable only when the caller can react to the cancel.
        if (l != null) {
            dialog.setCancelable(true);
            dialog.setOnCancelListener(l);
        }

        dialog.show();

        return dialog;
    }

    public static Dialog showProgressDialog(Context c, int titleId, String message,
            DialogInterface.OnCancelListener l) {
        ProgressDialog dialog = new ProgressDialog(c);

        dialog.setIndeterminate(true);

        dialog.setIcon(android.R.drawable.ic_dialog_info);
        // 0 is never a valid resource id, so it stands for no title here.
        if (titleId != 0) {
            dialog.setTitle(titleId);
        }

        if (!TextUtils.isEmpty(message)) {
            dialog.setMessage(message);
        }

        if (l != null) {
            dialog.setCancelable(true);
            dialog.setOnCancelListener(l);
        }

        dialog.show();

        return dialog;
    }

    /**
     * These spinner variants set no icon or title and always set the message.
     */
    public static ProgressDialog showProgressDialog(Context context, String text) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(text);
        progressDialog.show();
        return progressDialog;
    }

    public static ProgressDialog showProgressDialog(Context context, int textid) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getResources().getText(textid));
        progressDialog.show();
        return progressDialog;
    }

    public static Dialog showTipDialog(Context context, String title, String msg, String left,
            String right, DialogInterface.OnClickListener click) {
        // Both buttons report to the same listener, which tells them apart by the which argument
        // (BUTTON_POSITIVE or BUTTON_NEGATIVE).
        return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(left, click).setNegativeButton(right, click).create();
    }

    public static void dismissProgressDialog(Dialog dialog) {
        // A null dialog is ignored; dismiss can throw IllegalArgumentException when the dialog's
        // window is no longer attached, for example after its activity has gone away.
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // this is fine, just means we won't dismiss the dialog     
            }
        }
    }

    public static void toastMessage(Context context, int stringId) {
        Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
    }

    public static void toastMessage(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as toastMessage but shows the toast centred on screen with no offset.
     */
    public static void toastMessageCenter(Context context, int stringId) {
        Toast toast = Toast.makeText(context, stringId,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

    public static void toastMessageCenter(Context context, String str) {
        Toast toast = Toast.makeText(context, str,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void toastBuloError(Context context, BuloError e) {
        // Codes listed here map to fixed string resources; SERVER_DOWN and SERVER_INTERNAL_ERROR
        // show the same message.
        switch (e.errno) {
            case BuloError.NETWORK_ERROR: {
                Toast.makeText(context, R.string.error_network_unavailable, Toast.LENGTH_SHORT)
                        .show();
                break;
            }
            case BuloError.SERVER_DOWN: {
                Toast.makeText(context, R.string.error_server_down, Toast.LENGTH_SHORT).show();
                break;
            }
            case BuloError.SERVER_TIMEOUT: {
                Toast.makeText(context, R.string.error_server_timeout, Toast.LENGTH_SHORT).show();
                break;
            }
            case BuloError.AUTHENTICATION_FAILURE: {
                Toast.makeText(context, R.string.error_authorization_failuire, Toast.LENGTH_SHORT)
                        .show();
                break;
            }
            case BuloError.API_NOT_FOUND: {
                Toast.makeText(context, R.string.error_api_unavailable, Toast.LENGTH_SHORT).show();
                break;
            }
            case BuloError.SERVER_INTERNAL_ERROR: {
                Toast.makeText(context, R.string.error_server_down, Toast.LENGTH_SHORT).show();
                break;
            }
            case BuloError.PARSER_ERROR: {
                Toast.makeText(context, R.string.parseerror, Toast.LENGTH_SHORT).show();
                break;
            }

            case BuloError.USERID_TAKEN: {
                Toast.makeText(context, R.string.error_nacknametaken, Toast.LENGTH_SHORT).show();
                break;
            }

            case BuloError.MESSAGE_EMPTY_LONG: {
                Toast.makeText(context, R.string.message_empty_long, Toast.LENGTH_SHORT).show();
                break;
            }
            case BuloError.MESSAGE_EMPTY_USER: {
                Toast.makeText(context, R.string.message_user_error, Toast.LENGTH_SHORT).show();
                break;
            }
            case BuloError.MESSAGE_TO_ME: {
                Toast.makeText(context, R.string.message_to_me, Toast.LENGTH_SHORT).show();
                break;
            }
            // This code shows nothing at all.
            case BuloError.TOWEIBO_ERROR: {
                break;
            }
            default:
                // Any other code is passed as a format argument, so an unlisted errno such as 42
                // appears as a number in the uncategorised-error text.
                Toast.makeText(context,
                        context.getString(R.string.error_uncategorized, e.errno), Toast.LENGTH_SHORT)
                        .show();

        }

    }
}
