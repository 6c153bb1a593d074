// Stand-in for the iVMS SDK's login answer (the fields the app reads or logs).
package com.hikvision.vmsnetsdk;

public class ServInfo {
    public String sessionID;
    public String userID;
    public Object magInfo, picServerInfo, ptzProxyInfo, userCapability, vmsList, vtduInfo, webAppList;
}
