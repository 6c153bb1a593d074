/*
 * CountDownTimer that turns a TextView into a countdown label. Each tick greys the label, disables
 * clicks and shows the seconds left, and the end of the count is passed to an IsFinishListener.
 */
package com.calvemex.community.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

public class MyCount extends CountDownTimer {

    private TextView button;
    private Context context;
    private boolean isFromTask = false;
    private long millisUntilFinished1;
    private IsFinishListener isFinishListener;


    public MyCount(long millisInFuture, long countDownInterval, TextView getCode, Context context, boolean isFromTask) {
        super(millisInFuture, countDownInterval);
        this.button = getCode;
        this.context = context;
        this.isFromTask = isFromTask;
    }


    @Override
    public void onFinish() {
        // setIsFinishListener must be called before the count ends, because the listener is
        // invoked without a null check; colour and clickability are not restored here.
        isFinishListener.FinishChange();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        this.millisUntilFinished1 = millisUntilFinished;
        button.setTextColor(Color.parseColor("#A4A4A4"));
        button.setClickable(false);

        // Seconds are truncated, so 59999 ms shows 59; isFromTask selects which of the two label
        // formats is used.
        if (!isFromTask)
            button.setText(millisUntilFinished / 1000 + "秒后重新获取");
        else button.setText("剩余" + millisUntilFinished / 1000 + "秒");
    }

    public interface IsFinishListener {
        void FinishChange();
    }

    public void setIsFinishListener(IsFinishListener isFinishListener) {
        this.isFinishListener = isFinishListener;
    }
}
