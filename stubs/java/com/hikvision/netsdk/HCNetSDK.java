// Stand-in for the Hikvision HCNetSDK Java binding: answers as the present IndoorStation.
package com.hikvision.netsdk;

public class HCNetSDK {
    private static final HCNetSDK INSTANCE = new HCNetSDK();

    public static HCNetSDK getInstance() {
        return INSTANCE;
    }

    /**
     * NET_DVR_Init and the local setup calls below always succeed in this stub and ignore their
     * arguments, while the real SDK returns false when the native library cannot be set up.
     */
    public boolean NET_DVR_Init() {
        return true;
    }

    public boolean NET_DVR_SetSimAbilityPath(String abilityPath, String appPath) {
        return true;
    }

    public boolean NET_DVR_GetSDKLocalConfig(NET_DVR_SDKLOCAL_CFG cfg) {
        return true;
    }

    public boolean NET_DVR_SetSDKLocalConfig(NET_DVR_SDKLOCAL_CFG cfg) {
        return true;
    }

    public boolean NET_DVR_SetConnectTime(int ms) {
        return true;
    }

    public boolean NET_DVR_SetLogToFile(int level, String dir, boolean autoDelete) {
        return true;
    }

    /** Logs in through the Ezviz cloud: a token and a device serial give a user id, else -1. */
    public int NET_DVR_CreateOpenEzvizUser(NET_DVR_OPEN_EZVIZ_USER_LOGIN_INFO login, NET_DVR_DEVICEINFO_V30 info) {
        if (login.sAccessToken[0] == 0 || login.sDeviceID[0] == 0) {
            IndoorStation.fail(17); // 17: parameter error
            return -1;
        }
        return IndoorStation.login();
    }

    /** 0x3ea3: the door stations of this indoor station. */
    public boolean NET_DVR_GetDVRConfig(int userID, int command, int channel, NET_DVR_SERVER_DEVICE_INFO out) {
        if (!IndoorStation.check(userID)) {
            return false;
        }
        if (command != 0x3ea3) {
            return IndoorStation.fail(23); // 23: not supported
        }
        out.dwDeviceNum = IndoorStation.DOOR_STATIONS.length;
        for (int i = 0; i < out.dwDeviceNum; i++) {
            byte[] name = IndoorStation.DOOR_STATIONS[i].getBytes();
            out.struDeviceCfg[i].byDeviceName = name;
            out.struDeviceCfg[i].byDeviceID = (byte) (i + 1);
        }
        return true;
    }

    /** ISAPI over the SDK: only the app key setting is known. */
    public boolean NET_DVR_STDXMLConfig(int userID, NET_DVR_XML_CONFIG_INPUT in, NET_DVR_XML_CONFIG_OUTPUT out) {
        if (!IndoorStation.check(userID)) {
            return false;
        }
        String body = new String(in.lpInBuffer, 0, in.dwInBufferSize);
        int a = body.indexOf("<appKeyCode>"), b = body.indexOf("</appKeyCode>");
        if (a < 0 || b < a) {
            return IndoorStation.fail(17);
        }
        IndoorStation.appKey = body.substring(a + 12, b);
        return true;
    }

    public int NET_DVR_GetLastError() {
        return IndoorStation.lastError();
    }
}
