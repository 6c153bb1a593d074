// Stand-in for the Ezviz EzvizAPI entry point (players and network refresh).
package com.videogo.openapi;

public class EzvizAPI {
    private static final EzvizAPI INSTANCE = new EzvizAPI();

    public static EzvizAPI getInstance() {
        return INSTANCE;
    }

    public EZPlayer createPlayerWithDeviceSerial(String deviceSerial, int cameraNo, int streamType) {
        // This stub ignores cameraNo and streamType and builds its player from the serial alone,
        // whereas the SDK's player plays the chosen camera channel and stream.
        return new EZPlayer(deviceSerial);
    }

    public void refreshNetwork() {
    }
}
