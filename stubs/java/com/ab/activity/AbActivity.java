// Stand-in for the andbase SDK's AbActivity: an Activity with an inflater, the screen width, toasts and its bottom/centre dialogs.
package com.ab.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

public class AbActivity extends Activity {

    public LayoutInflater mInflater;
    public int diaplayWidth = 320;
    private Dialog mBottomDialog;
    private Dialog mCenterDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);
        diaplayWidth = getResources().getDisplayMetrics().widthPixels;
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows view in managed dialog id 1 (along the bottom) or 2 (centred); Activity.removeDialog(id) closes it
     * (under Robolectric, whose removeDialog only forgets the dialog, it stays open until the next showDialog(id, view)).
     */
    public void showDialog(int id, View view) {
        Dialog old = id == 1 ? mBottomDialog : mCenterDialog;
        if (old != null) {
            old.dismiss();
        }
        removeDialog(id);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (id == 1) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mBottomDialog = dialog;
        } else {
            window.setGravity(Gravity.CENTER);
            window.setLayout(diaplayWidth * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
            mCenterDialog = dialog;
        }
        showDialog(id);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 1 && mBottomDialog != null) {
            return mBottomDialog;
        }
        if (id == 2 && mCenterDialog != null) {
            return mCenterDialog;
        }
        return super.onCreateDialog(id);
    }

    public Dialog getCenterDialog() {
        return mCenterDialog;
    }

    /** A confirm dialog: "确认" runs ok, "取消" just closes it. */
    public void showDialog(String title, String msg, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton("确认", ok).setNegativeButton("取消", null).show();
    }
}
