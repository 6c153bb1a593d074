// Stand-in for the Ezviz EZPlayer: live view and voice talk of a device, no picture. Results go to the
// handler as the SDK's codes: 102/103 preview ok/failed, 113/114 talk ok/failed. Failing needs no access
// token or no device serial. The streams now open are listed by device serial in open, as the cloud sees them.
package com.videogo.openapi;

import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EZPlayer {
    /** One entry a live view or voice talk now open, by device serial; release closes a player's own. */
    public static final List<String> open = Collections.synchronizedList(new ArrayList<String>());
    private final String deviceSerial;
    private Handler handler;
    private boolean released, playing, talking;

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
        if (ready() && !playing) {
            playing = open.add(deviceSerial);
        }
        send(ready() ? 102 : 103);
        return !released;
    }

    public boolean stopRealPlay() {
        if (playing) {
            playing = !open.remove(deviceSerial);
        }
        return true;
    }

    public boolean startVoiceTalk() {
        if (ready() && !talking) {
            talking = open.add(deviceSerial);
        }
        send(ready() ? 113 : 114);
        return !released;
    }

    public boolean stopVoiceTalk() {
        if (talking) {
            talking = !open.remove(deviceSerial);
        }
        return true;
    }

    void release() {
        stopRealPlay();
        stopVoiceTalk();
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
