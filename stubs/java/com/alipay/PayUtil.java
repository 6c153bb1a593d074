// Stand-in for the Alipay client SDK's pay wrapper (PayUtil): billing can't be reached here, so every
// payment answers unpaid (user cancelled), unless a test has called payNextForTest() for the next one.
package com.alipay;

import android.app.Activity;
import android.os.Handler;

public class PayUtil {

    private static boolean payNext;
    private static Product last;

    private final Handler handler;

    public PayUtil(Activity activity, Handler handler) {
        this.handler = handler;
    }

    /** Test hook: the next pay() answers paid. */
    public static void payNextForTest() {
        payNext = true;
    }

    /** Test hook: the order the latest pay() was asked to charge. */
    public static Product lastForTest() {
        return last;
    }

    /** Posts the payment's result string to the handler as what=1, as the SDK does. */
    public void pay(Product product) {
        last = product;
        // 9000 is Alipay's code for a paid order and 6001 for one the user cancelled.
        String status = payNext ? "9000" : "6001";
        String memo = payNext ? "" : "用户取消";
        payNext = false;
        handler.obtainMessage(1, "resultStatus={" + status + "};memo={" + memo + "};result={}").sendToTarget();
    }
}
