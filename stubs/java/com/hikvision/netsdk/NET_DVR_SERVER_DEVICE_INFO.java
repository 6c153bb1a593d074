// Stand-in for the Hikvision HCNetSDK struct of the same name: the door stations of an indoor station.
package com.hikvision.netsdk;

public class NET_DVR_SERVER_DEVICE_INFO {
    public int dwDeviceNum;
    public NET_DVR_SERVER_DEVICE_CFG[] struDeviceCfg = new NET_DVR_SERVER_DEVICE_CFG[16];

    public NET_DVR_SERVER_DEVICE_INFO() {
        for (int i = 0; i < struDeviceCfg.length; i++) {
            struDeviceCfg[i] = new NET_DVR_SERVER_DEVICE_CFG();
        }
    }

    public static class NET_DVR_SERVER_DEVICE_CFG {
        public byte[] byDeviceName = new byte[32];
        public byte byDeviceID;
    }
}
