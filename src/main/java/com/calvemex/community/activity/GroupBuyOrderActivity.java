/*
 * Collects a quantity and contact details for either a group-buy deal (type 0, backed by a
 * TuangouInfoEntity) or a single goods item (any other type, backed by a GoodsEntity), keeps a
 * running total, and submits an order before handing payment to PayUtil. initView reads the intent
 * extras once in onCreate. onResume then posts a placeOrder request for goods items, which it
 * skips once orderId is set. The plus and minus buttons rewrite num, totalMoney and temp_total
 * through refresh or refresh1. The submit button posts a group or goods order, and the returned id
 * goes to PayUtil, which reports back through mHandler.
 */
package com.calvemex.community.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.alipay.PayUtil;
import com.alipay.Product;
import com.alipay.Result;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.GoodsEntity;
import com.calvemex.community.entity.TuangouInfoEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购订单信息填写页面
 */
public class GroupBuyOrderActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Points at the most recently created instance so other screens can reach it; assigned in
	 * onCreate.
	 */
	public static GroupBuyOrderActivity mInstance;
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.btn_minus)
	private ImageView minusBtn;
	@ViewInject(R.id.btn_plus)
	private ImageView plusBtn;
	@ViewInject(R.id.btn_count)
	private TextView countTxt;
	@ViewInject(R.id.btn_submit)
	private Button submitBtn;
	@ViewInject(R.id.btn_submit1)
	private Button submitBtn1;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.total_price)
	private TextView totalPrice;
	@ViewInject(R.id.store_name)
	private TextView storeName;
	@ViewInject(R.id.user_name)
	private EditText userName;
	@ViewInject(R.id.user_phone)
	private EditText userPhone;

	private TuangouInfoEntity entity;
	private SharePreferenceUtil spData;
	private String shopId;
	private int type;
	private GoodsEntity goodsEntity;
	private ProgressDialog dialog;
	/**
	 * Receives PayUtil's outcome with the raw result string in msg.obj; only what == 1 with a
	 * successful Result has any effect.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Result is built before the switch, so every message sent here must carry a String in
			// obj.
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case 1:
				if (result.isPaySuccess()) {
					// For a group-buy the detail screen is closed too if it is still alive, and
					// the user lands on MyGroupActivity; for goods the raw result string is
					// toasted and only this screen closes.
					if (type == 0) {
						if (GroupBuyDetailActivity.mInstance != null) {
							GroupBuyDetailActivity.mInstance.finish();
						}
						finish();
						Intent intent = new Intent();
						intent.setClass(GroupBuyOrderActivity.this,
								MyGroupActivity.class);
						startActivity(intent);
					} else {
						ToastUtil.showShort(GroupBuyOrderActivity.this,
								(String) msg.obj);
						finish();
					}
				}

				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbuy_order_layout);
		mInstance = this;
		ViewUtils.inject(this);
		// lodUtil must exist before initView and onResume, because every request listener shows
		// and cancels its dialog.
		lodUtil = new LoadingWaitUtil(this);
		// These stored preferences supply the user id, house id, cell code, name, phone and
		// address used by all requests.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The delivery extras are reread on every resume; if the extra is missing, the
			// exception lands in the catch and the three delivery fields keep their previous
			// values.
			isPeiSong = getIntent().getStringExtra("isPeiSong");
			if (isPeiSong.equals("1")) {
				peiSongName=getIntent().getStringExtra("peisong_name");
				peiSongPhone=getIntent().getStringExtra("peiSongPhone");
				peiSongPlace=getIntent().getStringExtra("peiSongPlace");
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 初始化进度条
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("正在加载中...\n请稍后");
		dialog.show();
		requestUrl();

	}

	/**
	 * Posts a one-line placeOrder for the goods item with productNum fixed at "1", adding
	 * recipient fields only when isPeiSong is "1"; on status "1" the response's orderId is stored,
	 * otherwise its info text is toasted.
	 */
	private void requestUrl() {
		// Group-buys (goodsEntity null) and screens already holding an orderId return at once, so
		// resuming after an order was created does not place another.
		if (goodsEntity == null || !orderId.equals("")) {
			dialog.dismiss();
			return;
		}
		RequestParam params=new RequestParam();
		params.put("userId", spData.getUserId());
		params.put("shopId", shopId);
		params.put("houseId", spData.getHouseId()+"");
		params.put("distribution", isPeiSong);
		if("1".equals(isPeiSong)){
			params.put("acceptUserName", peiSongName);
			params.put("acceptAddress", peiSongPlace);
			params.put("phone", peiSongPhone);
			
		}
		// The data parameter is a one-element array string, e.g.
		// [{"goodId":…,"goodName":…,"productNum":"1","goodPrice":…}].
		JSONArray array=new JSONArray();
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("goodId", goodsEntity.goodsId);
			jsonObject.put("goodName", goodsEntity.goodsName);
			jsonObject.put("productNum", "1");
			jsonObject.put("goodPrice", goodsEntity.goodsPrice);
			array.put(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("data", array.toString());
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("goods/goodsOrderController/placeOrder.do"), params, new AbStringHttpResponseListener(){

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content); 
				try {
					JSONObject jsonObject = new JSONObject(content);
					// A reply without status or orderId throws JSONException, which is only
					// logged, leaving orderId unchanged.
					if(jsonObject.getString("status").equals("1")){
						orderId=jsonObject.getString("orderId");
						Logger.d("tag", "ordId is "+orderId);
					}else{
						ToastUtil.showShort(GroupBuyOrderActivity.this, jsonObject.getString("info"));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			@Override
			public void onFinish() {
				super.onFinish();
 
				lodUtil.cancelAlertDialog();
				dialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();

				lodUtil.showAlertDialog();
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
 
				lodUtil.cancelAlertDialog();
				dialog.dismiss();
			}
			
		});
		
	}

	/**
	 * Type 0 expects a TuangouInfoEntity under "entity", any other type a GoodsEntity; the other
	 * entity stays null, which is why later code branches on type or on goodsEntity being null.
	 * For goods, both totalMoney and temp_total start at the unit price; for a group-buy only
	 * totalMoney is set here.
	 */
	private void initView() {
		shopId = getIntent().getStringExtra("shopId");
		type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			entity = (TuangouInfoEntity) getIntent().getSerializableExtra(
					"entity");
			storeName.setText(entity.getTuangouTitle());
			totalPrice.setText("￥" + entity.getGroupPrice());
			totalMoney = entity.getGroupPrice();
		} else {
			goodsEntity = (GoodsEntity) getIntent().getSerializableExtra("entity");
			storeName.setText(goodsEntity.goodsName);
			totalPrice.setText("￥" + goodsEntity.goodsPrice);
			totalMoney = goodsEntity.goodsPrice;
			temp_total = goodsEntity.goodsPrice;
		}
		title.setText("提交订单");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		countTxt.setText("1");
		minusBtn.setOnClickListener(this);
		plusBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		submitBtn1.setOnClickListener(this);

		// Profile fields stored as the literal string "null" are shown as empty boxes.
		userName.setText(spData.getRealName().equals("null") ? "" : spData
				.getRealName());
		userPhone.setText(spData.getMobilePhone().equals("null") ? ""
				: spData.getMobilePhone());
	}

	/**
	 * Multiplies the goods price string by count with BigDecimal so decimals stay exact, e.g.
	 * "12.50" × 3 gives 37.50, stored in totalMoney and temp_total and shown as "￥37.50"; the
	 * price must be a string BigDecimal can parse.
	 */
	private void refresh(int count) {
		num = count;
		countTxt.setText(String.valueOf(count));
		BigDecimal total = new BigDecimal(0);
		BigDecimal dataPrice = new BigDecimal(goodsEntity.goodsPrice);
		BigDecimal dataCount = new BigDecimal(count);
		total = dataPrice.multiply(dataCount);
		totalMoney = total + "";
		totalPrice.setText("￥" + total);
		temp_total = String.valueOf(total);
	}

	/**
	 * 刷新界面价格
	 * 
	 * @param count
	 */
	private void refresh1(int count) {
		// Same arithmetic as refresh but on the group price; onClick has already capped count at
		// entity.getNum() before calling.
		num = count;
		countTxt.setText(String.valueOf(count));
		BigDecimal total = new BigDecimal(0);
		BigDecimal dataPrice = new BigDecimal(entity.getGroupPrice());
		BigDecimal dataCount = new BigDecimal(count);
		total = dataPrice.multiply(dataCount);
		totalMoney = total + "";
		totalPrice.setText("￥" + total);
		temp_total = String.valueOf(total);
	}

	/**
	 * 进行网络请求得到数据
	 */
	private void sendRequestForInsertGroupOrder(final String name,
			final String phone) {
		// Group order: sends the on-screen count, totalMoney, the entity's store id as shopId, its
		// tuangou id as temp1 and entity.getCount() as distributionSurplusNum. Success here is
		// status 0 (placeOrder uses "1"), and the result string becomes the order id passed to
		// PayUtil with totalMoney as the price.
		RequestParam rp = new RequestParam();
		rp.put("userId", spData.getUserId());
		rp.put("orderStatusLink", "");
		rp.put("orderStatus", "");
		rp.put("shopId", entity.getStoreId());
		rp.put("orderType", "1");
		// The quantity is read from countTxt, which refresh1 keeps equal to num.
		rp.put("productNum", countTxt.getText().toString());
		rp.put("receiveUserName", name);
		rp.put("totalprice", totalMoney);
		rp.put("receiveAddress", "");
		rp.put("telephone", phone);
		rp.put("remark", "");
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		rp.put("temp1", entity.getTuangouId());
		rp.put("distributionSurplusNum",
				String.valueOf(entity.getCount()));
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("orderItem/orderItemController/add.do"), rp,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
						lodUtil.showAlertDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						lodUtil.cancelAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);

						try {
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String msg = jsonObj.optString("message");
								if (status == 0) {
									String orderId = jsonObj.optString("result");
									Product product = new Product();
									product.setOrderId(orderId);// 订单号
									product.setSubject(entity.getTuangouTitle());// 商品名称,例如6个鸡蛋
									product.setBody(String.valueOf(spData.getCellCode()));// 商品描述
									product.setPrice(totalMoney);
									product.setCallBackUrl(DConfig.getUrl("orderItem/orderItemController/orderPayment.do"));// 支付成功后的服务器回调URL
									product.setType(1);
									// 调用支付宝支付，包名：com.alipay
									PayUtil mPayUtil = new PayUtil(
											GroupBuyOrderActivity.this,
											mHandler);
									mPayUtil.pay(product);

								} else {
									ToastUtil.showShort(
											GroupBuyOrderActivity.this, msg);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						ToastUtil.showShort(GroupBuyOrderActivity.this,
								error.getMessage());
					}

				});
	}

	/**
	 * Current quantity, starting at 1 to match the "1" written to countTxt; refresh and refresh1
	 * update it and requestGoods sends it.
	 */
	private int num = 1;
	/**
	 * Total as a string, used by the group order and its payment, and passed as "pay" to the web
	 * payment screen.
	 */
	private String totalMoney;
	/**
	 * Goods total used by requestGoods as both totalprice and payment price; for group-buys it is
	 * only set once refresh1 runs.
	 */
	private String temp_total;
	private LoadingWaitUtil lodUtil;
	/**
	 * Delivery fields default to "" so requestUrl can run before onResume fills them.
	 */
	private String isPeiSong="";
	private String peiSongName="";
	private String peiSongPhone="";
	private String peiSongPlace="";
	/**
	 * Empty means no order has been created yet; once requestUrl or requestGoods stores an id,
	 * requestUrl stops sending placeOrder.
	 */
	private String orderId = "";


	/**
	 * Goods order with quantity num and total temp_total, taking the receive address from stored
	 * preferences; on status 0 the result is stored in orderId and passed to PayUtil with the same
	 * callback URL as the group path, and the server message is toasted either way.
	 */
	private void requestGoods(final String name,
			final String phone) {
		RequestParam rp = new RequestParam();
		rp.put("goodsId", goodsEntity.goodsId);
		rp.put("shopId", shopId);
		rp.put("userId", spData.getUserId());
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		rp.put("productNum", String.valueOf(num));
		Log.d("tag", "temp_total:" + temp_total);
		rp.put("totalprice", temp_total);
		rp.put("receiveUserName", name);
		rp.put("receiveAddress", spData.getAddress());
		rp.put("telephone", phone);
		rp.put("remark", "");
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("goods/goodsOrderController/add.do"), rp,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();

						lodUtil.showAlertDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();

						lodUtil.cancelAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);

						try {
							if (!StringUtils.isEmpty(content)) {
								Logger.d("tag", "content:" + content);
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String msg = jsonObj.optString("message");
								if (status == 0) {
									orderId = jsonObj.optString("result");
									Product product = new Product();
									product.setOrderId(orderId);// 订单号
									product.setSubject(goodsEntity.goodsName);// 商品名称,例如6个鸡蛋
									product.setBody(String.valueOf(spData.getCellCode()));// 商品描述
									product.setPrice(temp_total);
									product.setCallBackUrl(DConfig
											.getUrl("orderItem/orderItemController/orderPayment.do"));// 支付成功后的服务器回调URL
									product.setType(1);
									// 调用支付宝支付，包名：com.alipay
									PayUtil mPayUtil = new PayUtil(
											GroupBuyOrderActivity.this,
											mHandler);
									mPayUtil.pay(product);
									ToastUtil.showShort(
											GroupBuyOrderActivity.this, msg);
								} else {

									ToastUtil.showShort(
											GroupBuyOrderActivity.this, msg);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						Log.d("tag", "onFailure:" + content);
						ToastUtil.showShort(GroupBuyOrderActivity.this,
								error.getMessage());
					}

				});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The quantity is parsed from the label on each click; the label only ever holds digits
		// written by initView, refresh or refresh1.
		int count = Integer.parseInt(countTxt.getText().toString());
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_plus:
			count++;
			if (type == 0) {
				// Group-buys stop at entity.getNum(): with a limit of 5 and the label at 5, count
				// becomes 6, so only the toast appears and the label stays 5. Goods have no upper
				// bound here.
				if (count > entity.getNum()) {
					showToast("下单数量最大为" + entity.getNum());
				} else {
					refresh1(count);
				}
			} else {
				refresh(count);
			}

			break;
		case R.id.btn_minus:
			// Minus does nothing at 1, so the quantity never drops below 1.
			if (count > 1) {
				count--;
				if (type == 0)
					refresh1(count);
				else {
					refresh(count);
				}
			}
			break;
		case R.id.btn_submit1:
			// Opens WebView2Activity directly without any server order or contact checks, passing
			// totalMoney as "pay" and the current time in milliseconds as "no".
			Intent intent1 = new Intent(this, WebView2Activity.class);
			intent1.putExtra("pay", totalMoney);
			long curTimeMillis = System.currentTimeMillis();
			String timeStamp = Long.toString(curTimeMillis);
			intent1.putExtra("no", timeStamp);
			startActivity(intent1);
			break;
		case R.id.btn_submit:
			String name = userName.getText().toString();
			String phone = userPhone.getText().toString();
			// Name and phone must both be non-empty before any order request is sent; type then
			// picks the group or goods endpoint.
			if (StringUtils.isEmpty(name)) {
				ToastUtil.showShort(this, "联系人不能为空!");
				break;
			}
			if (StringUtils.isEmpty(phone)) {
				ToastUtil.showShort(this, "联系电话不能为空!");
				break;
			}

			if (type == 0) {
				sendRequestForInsertGroupOrder(name, phone);
			} else {
				requestGoods(name, phone);
			}

			break;

		default:
			break;
		}
	}

}
