/*
 * Same loading dialog as LoadingWait1Util, but built from the loading layout and with no window
 * size changes, so the dialog keeps the default window size of its theme. One dialog is created in
 * the constructor and reused; the show methods set the text and start the spin, and
 * cancelAlertDialog dismisses the dialog and stops the spin.
 */
package com.calvemex.community.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvemex.community.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingWaitUtil {
    private View myView;
    private Context context;
    private Dialog dialog;
    private TextView lodingTxt;
    /**
     * Looked up once in the constructor; every show starts a new animation on this same bar.
     */
    private ProgressBar progressBar1;

    public LoadingWaitUtil(Context context) {
        this.context = context;
        this.myView = LayoutInflater.from(context).inflate(R.layout.loading, null);
        this.lodingTxt = (TextView) myView.findViewById(R.id.lodingTxt);
        this.progressBar1 = (ProgressBar) myView.findViewById(R.id.progressBar1);
        initView();
    }

    private void initView() {
        dialog = new Dialog(context, R.style.dialog1);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(myView, params);
        // Outside touches cannot close the dialog, yet Back can; a Back cancel leaves the spin set
        // until cancelAlertDialog clears it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

    }


    public void showAlertDialog(String... args) {
        // Only a single argument changes the text; calling with no arguments reuses whatever text
        // was last set.
        if (args.length == 1) {
            lodingTxt.setText(args[0]);
        }
        dialog.show();
        RotateAnimation an = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        an.setInterpolator(lin);
        an.setRepeatCount(Animation.INFINITE);
        an.setDuration(1500);
        progressBar1.startAnimation(an);
    }

    public void showAlertDialog1(String... args) {
        // Exactly one argument switches the text to a fixed message whatever its value; any other
        // count keeps the current text.
        if (args.length == 1) {
            lodingTxt.setText("验证失败将返回到登陆页面");
        }
        dialog.show();
        RotateAnimation an = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        an.setInterpolator(lin);
        an.setRepeatCount(Animation.INFINITE);
        an.setDuration(1500);
        progressBar1.startAnimation(an);
    }

    /**
     * Dismisses and stops the spin at once; the delayed RemindTask path runs only when dialog is
     * null.
     */
    public void cancelAlertDialog() {
        if (dialog != null) {
            dialog.dismiss();
            progressBar1.clearAnimation();
        } else {
            Log.e("tag", "dialog==null");
            Timer ti = new Timer();
            ti.schedule(new RemindTask(), 1000);
        }
    }

    class RemindTask extends TimerTask {
        public void run() {
            Log.e("tag", "dismiss()");
            dialog.dismiss();
            progressBar1.clearAnimation();
        }
    }

}
