/*
 * A timer task run every six seconds by WifiHelper.startScan; each run asks the helper to request
 * a scan on the main thread.
 */
package com.talvelio.api.lling.wifi;

import com.talvelio.api.lling.utils.LogUtil2;

import java.util.TimerTask;

class WifiScanTask extends TimerTask {

    final WifiHelper wifiHelper;
    
    WifiScanTask(WifiHelper wifiHelper) {
        this.wifiHelper = wifiHelper;
    }
    
    @Override
    public void run() {
        LogUtil2.log("WifiScanTask.run");
        wifiHelper.postScanUpdate();
    }
}
