/*
 * Request parameters that always start with mobileType and systemType set to 1.
 */
package com.calvemex.community.net;

import com.ab.http.AbRequestParams;

public class RequestParam extends AbRequestParams {
	public RequestParam() {
		put("mobileType", "1");
		put("systemType", "1");
	}
}
