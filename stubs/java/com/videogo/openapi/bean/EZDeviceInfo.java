// Stand-in for the Ezviz SDK's device description (the serial is all the app uses).
package com.videogo.openapi.bean;

public class EZDeviceInfo {
    private String deviceSerial;

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }
}
