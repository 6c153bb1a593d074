// Stand-in for the andbase SDK's AbHttpUtil: sends requests through loopj's AsyncHttpClient and hands the text reply to the listener.
package com.ab.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class AbHttpUtil {

    private static AbHttpUtil instance;
    private final Context context;
    private final AsyncHttpClient client = new AsyncHttpClient() {
        // Each request gets its own context over the shared one: requests running at once would
        // otherwise read each other's connection from it, and one already released fails.
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
                    responseHandler, context);
        }
    };
    private String sharedPreferencesFile;
    private String userId;

    private AbHttpUtil(Context context) {
        this.context = context;
    }

    /** One instance per application (a new one when the application changes). */
    public static synchronized AbHttpUtil getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new AbHttpUtil(app);
        }
        return instance;
    }

    /** Names the preferences file of the signed-in user; kept, not read by any request here. */
    public void setSharedPreferencesFile(String name) {
        sharedPreferencesFile = name;
    }

    /** Names the user id key; kept, not read by any request here. */
    public void setUserId(String key) {
        userId = key;
    }

    public void get(String url, AbStringHttpResponseListener listener) {
        client.get(context, url, handler(listener));
    }

    public void post(String url, AbRequestParams params, AbStringHttpResponseListener listener) {
        client.post(context, url, params == null ? null : params.toRequestParams(), handler(listener));
    }

    private static TextHttpResponseHandler handler(final AbStringHttpResponseListener listener) {
        return new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                listener.onSuccess(statusCode, content);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                listener.onFailure(statusCode, content, error);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        };
    }
}
