// Stand-in for the iVMS SDK's control centre entry.
package com.hikvision.vmsnetsdk;

public class ControlUnitInfo {
    public int controlUnitID;
    public String name;
}
