/*
 * Shows one delivery record passed in as the "peisong" intent extra and lets the user confirm
 * receipt, cancel, delete or pay for it, reporting changes to the caller through
 * setResult(RESULT_OK). onCreate draws the screen from the extra, then posts a detail request
 * whose reply overwrites the recipient, quantity, total, cached price and status. The shared
 * entity holds the state: its distribution status picks which buttons appear and which dialog the
 * delete button opens, and its price is what the online check and both payment paths send. Each
 * action opens a confirmation dialog that issues one POST, and every request shows the loading
 * dialog in onStart and hides it in onFinish or onFailure. Payment runs checkGoodsOnline, then
 * either a payment-type chooser or a price-change prompt, then payOrder, which goes to Alipay
 * through PayUtil or to WeChat through a server prepay call.
 */
package com.calvemex.community.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.alipay.PayUtil;
import com.alipay.Product;
import com.alipay.Result;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.MyPeiSongEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.ToastUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the back, confirm, delete and pay buttons itself; the pay button's listener is
 * attached only in the unpaid case inside initView.
 */
public class PeiSongActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * These fields are filled by ViewUtils.inject in onCreate from the ids in activity_peisong and
	 * stay null until that call.
	 */
	@ViewInject(R.id.back_btn) private LinearLayout backBtn;
	@ViewInject(R.id.title) private TextView title;
	@ViewInject(R.id.peisong_image) private ImageView image;
	@ViewInject(R.id.peisong_Num) private TextView peisong_Num;
	@ViewInject(R.id.orderRemark) private TextView orderRemark;
	@ViewInject(R.id.goodsNum) private TextView goodsNum;
	@ViewInject(R.id.orderPrice) private TextView orderPrice;
	@ViewInject(R.id.peisong_Status) private TextView status;
	@ViewInject(R.id.peisong_ok) private Button ok;
	@ViewInject(R.id.peisong_delete) private Button delete;
	@ViewInject(R.id.peisongTime) private TextView peisongTime;
	@ViewInject(R.id.orderName)	private TextView name;
	@ViewInject(R.id.orderPhone) private TextView phone;
	@ViewInject(R.id.orderAddress) private TextView address;
	@ViewInject(R.id.peisonh_total) private TextView total;
	@ViewInject(R.id.btn_pay) private Button btnPay;
	/**
	 * Index order matters: showDialog records the tapped row index, and payOrder treats 0 as
	 * Alipay and 1 as WeChat.
	 */
	final String[] payType = { "支付宝", "微信"};
	/**
	 * Starts at 0 as an int field, matching the row preselected in showDialog, so paying without
	 * touching the list, or through the price-change prompt, takes the Alipay branch unless an
	 * earlier choice changed it.
	 */
	private int selectedIndex;
	
	/**
	 * Comes from the intent and is changed in place: the detail reply sets status and price, the
	 * online check may replace the price, and a cancel sets status 4. Later clicks and payments
	 * read these updated values.
	 */
	private MyPeiSongEntity entity;
	private boolean payStatus;
	private SharePreferenceUtil spData;
	private LoadingWaitUtil lodingUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_peisong);
		// The extra must be present, since initView and every request read entity directly.
		entity =(MyPeiSongEntity) getIntent().getSerializableExtra("peisong");
		// Must run after setContentView so the annotated views exist, and before initView, which
		// uses them.
		ViewUtils.inject(this);
		// Supplies the user id, house id and user name that the confirm request and both payment
		// order strings embed.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodingUtil=new LoadingWaitUtil(this);
		initView();
		// The screen is first drawn from the extra alone; this reply then refreshes recipient
		// details, quantity, total and the cached price and status.
		requestDataForDetail(entity.getDistributionId()+"");
	}

	private void initView() {
		ok.setOnClickListener(this);
		delete.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		title.setText("配送详情");
		backBtn.setVisibility(View.VISIBLE);
		
		// Preliminary total from the extra: price 12.5 and quantity 2 read 合计：￥25.0, because a
		// double is concatenated with its decimal point. The detail reply rewrites it.
		total.setText("合计：￥"+entity.getGoodsPrice() * entity.getGoodsNum());
		peisong_Num.setText(""+entity.getDistributionId());
		peisongTime.setText(entity.getCreateTime());
		orderRemark.setText(entity.getGoodsName());
		orderPrice.setText(entity.getGoodsPrice()+"");
		goodsNum.setText(entity.getGoodsNum()+"");
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL+entity.getGoodsImage(), image);
		// Status 1 and any unknown value show the cancel wording and hide confirm; 2 keeps confirm
		// and hides delete; 3 and 4 hide confirm and relabel delete for removal.
		switch (entity.getDistributionStatus()) {
		case 1:
			status.setText("配送状态:未配送");
			delete.setText("取消配送");
			ok.setVisibility(View.GONE);
			
			// When the order status is "0" in status 1, the cancel button is hidden and the pay
			// button takes its place with this activity as listener.
			if(entity.getOrderStatus().equals("0")){
				delete.setVisibility(View.GONE);
				btnPay.setVisibility(View.VISIBLE);
				btnPay.setOnClickListener(this);
			}
			break;
		case 2:
			status.setText("配送状态:配送中");
			delete.setVisibility(View.GONE);
			break;
		case 3:
			status.setText("配送状态:配送完成");
			ok.setVisibility(View.GONE);
			delete.setText("删除配送");
			break;
		case 4:
			status.setText("配送状态:取消配送");
			ok.setVisibility(View.GONE);
			delete.setText("删除配送");
			break;
		default:
			status.setText("配送状态:未配送");
			delete.setText("取消配送");
			ok.setVisibility(View.GONE);
			break;	
		}
	}
	
	/**
	 * Fetches the delivery detail; empty content, a non-zero status or unparseable JSON leave the
	 * values initView drew.
	 */
	private void requestDataForDetail(String distributionId){
		String url = DConfig.getUrl("goods/goodsDistributionController/distributionDetail.do");
		RequestParam param = new RequestParam();
		param.put("distributionId", distributionId);
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		AbStringHttpResponseListener mAbStringHttpResponseListener = new AbStringHttpResponseListener() {
		@Override
		public void onSuccess(int statusCode, String content) {
		super.onSuccess(statusCode, content);		
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONObject jsonObject = new JSONObject(content);
				Log.e("peisong", ":"+content);
				double goodprice=0.0;
				int goodnum=0;
				// As in the other requests here, a status of "0" counts as success.
				if (jsonObject.optString("status").equals("0")) {
					JSONObject object = jsonObject.optJSONObject("result");
					name.setText(object.optString("acceptUserName"));
					phone.setText(object.optString("phone"));
					address.setText(object.optString("acceptAddress"));
					int distributionStatus = object.optInt("distributionStatus");
					// Each pass overwrites price and quantity, so with several entries the values
					// shown and stored are those of the last one; with no array or an empty one
					// both stay 0 and the stored price becomes 0.0.
					JSONArray jsonArray1 = object.optJSONArray("goodsOrderDetailData");
					for(int j=0;jsonArray1!=null&&j<jsonArray1.length();j++){
						JSONObject object1 = jsonArray1.getJSONObject(j);
						goodprice=object1.optDouble("goodPrice");
						goodnum=object1.optInt("productNum");
					}
					// Writing back into entity makes the delete button's dialog choice and every
					// payment amount follow the server's values rather than the extra's.
					entity.setDistributionStatus(distributionStatus);
					entity.setGoodsPrice(goodprice);
					// For goodPrice 8.0 and productNum 3 this shows 合计：￥24.0, an int times a
					// double giving a double.
					total.setText("合计：￥"+goodnum*goodprice+"");
					goodsNum.setText(goodnum+"");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		}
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
		public void onFailure(int statusCode, String content, Throwable error) {
			super.onFailure(statusCode, content, error);			
			lodingUtil.cancelAlertDialog();
			}
		};
		mAbHttpUtil.post(url, param, mAbStringHttpResponseListener);
	}
	
	// 检测商品订单是否可在线支付
	private void checkGoodsOnline() {
		// Asks the server whether the order can be paid online at the cached price before any
		// payment starts.
		String url = DConfig.getUrl("goods/goodsOrderController/checkOrderOnline.do");
		RequestParam rp = new RequestParam();
		rp.put("goodsId", entity.getGoodsId());
		rp.put("orderId",entity.getOrderId() + "");
		rp.put("price", entity.getGoodsPrice() + "");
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
						// Status 0 with result 1 opens the payment chooser, result 2 asks for
						// reconfirmation at a changed price, and any other result or a non-zero
						// status shows the server message.
						int status = jsonObject.optInt("status");
						String msg = jsonObject.optString("message");// 返回信息
						if (status == 0) {// 表示操作成功
							int result = jsonObject.optInt("result");
							if (result == 1) {
								showDialog();
							} else if (result == 2) { // 表示商品价格有变
								// The new totalPrice replaces the cached price, so the prompt and
								// payOrder use it; a missing or non-numeric value throws
								// NumberFormatException, caught below, and no dialog appears.
								entity.setGoodsPrice(
										Double.parseDouble(jsonObject.optString("totalPrice")));
								showIosDialog();
							}else{
								ToastUtil.showLong(PeiSongActivity.this, msg);
							}
						} else {// 表示操作不成功
							ToastUtil.showLong(PeiSongActivity.this,msg);
						}

					}
				} catch (Exception e) {
					// Any parse failure is only logged; the loading dialog still closes in
					// onFinish.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				ToastUtil.showShort(PeiSongActivity.this, error.getMessage());
			}

			@Override
			public void onFinish() {
				lodingUtil.cancelAlertDialog();
			}
		});
	}
	
	/**
	 * Shown when the server reports a changed price; confirming pays with the current
	 * selectedIndex without reopening the chooser, while cancel, back or a touch outside dismisses
	 * it without paying.
	 */
	private void showIosDialog() {
		final Dialog dialog =new Dialog(PeiSongActivity.this, R.style.MyDialogStyle2);
		dialog.setContentView(R.layout.customdialog);
		TextView message=(TextView) dialog.findViewById(R.id.message);
		message.setText("商品价格已被商家调整为："+entity.getGoodsPrice()+"确定要付款吗？");
		Button confirm_btn=(Button) dialog.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				payOrder();
			}
		});
		Button cancel_btn=(Button) dialog.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
	}
	
	/**
	 * Sends userDeleteFlag 1 with the distribution and order ids; on success the activity finishes
	 * with RESULT_OK, otherwise it stays open with a toast.
	 */
	private void requestForDelete(){
		String url = DConfig.getUrl("goods/goodsDistributionController/deleteDistribution.do");
		RequestParam param = new RequestParam();
		param.put("userDeleteFlag", "1");
		param.put("distributionId", entity.getDistributionId()+"");
		param.put("orderId", entity.getOrderId()+"");
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		AbStringHttpResponseListener mAbStringHttpResponseListener = new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				if (TextUtils.isEmpty(content)) {
					ToastUtil.showLong(PeiSongActivity.this, "获取数据失败！");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(content);
						Log.e("peisong", ":"+content);
						if (jsonObject.optString("status").equals("0")) {
							ToastUtil.showLong(PeiSongActivity.this, "删除成功");
							setResult(RESULT_OK);
				    		finish();
						} else {
							ToastUtil.showLong(PeiSongActivity.this, "无数据！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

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
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				lodingUtil.cancelAlertDialog();
				}
			};
		mAbHttpUtil.post(url, param, mAbStringHttpResponseListener);
	}
	
	/**
	 * On success the screen switches in place to the cancelled state and entity's status becomes
	 * 4, so the next tap on the same button opens the delete dialog instead of the cancel one.
	 */
	private void requestForQuXiao(){
		String url = DConfig.getUrl("goods/goodsDistributionController/cancelGoodsDistribution.do");
		RequestParam param = new RequestParam();
		param.put("distributionId", entity.getDistributionId()+"");
		param.put("orderId", entity.getOrderId()+"");
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		AbStringHttpResponseListener mAbStringHttpResponseListener = new AbStringHttpResponseListener() {
		@Override
		public void onSuccess(int statusCode, String content) {
		super.onSuccess(statusCode, content);		
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showLong(PeiSongActivity.this, "获取数据失败！");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(content);
				Log.e("peisong", ":"+content);
				if (jsonObject.optString("status").equals("0")) {
					ToastUtil.showLong(PeiSongActivity.this, "取消成功");
					status.setText("配送取消");
					ok.setVisibility(View.GONE);
					delete.setVisibility(View.VISIBLE);
					delete.setText("删除配送");
					entity.setDistributionStatus(4);
					setResult(RESULT_OK);
				} else {
					ToastUtil.showLong(PeiSongActivity.this, "无数据！");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		}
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
		public void onFailure(int statusCode, String content, Throwable error) {
			super.onFailure(statusCode, content, error);			
			lodingUtil.cancelAlertDialog();
			}
		};
		mAbHttpUtil.post(url, param, mAbStringHttpResponseListener);
	}
	
	/**
	 * Confirms receipt by sending status 3 and type 3 with the stored user id. On success only the
	 * views change and entity's status keeps its old value, which is not 1, so the delete button
	 * then opens the delete dialog.
	 */
	private void requestData(){
		String url = DConfig.getUrl("goods/goodsDistributionController/updateDistribution.do");
		RequestParam param = new RequestParam();
		param.put("userId", spData.getUserId());
		param.put("type", "3");
		param.put("distributionStatus", "3");
		param.put("distributionId", entity.getDistributionId()+"");
		param.put("orderId", entity.getOrderId()+"");
		Log.d("userId", spData.getUserId()+"");
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		AbStringHttpResponseListener mAbStringHttpResponseListener = new AbStringHttpResponseListener() {
		@Override
		public void onSuccess(int statusCode, String content) {
		super.onSuccess(statusCode, content);		
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showLong(PeiSongActivity.this, "获取数据失败！");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(content);
				Log.e("peisong", ":"+content);
				if (jsonObject.optString("status").equals("0")) {
					ToastUtil.showLong(PeiSongActivity.this, "确认成功");
					status.setText("配送完成");
					ok.setVisibility(View.GONE);
					delete.setVisibility(View.VISIBLE);
					delete.setText("配送删除");
					setResult(RESULT_OK);
				} else {
					ToastUtil.showLong(PeiSongActivity.this, "无数据！");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		}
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
		public void onFailure(int statusCode, String content, Throwable error) {
			super.onFailure(statusCode, content, error);
			lodingUtil.cancelAlertDialog();
			}
		};
		mAbHttpUtil.post(url, param, mAbStringHttpResponseListener);
	}
	@Override
	public void onClick(View v) {
		// The delete button's action depends on the cached status: 1 leads to the cancel dialog,
		// anything else to the delete dialog.
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.peisong_ok:
			peiSongOkDialog();
			break;
		case R.id.peisong_delete:
			if(entity.getDistributionStatus() == 1){
				quXiaoOkDialog();
			}else {
				deleteDialog();
			}
			break;
		case R.id.btn_pay:
			checkGoodsOnline();
			break;
		default:
			break;
		}
	}

	/**
	 * Given to PayUtil in payOrder; msg.obj must be a String for Result to parse. Only what == 1
	 * with a successful result closes the screen with RESULT_OK, and every other outcome leaves it
	 * open.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case 1:
				if (result.isPaySuccess()) {
					setResult(RESULT_OK);
					PeiSongActivity.this.finish();
				}
				break;
			case 0:
				break;
			}
		}
	};

	/**
	 * Payment-type chooser with row 0 preselected; tapping a row only records selectedIndex, and
	 * the positive button starts payOrder with it.
	 */
	private void showDialog() {
		AlertDialog dialog = new AlertDialog.Builder(PeiSongActivity.this)
				.setPositiveButton("立即支付",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
									payStatus = true;
									payOrder();
								}
						}).setSingleChoiceItems(payType, 0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								selectedIndex = which;
							}
						}).create();
		dialog.show();
	}
	
	// 支付 宝 和 微信 支付订单
	private void payOrder() {
		// 判断是支付宝还是微信
				if (selectedIndex == 0) {// 支付宝
					// The Alipay order id joins order, user, house and shop ids with underscores:
					// order 15, user 7, house 3 and shop 9 give 15_7_3_9.
					String panicId = entity.getOrderId()+"";
					final Product product = new Product();
					product.setOrderId(panicId+"_"+spData.getUserId()+"_"+spData.getHouseId()+"_"+entity.getShopId());
					product.setSubject(panicId+"_"+entity.getShopName()+"_店名_"+spData.getUserName()+"_安卓");
					product.setBody(panicId+"_"+entity.getGoodsName()+"_商品_"+spData.getUserName()+"_安卓");
					// Charges the cached price, which the detail reply or the online check may
					// already have replaced.
					product.setPrice(entity.getGoodsPrice() + "");
					product.setCallBackUrl(DConfig.getUrl("goods/goodsOrderController/goodsOrderPayment.do"));
					product.setType(2);
					PayUtil pay = new PayUtil(PeiSongActivity.this, mHandler);
					// 开始支付
					pay.pay(product);
				} else if (selectedIndex == 1) {// 微信
					// Passes the same order and shop ids; Weixinpay builds the matching id with an
					// extra suffix.
					Weixinpay(entity.getOrderId()+"",entity.getShopId(),  entity.getGoodsPrice()+ "");
				}
	}
	
	/********** 微信开放平台支付接口 *****************************/
	private void Weixinpay(String orderid,String shopId, String total) {
		RequestParam param = new RequestParam();
		// Same layout as the Alipay order id plus a trailing _2, so the example above becomes
		// 15_7_3_9_2.
		param.put("id",orderid+"_"+spData.getUserId()+"_"+spData.getHouseId()+"_"+shopId+"_2");// 订单ID_用户ID_社区ID_店铺ID_2
		param.put("body", "订单号:"+orderid);
		param.put("fee", total);
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("user/userController/weixinPrepay.do"), param, new AbStringHttpResponseListener() {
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
							if (!TextUtils.isEmpty(content)) {// 判断JSON是否为空
								JSONObject jsonObj=new JSONObject(content);
								int status = jsonObj.optInt("status");
								String msg = jsonObj.optString("message");// 返回信息
								if (status == 0) {
									JSONObject object = jsonObj.optJSONObject("result");
									// getString throws if appid is absent, and a missing result
									// object leaves object null; both end in the catch below,
									// which shows the exception message.
									String appId = object.getString("appid");
									PayReq req = new PayReq();
									req.appId = appId;
									req.nonceStr = object.optString("nonce_str");
									req.packageValue = object.optString("packageValue");
									req.partnerId = object.optString("mch_id");
									req.prepayId = object.optString("prepay_id");
									req.timeStamp = object.optString("timeStamp");
									req.sign = object.optString("sign");
									// The API is created without an app id and registered with the
									// server-supplied one before sendReq hands the request to the
									// WeChat app.
									IWXAPI msgApi = WXAPIFactory.createWXAPI( PeiSongActivity.this, null);
									msgApi.registerApp(appId);
									msgApi.sendReq(req);

								}else{
									ToastUtil.showLong(PeiSongActivity.this,msg);
							}
					}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showLong(PeiSongActivity.this, e.getMessage());
					}
				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					ToastUtil.showShort(PeiSongActivity.this, error.getMessage());
					lodingUtil.cancelAlertDialog();
					super.onFailure(statusCode, content, error);
			}
		});
	}
	/************** 微信开放平台支付接口 End **********************/
	
	// 签收确认对话框
	private void peiSongOkDialog() {
		// Asks before confirming receipt; only the positive button sends requestData, and the
		// negative one just shows a toast.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage("是否签收");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				requestData();
			}
		});
		dialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getBaseContext(), "您取消了签收", Toast.LENGTH_LONG).show();
			}
		});
		dialog.create();
		dialog.show();
	}
	
	// 取消 对话框
	private void quXiaoOkDialog() {
		// Asks before cancelling; only the positive button calls requestForQuXiao, and the
		// negative one simply closes the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage("是否取消");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				requestForQuXiao();
			}
		});
		dialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.create();
		dialog.show();
	}
	

	
	// 删除 对话框
	private void deleteDialog() {
		// Asks before deleting; only the positive button calls requestForDelete, and the negative
		// one simply closes the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage("是否删除");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				requestForDelete();
			}
		});
		dialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.create();
		dialog.show();
	}

}
