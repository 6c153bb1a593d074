// Stand-in for the Alipay client SDK's result parser (Result): "resultStatus={9000};..." is a payment made.
package com.alipay;

public class Result {

    private final String raw;

    public Result(String raw) {
        this.raw = raw;
    }

    public boolean isPaySuccess() {
        return raw != null && raw.contains("resultStatus={9000}");
    }
}
