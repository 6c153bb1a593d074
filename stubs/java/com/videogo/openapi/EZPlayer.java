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
        send(ready() ? 102 : 103);
        return !released;
    }

    public boolean stopRealPlay() {
        return true;
    }

    public boolean startVoiceTalk() {
        send(ready() ? 113 : 114);
        return !released;
    }

    public boolean stopVoiceTalk() {
        return true;
    }

    void release() {
        released = true;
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
