/*
 * Shows the current parking-fee bill (cost type 2) of the user's house and starts an in-app
 * payment for it. costId, activityFlag and shouldAmount are shared state: sendRequestForWyFee
 * fills them from the first bill and onActivityResult replaces them with a bill picked on the
 * records screen. onClick reads them to build the payment, and mHandler updates the status after
 * the payment result arrives. An activityFlag of "1" marks a payable bill and enables the pay
 * area, while the starting value "2" blocks payment until a bill is loaded.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.alipay.PayUtil;
import com.alipay.Product;
import com.alipay.Result;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.app.Macro;
import com.calvemex.community.entity.FeeInfoEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

public class WyParkFeeActivity extends AbActivity implements View.OnClickListener {
	@ViewInject(R.id.back_btn)
	LinearLayout back_btn;
	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.house_name)
	private TextView house_name;
	@ViewInject(R.id.pay_num)
	private TextView pay_num;
	@ViewInject(R.id.pay_fee)
	private TextView pay_fee;
	@ViewInject(R.id.pay_status)
	private TextView pay_status;
	@ViewInject(R.id.pay_year)
	private TextView pay_year;

	@ViewInject(R.id.wyfee_record)
	private TextView wyFeeRecord;
	@ViewInject(R.id.wyfee_pay)
	private TextView wyFee;
	
	@ViewInject(R.id.layout_2)
	private LinearLayout layout_2;


	private String costId;
	private LoadingWaitUtil lodingUtil;
	private SharePreferenceUtil spData;
	
	/**
	 * Created as a field on the UI thread, so PayUtil's messages are handled there and may touch
	 * views. msg.obj must be the payment result string, since it is parsed before the switch for
	 * every message.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case 1:
				
				if (result.isPaySuccess()) {
					// On success the flag becomes "2", so the check below always takes the else
					// branch. The pay area gets the grey background, stops taking clicks, and the
					// status shows the text for "2".
					activityFlag = "2";
					if ("1".equals(activityFlag)) {
						layout_2.setBackgroundResource(R.drawable.wyf_07);
						layout_2.setClickable(true);
					} else {
						layout_2.setBackgroundResource(R.drawable.quxiao_2);
						layout_2.setClickable(false);
					}
					pay_status.setText("当前状态："+Macro.isPayFee.get(activityFlag)); 
				}
				break;

			}
		}
	};

	/**
	 * Stays 1 in this screen; together with maxResult "1" only the first bill is requested.
	 */
	private int page = 1;
	/**
	 * The initial "2" makes the pay button refuse until a loaded bill sets another flag.
	 */
	private String activityFlag = "2";
	private String shouldAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wy_parkfee_activity);
		ViewUtils.inject(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodingUtil = new LoadingWaitUtil(this);
		initView();
		sendRequestForWyFee();
	}

	private void initView() {
		title.setText("停车费");
		String str = spData.getCarport();
		// A carport stored as the text "null" is shown as blank.
		String carPort = "null".equals(str) ? "":str;
		pay_num.setText("车牌号："+carPort);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		wyFee.setOnClickListener(this);
		wyFeeRecord.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.wyfee_record:
			Intent intent = new Intent(this, WyPayrecordsActivity.class);
			// flag 2 makes the records screen list parking fees. Request code 2 is the one
			// onActivityResult matches to take back the chosen bill.
			intent.putExtra("flag", 2);
			startActivityForResult(intent, 2);
			break;
		case R.id.wyfee_pay:
			// costId stays empty until a bill loads, for example when the query failed or returned
			// no rows.
			if(StringUtils.isEmpty(costId)){
				showToast("查询失败，禁止支付操作！");
				return;
			}
			// Only flag "2" is refused, so any other value, not just "1", goes on to payment.
			if("2".equals(activityFlag)){
				showToast("您已缴费，无需重复缴费！");
				return ;
			}
			Product product = new Product();  
	        // The bill id doubles as the order id and prefixes subject and body. The price is the
	        // amount string exactly as the server or records screen supplied it.
	        product.setOrderId(costId);  
	        product.setSubject(costId+"_停车费_安卓");
	        product.setBody(costId+"_停车费_安卓");
	        product.setPrice(shouldAmount); 
	        product.setCallBackUrl(DConfig.getUrl("user/userController/returnValue.do"));
	        product.setType(2);
	        // PayUtil reports the outcome to mHandler with what 1, which switches the screen to
	        // paid on success.
	        PayUtil payUtil = new PayUtil(this, mHandler);
	        payUtil.pay(product);  
			break;
		case R.id.layout_3:
			Intent intent1 = new Intent(this, WebView2Activity.class);
			intent1.putExtra("pay", shouldAmount);
			intent1.putExtra("no", Long.toString(System.currentTimeMillis()));
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	private void sendRequestForWyFee() {
		RequestParam rp = new RequestParam();
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		rp.put("houseNum", spData.getHourseNum());
		rp.put("costType", "2");
		rp.put("page", String.valueOf(page));
		// Only one bill per request. If the server sends more, each pass of the loop below
		// overwrites the shared fields, so the last bill wins.
		rp.put("maxResult", "1");
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("cost/costController/list.do"), rp,
				new AbStringHttpResponseListener() {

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
								String msg = jsonObj.optString("message");
								if (status == 0) {
									// A missing result array makes length() throw, which the catch
									// toasts; an empty array leaves costId empty and payment
									// blocked.
									JSONArray optJSONArray = jsonObj
											.optJSONArray("result");
									for (int i = 0; i < optJSONArray.length(); i++) {
										JSONObject costItem = optJSONArray
												.optJSONObject(i);
										costId = costItem.optString("costId");
										activityFlag = costItem
												.optString("activityFlag");
										shouldAmount = costItem.optString("shouldAmount");
										house_name.setText("业主姓名：" 
											+ costItem.optString("costUserName"));
										pay_fee.setText("￥"
										 + shouldAmount);

										// Flag "1" gives the pay area its active background and
										// makes it clickable; any other flag greys it out and
										// disables clicks.
										if("1".equals(activityFlag)){
											layout_2.setBackgroundResource(R.drawable.wyf_07);
											layout_2.setClickable(true);
										}else{
											layout_2.setBackgroundResource(R.drawable.quxiao_2);
											layout_2.setClickable(false);
										}
										pay_status.setText("当前状态："+Macro.isPayFee.get(activityFlag)); 
										// The period is shown as start~end, each date shortened by
										// cutStrDate.
										pay_year.setText("缴费年月："
												+ StringUtils.cutStrDate(costItem
														.optString("startTime"))
												+ "~"
												+ StringUtils.cutStrDate(costItem
														.optString("endTime")));
									}
								}else{
									showToast(msg);
								}
							}
						}catch (Exception e) {
							e.printStackTrace();
							showToast(e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						ToastUtil.showShort(WyParkFeeActivity.this,
								error.getMessage());
					}

					@Override
					public void onFinish() {
						lodingUtil.cancelAlertDialog();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 缴费记录中选中的未缴账单
		if (resultCode == RESULT_OK && requestCode == 2) {
			// The records screen returns RESULT_OK only together with a "data" extra holding the
			// chosen bill, so data is present here.
			FeeInfoEntity fe = (FeeInfoEntity) data.getSerializableExtra("data");
			costId = fe.getCostId();
			activityFlag = fe.getActivityFlag();
			// getPayFee holds the shouldAmount text the records screen read from the server, so it
			// serves directly as the price.
			shouldAmount = fe.getPayFee();
			house_name.setText("业主姓名：" + fe.getHouseName());
			pay_fee.setText("￥" + shouldAmount);
			pay_status.setText("当前状态：" + Macro.isPayFee.get(activityFlag));
			pay_year.setText("缴费年月：" + fe.getPayYear());
			// The records screen only returns bills whose flag is "1", so the pay area is enabled
			// without checking the flag.
			layout_2.setBackgroundResource(R.drawable.wyf_07);
			layout_2.setClickable(true);
		}
	}
}
