/*
 * Shows one product's details, lets the user pick a quantity, and places an order for it. onCreate
 * reads the GoodsEntity passed in the Intent, then posts its goodsId to the detail endpoint. The
 * reply is copied back into that same entity and drawn into the banner, text views and image list.
 * The buy button checks certification and house data before sendPlaceOrder posts price times
 * quantity. A popup, built on demand, offers the store numbers from the "phone" extra and reuses
 * onClick for its buttons.
 */
package com.calvemex.community.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.sliding.AbSlidingPlayView;
import com.alibaba.fastjson.JSONArray;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.GoodsEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.widget.CustomIosDialog;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品详情
 *
 */
public class GoodsDetailActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.goodsUnit)
	private TextView goodsUnit;
	@ViewInject(R.id.goods_name)
	private TextView tvGoodsName;
	@ViewInject(R.id.new_price)
	private TextView newPrice;
	@ViewInject(R.id.goods_price)
	private TextView tvGoodsPrice;
	@ViewInject(R.id.store_place)
	private TextView tvStorePlace;
	@ViewInject(R.id.mAbSlidingPlayView)
	private AbSlidingPlayView mSlidingPlayView;
	private boolean isPeiSong = false;
	private String peiSongName = "";
	private String peiSongPhone = "";
	private String peiSongPlace = "";
	@ViewInject(R.id.title)
	private TextView title;
	/**
	 * Arrives in the Intent as "entity" and must carry goodsId; the detail reply then overwrites
	 * its fields in place, and sendPlaceOrder reads the overwritten values.
	 */
	private GoodsEntity entity;
	@ViewInject(R.id.buy_btn)
	private Button buyBtn;
	private LoadingWaitUtil lodUtil;
	private SharePreferenceUtil spData;
	/**
	 * Banner and detail image height: two thirds of the inherited screenWidth, so a 1080 px wide
	 * screen gives 720.
	 */
	private int disHeight;
	@ViewInject(R.id.linearLayout_imgUrls)
	private LinearLayout imgUrls;
	@ViewInject(R.id.btn_count)
	private TextView tvNumberCount;
	@ViewInject(R.id.btn_plus)
	private Button btNumberAdd;
	@ViewInject(R.id.btn_mins)
	private Button btNumberCut;
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.activity_goods_detail_call_phone)
	private ImageView ivCallPhone;
	@ViewInject(R.id.store_info)
	private TextView storeInfo;
	/**
	 * Comma-separated store numbers from the "phone" Intent extra, split only when the store_phone
	 * case runs.
	 */
	private String phone;
	/**
	 * Rebuilt by every initPopWindow call; the phone1, phone2 and cancel cases dismiss it, which
	 * works because those buttons exist only inside it.
	 */
	private PopupWindow popupWindow;
	private String flag;
	/**
	 * The first and second numbers last offered in the popup, which the phone1 and phone2 cases
	 * dial; phone4 is "" when only one number was given.
	 */
	private String phone3;
	private String phone4;

	/**
	 * ACTION_CALL places the call at once instead of opening the dialer, so Android requires the
	 * CALL_PHONE permission for it.
	 */
	public static void call(Context context, String phone) {
		context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phone)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		// Must run before initView, which registers listeners on fields this call fills.
		ViewUtils.inject(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodUtil = new LoadingWaitUtil(this);
		// Runs before the request because it loads entity, whose goodsId the request sends.
		initView();
		sendRequestForGetGroupDetail();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		// No null check: a missing "entity" extra fails as soon as the request reads
		// entity.goodsId.
		entity = (GoodsEntity) getIntent().getSerializableExtra("entity");
		phone = getIntent().getStringExtra("phone");
		disHeight = screenWidth * 2 / 3;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, disHeight);
		mSlidingPlayView.setLayoutParams(params);
		mSlidingPlayView.setNavHorizontalGravity(Gravity.RIGHT);// 设置对齐方式
		buyBtn.setOnClickListener(this);
		title.setText("商品详情");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		buyBtn.setOnClickListener(this);
		btNumberAdd.setOnClickListener(this);
		btNumberCut.setOnClickListener(this);
		ivCallPhone.setOnClickListener(this);

	}

	/**
	 * The loading dialog is shown in onStart and closed in onFinish, and onFailure also closes it.
	 */
	private void sendRequestForGetGroupDetail() {
		String url = DConfig.getUrl("goods/goodsController/goodsDetail.do");
		RequestParam rp = new RequestParam();
		rp.put("goodsId", entity.goodsId);
		AbHttpUtil.getInstance(this).post(url, rp,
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
						Log.i("tag", "onSuccess" + content);
						try {
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObject = new JSONObject(content);
								// Only status "0" updates the screen; other statuses and empty
								// bodies are dropped without a message.
								if (jsonObject.optString("status")
										.equals("0")) {
									JSONObject jsonObj = jsonObject
											.optJSONObject("result");
									// optString gives "" for missing keys, and the checks below
									// also reject the text "null", which a JSON null can come back
									// as.
									entity.shopId = jsonObj.optString("shopId");
									entity.goodsUnit = jsonObj.optString("goodsUnit");
									entity.createTime = jsonObj
											.optString("createTime");
									entity.goodsImage = jsonObj
											.optString("goodsImage");
									entity.goodsPrice = jsonObj
											.optString("goodsPrice");
									entity.goodsId = jsonObj
											.optString("goodsId");
									entity.goodsIntro = jsonObj.optString("goodsIntro");
									entity.goodsName = jsonObj.optString("goodsName");
									entity.shopAddress = jsonObj.optString("shopAddress");
									entity.shopPhone = jsonObj.optString("shopPhone");
									entity.shopPhone2 = jsonObj.optString("shopPhone2");
									entity.goodsImages = jsonObj.optString("goodsImageDetail");
									storeInfo.setText(entity.goodsIntro);
									tvGoodsName.setText(entity.goodsName);
									// A real unit gets a slash, so "kg" after a price reads as
									// "/kg"; otherwise the value is set unchanged.
									if (!TextUtils.isEmpty(entity.goodsUnit	) && !"null".equals(entity.goodsUnit)) {
										goodsUnit.setText("/" +entity.goodsUnit);
									}else{
										goodsUnit.setText(entity.goodsUnit);
									}
									if (!TextUtils.isEmpty(entity.goodsPrice) && !"null".equals(entity.goodsPrice)) {
										tvGoodsPrice.setText("¥"+entity.goodsPrice);
									}
									if (!TextUtils.isEmpty(entity.shopAddress) && !"null".equals(entity.shopAddress)) {
										tvStorePlace.setText(entity.shopAddress);
									}
									
									// The banner always gets exactly one page: the main image
									// under F_PHOTO_URL, or the no_group drawable when there is
									// none; the caption area is hidden in both cases.
									if(!TextUtils.isEmpty(entity.goodsImage) && !"null".equals(entity.goodsImage)){
										View mPlayView = mInflater.inflate(
												R.layout.play_view_item, null);
										ImageView mPlayImage = (ImageView) mPlayView
												.findViewById(R.id.mPlayImage);
										TextView mPlayText = (TextView) mPlayView
												.findViewById(R.id.mPlayText);
										mPlayText.setText("");
										View mlayout = mPlayView
												.findViewById(R.id.layout);
										mlayout.setVisibility(View.INVISIBLE);
										BaseApplication.mInstance.display(DConfig.F_PHOTO_URL +entity.goodsImage,mPlayImage);
										
										mSlidingPlayView.addView(mPlayView);
									}else{
										View mPlayView = mInflater.inflate(
												R.layout.play_view_item, null);
										ImageView mPlayImage = (ImageView) mPlayView
												.findViewById(R.id.mPlayImage);
										TextView mPlayText = (TextView) mPlayView
												.findViewById(R.id.mPlayText);
										mPlayText.setText("");
										View mlayout = mPlayView.findViewById(R.id.layout);
										mlayout.setVisibility(View.INVISIBLE);
										mPlayImage.setBackgroundResource(R.drawable.no_group);
										mSlidingPlayView.addView(mPlayView);
									}
									
									// String.split drops trailing empty pieces, so "a.jpg,,b.jpg,"
									// gives "a.jpg", "", "b.jpg", and an empty goodsImages gives a
									// single "".
									String[] imageList = entity.goodsImages.split(",");
									// Cleared first so a repeated reply does not stack a second
									// copy of the images.
									imgUrls.removeAllViews();
									if(imageList.length>0&&imageList!=null){
										for (int i = 0; i <imageList.length; i++) {
											ImageView imageView = new ImageView(getBaseContext());
											imageView
													.setPadding(0, 5, 0, 0);
											BaseApplication.mInstance.display(
													DConfig.F_PHOTO_URL
															+imageList[i],
													imageView);
											disHeight = screenWidth * 2 / 3;
											RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
													screenWidth, disHeight);
											imageView
													.setScaleType(ImageView.ScaleType.FIT_XY);
											imageView
													.setLayoutParams(new ViewGroup.LayoutParams(
															params));
											// Empty pieces are still passed to display above but
											// never added to the layout, so only real file names
											// appear.
											if(!imageList[i].equals("")){
												imgUrls.addView(imageView);
											}
										}
									}
									// Hides the page indicator after the single page has been
									// added.
									mSlidingPlayView.HideNavLinearLayout();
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
						lodUtil.cancelAlertDialog();
						// Shows the throwable's own message.
						ToastUtil.showShort(GoodsDetailActivity.this,
								error.getMessage());
					}

				});

	}

	private void showDialog() {
		CustomIosDialog.Builder builder = new CustomIosDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage(R.string.certifity_no);
		builder.setPositiveButton(R.string.sure, null);
		builder.create().show();
	}

	/**
	 * Ordering is refused, with an explanatory dialog, when the stored certification flag is "2"
	 * or the stored cell code differs from the house id.
	 */
	private boolean isAllow() {
		if ("2".equals(spData.getCertificationFlag())
				|| spData.getCellCode() != spData.getHouseId()) {
			showDialog();
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		Intent intent = new Intent();
		// Parsed on every click, so the count view must always hold an integer; its text is the
		// only place the quantity is kept.
		int count = Integer.parseInt(tvNumberCount.getText().toString());
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.buy_btn:
			if (isAllow()) {
				sendPlaceOrder();
			}
			break;
		case R.id.btn_mins:
			// Keeps the quantity at 1 or more: at 1 the minus button does nothing.
			if (count > 1) {
				count--;
				refresh(count);
			}
			break;
		case R.id.btn_plus:
			count++;
			// Caps the quantity at 999: at 999 a plus press computes 1000, shows the toast and
			// leaves the display at 999.
			if(count>999){
				showToast("下单数量最大为999");
			}else{
				refresh(count);
			}
			
			break;
		case R.id.activity_goods_detail_call_phone:
			// Uses shopPhone from the detail reply; a missing or "null" value shows a toast
			// instead of calling.
			if(!TextUtils.isEmpty(entity.shopPhone) && !"null".equals(entity.shopPhone)){
				call(this, entity.shopPhone);
			}else{
				ToastUtil.showShort(this, "商家未预留电话");
			}
			break;
		case R.id.phone1:
			popupWindow.dismiss();
			// ACTION_DIAL only opens the dialer with the number filled in, unlike call.
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phone3));
			startActivity(intent);
			break;
		case R.id.phone2:
			popupWindow.dismiss();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phone4));
			startActivity(intent);
			break;
		case R.id.cancel_button:
			popupWindow.dismiss();
			break;
		case R.id.store_phone:

			if (StringUtils.isEmpty(phone)) {
				showToast("暂无号码,无法拨打!");
			} else {
				// One or two numbers open the popup; a value such as "," splits to zero pieces and
				// shows the toast, and three or more pieces do nothing.
				String[] split = phone.split(",");
				if (split.length == 2) {// 两部电话
					phone3 = split[0];
					phone4 = split[1];
					initPopWindow(phone3, phone4);
					// 设置好参数之后再show
					popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
				} else if (split.length == 1) {// 一部电话
					phone3 = split[0];
					phone4 = "";
					initPopWindow(phone3, phone4);
					// 设置好参数之后再show
					popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
				} else if (split.length == 0) {// 空
					showToast("暂无号码,无法拨打!");
				}
			}
			break;
		}
	}

	/**
	 * Posts one order line for this product, with distribution fixed at "2" and houseId and userId
	 * taken from the stored preferences.
	 */
	private void sendPlaceOrder() {
		if (StringUtils.isEmpty(entity.goodsPrice)) {
			showToast("商品暂无价格,无法下单");
			return;
		}
		String url = DConfig.getUrl("goods/goodsOrderController/placeOrder.do");
		RequestParam params = new RequestParam();
		params.put("shopId", entity.shopId);
		params.put("userId", spData.getUserId());
		params.put("houseId", "" + spData.getHouseId());
		params.put("distribution", "2");
		// The total is unit price times the displayed count, so "12.5" with a count of 3 sends
		// "37.5"; a price that is not numeric throws here.
		Logger.d("toatle", "" + Double.valueOf(entity.goodsPrice)*Integer.valueOf(tvNumberCount.getText().toString().trim()));
		params.put("totalPrice", "" + Double.valueOf(entity.goodsPrice)*Integer.valueOf(tvNumberCount.getText().toString().trim()));

		// data is a JSON array with a single object holding id, name, quantity text and unit
		// price.
		JSONArray array = new JSONArray();
		com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
		try {
			object.put("goodId", entity.goodsId);
			object.put("goodName", entity.goodsName);
			object.put("productNum", tvNumberCount.getText().toString().trim());
			object.put("goodPrice", entity.goodsPrice);
			array.add(object);
		} catch (com.alibaba.fastjson.JSONException e) {
			e.printStackTrace();
		}
		params.put("data", array.toString());
		Logger.d("tag", "data is " + array.toJSONString());
		AbHttpUtil.getInstance(this).post(url, params,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Logger.d("tag", "content is " + content);
						try {
							JSONObject object = new JSONObject(content);
							final String status = object.optString("status");
							String message = object.optString("message");
							String orderId = object.optString("result");
							// On status "0" the returned result is passed to MyOrderActivity1 as
							// orderId with isorder set; the server message is toasted whatever the
							// status.
							if (status.equals("0")) {
								Intent intent = new Intent();
								intent.setClass(
										GoodsDetailActivity.this,
										MyOrderActivity1.class);
								intent.putExtra("orderId", orderId);
								intent.putExtra("isorder", true);
								startActivity(intent);
							}
							ToastUtil.showShort(GoodsDetailActivity.this,
									message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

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
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Shows a fixed failure text instead of the error message.
						ToastUtil.showShort(GoodsDetailActivity.this, "下单失败");
						super.onFailure(statusCode, content, error);
						lodUtil.cancelAlertDialog();
					}
				});
	}

	private void refresh(int count) {
		// The text view is the only store of the quantity, so this is the whole update.
		tvNumberCount.setText(count + "");
	}
	/**
	 * The parameters carry the same values as the phone3 and phone4 fields, which onClick reads
	 * later when a number is chosen.
	 */
	private void initPopWindow(String phone3, String phone4) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.dial_number, null, false);
		// Full-screen and focusable; the background drawable set next is what lets outside touches
		// and the back key dismiss it on older Android versions.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		Button phone1, phone2, cancelBtn;
		phone1 = (Button) contentView.findViewById(R.id.phone1);
		phone2 = (Button) contentView.findViewById(R.id.phone2);
		cancelBtn = (Button) contentView.findViewById(R.id.cancel_button);

		// The second number button is made visible only when a second number exists; otherwise it
		// keeps its layout visibility.
		if (!StringUtils.isEmpty(phone4)) {
			phone2.setVisibility(View.VISIBLE);
			phone2.setText(phone4);
		}
		phone1.setText(phone3);
		// The popup buttons share this activity's onClick, which tells them apart by view id.
		phone1.setOnClickListener(this);
		phone2.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}
}
