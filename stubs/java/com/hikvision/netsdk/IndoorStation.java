// Stand-in for the indoor intercom station that the Hikvision SDKs (HCNetSDK and its JNA binding) talk to:
// one present, working device with two door stations. A test plays the door side with ring().
package com.hikvision.netsdk;

import java.util.HashSet;
import java.util.Set;

public class IndoorStation {
    public static final String[] DOOR_STATIONS = {"1号门口机", "2号门口机"};
    public static final int IDLE = 1, RINGING = 2, IN_CALL = 3;

    static final Set<Integer> users = new HashSet<Integer>();
    static int nextUser = 0;
    static int lastError = 0;
    public static int callStatus = IDLE;
    public static int unlocks = 0;
    public static String appKey;

    /** A door station calls this indoor station. */
    public static synchronized void ring() {
        callStatus = RINGING;
    }

    public static synchronized int login() {
        int id = nextUser++;
        users.add(id);
        return id;
    }

    public static synchronized boolean check(int userID) {
        lastError = users.contains(userID) ? 0 : 47; // 47: user does not exist
        return lastError == 0;
    }

    public static synchronized boolean fail(int error) {
        lastError = error;
        return false;
    }

    public static int lastError() {
        return lastError;
    }

    /** Back to a fresh device (no logins, idle). */
    public static synchronized void reset() {
        users.clear();
        callStatus = IDLE;
        unlocks = 0;
        appKey = null;
        lastError = 0;
    }
}
