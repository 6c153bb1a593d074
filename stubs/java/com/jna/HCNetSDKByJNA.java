// Stand-in for the Hikvision HCNetSDK JNA binding (the calls and structs the app uses). The structs are real
// JNA structures; HCNetSDKJNAInstance answers as the present IndoorStation instead of the native library.
package com.jna;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;

/**
 * Declares the SDK's native calls as a JNA library interface, along with the structs passed to
 * them. Each struct can be built empty or over an existing native pointer. INT_ARRAY sizes its
 * array first and only then allocates, because JNA computes a struct's size from its fields.
 */
public interface HCNetSDKByJNA extends Library {

    boolean NET_DVR_Init();

    boolean NET_DVR_GetDVRConfig(int userID, int command, int channel, Pointer out, int outSize, IntByReference returned);

    boolean NET_DVR_SetDVRConfig(int userID, int command, int channel, Pointer in, int inSize);

    boolean NET_DVR_RemoteControl(int userID, int command, Pointer in, int inSize);

    boolean NET_DVR_GetDeviceStatus(int userID, int command, int count, Pointer in, int inSize, Pointer statusList, Pointer out, int outSize);

    int NET_DVR_GetLastError();

    @Structure.FieldOrder({"dwSize", "byDevType", "byDevNo", "byUnitNo", "byZoneNo", "wFloorNo", "wBuildingNo"})
    class NET_DVR_CALLER_INFO extends Structure {
        public int dwSize;
        public byte byDevType;
        public byte byDevNo;
        public byte byUnitNo;
        public byte byZoneNo;
        public short wFloorNo;
        public short wBuildingNo;

        public NET_DVR_CALLER_INFO() {
        }

        public NET_DVR_CALLER_INFO(Pointer p) {
            super(p);
        }
    }

    @Structure.FieldOrder({"dwSize", "dwGatewayIndex", "byCommand", "byLockType", "wLockID", "byControlSrc", "byControlType", "byRes"})
    class NET_DVR_CONTROL_GATEWAY extends Structure {
        public int dwSize;
        public int dwGatewayIndex;
        public byte byCommand;
        public byte byLockType;
        public short wLockID;
        public byte[] byControlSrc = new byte[32];
        public byte byControlType;
        public byte[] byRes = new byte[3];

        public NET_DVR_CONTROL_GATEWAY() {
        }

        public NET_DVR_CONTROL_GATEWAY(Pointer p) {
            super(p);
        }
    }

    @Structure.FieldOrder({"dwSize", "byCallStatus", "byRes"})
    class NET_DVR_CALL_STATUS extends Structure {
        public int dwSize;
        public byte byCallStatus;
        public byte[] byRes = new byte[3];

        public NET_DVR_CALL_STATUS() {
        }

        public NET_DVR_CALL_STATUS(Pointer p) {
            super(p);
        }
    }

    @Structure.FieldOrder({"dwSize", "dwCmdType"})
    class NET_DVR_VIDEO_CALL_PARAM extends Structure {
        public int dwSize;
        public int dwCmdType;

        public NET_DVR_VIDEO_CALL_PARAM() {
        }

        public NET_DVR_VIDEO_CALL_PARAM(Pointer p) {
            super(p);
        }
    }

    @Structure.FieldOrder({"iValue"})
    class INT_ARRAY extends Structure {
        public int[] iValue;

        public INT_ARRAY(int n) {
            iValue = new int[n];
            allocateMemory();
        }
    }
}
