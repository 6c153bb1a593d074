// Stand-in for the Alipay client SDK's order description (Product): holds what the app sets.
package com.alipay;

public class Product {

    private String orderId;
    private String subject;
    private String body;
    private String price;
    private String callBackUrl;
    private int type;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setCallBackUrl(String callBackUrl) {
        this.callBackUrl = callBackUrl;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public void setType(int type) {
        this.type = type;
    }
}
