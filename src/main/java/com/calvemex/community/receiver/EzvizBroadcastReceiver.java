/*
 * Reacts to video-service push messages and to network changes. The push extra is split on commas,
 * and type 99 messages carry a sub type after a colon in the third field. Sub type 1 reports busy
 * through the registered BRInteraction listener, and sub type 0 calls getCaller with the second
 * field. A connectivity change makes the video API refresh its network state.
 */
package com.calvemex.community.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.calvemex.community.utils.ezviz.EzvizUtils;
import com.videogo.openapi.EzvizAPI;
import com.videogo.util.LogUtil;

public class EzvizBroadcastReceiver extends BroadcastReceiver {
	private String TAG = "Receiver";
	private BRInteraction brInteraction;
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.d(TAG, "----------receive mes-----------------");
		String action = intent.getAction();
		String message = intent.getStringExtra("message_extra");
		if (action.equals("com.ezviz.push.sdk.android.intent.action.MESSAGE")) {
			String[] pushMsg = message.split(",");
			// At least four fields are required; for example "99,ABC,k:0,x" gives subType 0 and
			// calls getCaller with "ABC".
			if (pushMsg.length > 3) {
				switch (Integer.parseInt(pushMsg[0])) {
				case 99:
					int subType = Integer.parseInt(pushMsg[2].split(":")[1]);
					Log.i(TAG, "onReceive: Push get transfer message:" + subType);
					if (subType == 1) {
						Log.i(TAG, "onReceive: Push get transfer message:" + subType);
						// The listener is optional; when none is set, the busy status is dropped.
						if(brInteraction != null){
							brInteraction.setStatus(true);
						}
						
					} else if (subType == 0) {
						EzvizUtils.getInstance().getCaller(context, pushMsg[1]);
					}
					break;
				default:
					Log.i(TAG, "onReceive: Push get other message:");
					break;
				}
			}

		} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			EzvizAPI.getInstance().refreshNetwork();
		}

	}
	
	/**
	 * 开放供给activity的监听
	 * @param brInteraction
	 */
	public void setBRInteractionListener(BRInteraction brInteraction){
		this.brInteraction=brInteraction;
	}
	
	/**
	 * 用于与Activity的通信
	 */
	public interface BRInteraction{

		public void setStatus(boolean isBusy);
	}
}
