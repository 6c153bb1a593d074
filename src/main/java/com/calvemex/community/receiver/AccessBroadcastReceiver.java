/*
 * Handles the access-denied broadcast by logging the user out once. If the stored login state is
 * still true, it clears that state, shows the broadcast's msg text, stops push, wipes the
 * DATA_MYHOUSE preferences, closes all activities and opens the login screen.
 */
package com.calvemex.community.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.calvemex.community.ActivityTack;
import com.calvemex.community.activity.LoginActivity;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.ToastUtil;
import com.videogo.util.LogUtil;

/**
 * 处理401访问被拒广播
 */
public class AccessBroadcastReceiver extends BroadcastReceiver {
	private String TAG = "AccessBroadcastReceiver";
	private SharePreferenceUtil sharePreferenceUtil;
	private int counter;// 计数清零用

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.calvemex.ACCESS_DENY")) {
			LogUtil.d(TAG, "----------receive 401-----------------");
			sharePreferenceUtil = new SharePreferenceUtil(context, "DATA_MYHOUSE");
			// The state is set to false before logging out, so any later 401 broadcast finds it
			// false and does nothing, and repeated denials log out only once.
			if (sharePreferenceUtil.getLoginState()) {
				sharePreferenceUtil.setLoginState(false);
				String message = intent.getStringExtra("msg");
				ToastUtil.showLong(context, message);
				showDialog(context);
			}
		}

	}

	/**
	 * 收到401后退出登录并跳转至登录界面
	 */
	private void showDialog(Context context) {
		// 停止推送服务
		JPushInterface.stopPush(context);
		// 清空本地保存的数据
		sharePreferenceUtil.clear();
		// 清空所有activity
		ActivityTack.getInstanse().removeAllActivity();
		// 跳转至登录界面
		Intent it = new Intent(context, LoginActivity.class);
		// Needed because a receiver's context is not an activity.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
		counter = 0;
	}
}
