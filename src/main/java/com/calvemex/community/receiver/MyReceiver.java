/*
 * Handles push-service broadcasts by dispatching on the intent action. When a notification arrives
 * whose extra JSON has type 1, it stores the new house number and carport and marks the user
 * certified. If a password is saved, it then logs in again in the background to refresh the stored
 * profile. When a notification is opened, it reports the open and starts the screen that matches
 * the extra's type and id. Registration, custom-message and rich-push actions are only logged. All
 * profile data lives in the DATA_MYHOUSE preferences.
 */
package com.calvemex.community.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.activity.CellNoticeDetailActivity;
import com.calvemex.community.activity.MainActivity;
import com.calvemex.community.activity.WyFeeActivity;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	// 推送消息类型
	public static final int APP_TYPE_NUM_USER = 1;
	/**
	 * Types 2 and 4, like any value not matched in the opened-notification switch, fall to its
	 * default case and open the main screen.
	 */
	public static final int APP_TYPE_NUM_GROUPBUY = 2;
	public static final int APP_TYPE_NUM_COST = 3;
	public static final int APP_TYPE_NUM_COUPON = 4;
	public static final int APP_TYPE_NOTICE = 6;
	public static final int APP_TYPE_TOP_NEWS = 7;
	public static final int APP_TYPE_NUM_NEWS = 8;
	/**
	 * Recreated on every onReceive and read later by the asynchronous login callback.
	 */
	private SharePreferenceUtil spData;
	@Override
	public void onReceive(Context context, Intent intent) {
		spData = new SharePreferenceUtil(context, "DATA_MYHOUSE");
		Bundle bundle = intent.getExtras();
		// printBundle walks every extra, so the bundle must be non-null for every action.
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			processCustomMessage(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			
			// The notification id is stored as an int, so it is read with getInt; it is only
			// logged.
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			//扩展字段，type为用户验证走业主认证流程 从服务器取业主认证后的小区信息  重新请求
			String string = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// A malformed extra string ends in the catch below, leaving the stored data unchanged.
			try {
				JSONObject jsonObject = new JSONObject(string);
				// optInt yields 0 when type is missing, so only an explicit 1 takes this path.
				if(jsonObject.optInt("type") == APP_TYPE_NUM_USER){
					spData.setHourseNum(jsonObject.optString("houseNum"));
					spData.setCarport(jsonObject.optString("carport"));
					spData.setCertificationFlag("1");
					// 只有记住了密码才能重新登录取得新资料
					if (!StringUtils.isEmpty(spData.getPsw())) {
						// The relogin is what pulls the full updated profile after certification;
						// without a saved password it is skipped, and only the three values set
						// above change.
						sendLoginRequest(context);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			// 打开自定义的Activity
			JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
			String string = bundle.getString(JPushInterface.EXTRA_EXTRA);
			try {
				JSONObject jsonObject = new JSONObject(string);
				// Both values default to 0 when absent, so a missing type reaches the default
				// case.
				int type = jsonObject.optInt("type");
				int newsId = jsonObject.optInt("id");
				switch (type) {
				case APP_TYPE_NUM_COST:
					//缴费通知
					Intent cost = new Intent(context, WyFeeActivity.class);//缴费
					// The fee screen gets only the id, while the three notice cases below also
					// pass the type to the same detail activity.
					cost.putExtra("id", newsId);
					// A new-task flag is required to start an activity from a receiver context,
					// and every branch sets it.
					cost.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(cost);
					break;
				case APP_TYPE_NOTICE:
					Intent tz = new Intent(context, CellNoticeDetailActivity.class);//本小区通知
					tz.putExtra("type", type);
					tz.putExtra("id", newsId);
					tz.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(tz);
					break;
				case APP_TYPE_TOP_NEWS:
					Intent wygg = new Intent(context, CellNoticeDetailActivity.class);//物业通知 //大新闻
					wygg.putExtra("type", type);
					wygg.putExtra("id", newsId);
					wygg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(wygg);
					break;
				case APP_TYPE_NUM_NEWS:
					Intent xq = new Intent(context, CellNoticeDetailActivity.class);//小区动态 //小新闻
					xq.putExtra("type", type);
					xq.putExtra("id", newsId);
					xq.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(xq);
					break;

				default:
					Intent i = new Intent(context, MainActivity.class);
					// The whole push bundle is forwarded as extras to the main screen.
					i.putExtras(bundle);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is an int extra, and getString would return null for it instead
			// of its value.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// 自定义消息暂不处理
	private void processCustomMessage(Context context, Bundle bundle) {

	}
	/**
	 * 登录请求
	 */
	private void sendLoginRequest(final Context context) {
		// Starting from RequestParam means mobileType and systemType are sent along with the saved
		// phone number and password.
		RequestParam rq = new RequestParam();
		rq.put("username", spData.getMobilePhone());
		rq.put("password", spData.getPsw());
		// The post is asynchronous, so its result is handled in the listener callbacks below after
		// onReceive has returned.
		AbHttpUtil.getInstance(context).post(DConfig.getUrl("user/LogonController/login.do"), rq, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					Log.i("Get 请求返回成功JSON值: ", content);
					// An empty body is ignored without any message.
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						String message = jsonObj.optString("message");
						// Status 0 means success; any other status only shows the server's message
						// as a toast.
						if (status == 0) {
							JSONObject resultObj = jsonObj.optJSONObject("result");
							// Restores the logged-in flag and overwrites every stored profile
							// field with the server's copy; string fields become empty and int
							// fields 0 when absent.
							spData.setLoginState(true);
							spData.setBirthday(resultObj.optString("birthday"));
							spData.setCarport(resultObj.optString("carport"));
							spData.setCertificationFlag(resultObj.optString("certificationFlag"));
							spData.setEmail(resultObj.optString("email"));
							spData.setGender(resultObj.optString("gender"));
							spData.setHeadUrl(resultObj.optString("headUrl"));
							spData.setIdCard(resultObj.optString("idCard"));
							spData.setHourseNum(resultObj.optString("hourseNum"));
							spData.setIdNum(resultObj.optString("idNum"));
							spData.setIntroduce(resultObj.optString("introduce"));
							spData.setMobilePhone(resultObj.optString("mobilePhone"));
							spData.setPetname(resultObj.optString("petname"));
							spData.setRealName(resultObj.optString("realName"));
							spData.setUserId(resultObj.optString("userId"));
							spData.setAddress(resultObj.optString("address"));//联系地址
							spData.setPushAilas(resultObj.optString("column1"));//推送别名
							// The cell code and name and the city code and name below are filled
							// from the same houseId/houseName and regionId/regionName fields as
							// the house and region values.
							spData.setRegionId(resultObj.optInt("regionId"));
							spData.setRegionName(resultObj.optString("regionName"));
							spData.setHouseId(resultObj.optInt("houseId"));
							spData.setHouseName(resultObj.optString("houseName"));
							spData.setCellCode(resultObj.optInt("houseId"));//设置小区编号
							spData.setCellName(resultObj.optString("houseName"));//设置小区名称
							spData.setCityCode(resultObj.optInt("regionId"));//设置城区编号
							spData.setCityName(resultObj.optString("regionName"));//设置城区名称
						} else {
							ToastUtil.showShort(context, message);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String responseBody, Throwable e) {
				// Shows the throwable's message as a short toast.
				ToastUtil.showShort(context, e.getMessage());
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

}
