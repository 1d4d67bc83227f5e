/*
 * Static helpers for the payment screens: an alert with one confirm button, an info-level log
 * line, and a progress dialog that is shown at once and returned so the caller can dismiss it
 * later.
 */
package com.alipay.android.appDemo4;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

/**
 * 对话框、进度框与日志
 */
public class BaseHelper {

    public static void showDialog(Activity context, String strTitle, String strText, int icon) {
        // The confirm button has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setIcon(icon)
                .setTitle(strTitle)
                .setMessage(strText)
                .setPositiveButton("确定", null)
                .show();
    }

    public static void log(String tag, String info) {
        Log.i(tag, info);
    }

    /**
     * 显示进度框，取消时与返回键一样离开支付页
     */
    public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        // The context is cast to Activity here, so callers must pass an Activity; any other
        // Context throws ClassCastException before the dialog is shown.
        dialog.setOnCancelListener(new AlixDemo.AlixOnCancelListener((Activity) context));
        dialog.show();
        return dialog;
    }
}
