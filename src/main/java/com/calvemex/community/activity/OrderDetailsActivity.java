/*
 * Loads one order by the id passed in the launching intent and fills the detail fields from the
 * reply. It turns the coded receive address into readable text. For orders marked "已完成" it shows
 * an evaluate button. That button opens OrderEvaluateActivity for a result. A RESULT_OK from that
 * screen is passed back to this screen's caller, and this screen then closes.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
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

public class OrderDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.Status)
	private TextView Status;
	@ViewInject(R.id.puBtn)
	private TextView puBtn;

	@ViewInject(R.id.total)
	private TextView total;
	@ViewInject(R.id.orderNum)
	private TextView orderNum;
	@ViewInject(R.id.orderTime)
	private TextView orderTime;
	@ViewInject(R.id.orderRemark)
	private TextView orderRemark;

	@ViewInject(R.id.orderAddress)
	private TextView orderAddress;

	@ViewInject(R.id.orderName)
	private TextView orderName;
	@ViewInject(R.id.orderPhone)
	private TextView orderPhone;
	@ViewInject(R.id.localBtn)
	private Button localBtn;
	private SharePreferenceUtil spData;
	private String orderId;
	private int position;
	private LoadingWaitUtil lodingUtil;
	public static final int REQUEST_ORDERDETAIL = 0x01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_details_activity);
		// orderId is null when the extra is absent; position falls back to 0 and is only forwarded
		// to the evaluation screen.
		this.orderId = getIntent().getStringExtra("myOrderId");
		this.position = getIntent().getIntExtra("position", 0);
		// The @ViewInject fields are assigned here, so this must run before initlistener, which
		// uses them.
		ViewUtils.inject(this);
		initlistener();
		OrderDetailsRequest();
	}

	private void initlistener() {
		title.setText("订单详情");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		puBtn.setOnClickListener(this);
		localBtn.setOnClickListener(this);
		// Created here, and initlistener runs before OrderDetailsRequest, so the request's onStart
		// finds the loader ready.
		lodingUtil = new LoadingWaitUtil(this);
	}
   private String msg;
	// 请求订单详情
	private void OrderDetailsRequest() {
		RequestParam rp = new RequestParam();
		rp.put("orderId", orderId);
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("orderItem/orderItemController/find.do"), rp,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						lodingUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							Log.i("Get  请求成功返回JSON值", content);
							if (TextUtils.isEmpty(content)) {
								return;
							}
							JSONObject jsonObj = new JSONObject(content);
							// optInt yields 0 when status is absent, so a reply without a status
							// is handled as a success.
							int status = jsonObj.optInt("status");
							if (status == 0) {
								JSONObject json = jsonObj
										.optJSONObject("result");

								// An empty or missing totalprice shows a total of ￥0.
								if (StringUtils.isEmpty(json
										.optString("totalprice"))) {
									total.setText("合计：￥0");
								} else {
									total.setText("合计：￥"
											+ json.optString("totalprice")
													.toString());
								}
								orderNum.setText(json.optString("orderId"));
								orderTime.setText(json.optString("createTime"));
								orderRemark
										.setText(json.optString("orderDetail"));
								// 8期25#2-3-9
								// 地址处理
								// 期
								String tempHouseNum = json.optString(
										"receiveAddress").replace("*", "期");
								// 楼
								tempHouseNum = tempHouseNum
										.replace("#", "栋")
										.replaceFirst("-", "单元")
										.replaceFirst("-", "层");
								// Trace of the address rewrite: "8*25#2-3-9" becomes "8期25#2-3-9",
								// then "8期25栋2-3-9", then "8期25栋2单元3-9", then "8期25栋2单元3层9", and 室
								// is appended here.
								orderAddress.setText(tempHouseNum + "室");
								orderName.setText(json
										.optString("receiveUserName"));
								orderPhone.setText(json.optString("telephone"));
								Status.setText(json.optString("orderStatus")); // 状态
								// Only this status text reveals the button and relabels it 评价;
								// other statuses leave it as the layout sets it.
								if ("已完成".equals(json.optString("orderStatus"))) {
									localBtn.setVisibility(View.VISIBLE);
									localBtn.setText("评价");
								}
							}

						} catch (Exception e) {
							// Any exception while reading the reply, including a missing result
							// object, is only printed, and the fields set so far stay.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						ToastUtil.showShort(OrderDetailsActivity.this,
								error.getMessage());

					}

					@Override
					public void onFinish() {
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
		case R.id.localBtn: // 评价
			Intent intent = new Intent(this, OrderEvaluateActivity.class);
			intent.putExtra("orderId", orderId);
			intent.putExtra("position", position);
			// Started for a result so that onActivityResult can forward the evaluation outcome.
			startActivityForResult(intent, REQUEST_ORDERDETAIL);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the evaluation screen's data back unchanged to whoever started this screen, then
		// closes it.
		if (resultCode == RESULT_OK && REQUEST_ORDERDETAIL == requestCode) {
			setResult(RESULT_OK, data);
			finish();

		}
	}
}
