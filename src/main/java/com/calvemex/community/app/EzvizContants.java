/*
 * One eagerly created instance holds the Ezviz app key in a public, mutable field.
 */
package com.calvemex.community.app;

/**
 * 萤石云开放平台参数
 */
public class EzvizContants {
	private static final EzvizContants INSTANCE = new EzvizContants();

	/** 萤石开放平台应用的 AppKey */
	public String APP_KEY = "YOUR_EZVIZ_APP_KEY";

	public static EzvizContants getInstance() {
		return INSTANCE;
	}
}
