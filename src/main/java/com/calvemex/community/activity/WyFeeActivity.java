/*
 * Shows one fee bill for the user's house and lets the user pay it. onCreate reads the house data
 * stored under "DATA_MYHOUSE" and asks the server for the fee types. It then picks a type and
 * requests the latest bill for that type, which fills costId, shouldAmount and activityFlag.
 * onClick and pay() read those three fields, and only a bill whose flag is not "2" is sent to
 * payment. Payment goes either through PayUtil, with the result handed to mHandler, or through a
 * server prepay call followed by IWXAPI.sendReq, with the result arriving as a broadcast to
 * weixinPayResultReceiver. A bill picked on the records screen comes back through onActivityResult
 * and replaces the shown state.
 */
package com.calvemex.community.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.alipay.PayUtil;
import com.alipay.Product;
import com.alipay.Result;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.activity.adapter.PopListViewAdapter;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.app.Macro;
import com.calvemex.community.entity.FeeInfoEntity;
import com.calvemex.community.entity.PayTypeEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click and checked-change listener; initView registers it on the back
 * button, the type selector and the radio group.
 */
public class WyFeeActivity extends AbActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	@ViewInject(R.id.wyfee_tv_title)
	private TextView title;

	@ViewInject(R.id.wyfee_ll_select)
	private LinearLayout ll_selector;

	@ViewInject(R.id.back_btn)
	LinearLayout back_btn;

	@ViewInject(R.id.house_name)
	private TextView house_name;

	@ViewInject(R.id.pay_fee)
	private TextView pay_fee;

	@ViewInject(R.id.pay_status)
	private TextView pay_status;

	@ViewInject(R.id.pay_year)
	private TextView pay_year;

	@ViewInject(R.id.pay_num)
	private TextView pay_num;

	private SharePreferenceUtil spData;

	@ViewInject(R.id.rg_zhifu)
	private RadioGroup radioGroupPay;

	/**
	 * Created with no app id; Weixinpay() calls registerApp with the appid from each prepay
	 * response before sendReq.
	 */
	IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	private LoadingWaitUtil lodingUtil;

	/**
	 * Receives the PayUtil result; only what == 1 is handled, and msg.obj is the raw result string
	 * wrapped in Result.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case 1:
				if (result.isPaySuccess()) {
					// The flag is set to "2" just before the check, so the else branch always
					// runs: the pay button is greyed, made unclickable and labelled with the "2"
					// status.
					activityFlag = "2";
					if ("1".equals(activityFlag)) {
						layout_1.setBackgroundResource(R.drawable.wyf_07);
						layout_1.setClickable(true);
					} else {
						layout_1.setBackgroundResource(R.drawable.quxiao_2);
						layout_1.setClickable(false);
					}
					pay_status.setText("当前状态：" + Macro.isPayFee.get(activityFlag));
				}
				break;
			}
		}
	};

	@ViewInject(R.id.layout_1)
	private LinearLayout layout_1;

	/**
	 * Overwritten in onCreate from the intent extra "id", where 100 means no type was requested.
	 */
	private int typeId = 1;
	/**
	 * Never changed, so the bill request always asks for page 1.
	 */
	private int page = 1;
	/**
	 * Starts at "2" so a tap on pay is refused until a loaded bill sets another flag.
	 */
	private String activityFlag = "2";

	private ArrayList<PayTypeEntity> typeList;
	private PopupWindow pw;
	/**
	 * Amount text from the server, passed unchanged as the Alipay price and the prepay fee.
	 */
	private String shouldAmount;
	/**
	 * Null until a bill loads, and reset by resetView; onClick blocks payment while it is empty.
	 */
	private String costId;

	// 微信支付 成功！！！！！
	public static String WEIXIN_PAY_RESULT;

	/**
	 * The same action string is used for the receiver's IntentFilter in onCreate.
	 */
	public static final String BROADCAST_ACTION = "com.calvemex.community";

	/**
	 * Returns 32 lowercase hex characters, or an empty string if the MD5 algorithm cannot be
	 * obtained.
	 */
	public static String MD5(String md5) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// each char is truncated to its low byte
		char[] chars = md5.toCharArray();
		byte[] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			bytes[i] = (byte) chars[i];
		}
		byte[] array = md.digest(bytes);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			// Masking turns the signed byte into 0..255, e.g. -1 becomes 255 and prints as "ff".
			int b = array[i] & 0xFF;
			// Integer.toHexString drops the leading zero, so 0x0a would print "a"; the padding
			// keeps each byte at two characters ("0a").
			if (b < 0x10)
				sb.append('0');
			sb.append(Integer.toHexString(b));
		}
		return sb.toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wyfee_activity);
		ViewUtils.inject(this);
		// 100 is the sentinel for no requested type; sendRequestForPayType then takes the first
		// type returned.
		typeId = getIntent().getIntExtra("id", 100);
		Logger.d("typeId:", typeId + "");
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodingUtil = new LoadingWaitUtil(this);
		typeList = new ArrayList<PayTypeEntity>();
		initView();
		// The request is asynchronous; title, typeId and the bill are filled in later by its
		// callback.
		sendRequestForPayType();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_ACTION);
		// Paired with unregisterReceiver in onDestroy, so results are only received while this
		// activity exists.
		registerReceiver(weixinPayResultReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(weixinPayResultReceiver);
	}

	private void initView() {
		// 获取门派号
		String tempHouseNum = spData.getHourseNum().replace("*", "期").replace("#", "栋").replaceFirst("-", "单元")
				.replaceFirst("-", "层");
		pay_num.setText("门牌号：" + tempHouseNum + "室");
		back_btn.setOnClickListener(this);
		ll_selector.setOnClickListener(this);
		radioGroupPay.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_btn:
			// When BaseApplication reports isOpen, the screen just closes; otherwise MainActivity
			// is started instead.
			if (BaseApplication.mInstance.isOpen) {
				finish();
			} else {
				intent.setClass(WyFeeActivity.this, MainActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.layout_1: // 缴费
			if (StringUtils.isEmpty(costId)) {
				showToast("查询失败，禁止支付操作！");
				return;
			}
			// Only flag "2" is refused here; any other value, including "1" and "4", reaches
			// pay().
			if ("2".equals(activityFlag)) {
				showToast("您已缴费，无需重复缴费！");
			} else {
				pay();
			}
			break;
		case R.id.layout_2: // 缴费记录
			intent.setClass(WyFeeActivity.this, WyPayrecordsActivity.class);
			intent.putExtra("flag", typeId);
			intent.putExtra("title", title.getText().toString().trim());
			// Request code 2 is the one onActivityResult accepts.
			startActivityForResult(intent, 2);
			break;
		case R.id.layout_3:
			Intent intent1 = new Intent(this, WebView2Activity.class);
			intent1.putExtra("pay", shouldAmount);
			// The "no" extra is the current time in milliseconds as text.
			intent1.putExtra("no", System.currentTimeMillis() + "");
			startActivity(intent1);
			break;
		case R.id.wyfee_ll_select:
			// 正文类型 选择
			// 加载布局 并 关联自己的 PopupWindow
			View contentView = getLayoutInflater().inflate(R.layout.wyfee_pop, null);
			// 实例化一个 PopupWindow 的对象
			pw = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			pw.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.button_bg));
			// 设置动画效果
			pw.setAnimationStyle(android.R.style.Animation_Dialog);
			// 返回键以及获取焦点
			pw.setFocusable(true);
			// 碰撞
			pw.setTouchable(true);
			// 展示出来
			pw.showAsDropDown(title);

			ListView lv = (ListView) contentView.findViewById(R.id.lv_pop);
			// 写填充数据 设置填充器
			lv.setAdapter(new PopListViewAdapter(this, typeList));
			// 为listview指定添加监听
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 类型名称 typeName
					PayTypeEntity entity = (PayTypeEntity) typeList.get(position);
					// 让PopupWindow消失
					pw.dismiss();
					// 修改 title text
					title.setText(entity.getPayName());

					// The type id must be numeric text, since Integer.valueOf parses it.
					typeId = Integer.valueOf(entity.getPayTypeId());
					// 发送请求缴费信息
					sendRequestForWyFee(entity.getPayTypeId());

				}
			});
			break;
		}
	}

	private void pay() {
		// If neither payment radio button is checked, nothing happens.
		if (radioGroupPay.getCheckedRadioButtonId() == R.id.rb_zhifubao) {
			Product product = new Product();
			// Order id layout is costId_userId_cellCode_0, e.g. costId "88", user "5", cell "12"
			// gives "88_5_12_0".
			product.setOrderId(costId + "_" + spData.getUserId() + "_" + spData.getCellCode() + "_" + "0");
			product.setSubject(costId + title.getText().toString().trim());
			product.setBody(costId + "_" + title.getText().toString().trim() + "_android");
			product.setPrice(shouldAmount);
			product.setCallBackUrl("http://" + DConfig.IP + "/mycellapp/owner/user/userController/returnValue.do");
			Logger.d("noticeUrl", product.getCallBackUrl());
			product.setType(2);
			// PayUtil posts its result to mHandler, which handles what == 1.
			new PayUtil(this, mHandler).pay(product);
		} else if (radioGroupPay.getCheckedRadioButtonId() == R.id.rb_weixin) {
			Weixinpay();
		}
	}

	private void Weixinpay() {
		RequestParam param = new RequestParam();
		// Unlike the Alipay id, this uses the house id and ends in "_0_1", e.g. "88_5_7_0_1".
		param.put("id", costId + "_" + spData.getUserId() + "_" + spData.getHouseId() + "_0" + "_1");
		param.put("body", title.getText().toString().trim());
		param.put("fee", shouldAmount);

		AbHttpUtil.getInstance(this).post(DConfig.getUrl("user/userController/weixinPrepay.do"), param,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
						lodingUtil.showAlertDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						lodingUtil.cancelAlertDialog();
					}

					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							Logger.i("Get 请求返回成功JSON值：", content);
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String msg = jsonObj.optString("message");
								// Status 0 means success; any other status shows the server's
								// message.
								if (status == 0) {
									JSONObject object = jsonObj.optJSONObject("result");
									// getString throws when "appid" is missing; the catch below
									// shows the message. The optString fields fall back to "".
									String appId = object.getString("appid");
									PayReq req = new PayReq();
									req.appId = appId;
									req.nonceStr = object.optString("nonce_str");
									req.packageValue = object.optString("packageValue");
									req.partnerId = object.optString("mch_id");
									req.prepayId = object.optString("prepay_id");
									req.timeStamp = object.optString("timeStamp");
									req.sign = object.optString("sign");
									msgApi.registerApp(appId);
									msgApi.sendReq(req);
								} else {
									showToast(msg);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(e.getMessage());
						}
					}

					// The dialog is hidden here as well as in onFinish.
					public void onFailure(int statusCode, String content, Throwable error) {
						ToastUtil.showShort(WyFeeActivity.this, error.getMessage());
						lodingUtil.cancelAlertDialog();
						super.onFailure(statusCode, content, error);
					}

				});
	}

	private void sendRequestForPayType() {
		RequestParam param = new RequestParam();
		// The type list is keyed by house id, while the bill request sends the cell code as
		// "houseId".
		param.put("houseId", "" + spData.getHouseId());
		String url = DConfig.getUrl("cost/costTypeController/listType.do");
		AbHttpUtil.getInstance(this).post(url, param, new AbStringHttpResponseListener() {
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Logger.i("Get 请求返回成功JSON值：", content);
					if (!TextUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						String msg = jsonObj.optString("message");
						if (status == 0) {
							JSONArray optJSONArray = jsonObj.optJSONArray("result");
							// With no types, only a toast is shown: no bill is requested and the
							// selector popup stays empty.
							if (optJSONArray.length() <= 0) {
								ToastUtil.showLong(WyFeeActivity.this, "您暂无需缴费账单");
							} else {
								// Entries are appended without clearing typeList; this request is
								// only made from onCreate.
								for (int i = 0; i < optJSONArray.length(); i++) {
									JSONObject object = optJSONArray.optJSONObject(i);
									PayTypeEntity entity = new PayTypeEntity();
									entity.setMark(object.optString("mark"));
									entity.setPayName(object.optString("costTypeName"));
									entity.setPayTypeId(object.optString("id"));
									typeList.add(entity);
								}
								// Sentinel case: show the first type and load its bill.
								if (typeId == 100) {
									title.setText(typeList.get(0).getPayName());
									typeId = Integer.valueOf(typeList.get(0).getPayTypeId());
									Logger.d("typeName", typeList.get(0).getPayName());
									sendRequestForWyFee(typeId + "");
								} else {
									// Sets the title to the name of the matching type; if none
									// matches, the title is left unchanged but the bill is still
									// requested.
									for (int j = 0; j < typeList.size(); j++) {
										PayTypeEntity en = typeList.get(j);
										Logger.d("typeId" + j, en.getPayTypeId());
										if (en.getPayTypeId().equals(typeId + "")) {
											title.setText(en.getPayName());
											Logger.d("typeName1", en.getPayName());
										}
									}
									sendRequestForWyFee(typeId + "");
								}
							}
						} else {
							showToast(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(e.getMessage());
				}
			}

			public void onStart() {
				lodingUtil.showAlertDialog();
				super.onStart();
			}

			public void onFinish() {
				lodingUtil.cancelAlertDialog();
				super.onFinish();
			}

			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtil.showShort(WyFeeActivity.this, error.getMessage());
				lodingUtil.cancelAlertDialog();
				super.onFailure(statusCode, content, error);
			}

		});
	}

	/**
	 * Clears the previous bill so its costId and amount cannot be paid after switching type; flag
	 * "2" also blocks paying until new data arrives.
	 */
	private void resetView() {
		costId = null;
		shouldAmount = null;
		activityFlag = "2";
		house_name.setText("业主姓名:");
		pay_fee.setText("");
		pay_status.setText("当前状态：");
		pay_year.setText("缴费年月：");
	}

	private void sendRequestForWyFee(String typeId) {
		RequestParam rp = new RequestParam();

		rp.put("houseId", String.valueOf(spData.getCellCode()));
		Logger.d("cellcode", "cellcode=" + spData.getCellCode() + " houseId=" + spData.getHouseId());
		rp.put("houseNum", spData.getHourseNum());
		rp.put("costType", typeId);
		rp.put("page", String.valueOf(page));
		// With page 1 and maxResult 1, at most one bill, the first, is returned.
		rp.put("maxResult", "1");
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("cost/costController/list.do"), rp,
				new AbStringHttpResponseListener() {

					public void onStart() {
						lodingUtil.showAlertDialog();
						// Resets before the response, so a failed or empty response leaves the
						// cleared state.
						resetView();
					}

					public void onSuccess(int statusCode, String content) {
						try {
							Logger.i("Get 请求返回成功JSON值：", content);
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String msg = jsonObj.optString("message");
								if (status == 0) {
									JSONArray optJSONArray = jsonObj.optJSONArray("result");
									// Each item overwrites the shared fields; with maxResult 1
									// only one is expected, and an empty array keeps the reset
									// values.
									for (int i = 0; i < optJSONArray.length(); i++) {
										JSONObject costItem = optJSONArray.optJSONObject(i);
										costId = costItem.optString("costId");
										// org.json returns a JSON null as the text "null", so that
										// case shows the label with no name.
										if (costItem.optString("costUserName").equals("null")) {
											house_name.setText("业主姓名:");
										} else {
											house_name.setText("业主姓名:" + costItem.optString("costUserName"));
										}

										shouldAmount = costItem.optString("shouldAmount");
										pay_fee.setText("￥" + shouldAmount);
										activityFlag = costItem.optString("activityFlag");
										// Only flag "1" makes the pay button active.
										if ("1".equals(activityFlag)) {
											layout_1.setBackgroundResource(R.drawable.wyf_07);
											layout_1.setClickable(true);
										} else {
											layout_1.setBackgroundResource(R.drawable.quxiao_2);
											layout_1.setClickable(false);
										}
										pay_status.setText("当前状态：" + Macro.isPayFee.get(activityFlag));
										pay_year.setText("缴费年月："
												+ StringUtils.cutStrDate(costItem.optString("startTime")) + "~"
												+ StringUtils.cutStrDate(costItem.optString("endTime")));
									}
								} else {
									showToast(msg);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(e.getMessage());
						}
					}

					// The dialog is not hidden here; onFinish does it.
					public void onFailure(int statusCode, String content, Throwable error) {
						ToastUtil.showShort(WyFeeActivity.this, error.getMessage());
					}

					public void onFinish() {
						lodingUtil.cancelAlertDialog();
					}

				});
	}

	/**
	 * On a success extra the flag becomes "4" and the pay button is greyed and disabled; a false
	 * or missing extra changes nothing.
	 */
	private BroadcastReceiver weixinPayResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean idPaySuccess = intent.getBooleanExtra(WEIXIN_PAY_RESULT, false);
			if (idPaySuccess) {
				activityFlag = "4";
				layout_1.setBackgroundResource(R.drawable.quxiao_2);
				layout_1.setClickable(false);
				pay_status.setText("当前状态：" + Macro.isPayFee.get(activityFlag));
			}
		}
	};

	/**
	 * Left empty; pay() reads the checked button when the user pays.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful return from the records screen is handled; data is expected to carry a
		// FeeInfoEntity under "data".
		if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			FeeInfoEntity feeInfoEntity = (FeeInfoEntity) data.getSerializableExtra("data");
			activityFlag = feeInfoEntity.getActivityFlag();
			costId = feeInfoEntity.getCostId();
			if (feeInfoEntity.getHouseName().equals("null")) {
				house_name.setText("业主姓名:");
			} else {
				house_name.setText("业主姓名:" + feeInfoEntity.getHouseName());
			}

			shouldAmount = feeInfoEntity.getPayFee();
			pay_fee.setText("￥" + shouldAmount);
			pay_status.setText("当前状态：" + Macro.isPayFee.get(activityFlag));
			pay_year.setText("缴费年月：" + feeInfoEntity.getPayYear());

			// The button is enabled whatever the returned flag is; onClick still refuses a flag of
			// "2".
			layout_1.setBackgroundResource(R.drawable.wyf_07);
			layout_1.setClickable(true);
		}

	}
}
