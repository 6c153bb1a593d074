/*
 * Lets the user set a delivery contact, address, date and time slot for the orders passed in the
 * launching intent, then registers each delivery and pays for it. On start it loads the user's
 * saved addresses and fills the contact fields from the default entry; the address screen or the
 * date dialog can replace these values. Pressing save sends each order through a chain of server
 * calls: the delivery request, then an online check of the order, then payment by Alipay or WeChat
 * according to the payTye extra. The name, phone, address, dateStr and time fields are shared
 * state. The callbacks write them, and the requests read them when they are built.
 */
package com.calvemex.community.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.alipay.PayUtil;
import com.alipay.Product;
import com.alipay.Result;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.MyAddress;
import com.calvemex.community.entity.MyOrderEntiy;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and date-set listener, so onClick and onDateSet receive the
 * events of the views and the dialog it creates.
 */
public class AddPeiSongActivity extends Activity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

	private ImageView back;
	private Button payBut;

	private EditText date;
	private TextView tvName;
	private TextView tvPhone;
	private TextView tvAddress;
	private TextView tvSave;
	private ArrayList<MyOrderEntiy> orderList;
	private SharePreferenceUtil spData;
	private LoadingWaitUtil lodingUtil;
	private String name;

	private String address;
	private String time;
	private String phone;
	private String dateStr;
	private RadioGroup radioGroup;
	/**
	 * Chooses the branch in pay(): ZHIFUBAO (0) goes to Alipay and WEIXIN (1) to the WeChat
	 * prepay. If the intent has no payTye extra, the default of 0 selects Alipay.
	 */
	private int payTye;
	private List<MyAddress> totalList;
	private View addressView;

	public static final int ZHIFUBAO = 0;
	public static final int WEIXIN = 1;
	/**
	 * Receives Alipay results, because pay() hands this handler to PayUtil. msg.obj is read as the
	 * result string and a Result is built for every message, but only what == 1 is acted on. A
	 * successful payment returns RESULT_OK to the caller and closes the screen; a failed one
	 * leaves it open.
	 */
	Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case 1:
				if (result.isPaySuccess()) {
					setResult(RESULT_OK);
					AddPeiSongActivity.this.finish();
				}
				break;
			}
		};
	};
	private int COUNT = 0;
	private String total = "0.00";
	private Boolean isExist = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_pei_song);
		// These preferences supply the user id, house id and user name used in every request and
		// payment id below.
		spData = new SharePreferenceUtil(AddPeiSongActivity.this, "DATA_MYHOUSE");
		lodingUtil = new LoadingWaitUtil(this);
		// Holds the orders to deliver and pay for; each one is sent on its own when save is
		// pressed.
		orderList = (ArrayList<MyOrderEntiy>) getIntent().getSerializableExtra("peisong");
		payTye = getIntent().getIntExtra("payTye", 0);
		// This value replaces the "0.00" default; each payment charges its own order's total.
		total = getIntent().getStringExtra("total");
		// Views must be bound before requestData runs, because its success callback writes into
		// tvName, tvPhone and tvAddress.
		intiView();
		requestData();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void intiView() {
		payBut = (Button) findViewById(R.id.peisong_bt_zhifu);
		date = (EditText) findViewById(R.id.activity_add_peisong_date);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvSave = (TextView) findViewById(R.id.tv_save);
		addressView = findViewById(R.id.address);
		back = (ImageView) findViewById(R.id.activity_add_peisong_iv_back);
		radioGroup = (RadioGroup) findViewById(R.id.rg_peisong);
		payBut.setOnClickListener(this);
		back.setOnClickListener(this);
		date.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		totalList = new ArrayList<MyAddress>();
		addressView.setOnClickListener(this);
		// Rebuilds time when the slot changes after a date was picked. onDateSet does the same
		// when the date changes, so time follows whichever of the two was set last.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_1) {
					time = AbStrUtil.dateTimeFormat(dateStr + " 7:0:0");
				} else {
					time = AbStrUtil.dateTimeFormat(dateStr + " 13:0:0");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the address picker started from onClick; any other result is
		// ignored.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			MyAddress entity = (MyAddress) data.getSerializableExtra("address");
			phone = entity.getTel();
			name = entity.getName();
			// Province, city, district and street are joined with no separator, the same form
			// requestData builds. This string is sent as acceptAddress.
			address = entity.getProvince() + entity.getCity() + entity.getDistrict() + entity.getAddress();
			tvPhone.setText(phone);
			tvName.setText(name);
			tvAddress.setText(address);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_add_peisong_iv_back:
			finish();
			break;

		// Each order gets its own delivery request, and each success leads to its own check and
		// payment, so two orders start two separate payment flows.
		case R.id.tv_save:
			for (int i = 0; i < orderList.size(); i++) {
				MyOrderEntiy entity = orderList.get(i);
				sendForAddPeiSong(entity);
			}
			break;
		// Opens the address list for a result; the choice comes back through onActivityResult with
		// code 1.
		case R.id.address:
			Intent intent = new Intent(this, MyAddressActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.activity_add_peisong_date:
			// The picker opens only while isExist is false.
			if (isExist) {

			} else {
				dateDialogShow();

			}

			break;
		}
	}

	private void dateDialogShow() {
		// The dialog opens on the current day. Calendar's month is 0-based, which is the form
		// DatePickerDialog expects.
		Calendar d = Calendar.getInstance(Locale.CHINA);
		Date myDate = new Date();
		d.setTime(myDate);
		int year = d.get(Calendar.YEAR);
		int month = d.get(Calendar.MONTH);
		int day = d.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dlg = new DatePickerDialog(this, this, year, month, day);
		dlg.show();
	}

	/**
	 * Asks the server whether the order can still be paid, sending the goods code, the order id
	 * and the order total. Payment starts only when status is 0 and result is 1. Any other answer
	 * shows the server's message, an empty body does nothing, and a parse error is only printed.
	 */
	private void checkGoodsOnline(final MyOrderEntiy entity) {
		String url = DConfig.getUrl("goods/goodsOrderController/checkOrderOnline.do");
		RequestParam rp = new RequestParam();
		rp.put("goodsId", entity.getCode() + "");
		rp.put("orderId", entity.getId() + "");
		rp.put("price", "" + entity.getTotal());
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.post(url, rp, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				lodingUtil.showAlertDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					Log.d("Get1 请求返回JSON成功", content);
					if (!TextUtils.isEmpty(content)) {
						JSONObject jsonObject = new JSONObject(content);
						int status = jsonObject.optInt("status");
						String msg = jsonObject.optString("message");
						if (status == 0) {
							int type = jsonObject.optInt("result");
							if (type == 1) {
								pay(entity);
							} else {
								ToastUtil.showLong(AddPeiSongActivity.this, msg);
							}
						} else {
							ToastUtil.showLong(AddPeiSongActivity.this, msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				ToastUtil.showShort(AddPeiSongActivity.this, error.getMessage());
			}

			@Override
			public void onFinish() {
				lodingUtil.cancelAlertDialog();
			}
		});
	}

	/**
	 * Checks the contact fields in the order name, phone, address, date, and shows a toast for the
	 * first empty one. Only when all four are set is the delivery posted, with sendDate taken from
	 * time. A status 0 reply moves this same order on to checkGoodsOnline.
	 */
	private void sendForAddPeiSong(final MyOrderEntiy entity) {
		final MyOrderEntiy entiy = entity;
		String url = DConfig.getUrl("goods/goodsDistributionController/newAdd.do");
		RequestParam rp = new RequestParam();
		rp.put("userId", spData.getUserId());
		rp.put("orderId", entiy.getId());
		Log.d("Get1", spData.getUserId() + ":" + entiy.getId());
		if (StringUtils.isEmpty(name)) {
			com.chat.ourtownchat.util.ToastUtil.showToast(this, "姓名不能为空!");
		} else if (StringUtils.isEmpty(phone)) {

			com.chat.ourtownchat.util.ToastUtil.showToast(this, "联系方式不能为空");
		} else if (StringUtils.isEmpty(address)) {
			com.chat.ourtownchat.util.ToastUtil.showToast(this, "地址不能为空");
		} else if (StringUtils.isEmpty(dateStr)) {
			com.chat.ourtownchat.util.ToastUtil.showToast(this, "送达日期不能为空");
		} else {
			// onDateSet sets time together with dateStr, so a non-empty dateStr means sendDate
			// carries the chosen day and slot.
			rp.put("sendDate", time);
			rp.put("acceptAddress", address);
			rp.put("acceptUserName", name);
			rp.put("phone", phone);
			AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
			mAbHttpUtil.post(url, rp, new AbStringHttpResponseListener() {

				@Override
				public void onStart() {
					lodingUtil.showAlertDialog();
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						Log.d("Get1 请求返回JSON成功", content);
						if (!TextUtils.isEmpty(content)) {
							JSONObject jsonObject = new JSONObject(content);
							int status = jsonObject.optInt("status");
							String msg = jsonObject.optString("message");
							if (status == 0) {
								Log.i("orderId", entiy.getId() + "");
								checkGoodsOnline(entity);
							} else {
								ToastUtil.showLong(AddPeiSongActivity.this, msg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					super.onFailure(statusCode, content, error);
					ToastUtil.showShort(AddPeiSongActivity.this, error.getMessage());
				}

				@Override
				public void onFinish() {
					lodingUtil.cancelAlertDialog();
				}
			});

		}
	}

	/**
	 * Builds the Alipay product. Its order id joins the order, user, house and shop ids with
	 * underscores, so order 5, user 7, house 3 and shop 9 give "5_7_3_9". The price is this
	 * order's own total, and type 2 is passed to the payment library. The outcome arrives on
	 * mHandler.
	 */
	private void pay(MyOrderEntiy entity) {
		if (payTye == ZHIFUBAO) {
			String panicId = entity.getId();
			Product product = new Product();
			product.setOrderId(panicId + "_" + spData.getUserId() + "_" + spData.getHouseId() +"_"+entity.getShopId());
			product.setSubject(panicId + "_" + entity.getName() + "_店名_" + spData.getUserName() + "_安卓");
			product.setBody(panicId + "_" + entity.getGoodsName() + "_商品_" + spData.getUserName() + "_安卓");
			product.setPrice(entity.getTotal());
			product.setCallBackUrl(DConfig.getUrl("goods/goodsOrderController/goodsOrderPayment.do"));
			product.setType(2);
			PayUtil payUtil = new PayUtil(this, mHandler);
			payUtil.pay(product);
		}else if(payTye == WEIXIN){
			// The WeChat path uses the same order id, shop id and total. For a payTye other than 0
			// or 1, nothing is paid.
			Weixinpay(entity.getId(),entity.getShopId(),entity.getTotal());
		}
	}
	//微信
		private void Weixinpay(String orderId,String shopId,String total) {
			// Asks the server for a WeChat prepay order. The id is the Alipay id with "_2" added,
			// so order 5, user 7, house 3 and shop 9 give "5_7_3_9_2". fee is the order total
			// string as given.
			RequestParam param = new RequestParam();
			param.put("id", orderId+"_" + spData.getUserId() + "_" + spData.getHouseId()+"_"+shopId+"_2");
			param.put("body", "订单号:" + orderId);
			param.put("fee",total);
			// 提交
			AbHttpUtil httpUtil = AbHttpUtil.getInstance(this);
			httpUtil.post(DConfig.getUrl("user/userController/weixinPrepay.do"), param, new AbStringHttpResponseListener() {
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
				
				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					try {
						Logger.i("Get 请求返回成功JSON值：", content);
						if (!TextUtils.isEmpty(content)) {
							JSONObject jsonObj = new JSONObject(content);
							int status = jsonObj.optInt("status");
							String msg = jsonObj.optString("message");
							if (status == 0) {
								// The result object carries the signed prepay fields. getString on
								// appid throws if that key is absent, and the catch turns the
								// error into a toast.
								JSONObject object = jsonObj.optJSONObject("result");
								
								String appId = object.getString("appid");
								PayReq req = new PayReq();
								// 应用id
								req.appId = appId;
								req.nonceStr = object.optString("nonce_str");
								req.packageValue = object.optString("packageValue");
								req.partnerId = object.optString("mch_id");
								req.prepayId = object.optString("prepay_id");
								req.timeStamp = object.optString("timeStamp");
								req.sign = object.optString("sign");
								
								// The app is registered with the server's app id before sendReq
								// hands the request to WeChat. The WeChat outcome does not come
								// back through mHandler, so this screen does not close from here.
								IWXAPI msgApi = WXAPIFactory.createWXAPI(AddPeiSongActivity.this, null);
								// 将该app注册到微信
								msgApi.registerApp(appId);
								msgApi.sendReq(req);
							} else {
								ToastUtil.showLong(AddPeiSongActivity.this, msg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showLong(AddPeiSongActivity.this, e.getMessage());
					}
				}
				
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					// Cancels the dialog here, and onFinish cancels it again.
					ToastUtil.showShort(AddPeiSongActivity.this, error.getMessage());
					lodingUtil.cancelAlertDialog();
					super.onFailure(statusCode, content, error);
				}
			});
		}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// i is the chosen month counted from 1, because monthOfYear is 0-based; monthOfYear 4
		// gives i = 5.
		int i;
		
		if (monthOfYear == 12) {
			i = 1;
		} else {
			i = monthOfYear + 1;
		}
		Calendar calendar = Calendar.getInstance();
		int year1 = calendar.get(Calendar.YEAR);
		int month1 = calendar.get(Calendar.MONTH);
		// month1 becomes today's month counted from 1, so both months are compared on the same
		// scale.
		if (month1 == 12) {// 0-11
			month1 = 1;
		} else {
			month1 +=1;
		}
		
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// A date is rejected when its year is earlier; when the year matches and the month is
		// earlier; or when year and month match and the day is earlier. Today itself passes. For
		// example, if today is the 10th, picking the 9th of this month shows the toast and picking
		// the 10th is accepted.
		if (year < year1) {
			// 当前时间就大
			Toast.makeText(getBaseContext(), "时间小于当前时间,请从新选择!", Toast.LENGTH_LONG).show();
		} else {

			if (year == year1 && month1 > i) {
				Log.i("month", month1 + "");
				Toast.makeText(getBaseContext(), "时间小于当前时间,请从新选择!", Toast.LENGTH_LONG).show();

			} else {

				if (year == year1 && month1 == i && day > dayOfMonth) {
					Toast.makeText(getBaseContext(), "时间小于当前时间,请从新选择!", Toast.LENGTH_LONG).show();
				} else {
					// The date is stored unpadded, so month 5 and day 9 end in "-5-9". This string
					// is what sendForAddPeiSong checks for emptiness.
					dateStr = year + "-" + i + "-" + dayOfMonth;
					// The time takes the slot whose button is checked: rb_1 is 7:00, the other 13:00.
					time = AbStrUtil.dateTimeFormat(dateStr + (radioGroup.getCheckedRadioButtonId() == R.id.rb_1 ? " 7:0:0" : " 13:0:0"));
					date.setText(year + "年" + i + "月" + dayOfMonth + "日");
					
				}
			}
		}

	}

	/**
	 * 请求默认地址
	 */
	private void requestData() {
		// Loads the user's saved addresses to prefill the contact fields.
		String url = DConfig.getUrl("goods/goodsAcceptaddressUserController/list.do");
		RequestParam param = new RequestParam();
		param.put("userId", spData.getUserId());
		// 提交
		AbHttpUtil httpUtil = AbHttpUtil.getInstance(this);
		httpUtil.post(url, param, new AbStringHttpResponseListener() {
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

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// The first address whose status is not "0" wins and ends the loop; otherwise the
				// first entry is kept. For entries [A non-default, B default], A is set at i = 0
				// and then replaced by B. An empty list leaves name, phone and address unset. A
				// missing key throws JSONException, which stops parsing before the views are
				// filled.
				try {
					JSONObject jsonObject = new JSONObject(content);
					JSONArray jsonArray = jsonObject.getJSONArray("result");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						MyAddress entity = new MyAddress();
						entity.setAddressId(obj.getString("id"));
						entity.setAddress(obj.getString("acceptAddress"));
						entity.setProvince(obj.getString("province"));
						entity.setCity(obj.getString("city"));
						entity.setDistrict(obj.getString("district"));
						entity.setName(obj.getString("acceptUserName"));
						entity.setTel(obj.getString("phone"));
						// A status of "0" marks an address that is not the default; any other
						// value marks the default.
						entity.setDefault((obj.getString("status").equals("0")) ? false : true);
						if (entity.isDefault) {
							phone = entity.getTel();
							name = entity.getName();
							address = entity.getProvince() + entity.getCity() + entity.getDistrict()
									+ entity.getAddress();
							break;
						} else {
							if (i == 0) {
								phone = entity.getTel();
								name = entity.getName();
								address = entity.getProvince() + entity.getCity() + entity.getDistrict()
										+ entity.getAddress();
							}
						}

					}
					tvName.setText(name);
					tvPhone.setText(phone);
					tvAddress.setText(address);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			};

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {

				super.onFailure(statusCode, content, error);
				// Cancels the dialog directly, and onFinish cancels it as well.
				lodingUtil.cancelAlertDialog();
			}
		});
	}

}
