// Stand-in for the Hikvision JNA library loader: instead of the native library it answers as the present
// IndoorStation, sharing the logins made through HCNetSDK (one session for both bindings).
package com.jna;

import com.hikvision.netsdk.IndoorStation;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

public class HCNetSDKJNAInstance {
    private static final HCNetSDKByJNA INSTANCE = new HCNetSDKByJNA() {
        @Override
        public boolean NET_DVR_Init() {
            return true;
        }

        /** 0x3ea1: who is calling (zone, building, unit of the door station). */
        @Override
        public boolean NET_DVR_GetDVRConfig(int userID, int command, int channel, Pointer out, int outSize, IntByReference returned) {
            if (!IndoorStation.check(userID)) {
                return false;
            }
            if (command != 0x3ea1) {
                return IndoorStation.fail(23);
            }
            HCNetSDKByJNA.NET_DVR_CALLER_INFO info = new HCNetSDKByJNA.NET_DVR_CALLER_INFO(out);
            info.dwSize = info.size();
            info.byDevType = 1;
            info.byDevNo = 1;
            info.byZoneNo = 1;
            info.wBuildingNo = 3;
            info.byUnitNo = 2;
            info.wFloorNo = 1;
            info.write();
            returned.setValue(info.size());
            return true;
        }

        /** 0x3ea4: call signals 2 answer, 3 reject, 5 hang up. */
        @Override
        public boolean NET_DVR_SetDVRConfig(int userID, int command, int channel, Pointer in, int inSize) {
            if (!IndoorStation.check(userID)) {
                return false;
            }
            HCNetSDKByJNA.NET_DVR_VIDEO_CALL_PARAM p = new HCNetSDKByJNA.NET_DVR_VIDEO_CALL_PARAM(in);
            p.read();
            if (command != 0x3ea4) {
                return IndoorStation.fail(23);
            }
            if (p.dwCmdType == 2 && IndoorStation.callStatus == IndoorStation.RINGING) {
                IndoorStation.callStatus = IndoorStation.IN_CALL;
            } else if (p.dwCmdType == 3 && IndoorStation.callStatus == IndoorStation.RINGING
                    || p.dwCmdType == 5 && IndoorStation.callStatus == IndoorStation.IN_CALL) {
                IndoorStation.callStatus = IndoorStation.IDLE;
            } else {
                return IndoorStation.fail(23);
            }
            return true;
        }

        /** 16009: door control; command 1 opens the lock. */
        @Override
        public boolean NET_DVR_RemoteControl(int userID, int command, Pointer in, int inSize) {
            if (!IndoorStation.check(userID)) {
                return false;
            }
            HCNetSDKByJNA.NET_DVR_CONTROL_GATEWAY g = new HCNetSDKByJNA.NET_DVR_CONTROL_GATEWAY(in);
            g.read();
            if (command != 16009 || g.byCommand != 1) {
                return IndoorStation.fail(23);
            }
            IndoorStation.unlocks++;
            return true;
        }

        /** 0x3ea2: call status (1 idle, 2 ringing, 3 in a call). */
        @Override
        public boolean NET_DVR_GetDeviceStatus(int userID, int command, int count, Pointer in, int inSize, Pointer statusList, Pointer out, int outSize) {
            if (!IndoorStation.check(userID)) {
                return false;
            }
            if (command != 0x3ea2) {
                return IndoorStation.fail(23);
            }
            // Only the call status in out is written; statusList is left as it is, unlike the real
            // call, which fills it with one result per queried item.
            HCNetSDKByJNA.NET_DVR_CALL_STATUS s = new HCNetSDKByJNA.NET_DVR_CALL_STATUS(out);
            s.dwSize = s.size();
            s.byCallStatus = (byte) IndoorStation.callStatus;
            s.write();
            return true;
        }

        @Override
        public int NET_DVR_GetLastError() {
            return IndoorStation.lastError();
        }
    };

    public static HCNetSDKByJNA getInstance() {
        return INSTANCE;
    }
}
