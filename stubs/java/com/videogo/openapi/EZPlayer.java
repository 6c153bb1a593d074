// Stand-in for the Ezviz EZPlayer: live view and voice talk of a device, no picture. Results go to the
// handler as the SDK's codes: 102/103 preview ok/failed, 113/114 talk ok/failed. Failing needs no access
// token or no device serial.
package com.videogo.openapi;

import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;

public class EZPlayer {
    private final String deviceSerial;
    private Handler handler;
    private boolean released;
    public boolean playing, talking;

    EZPlayer(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public boolean setHandler(Handler handler) {
        this.handler = handler;
        return !released;
    }

    public boolean setSurfaceHold(SurfaceHolder holder) {
        return !released;
    }

    public boolean startRealPlay() {
        playing = ready();
        send(playing ? 102 : 103);
        return !released;
    }

    public boolean stopRealPlay() {
        playing = false;
        return true;
    }

    public boolean startVoiceTalk() {
        talking = ready();
        send(talking ? 113 : 114);
        return !released;
    }

    public boolean stopVoiceTalk() {
        talking = false;
        return true;
    }

    void release() {
        released = true;
        playing = false;
        talking = false;
    }

    private boolean ready() {
        return !released && !TextUtils.isEmpty(deviceSerial)
                && !TextUtils.isEmpty(EZOpenSDK.getInstance().getEZAccessToken().getAccessToken());
    }

    private void send(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}
