// Stand-in for the iVMS SDK's region entry.
package com.hikvision.vmsnetsdk;

public class RegionInfo {
    public int regionID;
    public String name;
}
