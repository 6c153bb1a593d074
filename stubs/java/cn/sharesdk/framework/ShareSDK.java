// Stand-in for ShareSDK's ShareSDK: nothing to set up, as OnekeyShare hands shares to the system.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
