/*
 * Looks up the property manager assigned to the logged-in user and fills a profile card with
 * photo, name, phone, introduction and star rating. It also lets the user open the dialer on that
 * manager's number. onCreate binds the views and builds the preference reader and loading dialog,
 * then initView fires a single POST whose callback writes straight into the views. The call button
 * later reads the number back from the phone TextView, so dialing depends on what the response put
 * there.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import org.json.JSONObject;

public class WyManagerActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.back_btn)
	LinearLayout back_btn;
	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.employee_img)
	private ImageView employeeImg;
	@ViewInject(R.id.employee_name)
	private TextView employeeName;
	@ViewInject(R.id.employee_phone)
	private TextView employeePhone;
	@ViewInject(R.id.employee_info)
	private TextView employeeInfo;
	@ViewInject(R.id.ratingBar)
	private RatingBar ratingBar;
	@ViewInject(R.id.wy_call)
	private LinearLayout wy_call;

	/**
	 * Shown in the request's onStart and dismissed in its onFinish, so it brackets every request
	 * whether it succeeds or fails.
	 */
	private LoadingWaitUtil lodingUtil;
	private SharePreferenceUtil spData;
	/**
	 * Holds the latest server message; each response overwrites it, and it is toasted when status
	 * is not 0.
	 */
	private String msg = "";

	private String s_employeeId;
	private String s_realName;

	/** 10位数返回-1；否则用“0”补齐到9位并以“1”开头，超过10位返回-1 **/
	public static Integer addZeroForNum(Integer code) {
		// Worked example: 42 pads to "000000042", gains the leading "1" and returns 1000000042. A
		// 9-digit input such as 123456789 becomes 1123456789, still below Integer.MAX_VALUE, so
		// parsing cannot overflow.
		Integer intHao = code;
		String strHao = intHao.toString();
		if (strHao.length() == 10) {
			return -1;
		}
		while (strHao.length() < 9) {
			strHao = "0" + strHao;
		}
		strHao = "1" + strHao;
		// Only an 11-character negative value such as -2147483648 gets here. Shorter negatives are
		// padded around the minus sign, for example -5 becomes "10000000-5", and parseInt throws
		// NumberFormatException.
		if (strHao.length() > 10) {
			intHao = -1;
		} else {
			intHao = Integer.parseInt(strHao);
		}
		return intHao;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before ViewUtils.inject binds the @ViewInject fields, and
		// initView dereferences those fields, so these three steps must stay in this order.
		setContentView(R.layout.wy_manager_activity);
		ViewUtils.inject(this);
		// Both helpers are created before initView because it immediately sends the request, which
		// reads the user id and shows the dialog.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodingUtil = new LoadingWaitUtil(this);
		initView();
	}

	private void initView() {
		title.setText("物业管家");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		wy_call.setOnClickListener(this);

		sendRequestForWyManager();
	}

	private void sendRequestForWyManager() {
		RequestParam rp = new RequestParam();
		// The server finds the manager from the user id saved in the DATA_MYHOUSE preferences.
		rp.put("userId", spData.getUserId());
		AbHttpUtil.getInstance(this).post(
				DConfig.BASE_URL + "property/system/employeeController/find.do",
				rp, new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						lodingUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							Log.i("Get 请求返回成功JSON值：", content);
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								msg = jsonObj.optString("message");
								// Status 0 means success. Any other status only toasts the server
								// message and leaves the card as laid out.
								if (status == 0) {
									JSONObject json = jsonObj
											.optJSONObject("result");
									// If "result" is absent, json is null and this call throws;
									// the catch below turns that into a toast of the exception
									// message.
									s_employeeId = json.optString("employeeId");
									// headUrl is appended to the photo base URL, and the drawable
									// is passed as the default image.
									BaseApplication.mInstance.display(DConfig.F_PHOTO_URL
											+ json.optString("headUrl"),
											employeeImg,
											R.drawable.wuyeguanjia_03);
									s_realName = json.optString("realName");
									// optString turns a JSON null into the text "null", so that
									// text is treated like an empty value and the view keeps its
									// layout text; only the introduction gets a fallback message.
									if (s_realName == null
											|| StringUtils.isEmpty(s_realName)
											|| "null".equals(s_realName)) {
									} else {
										employeeName.setText(s_realName);
									}
									String mobilePhone = json
											.optString("mobilePhone");
									if (mobilePhone == null
											|| StringUtils.isEmpty(mobilePhone)
											|| "null".equals(mobilePhone)) {
									} else {
										employeePhone.setText(mobilePhone);
									}
									String introduce = json
											.optString("introduce");
									if (introduce == null
											|| StringUtils.isEmpty(introduce)
											|| "null".equals(introduce)) {
										employeeInfo.setText("暂无介绍");
									} else {
										employeeInfo.setText(introduce);
									}
									// A missing starLevel yields 0, meaning no stars; the long is
									// widened to the float that setRating takes.
									ratingBar
											.setRating(json.optLong("starLevel"));

								} else {
									showToast(msg);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(e.getMessage());
						}

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						ToastUtil.showShort(WyManagerActivity.this,
								error.getMessage());
						Log.d("tag", "content:" + content);
					}

					@Override
					public void onFinish() {
						// Runs after both success and failure, closing the dialog opened in
						// onStart.
						lodingUtil.cancelAlertDialog();
					}
				});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.wy_call:
			// The number is read from the view, so it exists only after onSuccess wrote a
			// non-empty mobilePhone there.
			String tel = employeePhone.getText().toString();
			if (StringUtils.isEmpty(tel)) {
				showToast("物业管家联系方式为空");
				return;
			}
			Intent intent = new Intent();
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			intent.setAction("android.intent.action.DIAL");
			intent.setData(Uri.parse("tel:" + tel));
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
