// Stand-in for the Hikvision iVMS platform client (VMSNetSDK): each platform address is a present platform with
// one control centre, one region under it and its camera, with ids of its own (the n-th platform seen numbers
// them from n * 100 on). Logins need a user name and password; resources need a login to that platform.
package com.hikvision.vmsnetsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VMSNetSDK {
    private static final VMSNetSDK INSTANCE = new VMSNetSDK();
    private static final List<String> platforms = new ArrayList<String>();
    private String sessionID;
    private int base;

    public static VMSNetSDK getInstance() {
        return INSTANCE;
    }

    public boolean getLineList(String servAddr, List<LineInfo> lineList) {
        if (servAddr == null || !servAddr.startsWith("http://")) {
            return false;
        }
        LineInfo line = new LineInfo();
        line.lineID = 1;
        line.lineName = "默认线路";
        lineList.add(line);
        return true;
    }

    public boolean login(String servAddr, String userName, String password, int lineID, String macAddress, ServInfo servInfo) {
        if (userName == null || userName.isEmpty() || password == null || password.isEmpty() || lineID != 1) {
            return false;
        }
        if (!platforms.contains(servAddr)) {
            platforms.add(servAddr);
        }
        base = platforms.indexOf(servAddr) * 100;
        sessionID = UUID.randomUUID().toString();
        servInfo.sessionID = sessionID;
        servInfo.userID = userName;
        return true;
    }

    /** Control centres under the given one (0 = the root). */
    public boolean getControlUnitList(String sessionID, int controlUnitID, List<ControlUnitInfo> out) {
        if (!valid(sessionID)) {
            return false;
        }
        if (controlUnitID == 0) {
            ControlUnitInfo c = new ControlUnitInfo();
            c.controlUnitID = base + 1;
            c.name = "小区监控中心";
            out.add(c);
        }
        return true;
    }

    public boolean getRegionListFromCtrlUnit(String sessionID, int controlUnitID, List<RegionInfo> out) {
        if (!valid(sessionID)) {
            return false;
        }
        if (controlUnitID == base + 1) {
            RegionInfo r = new RegionInfo();
            r.regionID = base + 1;
            r.name = "小区大门";
            out.add(r);
        }
        return true;
    }

    public boolean getCameraListFromRegion(String sessionID, int regionID, List<CameraInfo> out) {
        if (!valid(sessionID)) {
            return false;
        }
        if (regionID == base + 1) {
            CameraInfo c = new CameraInfo();
            c.cameraID = String.valueOf(10001 + base);
            c.name = "大门口";
            out.add(c);
        }
        return true;
    }

    private boolean valid(String id) {
        return id != null && id.equals(sessionID);
    }
}
