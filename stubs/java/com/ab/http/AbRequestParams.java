// Stand-in for the andbase SDK's AbRequestParams: ordered text parameters of a request.
package com.ab.http;

import com.loopj.android.http.RequestParams;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AbRequestParams {

    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        if (key != null) {
            urlParams.put(key, value);
        }
    }

    /** The parameters as name/value pairs (null values left out). */
    public List<BasicNameValuePair> getParamsList() {
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            if (e.getValue() != null) {
                list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
            }
        }
        return list;
    }

    /** The parameters URL-encoded as a=1&b=2. */
    public String getParamString() {
        return URLEncodedUtils.format(getParamsList(), "UTF-8");
    }

    RequestParams toRequestParams() {
        RequestParams rp = new RequestParams();
        for (BasicNameValuePair p : getParamsList()) {
            rp.put(p.getName(), p.getValue());
        }
        return rp;
    }
}
