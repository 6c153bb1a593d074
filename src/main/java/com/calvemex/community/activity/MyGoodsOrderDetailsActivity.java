/*
 * Shows one goods order, fetched by the id passed in the "myOrderId" intent extra, and lets the
 * user cancel or delete it. onCreate binds the views, wires the clicks and posts the detail
 * request. That response fills the views and stores orderStatusCode in orderState. The
 * order_cancel button reads orderState to pick a cancel or a delete confirmation, and each posts
 * the saved house id and the order id to its own endpoint. A successful cancel or delete, or an OK
 * result for REQUEST_ORDERDETAIL, ends the activity with RESULT_OK.
 */
package com.calvemex.community.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class MyGoodsOrderDetailsActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Request code checked in onActivityResult; an OK result for it is handed straight back to
	 * this activity's caller.
	 */
	public static final int REQUEST_ORDERDETAIL = 1;
	
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.title)
	private TextView title;
	
	@ViewInject(R.id.total)
    private TextView total;
	@ViewInject(R.id.orderNum)
	private TextView orderNum;
	@ViewInject(R.id.orderTime)
	private TextView orderTime;
	@ViewInject(R.id.orderRemark)
	private TextView orderRemark;
	@ViewInject(R.id.orderPrice)
	private TextView orderPrice;
	@ViewInject(R.id.goodsNum)
	private TextView goodsNum;
	@ViewInject(R.id.orderAddress)
	private TextView orderAddress;
	@ViewInject(R.id.orderName)
	private TextView orderName;
	@ViewInject(R.id.orderPhone)
	private TextView orderPhone;
	@ViewInject(R.id.Status)
	private TextView Status;
	
	@ViewInject(R.id.image_goods)
	private ImageView image;
	
	@ViewInject(R.id.puBtn)
	private TextView puBtn;
	@ViewInject(R.id.localBtn)
	private Button localBtn;
	/**
	 * Made visible only when the detail response reports a cancellable or deletable status, and
	 * relabelled for the delete case.
	 */
	@ViewInject(R.id.order_cancel)
	private Button oederCancel;
	
	private LoadingWaitUtil lodingUtil;
	
	private SharePreferenceUtil spData;
	/**
	 * orderId comes from the intent extra; orderState stays null until the detail request succeeds
	 * and sets it from orderStatusCode.
	 */
	private String orderId,orderState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preference store whose house id is sent with both the cancel and the delete request.
		spData = new SharePreferenceUtil(this,"DATA_MYHOUSE");
		setContentView(R.layout.goods_order_details_activity);
		// Read before the request is posted at the end of onCreate, because that request sends it
		// as the "orderId" parameter.
		orderId = getIntent().getStringExtra("myOrderId");
		// Injection has to follow setContentView and precede initlistener, which uses the injected
		// views.
		ViewUtils.inject(this);
		initlistener();
		OrderDetailsRequest();
	}
	
	private void initlistener() {
		title.setText("商品订单详情");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		puBtn.setOnClickListener(this);
		oederCancel.setOnClickListener(this);
		// The loading helper is created here, so initlistener must run before OrderDetailsRequest,
		// whose onStart shows the dialog.
		lodingUtil = new LoadingWaitUtil(this);
	}
	/**
	 * Posts the order id to the detail endpoint; the loading dialog stays up from onStart to
	 * onFinish, and a failure shows the error message as a toast.
	 */
	private void OrderDetailsRequest() {
		RequestParam rp = new RequestParam();
		rp.put("orderId", orderId);
		AbHttpUtil httpUtil = AbHttpUtil.getInstance(this);
		httpUtil.post(DConfig.getUrl("goods/goodsOrderController/goodsOrderDetail.do"), rp, new AbStringHttpResponseListener(){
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
						// Only status 0 fills the screen; any other status, an empty body or a
						// parse exception leaves the views as they were.
						if (status == 0) {
							JSONObject json = jsonObj.optJSONObject("result");
							Log.i("tag", ""+json.optString("orderStatusCode"));
							orderState = json.optString("orderStatusCode");
							// "0" shows the button with its layout label; "1" or "3" shows it
							// labelled for delete; any other code leaves its visibility untouched.
							if(orderState.equals("0")){
								oederCancel.setVisibility(View.VISIBLE);
							}else if(orderState.equals("1") ||orderState.equals("3") ){
								oederCancel.setVisibility(View.VISIBLE);
								oederCancel.setText("删除");
							}
							// A missing or empty totalprice is shown as a zero total instead of a
							// bare currency sign.
							if(StringUtils.isEmpty(json.optString("totalprice"))){
								total.setText("合计：￥0");
							}else{
								total.setText("合计：￥"+json.optString("totalprice"));
							}
							orderNum.setText(json.optString("orderId"));
							orderTime.setText(json.optString("createTime"));
							JSONArray jsonArray = json.optJSONArray("goodsOrderDetailData");
							// Every detail entry writes into the same views, so after the loop
							// they show the last entry's name, price, count and image.
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject jsonObject = jsonArray.getJSONObject(j);
								orderRemark.setText(jsonObject.optString("goodName"));
								orderPrice.setText("￥"+jsonObject.optString("goodPrice"));
								goodsNum.setText(jsonObject.optString("productNum"));
								BaseApplication.mInstance.display(
										DConfig.F_PHOTO_URL + jsonObject.optString("goodsImage"), image);
							}
							//房间信息字符转换
							String tempHouseNum = json.optString("receiveAddress").replace("*", "期")
									    .replace("#", "栋")
									    .replaceFirst("-", "单元")
									    .replaceFirst("-", "层");
							// Address markers are expanded: every "*" and "#" become 期 and 栋, the
							// first two "-" become 单元 then 层, and 室 is appended; e.g.
							// "2*5#1-3-301" becomes "2期5栋1单元3层301室".
							orderAddress.setText(tempHouseNum+"室");
							orderName.setText(json.optString("receiveUserName"));
							orderPhone.setText(json.optString("telephone"));
							Status.setText(json.optString("orderStatus"));
						}
					}
				} catch (Exception e) {
					// A parse error is only printed; views already set before it keep their new
					// values.
					e.printStackTrace();
				}

			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				ToastUtil.showShort(MyGoodsOrderDetailsActivity.this,error.getMessage());
			}

			@Override
			public void onFinish() {
				lodingUtil.cancelAlertDialog();
			}
			
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.order_cancel:
			// Routes by the status stored from the detail response: "0" asks to cancel, "1" or "3"
			// asks to delete, any other value does nothing.
			if(orderState.equals("0")){
				cancleDialog();
			}else if(orderState.equals("1") || orderState.equals("3")){
				deleteOrder();
				
			}
			break;
		}
	}
	/**
	 * Only asks for confirmation; the positive button calls doDeleteOrder, the negative one just
	 * closes the dialog.
	 */
	private void deleteOrder() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage("确定要删除吗?");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				doDeleteOrder();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.create();
		dialog.show();
	}
	
	/**
	 * Confirmation for cancelling; the positive button calls sendForChangStates, the negative one
	 * just closes the dialog.
	 */
	private void cancleDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage("是否取消?");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sendForChangStates();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.create();
		dialog.show();
	}
	
	/**
	 * Posts the house id and order id to the delete endpoint; status 0 finishes with RESULT_OK,
	 * any other status shows the server's message and keeps the screen open.
	 */
	public void doDeleteOrder() {
		String url = DConfig.getUrl("goods/goodsOrderController/deleteOrder.do");
		RequestParam rp = new RequestParam();
		rp.put("houseId", "" + spData.getHouseId());
		rp.put("orderId", orderId);
		AbHttpUtil httpUtil = AbHttpUtil.getInstance(this);
		httpUtil.post(url, rp, new AbStringHttpResponseListener() {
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
							// RESULT_OK lets the caller know the order changed before this screen
							// closes.
							setResult(RESULT_OK);
							finish();
						}else{
							ToastUtil.showLong(MyGoodsOrderDetailsActivity.this, msg);
						}
							
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				ToastUtil.showShort(MyGoodsOrderDetailsActivity.this, error.getMessage());
			}

			@Override
			public void onFinish() {
				lodingUtil.cancelAlertDialog();
			}
		});
			
	}

	/**
	 * Same parameters and result handling as doDeleteOrder, but posted to the cancel endpoint.
	 */
	public void sendForChangStates() {
		String url = DConfig.getUrl("goods/goodsOrderController/cancelOrder.do");
		RequestParam rp = new RequestParam();
		rp.put("houseId", "" + spData.getHouseId());
		rp.put("orderId", orderId);
		Log.d("houseId", spData.getHouseId()+"/"+orderId);
		AbHttpUtil httpUtil = AbHttpUtil.getInstance(this);
		httpUtil.post(url, rp, new AbStringHttpResponseListener() {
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
							setResult(RESULT_OK);
							finish();
						}else{
							ToastUtil.showLong(MyGoodsOrderDetailsActivity.this, msg);
						}
							
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				ToastUtil.showShort(getBaseContext(),error.getMessage());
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
		// Passes the result and its data unchanged on to this activity's caller.
		if(resultCode == RESULT_OK && REQUEST_ORDERDETAIL == requestCode){
			setResult(RESULT_OK, data);
			finish();
		}
		
	}

}
