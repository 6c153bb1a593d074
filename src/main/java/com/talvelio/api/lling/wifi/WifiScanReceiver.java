/*
 * Receives the scan-results broadcasts registered by WifiHelper.startScan and makes the helper
 * rebuild its SSID-keyed scan map and cached configured networks.
 */
package com.talvelio.api.lling.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvelio.api.lling.utils.LogUtil2;

class WifiScanReceiver extends BroadcastReceiver {
    
    final WifiHelper wifiHelper;
    
    WifiScanReceiver(WifiHelper wifiHelper) {
        super();
        this.wifiHelper = wifiHelper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil2.log("WifiScanReceiver");
        wifiHelper.refreshScanResults();
        wifiHelper.refreshConfiguredNetworks();
    }
}
