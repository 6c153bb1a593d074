// Stand-in for the iVMS SDK's network line description.
package com.hikvision.vmsnetsdk;

public class LineInfo {
    public int lineID;
    public String lineName;
}
