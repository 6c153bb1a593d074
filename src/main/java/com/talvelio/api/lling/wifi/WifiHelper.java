/*
 * Wraps the platform WifiManager in one shared instance for scanning, building network
 * configurations, connecting and removing saved networks. startScan registers a WifiScanReceiver
 * and schedules a WifiScanTask every six seconds. Each tick moves to the main thread through
 * postScanUpdate to request a scan, and each scan-results broadcast makes the receiver rebuild the
 * SSID-keyed scan map and the cached configured list. stopScan undoes both, and startScan calls it
 * first, so the receiver registration and the timer stay paired. connectToNetwork tries a
 * reflective platform connect and falls back to enableNetwork.
 */
package com.talvelio.api.lling.wifi;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.talvelio.api.lling.utils.LogUtil2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

/**
 * Wifi操作帮助类
 * 
 */
public class WifiHelper {

    private static WifiHelper wifiHelper = null;
    /**
     * The timer and task are static and shared by the singleton. stopScan nulls both so the next
     * startScan builds fresh ones, since a cancelled Timer cannot be scheduled again.
     */
    private static Timer scanTimer = null;
    private static WifiScanTask scanTask = null;
    private Handler mainHandler = null;
    WifiManager wifiManager;
    private WifiManager.WifiLock wifiLock;
    private WifiScanReceiver scanReceiver = null;
    private Context context = null;
    /**
     * Keyed by SSID with single quotes, asterisks and double quotes stripped, and rebuilt in full
     * by refreshScanResults.
     */
    private HashMap<String, ScanResult> scanResultMap = null;
    private List<WifiConfiguration> configuredNetworks = null;
    
    /**
     * The first refresh runs at once, so the scan map and the cached list hold whatever results
     * the platform already has before any scan is started.
     */
    private WifiHelper(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock("LLING_WIFI");
        mainHandler = new Handler(context.getMainLooper());
        scanReceiver = new WifiScanReceiver(this);
        scanResultMap = new HashMap<String, ScanResult>();
        refreshScanResults();
        refreshConfiguredNetworks();
    }
    
    /**
     * Only the first non-null context creates the instance, and later contexts are ignored. A null
     * context before that returns null. The context kept is the one passed, not its application
     * context, and it is used to register and unregister the scan receiver.
     */
    public static WifiHelper getInstance(Context context) {
        if (null == wifiHelper && null != context) {
            synchronized (WifiHelper.class) {
                if (null == wifiHelper && null != context) {
                    wifiHelper = new WifiHelper(context);
                }
            }
        }
        return wifiHelper;
    }
    
    final void refreshConfiguredNetworks() {
        configuredNetworks = wifiManager.getConfiguredNetworks();
    }
    
    final void refreshScanResults() {
        // Cleared first so networks missing from the latest scan do not linger.
        scanResultMap.clear();
        List<ScanResult> scanResults = getScanResults();
        if (null != scanResults && 0 != scanResults.size()) {
            for (ScanResult scanResult : scanResults) {
                String ssid = scanResult.SSID;
                // For example, an SSID of "Home*" becomes Home. Several access points sharing one
                // SSID collapse into one entry, and the last one in the list wins.
                ssid = ssid.replace("'", "");
                ssid = ssid.replace("*", "");
                ssid = ssid.replace("\"", "");
                scanResultMap.put(ssid, scanResult);
            }
        }
    }
    
    private void registerScanReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        context.registerReceiver(scanReceiver, intentFilter);
    }
    
    private void unregisterScanReceiver() {
        context.unregisterReceiver(scanReceiver);
    }

    /**
     * 断开所有连接
     */
    private void disableOtherNetworks() {
        List<WifiConfiguration> wifiConfigs = getConfiguredNetworks();
        // Every configured network whose status is not DISABLED is disabled, including the one
        // about to be enabled; enableNetwork then turns that one back on.
        for (WifiConfiguration wc : wifiConfigs) {
            if (wc.status != WifiConfiguration.Status.DISABLED) {
                wifiManager.disableNetwork(wc.networkId);
            }
        }
    }
    
    public int addNetwork(WifiConfiguration wifiConfiguration) {
        // Returns the platform's network id, or -1 when the platform rejects the configuration;
        // connectToNetwork treats any negative id as failure.
        int addId = wifiManager.addNetwork(wifiConfiguration);
        LogUtil2.log("addWifiConfig.addId=" + addId);
        return addId;
    }

    /**
     * The SSID is stored exactly as given, so the caller supplies any surrounding quotes. A null
     * or empty password takes the first branch, an open network without key management; both
     * branches set the same ciphers and differ in hiddenSSID and preSharedKey.
     */
    public WifiConfiguration buildWifiConfig(String SSID, String password) {
        WifiConfiguration wifiConfig = createWifiConfiguration(SSID);
        if (null == password || TextUtils.isEmpty(password)) { // without
                                                               // password
            LogUtil2.log("null == pwd || TextUtils.isEmpty(pwd)");
            wifiConfig.hiddenSSID = false;
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
        } else { // with password
            LogUtil2.log("! (null == pwd || TextUtils.isEmpty(pwd))");
            // Exactly 64 hex digits are taken as a raw key and stored unquoted. Anything else is a
            // passphrase and is wrapped in double quotes, so secret123 becomes "secret123".
            if (password.matches("[0-9A-Fa-f]{64}")) {
                wifiConfig.preSharedKey = password;
            }
            else {
                wifiConfig.preSharedKey = '"' + password + '"';
            }
            wifiConfig.hiddenSSID = true;
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
        }
        return wifiConfig;
    }

    public void startScan() {
        // Stopping first avoids registering the receiver twice and running a second timer when
        // startScan is called again.
        stopScan();
        registerScanReceiver();
        scanTimer = new Timer("TIMER_WIFI_SCAN");
        scanTask = new WifiScanTask(this);
        // The first run is immediate (delay 0), then one run every 6000 ms on the timer's own
        // thread.
        scanTimer.schedule(scanTask, 0L,
                6000L);
    }

    /**
     * Ids below 0 (addNetwork's -1 for a failed add) return false without any call. A reflective
     * connect returns true without waiting for the link; enableNetwork is used when no method is
     * found or the invoke throws.
     */
    public boolean connectToNetwork(int networkId) {
        LogUtil2.log("connectToWifiForSSID.networkId=" + networkId);
        if (networkId >= 0) {
            Method connectNetworkMethod = connectByReflect(networkId);
            if (null == connectNetworkMethod) {
                return enableNetwork(networkId);
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
    
    /**
	 * 根据SDK的不同实现不同的反射连接
	 */
    private Method connectByReflect(int networkId) {
        // From API 17 on, looks for a declared method named connect whose first parameter is a
        // primitive int, and calls it with the id and null as the second argument. The method is
        // returned after a clean call. Null is returned when no such method exists or invoke
        // throws, for example IllegalAccessException on a non-public method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            LogUtil2.log("connectWifiByReflectMethod road 1");
            Method connectMethod = null;
            for (Method method : wifiManager.getClass()
                    .getDeclaredMethods()) {
                if ("connect"
                        .equalsIgnoreCase(method.getName())) {
                    Class<?>[] classArray = method.getParameterTypes();
                    if (null != classArray && classArray.length > 0) {
                        Class<?> paramClass = classArray[0];
                        if ("int"
                                .equalsIgnoreCase(paramClass
                                        .getName())) {
                            connectMethod = method;
                            break;
                        }
                    }
                }
            }
            if (connectMethod != null) {
                try {
                    connectMethod.invoke(wifiManager, networkId,
                            null);
                    return connectMethod;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.log("connectWifiByReflectMethod Android "
                            + Build.VERSION.SDK_INT + " error!");
                    return null;
                }
            }
            return connectMethod;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            LogUtil2.log("connectWifiByReflectMethod road 3");
            Method connectMethod = null;
            for (Method method : wifiManager.getClass()
                    .getDeclaredMethods()) {
                if ("connectNetwork"
                        .equalsIgnoreCase(method.getName())) {
                    Class<?>[] classArray = method.getParameterTypes();
                    if (null != classArray && classArray.length > 0) {
                        Class<?> paramClass = classArray[0];
                        if ("int"
                                .equalsIgnoreCase(paramClass
                                        .getName())) {
                            connectMethod = method;
                            break;
                        }
                    }
                }
            }
            if (connectMethod != null) {
                try {
                    connectMethod.invoke(wifiManager, networkId);
                    return connectMethod;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.log("connectWifiByReflectMethod Android "
                            + Build.VERSION.SDK_INT + " error!");
                    return null;
                }
            }
            return connectMethod;
        }
        return null;
    }
    
    public boolean isSignalStronger(int contrast, int reference) {
        // compareSignalLevel is positive only when the first RSSI is the stronger one, so equal
        // levels give false.
        return WifiManager.compareSignalLevel(contrast, reference) > 0 ? true : false;
    }
    
    public boolean removeNetwork(String ssid) {
        LogUtil2.log("removeNetwork target SSID:" + ssid);
        if (null != ssid && !TextUtils.isEmpty(ssid)) {
            List<WifiConfiguration> networks = getConfiguredNetworks();
            for (WifiConfiguration network : networks) {
                // Saved SSIDs carry surrounding double quotes, so these are stripped before
                // comparing with the plain name given. Only the first match is removed.
                String currentSSID = network.SSID.replace("\"", "");
                if (ssid.equals(currentSSID)) {
                    LogUtil2.log("removeNetwork position SSID:" + network.SSID
                        + ",status:" + network.status
                        + ",networkId:" + network.networkId
                        );
                    // Removes by id, then pushes the configuration and refreshes the cache. True
                    // is returned once a match is found, whatever the platform calls answer.
                    wifiManager.removeNetwork(network.networkId);
                    wifiManager.updateNetwork(network);
                    refreshConfiguredNetworks();
                    return true;
                }
            }
        }
        return false;
    }
    
    public WifiConfiguration getConfigBySsid(String ssid) {
        WifiConfiguration target = null;
        if (null != ssid && !TextUtils.isEmpty(ssid)) {
            List<WifiConfiguration> networks = getConfiguredNetworks();
            for (WifiConfiguration network : networks) {
                // Unlike removeNetwork, this also strips single quotes, so either quoting style
                // matches the plain name.
                String currentSSID = network.SSID.replace("\"", "");
                currentSSID = currentSSID.replace("'", "");
                if (ssid.equals(currentSSID)) {
                    target = network;
                    break;
                }
            }
        }
        return target;
    }

    public void stopScan() {
        // Unregistering a receiver that was never registered throws; that is caught and logged so
        // stopScan can run before any startScan.
        try {
            unregisterScanReceiver();
        } catch (Exception e) {
        	LogUtil2.log(e.getMessage());
        }
        if (null != scanTimer) {
            scanTimer.purge();
            scanTimer.cancel();
            scanTimer = null;
        }
        if (null != scanTask) {
            scanTask.cancel();
            scanTask = null;
        }
    }
    
    public boolean enableNetwork(int netId) {
        LogUtil2.log("connetionConfiguration networkId=" + netId);
        disableOtherNetworks(); // 断开所有连接
        // The true flag asks the platform to disable every other network while connecting. The
        // returned flag reports only that the request was accepted.
        boolean isSuccess = wifiManager.enableNetwork(netId, true);
        LogUtil2.log("isSuccess=" + isSuccess);
        return isSuccess;
    }
    
    public boolean enableWifi() {
        // When Wi-Fi is already on, true comes back without a call. Otherwise the answer says
        // whether the platform accepted the switch-on request, not that the radio is up yet.
        if (!wifiManager.isWifiEnabled()) {
            return wifiManager.setWifiEnabled(true);
        } else {
            return true;
        }
    }

    /**
     * Older platform levels answer null while Wi-Fi is off; that is given as an empty list.
     */
    public List<WifiConfiguration> getConfiguredNetworks() {
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        return null == networks ? new ArrayList<WifiConfiguration>() : networks;
    }
    
    public List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }

    public HashMap<String, ScanResult> getScanResultMap() {
        // A copy is returned so a later refresh, which clears and refills the field, leaves the
        // caller's map unchanged; the ScanResult objects themselves are shared.
        HashMap<String, ScanResult> temp = new HashMap<String, ScanResult>();
        temp.putAll(scanResultMap);
        return temp;
    }
    
    public void postScanUpdate() {
        // Called on the timer thread; posting to the main looper makes the actual startScan run on
        // the main thread. Results arrive later through the scan broadcast, not from this call.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil2.log("WifiHelper.postScanUpdate");
                if (null != wifiManager) {
                    wifiManager.startScan();
                }
            }
        });
    }

    public String getConnectedSsid() {
        String ssid = null;
        WifiInfo currentInfo = getConnectionInfo();
        // Null when there is no connection info or its SSID is empty; otherwise the SSID without
        // its double quotes.
        if (null != currentInfo && !TextUtils.isEmpty(currentInfo.getSSID())) {
            ssid = currentInfo.getSSID();
            ssid = ssid.replace("\"", "");
        }
        return ssid;
    }


    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    public String getGatewayIp() {
        // The DHCP gateway is a packed int, which formatIpAddress turns into dotted-quad text.
        return Formatter.formatIpAddress(wifiManager.getDhcpInfo().gateway);
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    private WifiConfiguration createWifiConfiguration(String SSID) {
        // The four allow-bitsets and the protocol set are cleared, so only what buildWifiConfig
        // sets afterwards is allowed.
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedProtocols.clear();
        wifiConfig.SSID = SSID;
        return wifiConfig;
    }
}
