// Stand-in for the iVMS SDK's camera entry.
package com.hikvision.vmsnetsdk;

public class CameraInfo {
    public String cameraID;
    public String name;
}
