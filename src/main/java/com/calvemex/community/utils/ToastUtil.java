/*
 * Shows short feedback: plain toasts of a fixed length, a toast at a chosen gravity, a one-button
 * alert, and toasts built from a custom view. Each call creates and shows a new Toast or Dialog
 * and keeps no reference to it, so nothing here can cancel a message once it is shown.
 */
package com.calvemex.community.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.community.R;

/**
 * toast
 */

public class ToastUtil {

    public static void showLong(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }

    public static void showShort(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }

    public static void showPositon(Context context, String info, int position) {
        Toast mToast = Toast.makeText(context, info, Toast.LENGTH_LONG);
        // position is a Gravity value; both offsets are zero, so the toast sits flush at that edge
        // or at the centre.
        mToast.setGravity(position, 0, 0);
        mToast.show();
    }

    /**
     * The only button just dismisses the alert; title, message and button label come from string
     * resources.
     */
    public static void showDialog(Context context) {
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.search)
                .setMessage(R.string.search_fail)
                .setPositiveButton(R.string.sure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();// 创建
        dialog.show();

    }
    public static void showToastImmediately(Context context, int x, int y, View layout) {
        Toast mToast = new Toast(context);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setView(layout);
        // x and y shift the view from the screen centre; the caller's layout is shown for the long
        // duration.
        mToast.setGravity(Gravity.CENTER, x, y);
        mToast.show();
    }
    public static void showToastImmediately(Context context, String msg) {
        // Inflates toast_error_msg anew on each call and puts msg in its error_msg text, shown
        // centred for the short duration.
        View myView = LayoutInflater.from(context).inflate(R.layout.toast_error_msg, null);
        TextView txt = (TextView) myView.findViewById(R.id.error_msg);
        txt.setText(msg);
        Toast mToast = new Toast(context);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setView(myView);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }
}
