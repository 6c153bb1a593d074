/*
 * Shows one group-buy order's details. onCreate reads a TuangouInfoEntity from the "groupEntity"
 * extra, injects views, wires listeners, then posts the entity's tuangou id as orderId to the find
 * endpoint. A status 0 reply fills the labels from its "result" object, except the title, which
 * comes from the passed entity; other statuses, parse errors and network failures become toasts.
 * The loading dialog spans the request from onStart to onFinish.
 */
package com.calvemex.community.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.TuangouInfoEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 团购订单详情
 */
public class GroupOrderDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;// 返回按钮
	@ViewInject(R.id.title)
	private TextView title;// 标题

	@ViewInject(R.id.total)
	private TextView total;// 合计价格
	@ViewInject(R.id.orderNum)
	private TextView orderNum;// 商品数量
	@ViewInject(R.id.orderTime)
	private TextView orderTime;// 下单时间
	@ViewInject(R.id.orderRemark)
	private TextView orderRemark;// 团购标题
	@ViewInject(R.id.orderAddress)
	private TextView orderAddress;// 地址
	@ViewInject(R.id.orderName)
	private TextView orderName;
	@ViewInject(R.id.orderPhone)
	private TextView orderPhone;
	/**
	 * Shows the orderStatus string exactly as the server returns it.
	 */
	@ViewInject(R.id.Status)
	private TextView Status;// 订单状态
	@ViewInject(R.id.puBtn)
	private TextView puBtn;// 支付按钮

	/**
	 * Supplies both the lookup key and the displayed title; must be present in the intent, since
	 * the request dereferences it.
	 */
	private TuangouInfoEntity groupEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_order_details_activity);
		groupEntity = (TuangouInfoEntity) getIntent().getSerializableExtra(
				"groupEntity");
		// Injection must come before initlistener, which touches the views, and initlistener
		// before the request, because the listener uses lodingUtil.
		ViewUtils.inject(this);
		initlistener();
		OrderDetailsRequest();
	}

	@ViewInject(R.id.orderId)
	private TextView orderIdBtn;// 订单号
	/**
	 * Shows the server's distributionSurplusNum, the value the order screen sent from
	 * entity.getCount().
	 */
	@ViewInject(R.id.orderPeiSNum)
	private TextView orderPeiSNum;// 剩余的配送数量
	private LoadingWaitUtil lodingUtil;

	private void initlistener() {
		title.setText("团购订单详情");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		puBtn.setOnClickListener(this);

		lodingUtil = new LoadingWaitUtil(GroupOrderDetailsActivity.this);
	}

	private void OrderDetailsRequest() {
		RequestParam rp = new RequestParam();
		// The lookup key is the entity's tuangou id, so callers put the order's id into that
		// field.
		rp.put("orderId", groupEntity.getTuangouId());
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
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String msg = jsonObj.optString("message");
								if (status == 0) {
									// If result is missing or not an object this is null, and the
									// next call throws into the catch below, which shows a toast.
									JSONObject json = jsonObj
											.optJSONObject("result");
									// optString turns a JSON null into the text "null", so the
									// total then shows only "合计：￥" with no amount.
									if (json.optString("totalprice").toString()
											.equals("null")
											|| json.optString("totalprice")
													.toString() == null) {
										total.setText("合计：￥");
									} else {
										total.setText("合计：￥"
												+ json.optString("totalprice")
														.toString());
									}

									orderIdBtn
											.setText(json.optString("orderId"));
									orderTime.setText(json
											.optString("createTime"));
									orderRemark.setText(groupEntity
											.getTuangouTitle());

									orderAddress.setText(json
											.optString("receiveAddress"));
									orderName.setText(json
											.optString("receiveUserName"));
									orderPhone.setText(json
											.optString("telephone"));
									Status.setText(json
											.optString("orderStatus"));
									orderNum.setText(json
											.optString("productNum"));
									orderPeiSNum.setText(json
											.optString("distributionSurplusNum"));

								} else {
									showToast(msg);
								}

							}
						} catch (Exception e) {
							// Catching Exception covers both malformed JSON and a missing result
							// object, with the message shown to the user.
							e.printStackTrace();
							showToast(e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						showToast(error.getMessage());
					}

					@Override
					public void onFinish() {
						lodingUtil.cancelAlertDialog();
					}

				});
	}

	@Override
	public void onClick(View v) {

		// Only the back button acts; any other id, including puBtn's, falls through to default.
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}
}
