// Stand-in for the Hikvision HCNetSDK struct of the same name (the app reads no field).
package com.hikvision.netsdk;

public class NET_DVR_DEVICEINFO_V30 {
}
