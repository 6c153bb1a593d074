// Stand-in for the Ezviz EZOpenSDK (cloud access and players), acting as a present, working cloud.
package com.videogo.openapi;

import com.videogo.openapi.bean.EZAccessToken;

public class EZOpenSDK {
    private static final EZOpenSDK INSTANCE = new EZOpenSDK();
    private final EZAccessToken token = new EZAccessToken();

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    public void setAccessToken(String accessToken) {
        token.setAccessToken(accessToken);
    }

    public EZAccessToken getEZAccessToken() {
        return token;
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(deviceSerial);
    }

    public void releasePlayer(EZPlayer player) {
        if (player != null) {
            player.release();
        }
    }

    /** The public parameters the SDK adds to each cloud request (read by reflection by the app). */
    private String getHTTPPublicParam(String name) {
        if ("appID".equals(name)) {
            return "community";
        } else if ("clientType".equals(name)) {
            return "3";
        } else if ("featureCode".equals(name)) {
            return "0123456789abcdef";
        } else if ("netType".equals(name)) {
            return "WIFI";
        } else if ("osVersion".equals(name)) {
            return "15";
        } else if ("sdkVersion".equals(name)) {
            return "4.8";
        }
        return null;
    }
}
