// Stand-in for the Hikvision HCNetSDK struct of the same name.
package com.hikvision.netsdk;

public class NET_DVR_XML_CONFIG_INPUT {
    public byte[] lpRequestUrl = new byte[1024];
    public int dwRequestUrlLen;
    public byte[] lpInBuffer = new byte[10 * 1024];
    public int dwInBufferSize;
}
