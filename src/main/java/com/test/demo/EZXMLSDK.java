/*
 * Logs a device in through HCNetSDK's NET_DVR_CreateOpenEzvizUser. It fills the fixed byte fields
 * of a login structure with the access token, device id and six parameters read from EZOpenSDK.
 * Those parameters come from a private EZOpenSDK method reached by reflection; any failure there
 * yields null, and a null or empty parameter ends the login early with -1. The two public methods
 * differ only in the server host and transmission URL they write. The instance is a lazily created
 * singleton with no locking.
 */
package com.test.demo;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_OPEN_EZVIZ_USER_LOGIN_INFO;
import com.videogo.openapi.EZOpenSDK;

import java.lang.reflect.Method;

public class EZXMLSDK {
	public static  EZXMLSDK instance;

	public static EZXMLSDK getInstance (){
		if (instance == null){
			instance = new EZXMLSDK();
		}
		return instance;
	}

	private String getHttpPublicParam(Object... objs) {
		try {
			// Any exception from the lookup, access or invoke, and a result that is not a String,
			// becomes null.
			return (String) getPrivateMethodInvoke(objs);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * When objs is non-null, the lookup asks for an overload taking one String. Each caller passes
	 * one name, so objs is a one-element array that invoke uses as the argument list.
	 * setAccessible lets the private method be called.
	 */
	private Object getPrivateMethodInvoke(Object... objs) throws Exception {
		Class c = EZOpenSDK.getInstance().getClass();
		Class[] para = null;
		if (objs != null)
			para = new Class[]{String.class};
		Method m = c.getDeclaredMethod("getHTTPPublicParam", para);
		m.setAccessible(true);
		return m.invoke(EZOpenSDK.getInstance(), objs);
	}

	public int CreatePBEzvizUser(String AccessToken, String DeviceID,
			NET_DVR_DEVICEINFO_V30 devInfo) {
		int UserID = -1;
		NET_DVR_OPEN_EZVIZ_USER_LOGIN_INFO login = new NET_DVR_OPEN_EZVIZ_USER_LOGIN_INFO();
		byte[] byTemp = null;
		byTemp = AccessToken.getBytes();
		// Bytes use the platform default charset and are copied from offset 0. A string longer
		// than the target array makes arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(byTemp, 0, login.sAccessToken, 0, byTemp.length);
		byTemp = DeviceID.getBytes();
		System.arraycopy(byTemp, 0, login.sDeviceID, 0, byTemp.length);
		String appID = getHttpPublicParam("appID");
		// Each parameter is checked before it is copied; the first null or empty one returns -1
		// without calling the device SDK.
		if (appID == null || appID.isEmpty())
			return UserID;
		byTemp = appID.getBytes();
		System.arraycopy(byTemp, 0, login.sAppID, 0, byTemp.length);
		String clientType = getHttpPublicParam("clientType");
		if (clientType == null || clientType.isEmpty())
			return UserID;
		byTemp = clientType.getBytes();
		System.arraycopy(byTemp, 0, login.sClientType, 0, byTemp.length);
		String featureCode = getHttpPublicParam("featureCode");
		if (featureCode == null || featureCode.isEmpty())
			return UserID;
		byTemp = featureCode.getBytes();
		System.arraycopy(byTemp, 0, login.sFeatureCode, 0, byTemp.length);
		String netType = getHttpPublicParam("netType");
		if (netType == null || netType.isEmpty())
			return UserID;
		byTemp = netType.getBytes();
		System.arraycopy(byTemp, 0, login.sNetType, 0, byTemp.length);
		String osVersion = getHttpPublicParam("osVersion");
		if (osVersion == null || osVersion.isEmpty())
			return UserID;
		byTemp = osVersion.getBytes();
		System.arraycopy(byTemp, 0, login.sOsVersion, 0, byTemp.length);
		String sdkVersion = getHttpPublicParam("sdkVersion");
		if (sdkVersion == null || sdkVersion.isEmpty())
			return UserID;
		byTemp = sdkVersion.getBytes();
		System.arraycopy(byTemp, 0, login.sSdkVersion, 0, byTemp.length);
		String sEzAddr = "pbopen.ys7.com";
		byTemp = sEzAddr.getBytes();
		System.arraycopy(byTemp, 0, login.sEzvizServerAddress, 0, byTemp.length);
		// Port 443 matches the port written in the URL below.
		login.wPort = 443;
		String sUrl = "https://pbopen.ys7.com:443/api/device/transmission";
		byTemp = sUrl.getBytes();
		System.arraycopy(byTemp, 0, login.sUrl, 0, byTemp.length);
		// The device SDK's return value is passed back unchanged as the user id.
		UserID = HCNetSDK.getInstance().NET_DVR_CreateOpenEzvizUser(login,
				devInfo);
		return UserID;
	}

	public int CreateOpenEzvizUser(String AccessToken, String DeviceID,
			NET_DVR_DEVICEINFO_V30 devInfo) {
		int UserID = -1;
		NET_DVR_OPEN_EZVIZ_USER_LOGIN_INFO login = new NET_DVR_OPEN_EZVIZ_USER_LOGIN_INFO();
		byte[] byTemp = null;
		byTemp = AccessToken.getBytes();
		System.arraycopy(byTemp, 0, login.sAccessToken, 0, byTemp.length);
		byTemp = DeviceID.getBytes();
		System.arraycopy(byTemp, 0, login.sDeviceID, 0, byTemp.length);
		String appID = getHttpPublicParam("appID");
		if (appID == null || appID.isEmpty())
			return UserID;
		byTemp = appID.getBytes();
		System.arraycopy(byTemp, 0, login.sAppID, 0, byTemp.length);
		String clientType = getHttpPublicParam("clientType");
		if (clientType == null || clientType.isEmpty())
			return UserID;
		byTemp = clientType.getBytes();
		System.arraycopy(byTemp, 0, login.sClientType, 0, byTemp.length);
		String featureCode = getHttpPublicParam("featureCode");
		if (featureCode == null || featureCode.isEmpty())
			return UserID;
		byTemp = featureCode.getBytes();
		System.arraycopy(byTemp, 0, login.sFeatureCode, 0, byTemp.length);
		String netType = getHttpPublicParam("netType");
		if (netType == null || netType.isEmpty())
			return UserID;
		byTemp = netType.getBytes();
		System.arraycopy(byTemp, 0, login.sNetType, 0, byTemp.length);
		String osVersion = getHttpPublicParam("osVersion");
		if (osVersion == null || osVersion.isEmpty())
			return UserID;
		byTemp = osVersion.getBytes();
		System.arraycopy(byTemp, 0, login.sOsVersion, 0, byTemp.length);
		String sdkVersion = getHttpPublicParam("sdkVersion");
		if (sdkVersion == null || sdkVersion.isEmpty())
			return UserID;
		byTemp = sdkVersion.getBytes();
		System.arraycopy(byTemp, 0, login.sSdkVersion, 0, byTemp.length);
		// From here the flow matches CreatePBEzvizUser; only this host and the URL below differ.
		String sEzAddr = "open.ys7.com";
		byTemp = sEzAddr.getBytes();
		System.arraycopy(byTemp, 0, login.sEzvizServerAddress, 0, byTemp.length);
		login.wPort = 443;
		String sUrl = "https://open.ys7.com:443/api/device/transmission";
		byTemp = sUrl.getBytes();
		System.arraycopy(byTemp, 0, login.sUrl, 0, byTemp.length);
		UserID = HCNetSDK.getInstance().NET_DVR_CreateOpenEzvizUser(login,
				devInfo);
		return UserID;
	}

}
