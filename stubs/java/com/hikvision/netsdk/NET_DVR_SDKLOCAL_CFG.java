// Stand-in for the Hikvision HCNetSDK struct of the same name (fields the app uses).
package com.hikvision.netsdk;

public class NET_DVR_SDKLOCAL_CFG {
    public byte byEnableAbilityParse;
}
