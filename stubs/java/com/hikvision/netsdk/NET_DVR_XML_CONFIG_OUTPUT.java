// Stand-in for the Hikvision HCNetSDK struct of the same name.
package com.hikvision.netsdk;

public class NET_DVR_XML_CONFIG_OUTPUT {
    public int dwOutBufferSize;
    public int dwStatusSize;
}
