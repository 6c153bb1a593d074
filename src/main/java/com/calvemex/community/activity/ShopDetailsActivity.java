/*
 * Shows one shop's details screen. It takes a shop id from the launching intent and posts it to
 * the shop details endpoint. The reply fills the name, phone, address and description views,
 * builds the image carousel and loads the first batch of goods into the list. Pulling down resets
 * to page 1 and reloads the details, while pulling up asks the goods list endpoint for the next
 * page and appends to the same list. Both requests share the loading dialog, and both stop the two
 * refresh indicators when done. One click handler opens the dial popup, the dialer, ordering or
 * comments, and a list tap opens goods detail.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.sliding.AbSlidingPlayView;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.app.Macro;
import com.calvemex.community.entity.GoodsEntity;
import com.calvemex.community.entity.SpringBoardrEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.viewcomponent.GoodsAdapter;
import com.calvemex.community.widget.MyListView;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own buttons and for the dial popup's buttons, and as the
 * item listener for the goods list.
 */
public class ShopDetailsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn; // 返回按钮
	@ViewInject(R.id.title)
	private TextView title; // 标题
	@ViewInject(R.id.shop_name)
	private TextView shopName; // 店铺名称
	@ViewInject(R.id.shop_phone)
	private TextView shop_phone; // 店铺电话
	@ViewInject(R.id.shop_address)
	private TextView shop_address; // 店铺地址
	@ViewInject(R.id.shop_desc)
	private TextView shop_desc; // 店铺简介
	@ViewInject(R.id.shop_comment)
	private TextView shop_comment; // 店铺评论
	@ViewInject(R.id.looks)
	private Button looks; // 查看评论

	/**
	 * Shop numbers as shown on screen: telephone, telephone2, or both joined by a comma; onClick
	 * splits this back into parts.
	 */
	private String phone;
	private String shopAddress;
	/**
	 * Numbers picked from phone when the dial popup opens, read back when one of the popup's
	 * buttons is tapped.
	 */
	private String phone3;
	private String phone4;
	private PopupWindow popupWindow;
	@ViewInject(R.id.phone)
	private Button phoneBtn;
	@ViewInject(R.id.orderBtn)
	private Button orderBtn;
	private int disHeight;
	private LoadingWaitUtil lodingUtil;
	@ViewInject(R.id.mylistView)
	private MyListView myListView;
	private GoodsAdapter goodsAdapter;
	/**
	 * Goods shown by the adapter; both requests append to it and only the header refresh clears
	 * it.
	 */
	private List<GoodsEntity> list = new ArrayList<GoodsEntity>();
	private String msg;
	private String shopId;
	private SpringBoardrEntity entity;
	private SharePreferenceUtil spData;
	/**
	 * Last goods page loaded; the footer asks for page + 1, and the value is stored only after a
	 * successful response.
	 */
	int page = 1;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	@ViewInject(R.id.layout_order)
	private LinearLayout layout_order;
	@ViewInject(R.id.mAbSlidingPlayView)
	private AbSlidingPlayView mSlidingPlayView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_details_activity);
		ViewUtils.inject(this);
		// Read before initListener, which issues the first request with this id.
		shopId = getIntent().getStringExtra("shopId");
		initListener();
	}

	private void initListener() {
		// Carousel height is two thirds of the screen width, e.g. 1080 px wide gives 720 px.
		disHeight = screenWidth * 2 / 3;
		LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(
				screenWidth, disHeight);
		this.mSlidingPlayView.setLayoutParams(ps); 
		mSlidingPlayView.setNavHorizontalGravity(Gravity.RIGHT);

		title.setText("店铺详情");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		orderBtn.setOnClickListener(this);
		phoneBtn.setOnClickListener(this);
		looks.setOnClickListener(this);
		lodingUtil = new LoadingWaitUtil(this);
		entity = (SpringBoardrEntity) getIntent().getSerializableExtra("entity");
		
		goodsAdapter = new GoodsAdapter(this, list);
		myListView.setAdapter(goodsAdapter);
		
		myListView.setOnItemClickListener(this); // 设置监听器
		// 设置监听器
		this.mAbPullToRefreshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						// Resetting page and clearing the list before reloading keeps the details
						// response, which brings its own goods list, from adding duplicates to the
						// goods already shown.
						page = 1;
						list.clear();
						ShopDetailsActivityRequest();
					}
				});
		this.mAbPullToRefreshView
				.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(AbPullToRefreshView view) {
						// Passes the next page number without changing page; doListRequest updates
						// it only on success, so a failed load asks for the same page again.
						doListRequest(page + 1);
					}
				});
		ShopDetailsActivityRequest();
	}

	// 初始化popWindow
	private void initPopWindow(String phoneText1, String phoneText2) {
		// 加载PopupWindow
		View contentView = LayoutInflater.from(ShopDetailsActivity.this)
				.inflate(R.layout.dial_number, null, false);
		// A new popup is built on each tap of the phone button; the true flag makes it focusable
		// so it can take key events.
		popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, true);
		// On older platform versions a focusable popup only dismisses on an outside touch or the
		// back key when it has a background.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		Button phone1 = (Button) contentView.findViewById(R.id.phone1);
		Button phone2 = (Button) contentView.findViewById(R.id.phone2);
		Button cancelBtn = (Button) contentView
				.findViewById(R.id.cancel_button);
		// The second button is shown only when a second number exists; otherwise its visibility
		// stays as the layout defines it.
		if (!StringUtils.isEmpty(phoneText2)) {
			phone2.setVisibility(View.VISIBLE);
			phone2.setText(phoneText2);
		}
		phone1.setText(phoneText1);
		// All three buttons report to this activity's onClick, where they are matched by id.
		phone1.setOnClickListener(this);
		phone2.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	/**
	 * 联网获取数据
	 */
	private void ShopDetailsActivityRequest() {
		// Fetches the shop details together with its first goods, so the header refresh needs no
		// separate goods call.
		RequestParam rp = new RequestParam();
		rp.put("shopId", shopId);
		Logger.d("shopId", "=" + shopId);
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("shop/shopController/details.do"), rp,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						lodingUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							Log.i("Get 请求返回成功JSON值", content);
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObject = new JSONObject(content);
								final int status = jsonObject.optInt("status");
								// getString throws when message is missing, so such a reply falls
								// to the catch below and is shown as a toast.
								msg = jsonObject.getString("message");
								// Status 0 marks success; any other status shows the server's
								// message instead.
								if (status == 0) {
									JSONObject json = jsonObject
											.optJSONObject("result");
									// optJSONObject returns null for a missing result, and
									// getJSONArray throws without goodsList; both cases end in the
									// catch.
									JSONArray goodsList = json
											.getJSONArray("goodsList");
									for (int i = 0, j = goodsList.length(); i < j; i++) {
										JSONObject js_good = goodsList
												.getJSONObject(i);
										GoodsEntity entity = new GoodsEntity();
										entity.createTime = js_good.optString("createTime");
										entity.goodsId = js_good.optString("goodsId");
										entity.goodsImage = js_good.optString("goodsImage");
										entity.goodsIntro = js_good.optString("goodsIntro");
										entity.goodsName = js_good.optString("goodsName");
										entity.goodsPrice = js_good.optString("goodsPrice");
										entity.goodsUnit = js_good.optString("goodsUnit");

										list.add(entity);
									}
									goodsAdapter.notifyDataSetChanged();
									shopName.setText(json
											.optString("shopName"));
									// Joins the two numbers: both present gives "a,b", only one
									// gives that number alone, none gives an empty string.
									StringBuffer sbPhone = new StringBuffer();
									String telephone = json
											.optString("telephone");
									String telephone2 = json
											.optString("telephone2");
									if (!StringUtils.isEmpty(telephone)) {
										sbPhone.append(telephone);
										if (!StringUtils.isEmpty(telephone2)) {
											sbPhone.append(",");
											sbPhone.append(telephone2);
										}
									} else if (!StringUtils
											.isEmpty(telephone2)) {
										sbPhone.append(telephone2);
									}
									phone = sbPhone.toString();
									if (StringUtils.isEmpty(phone)) {
										shop_phone.setText("暂无号码");
									} else {
										shop_phone.setText(phone);
									}
									shopAddress = json
											.optString("shopAddress");
									shop_address.setText(shopAddress);
									if (StringUtils.isEmpty(json
											.optString("shopDesc"))) {
										shop_desc.setText("暂无评论");
									} else {
										shop_desc.setText(StringUtils.replaceHtmlTag(json
												.optString("shopDesc")));
									}
									JSONArray picPathArray = json.optJSONArray("picPath");

									// 清除轮播图内容
									mSlidingPlayView.removeAllViews();
									// Old slides are removed first so a refresh does not stack
									// images; with no pictures, a single placeholder slide using
									// no_group is added instead.
									if(picPathArray !=null && picPathArray.length() >0){
										for(int i=0;i<picPathArray.length();i++){
											JSONObject optJSONObject = picPathArray.optJSONObject(i);
											
											View mPlayView = mInflater.inflate(R.layout.play_view_item, null);
											ImageView mPlayImage = (ImageView)mPlayView.findViewById(R.id.mPlayImage);
											TextView mPlayText = (TextView)mPlayView.findViewById(R.id.mPlayText);
											
											mPlayText.setText("");
											// Each picture path is appended to DConfig.F_PHOTO_URL
											// to form the image address.
											BaseApplication.mInstance.display(DConfig.F_PHOTO_URL+optJSONObject.optString("picPath"),mPlayImage);
											mSlidingPlayView.addView(mPlayView);
										}
									}else{
										View mPlayView = mInflater.inflate(R.layout.play_view_item, null);
										ImageView mPlayImage = (ImageView)mPlayView.findViewById(R.id.mPlayImage);
										TextView mPlayText = (TextView)mPlayView.findViewById(R.id.mPlayText);
										
										mPlayText.setText("");
										mPlayImage.setBackgroundResource(R.drawable.no_group);
										mSlidingPlayView.addView(mPlayView);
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

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						ToastUtil.showShort(ShopDetailsActivity.this,
								error.getMessage());
					}

					@Override
					public void onFinish() {
						// Runs after success or failure: hides the dialog and ends both refresh
						// indicators, since either gesture may have started this request.
						lodingUtil.cancelAlertDialog();
						mAbPullToRefreshView.onHeaderRefreshComplete();
						mAbPullToRefreshView.onFooterRefreshComplete();
					}
				});
	}

	/**
	 * 联网获取店铺商品列表
	 * 
	 * @param page
	 *            页码
	 */
	private void doListRequest(final int page) {
		// Reads goods from the list endpoint, whose result is the array itself rather than an
		// object holding it.
		RequestParam rp = new RequestParam();
		rp.put("shopId", shopId);
		rp.put("page", String.valueOf(page));
		// Page 1 asks for 10 items, later pages for Macro.PAGESIZE.
		if (page == 1) {
			rp.put("maxResult", "10");
		} else {
			rp.put("maxResult", Macro.PAGESIZE);
		}
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("goods/goodsController/list.do"), rp,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						lodingUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							Log.i("Get 请求返回成功JSON值", content);
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObject = new JSONObject(content);
								final int status = jsonObject.optInt("status");
								msg = jsonObject.getString("message");
								if (status == 0) {

									JSONArray goodsList = jsonObject
											.getJSONArray("result");
									for (int i = 0, j = goodsList.length(); i < j; i++) {
										JSONObject js_good = goodsList
												.getJSONObject(i);
										GoodsEntity entity = new GoodsEntity();
										entity.createTime = js_good.optString("createTime");
										entity.goodsId = js_good.optString("goodsId");
										entity.goodsImage = js_good.optString("goodsImage");
										entity.goodsIntro = js_good.optString("goodsIntro");
										entity.goodsName = js_good.optString("goodsName");
										entity.goodsPrice = js_good.optString("goodsPrice");
										entity.goodsUnit = js_good.optString("goodsUnit");

										// Appends without clearing, so pages accumulate in the
										// list.
										list.add(entity);
									}

									goodsAdapter.notifyDataSetChanged();
									// Stores the page only after a successful parse, so the next
									// pull asks for the one after it.
									ShopDetailsActivity.this.page = page;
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
						ToastUtil.showShort(ShopDetailsActivity.this,
								error.getMessage());
					}

					@Override
					public void onFinish() {
						lodingUtil.cancelAlertDialog();
						mAbPullToRefreshView.onHeaderRefreshComplete();
						mAbPullToRefreshView.onFooterRefreshComplete();
					}
				});

	}

	@Override
	public void onClick(View v) {
		// Built up front but used only by the two dial cases.
		Intent myIntentDial = new Intent();
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.phone:
			if (!StringUtils.isEmpty(phone)) {
				// Splits on the comma added when the numbers were joined; e.g. "a,b" gives two
				// numbers, "a" gives one with an empty second, and a string of only commas gives
				// none.
				String[] split = phone.split(",");
				if (split.length == 2) {
					phone3 = split[0];
					phone4 = split[1];
					initPopWindow(phone3, phone4);
					popupWindow.showAtLocation(v,
							Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
				} else if (split.length == 1) {
					phone3 = split[0];
					phone4 = "";
					initPopWindow(phone3, phone4);
					popupWindow.showAtLocation(v,
							Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
				} else if (split.length == 0) {
					showToast("暂无号码,无法拨打!");
				}
			} else {
				showToast("暂无号码,无法拨打!");
			}
			break;
		// ACTION_DIAL opens the dialer with phone3 filled in and leaves placing the call to the
		// user.
		case R.id.phone1:
			popupWindow.dismiss();
			myIntentDial.setAction("android.intent.action.DIAL");
			myIntentDial.setData(Uri.parse("tel:" + phone3));
			startActivity(myIntentDial);
			break;
		case R.id.phone2:
			popupWindow.dismiss();
			myIntentDial.setAction("android.intent.action.DIAL");
			myIntentDial.setData(Uri.parse("tel:" + phone4));
			startActivity(myIntentDial);
			break;
		case R.id.cancel_button:
			popupWindow.dismiss();
			break;
		case R.id.orderBtn:
			Intent intent = new Intent(this, PlaceOrderActivity.class);
			intent.putExtra("shopId", shopId);
			startActivity(intent);
			break;
		case R.id.looks:
			 Intent intent1 = new Intent();
			 intent1.setClass(this, OrderDiscussActivity.class);
			 startActivity(intent1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, GoodsDetailActivity.class);
		// Position indexes list directly, since the adapter was built over the same list.
		intent.putExtra("entity", list.get(position));
		intent.putExtra("shopAddress", shopAddress);
		// Passes phone in its joined form, which may hold two numbers.
		intent.putExtra("phone", phone);
		intent.putExtra("shopId", String.valueOf(shopId));
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the list from taking focus each time the screen returns.
		myListView.setFocusable(false);
	}

}
