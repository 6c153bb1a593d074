// Stand-in for the Hikvision HCNetSDK struct of the same name: a login to a device through the Ezviz cloud.
package com.hikvision.netsdk;

public class NET_DVR_OPEN_EZVIZ_USER_LOGIN_INFO {
    public byte[] sEzvizServerAddress = new byte[129];
    public short wPort;
    public byte[] sUrl = new byte[129];
    public byte[] sAccessToken = new byte[128];
    public byte[] sDeviceID = new byte[32];
    public byte[] sAppID = new byte[64];
    public byte[] sClientType = new byte[8];
    public byte[] sFeatureCode = new byte[64];
    public byte[] sNetType = new byte[8];
    public byte[] sOsVersion = new byte[32];
    public byte[] sSdkVersion = new byte[32];
}
