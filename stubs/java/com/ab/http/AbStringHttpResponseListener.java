// Stand-in for the andbase SDK's AbStringHttpResponseListener: the callbacks AbHttpUtil hands a text reply to.
package com.ab.http;

public abstract class AbStringHttpResponseListener {

    public void onStart() {
    }

    public void onSuccess(int statusCode, String content) {
    }

    /** statusCode 0 when no reply came (e.g. no connection); content is the reply body, if any. */
    public void onFailure(int statusCode, String content, Throwable error) {
    }

    public void onFinish() {
    }
}
