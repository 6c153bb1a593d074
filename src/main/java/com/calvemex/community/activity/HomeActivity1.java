/*
 * Builds the community home screen: a banner gallery, a scrolling notice bar, feature tiles, a
 * short flash-sale list and a goods grid, plus a chain of calls that loads camera data. onCreate
 * injects views and attaches each adapter to its own list. onResume and the pull-down refresh both
 * send the same set of asynchronous POSTs, and their callbacks refill those shared lists in place
 * and then notify the adapters. Banner results reach the UI through mHandler message 1. The camera
 * chain runs from the camera list to the access token, into EzvizUtils, and through handler
 * messages 771 and 772. Most tiles and the notice bar first check isAllow and show a certification
 * dialog when it is false.
 */
package com.calvemex.community.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.chat.ourtownchat.adapter.QiangGouAdapter;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.activity.adapter.FuncGuideAdapter;
import com.calvemex.community.app.AllContants;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.app.EzvizContants;
import com.calvemex.community.app.Macro;
import com.calvemex.community.entity.CellNoticeEntity;
import com.calvemex.community.entity.EzvizOutDoorDevice;
import com.calvemex.community.entity.FunctionGuideEntity;
import com.calvemex.community.entity.GalleryEntity;
import com.calvemex.community.entity.GoodsEntity;
import com.calvemex.community.entity.QiangGouEntity;
import com.calvemex.community.entity.SpringBoardrEntity;
import com.calvemex.community.entity.TuangouInfoEntity;
import com.calvemex.community.entity.YouhuiInfoEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.DeviceInfoUtils;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.utils.ezviz.EzvizUtils;
import com.calvemex.community.version.Versionparse;
import com.calvemex.community.viewcomponent.GoodsAdapter;
import com.calvemex.community.viewcomponent.MySelfGalleryAdapter;
import com.calvemex.community.widget.AlwaysMarqueeTextView;
import com.calvemex.community.widget.CustomIosDialog;
import com.calvemex.community.widget.MyGridView;
import com.calvemex.community.widget.MySelfGallery;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is the click listener for the back button and the marquee. It is also the
 * item-click listener for all three grids, and onItemClick tells them apart by comparing adapter
 * identity.
 */
public class HomeActivity1 extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static String TAG = "HomeActivity1";;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	@ViewInject(R.id.actionbar_rlt)
	private RelativeLayout actionbar;
	@ViewInject(R.id.back_btn)
	private LinearLayout back_btn;
	@ViewInject(R.id.home_left)
	private ImageView homeLeft;
	@ViewInject(R.id.cellSelectBtn)
	private TextView cellSelectBtn;
	@ViewInject(R.id.scrollView1)
	private ScrollView scrollView;
	@ViewInject(R.id.myGridView)
	private MyGridView mylistView;
	@ViewInject(R.id.myGridView_goods)
	private MyGridView myGoodsGridView;
	@ViewInject(R.id.tv_scroll)
	private AlwaysMarqueeTextView tvScroll;
	@ViewInject(R.id.iv_text_scroll)
	private ImageView ivTextScroll;

	@ViewInject(R.id.tv_newgoods)
	private TextView moreNewGoods;
	@ViewInject(R.id.tv_goods)
	private TextView moreGoods;
	// 取列表ListVIew
	private QiangGouAdapter adapterListView;
	private GoodsAdapter goodsAdapter;

	private MyGridView guideGridView;
	private FuncGuideAdapter guideAdapter;
	private List<FunctionGuideEntity> guideList;

	private LoadingWaitUtil loadUtil;
	/**
	 * Preferences store named DATA_MYHOUSE. Each request reads the cell code, house id and
	 * certification flag from here fresh instead of caching them.
	 */
	private SharePreferenceUtil spData;
	/**
	 * Holds the flash-sale entries shown by adapterListView. The adapter holds this same list, so
	 * requests clear and refill it in place and then notify.
	 */
	private ArrayList<QiangGouEntity> totalList;
	private Versionparse version;
	/**
	 * Sets how many goods are shown. onResume and pull-down reset it to 6, and each pull-up
	 * doubles it (6, 12, 24). The full server list is cut to this size on the client.
	 */
	private int COUNT = 6;
	/**
	 * The most flash-sale entries kept from a response.
	 */
	private int NUMBERQIANGGOU = 4;
	private String cellName = "";

	private String url = "http://" + DConfig.IP + "/mycellapp/owner/";

	/**
	 * Endpoint that onResume and pull-down pass to requestData. It is built directly from
	 * DConfig.IP and not through DConfig.getUrl.
	 */
	private String refreshUrl = "http://" + DConfig.IP
					+ "/shopmycellapp/control/bottom/PanicBuyController/refreshPanicBuyByCustomer.do";

	private int houseId = 0;
	private int page = 1;
	private final static int REQUEST_ADVERT = 0x01;
	private final static int REQUEST_NEWS_LIST = 0x02;
	private final static int REQUEST_GROUP_LIST = 0x03;
	/**
	 * Picture URLs given to galleryAdapter. Only mHandler message 1 rebuilds this list, from
	 * galleryEntities.
	 */
	private List<String> galleryList = new ArrayList<String>();
	private List<String> galleryNameList = new ArrayList<String>();
	/**
	 * Parsed banner records. They are kept in the same order as galleryList, so a banner click can
	 * map its position back to a record.
	 */
	private List<GalleryEntity> galleryEntities = new ArrayList<GalleryEntity>();

	/**
	 * 焦点图
	 */
	private MySelfGallery gallery;
	private MySelfGalleryAdapter galleryAdapter;
	private LinearLayout ll_focus_indicator_container = null;

	private TextView gallery_name = null;

	private CellNoticeEntity news = null;
	private List<GoodsEntity> allGoodsList = new ArrayList<>();
	/**
	 * Set only when the camera list request fails, and never cleared afterwards. It is forwarded
	 * to the camera list screen and stays null until a failure happens.
	 */
	private String ezvizErrorMsg ;
	private static final int HOME1 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be injected before initListener, because it uses the injected marquee, back
		// button and pull view. No data is loaded here; the first load comes from onResume, which
		// always follows onCreate.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity1);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		loadUtil = new LoadingWaitUtil(this);
		ViewUtils.inject(this);
		initListener();

		initGuide();

		// 取列表ListVIew
		totalList = new ArrayList<QiangGouEntity>();
		// The adapter keeps a reference to totalList, so later clear and add calls on that list
		// appear after notifyDataSetChanged.
		adapterListView = new QiangGouAdapter(HomeActivity1.this);
		adapterListView.setList(totalList);
		mylistView.setAdapter(adapterListView);
		mylistView.setOnItemClickListener(this);

		//gridView
		goodsAdapter = new GoodsAdapter(this,allGoodsList);
		myGoodsGridView.setAdapter(goodsAdapter);
		myGoodsGridView.setOnItemClickListener(this);
	}

	/**
	 * Posts the cell code, parses every returned goods item into temp, then copies at most COUNT
	 * of them into allGoodsList. For example, 10 items with COUNT 6 keep the first 6; after one
	 * pull-up COUNT is 12 and all 10 show. allGoodsList is cleared before the post, so the grid is
	 * empty until the response arrives.
	 */
	private void requestGoodsData() {
		/**
		 * 获得所有商品
		 */
		if (allGoodsList != null){
			allGoodsList.clear();
		}
		RequestParam param = new RequestParam();
		// Both branches send the cell code.
		if (spData.getHouseId() == spData.getCellCode()) {
			param.put("houseId", "" + spData.getCellCode());
		} else {
			param.put("houseId", "" + spData.getCellCode());
		}
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("goods/goodsController/allList.do"), param, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode,content);
				ArrayList<GoodsEntity> temp = new ArrayList<>();

				try {
					JSONObject jsonObject = new JSONObject(content);
					Log.d("goodsde",""+content);
					// Only a status of "0" fills the list; any other status leaves it empty.
					if (jsonObject.optString("status").equals("0")){
						JSONArray array = jsonObject.getJSONArray("result");
						for (int i = 0; i<array.length(); i++){
							JSONObject object = array.getJSONObject(i);
							GoodsEntity entity = new GoodsEntity();
							// optInt returns 0 when goodsId is missing or not a number, so such an
							// item gets the id "0".
							entity.goodsId = ""+object.optInt("goodsId");
							entity.createTime = object.optString("createTime");
							entity.goodsImage = object.optString("goodsImage");
							entity.goodsIntro = object.optString("goodsIntro");
							entity.goodsName = object.optString("goodsName");
							entity.goodsPrice = object.optString("goodsPrice");
							entity.goodsUnit = object.optString("goodsUnit");

							temp.add(entity);
						}

						if (temp.size() > COUNT){
							for (int i=0;i<COUNT; i++){
								GoodsEntity en = temp.get(i);
								allGoodsList.add(en);
							}
						}else{
							allGoodsList.addAll(temp);
						}
						goodsAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				loadUtil.showAlertDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				loadUtil.cancelAlertDialog();
				// Both onFinish and onFailure notify the adapter, so the grid shows the cleared
				// list even when no data arrived.
				goodsAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				loadUtil.cancelAlertDialog();
				goodsAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * The feature tiles come from Macro.getMainItems. Each tile's id picks a branch of the switch
	 * in onItemClick.
	 */
	private void initGuide() {
		guideGridView = (MyGridView)findViewById(R.id.grid_view);
		guideList = new ArrayList<FunctionGuideEntity>();
		initGuideData();
		guideAdapter = new FuncGuideAdapter(guideList, this);
		guideGridView.setAdapter(guideAdapter);
		guideGridView.setOnItemClickListener(this);
	}

	private void initGuideData() {
		guideList.clear();
		guideList.addAll(Macro.getMainItems());
	}

	private void initListener() {
		// Makes the marquee background and its icon partly transparent; a Drawable alpha of 100 on
		// the 0–255 scale is about 40 percent opaque.
		ivTextScroll.getBackground().setAlpha(100);
		tvScroll.getBackground().setAlpha(100);
		tvScroll.setOnClickListener(this);

		// onActivityResult sets houseId again after the user picks a different cell.
		houseId = spData.getHouseId();
		homeLeft.setImageResource(R.drawable.home_nav_left);
		back_btn.setOnClickListener(this);

		version = new Versionparse();
		version.setContext(HomeActivity1.this);
		// Starts a version check. onResume starts another one and overwrites the version field.
		version.doInBackground1();

		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(final AbPullToRefreshView view) {
				doHomePicListRequest();
				doNoticeNewRequest();
				sendRequestCellNotice();
				COUNT = 6;
				allGoodsList.clear();
				totalList.clear();
				requestData(refreshUrl);
				requestGoodsData();
				getCameraList();
				mAbPullToRefreshView.onHeaderRefreshComplete();
			}
		});
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				// Doubles the goods limit (6 → 12), then reloads the whole list and cuts it to the
				// new limit.
				COUNT += COUNT;
				requestGoodsData();
				mAbPullToRefreshView.onFooterRefreshComplete();
			}
		});

		// Both links open RecommendShopActivity: isShop is false for new goods and true for goods.
		moreNewGoods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(HomeActivity1.this,RecommendShopActivity.class);
				it.putExtra("isShop",false);
				startActivity(it);
			}
		});
		moreGoods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity1.this,RecommendShopActivity.class);
				intent.putExtra("isShop",true);
				startActivity(intent);
			}
		});

	}

	/**
	 * 上报APP启动信息
	 */
	private void doAppStartRequest() {
		RequestParam rq = new RequestParam();
		rq.put("mobileType", "1");
		rq.put("systemType", "1");
		rq.put("houseId", "" + spData.getCellCode());
		rq.put("status", "1");
		rq.put("category", "1");
		rq.put("deviceNum", DeviceInfoUtils.getIMEI(getBaseContext()));// 设备号
		rq.put("lng", "" + BaseApplication.mInstance.getLng());// 经度坐标
		rq.put("lat", "" + BaseApplication.mInstance.getLat());// 纬度坐标
		rq.put("username", spData.getUserName());

		AbHttpUtil.getInstance(this).post(DConfig.getUrl("appStart/appStartController/add.do"), rq,
						new AbStringHttpResponseListener() {

							@Override
							public void onSuccess(int statusCode, String content) {
								Logger.i("tag", "doAppStartRequest: " + content);
							}

							@Override
							public void onFailure(int statusCode, String content, Throwable error) {
								super.onFailure(statusCode, content, error);
								Logger.d("Get ", "onFailure(doAppStartRequest):" + content);
							}
						});
	}

	/**
	 * 获取焦点图片
	 */
	private void doHomePicListRequest() {
		// galleryEntities is cleared before the post. Because onFinish always sends message 1, a
		// failed request leaves the banner empty.
		galleryEntities.clear();
		RequestParam rq = new RequestParam();
		rq.put("mobileType", "1");
		rq.put("systemType", "1");
		rq.put("houseId", "" + spData.getCellCode());

		AbHttpUtil.getInstance(this).post(DConfig.getUrl("houseManage/homePicController/homePicList.do"), rq, new AbStringHttpResponseListener() {

					@Override
					public void onFinish() {
						super.onFinish();
						// Copying into galleryList and refreshing the gallery is done through the
						// handler on the main thread, after the callback has filled
						// galleryEntities.
						mHandler.sendEmptyMessage(1);
					}

					@Override
					public void onSuccess(int statusCode, String content) {

						Logger.i("tag", "doHomePicListRequest: " + content);
						if (!StringUtils.isEmpty(content)) {

							try {
								JSONObject jsonObj = new JSONObject(content);
								String status = jsonObj.optString("status");
								String message = jsonObj.optString("message");
								// Status is compared as a string here, while the notice requests
								// read it with optInt.
								if (status.equals("0")) {
									JSONArray result = jsonObj.getJSONArray("result");
									int j = result.length();
									for (int i = 0; i < j; i++) {
										JSONObject jsonObject = result.getJSONObject(i);
										GalleryEntity galleryEntity = new GalleryEntity();

										galleryEntity.id = jsonObject.optString("id");
										galleryEntity.objId = jsonObject.optString("objId");
										galleryEntity.picName = jsonObject.optString("picName");
										galleryEntity.picUrl = jsonObject.optString("picUrl");
										galleryEntity.picType = jsonObject.optInt("picType");

										galleryEntities.add(galleryEntity);
									}
									
								} else {
									ToastUtil.showLong(getBaseContext(), message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtil.showLong(getBaseContext(), e.getMessage());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						super.onFailure(statusCode, content, error);
						Logger.d("Get ", "onFailure(doHomePicListRequest):" + content);
					}
				});
	}

	/**
	 * 获取通知公告
	 */
	private void doNoticeNewRequest() {
		// Fetches one page of type-1 news and keeps only the first non-null entry in news. An
		// empty result still leaves a new, empty CellNoticeEntity.
		RequestParam rq = new RequestParam();
		rq.put("houseId", "" + spData.getCellCode());
		rq.put("page", "1");
		rq.put("maxResult", Macro.PAGESIZE);
		rq.put("newsType", "1");

		AbHttpUtil.getInstance(this).post(DConfig.getUrl("news/newsController/list.do"), rq, new AbStringHttpResponseListener() {

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, String content) {

						Log.i("tag", "doNoticeListRequest: " + content);
						if (!StringUtils.isEmpty(content)) {
							try {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String message = jsonObj.optString("message");
								if (status == 0) {
									JSONArray result = jsonObj.getJSONArray("result");
									news = new CellNoticeEntity();
									for (int j = 0; j < result.length(); j++) {
										JSONObject optJSONObject = result.optJSONObject(j);
										if (optJSONObject != null) {
											news.setId(optJSONObject.optString("newsId"));
											news.setTitle(StringUtils.replaceHtmlTag(optJSONObject
															.optString("title")));
											news.setContentIntro(StringUtils.replaceHtmlTag(optJSONObject.optString("contentIntro")));
											news.setImgUrl(optJSONObject.optString("imgPath"));
											news.setTime(optJSONObject.optString("createTimeStr"));
											// The break keeps only the first usable item.
											break;
										}
									}
								} else {
									ToastUtil.showLong(getBaseContext(), message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtil.showLong(getBaseContext(), e.getMessage());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						super.onFailure(statusCode, content, error);
						Logger.d("Get ", "onFailure(doNoticeListRequest):" + content);
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			// onActivityResult checks request code 0 to recheck access after a cell change.
			case R.id.back_btn:// 小区选择
				intent.putExtra("type", 1);
				intent.setClass(this, CellSelectActivity.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.mySet_btn:// 设置
				intent.setClass(this, HomePageActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_scroll:
				// Opening the notice list requires isAllow; otherwise the certification dialog is
				// shown.
				if (isAllow()) {
					intent.setClass(this, CellNoticeActivity.class);
					startActivity(intent);
				} else {
					showDialog();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		// Reloads everything each time the screen comes back to the foreground: the cell name,
		// banner, notices, flash sales, goods and cameras.
		super.onResume();

		cellName = spData.getCellName();
		Log.i("cellName", cellName+"///");
		cellSelectBtn.setText(cellName);

		// Banner data is requested before initGallery runs. This works because message 1 is
		// handled on the main thread only after onResume returns, and by then galleryAdapter
		// exists.
		doHomePicListRequest();
		doNoticeNewRequest();

		// 轮播公告
		sendRequestCellNotice();

		initGallery();
		// 重新请求数据
		COUNT = 6;
		allGoodsList.clear();
		totalList.clear();
		requestData(refreshUrl);

		requestGoodsData();

		getCameraList();

		mylistView.setFocusable(true);

		version = new Versionparse();
		version.setContext(HomeActivity1.this);
		version.doInBackground1();
	}

	private void showDialog() {
		// The positive button opens UserIdentificateActivity when the stored house id is 0. Any
		// other id only shows a toast saying certification was already done in another cell. The
		// dialog is dismissed in both cases.
		CustomIosDialog.Builder builder = new CustomIosDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage(R.string.certifity_no);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (spData.getHouseId() == 0){
					Intent intent = new Intent(HomeActivity1.this,UserIdentificateActivity.class);
					startActivity(intent);
				}else{
					ToastUtil.showLong(HomeActivity1.this,"您已在其他小区完成业主认证，目前暂不支持认证多个小区");
				}
				dialog.dismiss();
			}

		});
		builder.create().show();
	}

	private boolean isAllow() {
		// Returns true when the certification flag is not "2" and the selected cell code equals
		// the stored house id. For example, flag "1", cell 15 and house 15 give true; cell 15 and
		// house 20 give false.
		return !"2".equals(spData.getCertificationFlag())&&spData.getCellCode() == spData.getHouseId();
	}

	// 切换小区后重新校验权限
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the cell selector (request code 0) returning RESULT_OK is handled. houseId takes
		// the new cell code; if access is denied, the dialog appears and MainActivity switches its
		// radio group to view4.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 0:
					houseId = spData.getCellCode();
					if (!isAllow()) {
						showDialog();
						MainActivity.getMainActivity().getRadioGroup().check(R.id.view4);
					}
					break;

				default:
					break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// gallery is assigned in initGallery, called from onResume, which always runs before
		// onPause, so it is set here.
		gallery.Pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels only the Versionparse held now, which is the one from the latest onResume.
		if (version != null) {
			version.cancel(true);
		}

	}

	/**
	 * True during the 3 seconds after the first back press.
	 */
	private boolean isWaitingExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isWaitingExit) {// 退出
				isWaitingExit = false;
				tack.exit();
				System.exit(0);
			} else {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				isWaitingExit = true;
				// A new Timer is created for each first press, and its task runs on the Timer's
				// own thread, not the main thread.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						isWaitingExit = false;
					}
				}, 3000);
			}

		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 解析服务器端返回来的json字符串数据
	 */
	private void requestData(String url) {
		if (totalList != null) {
			totalList.clear();
		}

		RequestParam param = new RequestParam();
		param.put("houseId", "" + spData.getCellCode());

		Log.i(TAG, "QiangGouActivityUrl-->" + url + spData.getCellCode());
		AbHttpUtil.getInstance(this).post(url, param,
						new AbStringHttpResponseListener() {

							@Override
							public void onStart() {
								super.onStart();
								loadUtil.showAlertDialog();
							}

							@Override
							public void onFinish() {
								super.onFinish();

								loadUtil.cancelAlertDialog();
								adapterListView.notifyDataSetChanged();
							}

							@Override
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								// An empty body shows two toasts, one from showToast and one from
								// ToastUtil.
								if (TextUtils.isEmpty(content)) {
									showToast("数据为空");
									ToastUtil.showShort(HomeActivity1.this, "数据为空");
								} else {
									ArrayList<QiangGouEntity> temp=new ArrayList<QiangGouEntity>();
									try {
										JSONObject json = new JSONObject(content);
										JSONArray jsonArray = json.getJSONArray("infos");
										if (jsonArray != null && jsonArray.length() > 0) {
											for (int i = 0; i < jsonArray.length(); i++) {
												JSONObject obj = jsonArray.getJSONObject(i);
												Log.d("qianggou",""+obj.toString());
												QiangGouEntity entity = new QiangGouEntity();
												entity.setId(obj.getInt("id"));
												entity.setShopId(obj.getInt("shopId"));
												entity.setHouseId(obj.getInt("houseId"));
												entity.setUserid(obj.getInt("userid"));
												entity.setSmallPicPath(obj.getString("smallPicPath"));
												entity.setTitle(obj.getString("title"));
												entity.setOriginalPrice(obj.getDouble("originalPrice"));
												entity.setDiscount(obj.getDouble("discount"));
												entity.setPanicBuyPrice(obj.getDouble("panicBuyPrice"));
												entity.setProductMaxNum(obj.getInt("productMaxNum"));
												entity.setProductRestNum(obj.getInt("productRestNum"));
												entity.setIntro(obj.getString("intro"));
												entity.setStartTime(obj.getLong("startTime"));
												entity.setEndTime(obj.getLong("endTime"));
												entity.setCreateTime(obj.getLong("createTime"));
												entity.setRemark(obj.getString("remark"));
												entity.setStatus(obj.getInt("status"));

												// Each entry's image list is copied as strings into
												// a new list owned by that entity.
												JSONArray jsonImgUrls = obj.getJSONArray("imgDetails");
												Log.d("goodsInfo","img:"+jsonImgUrls);
												List<String > imgUrls = new ArrayList<>();
												for (int j = 0; j < jsonImgUrls.length(); j++){
													String url = jsonImgUrls.get(j).toString();
													imgUrls.add(url);
												}
												entity.setImgUrls((ArrayList<String>) imgUrls);

												temp.add(entity);
											}

											if (temp.size() > NUMBERQIANGGOU) {
												for (int i = 0; i < NUMBERQIANGGOU; i++) {
												QiangGouEntity en = temp.get(i);
												totalList.add(en);
												}
											} else {
												totalList.addAll(temp);
											}
											adapterListView.notifyDataSetChanged();
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}

							@Override
							public void onFailure(int statusCode, String content, Throwable error) {
								super.onFailure(statusCode, content, error);
								ToastUtil.showShort(HomeActivity1.this, error.getMessage());
								adapterListView.notifyDataSetChanged();
							}
						});
	}

	// 抢购点击跳转详情
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long rowId) {
		// The branch is chosen by which adapter backs the clicked grid: flash sales, goods or
		// feature tiles.
		if (parent.getAdapter() == adapterListView){
			QiangGouEntity entity = (QiangGouEntity) parent.getItemAtPosition(pos);
			int panicBuyId = entity.getId();
			Intent intent = new Intent(HomeActivity1.this,QiangGouDetailActivity.class);
			intent.putExtra("panicBuyId",panicBuyId);
			startActivity(intent);
		}else if (parent.getAdapter() == goodsAdapter){
			Intent intent = new Intent(this,GoodsDetailActivity.class);
			// The position indexes allGoodsList directly, which matches the grid because
			// goodsAdapter was built on that list.
			intent.putExtra("entity",allGoodsList.get(pos));
			intent.putExtra("shopAddress",spData.getAddress());
			intent.putExtra("phone",spData.getMobilePhone());
			intent.putExtra("shopId",allGoodsList.get(pos).goodsId);
			startActivity(intent);

		}else if (parent.getAdapter() == guideAdapter){


			Intent intent = new Intent();
			// Tile ids come from Macro.getMainItems. Every case except 2 checks isAllow first, and
			// unknown ids do nothing.
			int id = guideAdapter.getItem(pos).getId();
			switch (id) {
				case 1:// 社区公告
					if (isAllow()) {
						intent.setClass(this, CellNoticeActivity.class);
						startActivity(intent);
					} else {
						showDialog();
					}
					break;
				case 2:// 推荐商家
					intent.setClass(this, RecommendShopActivity.class);
					intent.putExtra("isShop",true);
					startActivity(intent);
					break;
				case 3:// 生鲜预订
					if (isAllow()) {
						intent.setClass(this, PreOrderActivity.class);
						// Started for a result with REQUEST_ADVERT, but onActivityResult has no
						// branch for that code, so the result is not acted on.
						startActivityForResult(intent,REQUEST_ADVERT);
					} else {
						showDialog();
					}
					break;
				case 4:// 社区圈子
					if (isAllow()) {
						intent.setClass(this, NearCircleActivity.class);
						startActivity(intent);
					} else {
						showDialog();
					}
					break;
				case 5:// 车服务
					if (isAllow()) {
						intent.setClass(this, CarServiceActivity.class);
						startActivity(intent);
					} else {
						showDialog();
					}
					break;
				case 7:
					if (isAllow()) {
						// 当前无智慧家庭产品
						ToastUtil.showPositon(HomeActivity1.this,"该小区尚未接入爱悠智慧家庭系列产品~",Gravity.CENTER);
					} else {
						showDialog();
					}
					break;

				case 8:// 玲玲智能开门
					if (isAllow()) {
						intent.setClass(this, LinglingOpenDoorActivity.class);
						startActivity(intent);
					} else {
						showDialog();
					}
					break;
				case 6:// 海康威视
					if (isAllow()) {
						intent.setClass(this, EzvizCameraListActivity.class);
						// listOutDevice is whatever message 772 last delivered, or the initial
						// empty list if the camera chain has not finished.
						intent.putExtra("deviceList", (Serializable) listOutDevice);
						intent.putExtra("msg",ezvizErrorMsg);
						startActivity(intent);

					} else {
						showDialog();
					}

					break;
				default:
					break;
			}
		}

	}

	private void initGallery() {
		// Runs on every onResume: it looks the views up again and sets a new adapter over
		// galleryList each time.
		ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);
		gallery = (MySelfGallery) findViewById(R.id.banner_gallery);
		gallery_name = (TextView) findViewById(R.id.gallery_name);
		gallery_name.setVisibility(View.GONE);
		// The banner height is one third of phoneWH[1]; for example, 1920 gives 640 px.
		double h = (double) BaseApplication.phoneWH[1] / 3;

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) h);
		gallery.setLayoutParams(layoutParams);
		galleryAdapter = new MySelfGalleryAdapter(this, galleryList);
		gallery.setAdapter(galleryAdapter);
		gallery.setPointViews(ll_focus_indicator_container);
		gallery.setGalleryName(gallery_name);

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (galleryEntities.size() == 0){
					return;
				}
				// The gallery position can be larger than the number of records, so it is wrapped:
				// position 7 with 3 banners gives record 1.
				int po = position % galleryEntities.size();
				GalleryEntity galleryEntity = galleryEntities.get(po);
				// picType 1 opens a shop, 2 a coupon and 3 a group buy, each keyed by objId; any
				// other type does nothing.
				switch (galleryEntity.picType) {
					case 1:// 商家
						Intent intent = new Intent(HomeActivity1.this, ShopDetailsActivity.class);
						intent.putExtra("shopId", galleryEntity.objId);
						SpringBoardrEntity springBoardrEntity = new SpringBoardrEntity();
						springBoardrEntity.setFlag("1");
						intent.putExtra("entity", springBoardrEntity);
						startActivity(intent);
						break;
					case 2:// 优惠券
						Intent intent2 = new Intent(HomeActivity1.this,YouHuiQuanDetailActivity.class);
						YouhuiInfoEntity youhuiInfoEntity=new YouhuiInfoEntity();
						youhuiInfoEntity.setYouhuiId(galleryEntity.objId);
						intent2.putExtra("entity", youhuiInfoEntity);
						intent2.putExtra("flag","YouHuiQuanActivity");
						startActivity(intent2);
						break;
					case 3:// 团购
						Intent intent3 = new Intent(HomeActivity1.this,GroupBuyDetailActivity.class);
						TuangouInfoEntity tuangouInfoEntity=new TuangouInfoEntity();
						tuangouInfoEntity.setTuangouId(galleryEntity.objId);
	
						Bundle bundle3 = new Bundle();
						bundle3.putSerializable("entity", tuangouInfoEntity);
						intent3.putExtras(bundle3);
						intent3.putExtra("flag", "GroupBuyActivity");
						startActivity(intent3);
	
						break;
				}
			}
		});
	}

	/**
	 * 获取轮播公告
	 */
	private void sendRequestCellNotice() {

		// Requests NOTICE_THREE news and joins every contentIntro, with tags stripped, into one
		// marquee string. Each item is preceded by a run of spaces so they are spaced apart as the
		// text scrolls.
		RequestParam rq = new RequestParam();
		// Both branches send a value equal to the cell code.
		if (spData.getCellCode() == spData.getHouseId()) {
			rq.put("houseId", "" + spData.getHouseId());
		} else {
			rq.put("houseId", "" + spData.getCellCode());
		}
		rq.put("page", String.valueOf(1));
		rq.put("maxResult", Macro.PAGESIZE);
		rq.put("newsType", Macro.NOTICE_THREE);

		AbHttpUtil.getInstance(this).post(DConfig.getUrl("news/newsController/list.do"), rq, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (AllContants.IS_DEBUG){
						Logger.i("Get 请求返回成功JSON值: ", content);
					}
				
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						String message = jsonObj.optString("message");
						if (status == 0) {
							String textScroll = "";
							// If "result" is missing, optJSONArray returns null. The exception
							// that follows is caught by the broad catch, and the marquee keeps its
							// previous text.
							JSONArray optJSONArray = jsonObj.optJSONArray("result");
							for (int j = 0; j < optJSONArray.length(); j++) {
								JSONObject optJSONObject = optJSONArray.optJSONObject(j);
								textScroll += "            "+ StringUtils.replaceHtmlTag(optJSONObject.optString("contentIntro"));
							}
							tvScroll.setText(textScroll);
					} else {
							ToastUtil.showShort(HomeActivity1.this, message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, String responseBody,
							Throwable e) {
				ToastUtil.showShort(HomeActivity1.this, e.getMessage());
			}

			@Override
			public void onFinish() {
				super.onFinish();

			}
		});
	}


	/**
	 * First step of the camera chain. It posts the house id and house number and creates an
	 * EZDeviceInfo for each returned serial. It then asks for an access token whenever deviceInfo
	 * is non-null, which is also true when an earlier run set it.
	 */
	private void getCameraList(){
		RequestParam param = new RequestParam();
		param.put("houseId", "" + spData.getHouseId());
		param.put("houseNum", spData.getHourseNum());

		Logger.d(TAG,DConfig.getUrl1("control/haikang/indoorDevice/listIndoorDevice.do"));
		AbHttpUtil.getInstance(HomeActivity1.this).post(DConfig.getUrl1("control/haikang/indoorDevice/listIndoorDevice.do"), param, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				super.onStart();
				loadUtil.showAlertDialog();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					Logger.i("Get 请求返回成功JSON值: ", content);
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						String message = jsonObj.optString("message");
						if (status == 0) {
							JSONArray ja = jsonObj.optJSONArray("result");
							for (int i = 0; i < ja.length(); i++) {
								// Each newDevice call replaces deviceInfo, so the last serial in
								// the result is the one used later.
								jsonObj = ja.optJSONObject(i);
								String sn = jsonObj.optString("sn");
								newDevice(sn);
							}
							if (deviceInfo != null){
								sendRequestAccessToken();
							}

						} else {
							Logger.e(TAG,"get camera list failed ! " + message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, String responseBody,
							Throwable e) {
				ToastUtil.showShort(HomeActivity1.this, e.getMessage());
				loadUtil.cancelAlertDialog();
				// This text is what EzvizCameraListActivity receives if the tile is tapped after
				// this failure.
				ezvizErrorMsg = "请求失败，请重新进入该页面~”";
			}

			@Override
			public void onFinish() {
				super.onFinish();
				loadUtil.cancelAlertDialog();
			}
		});

	}
	/**
	 * Second step of the chain: fetches a token from the server, gives it to EZOpenSDK and calls
	 * initNetSDK. It relies on deviceInfo being set, which getCameraList checks before calling.
	 */
	private void sendRequestAccessToken(){
		AbHttpUtil.getInstance(this).post(DConfig.getUrl1("control/haikang/indoorDevice/getAccessToken.do"), new RequestParam(), new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				super.onStart();
				loadUtil.showAlertDialog();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// 响应中含访问令牌，不记录内容
					Logger.i(TAG, "get access token response received");
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						String message = jsonObj.optString("message");
						if (status == 0) {
							String accessToken = jsonObj.optString("result");
							// An empty token ends the chain here, and listOutDevice keeps its
							// previous value.
							if (!TextUtils.isEmpty(accessToken) ){
								EZOpenSDK.getInstance().setAccessToken(accessToken);
								initNetSDK();
							}
						} else {
							Logger.e(TAG,"get access token failed ! " + message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, String responseBody,
							Throwable e) {
				ToastUtil.showShort(HomeActivity1.this, e.getMessage());
				loadUtil.cancelAlertDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				loadUtil.cancelAlertDialog();
			}
		});
	}
	/**
	 * Package-private. It holds the serial chosen by getCameraList and is read by initNetSDK and
	 * message 771.
	 */
	EZDeviceInfo deviceInfo ;
	/**
	 * Replaced as a whole by message 772, then passed to the camera list screen.
	 */
	private List<EzvizOutDoorDevice> listOutDevice = new ArrayList<>();

	private void newDevice(String deviceSerial) {
		deviceInfo = new EZDeviceInfo();
		deviceInfo.setDeviceSerial(deviceSerial);
	}
	/**
	 * 初始化萤石云平台SDK
	 */
	private void initNetSDK() {
		// Passes mHandler so that EzvizUtils can post its results back to this activity's handler.
		EzvizUtils.getInstance().initNetSDK(HomeActivity1.this,mHandler,deviceInfo.getDeviceSerial(),
						EzvizContants.getInstance().APP_KEY);
	}
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and can
	 * update views. Message 771 asks EzvizUtils for outdoor cameras of deviceInfo's serial and
	 * passes this handler again. Message 772 stores the list from msg.obj, sets the app key again
	 * and hides the loading dialog. Message 1 rebuilds the banner.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 771:
					//获取设备列表
					EzvizUtils.getInstance().getOutDoorCamera(deviceInfo.getDeviceSerial(), this);
					break;


				case 772:
					listOutDevice = (List<EzvizOutDoorDevice>) msg.obj;

					// 重新配置appKey
					EzvizUtils.getInstance().configAppKey(EzvizContants.getInstance().APP_KEY);

					loadUtil.cancelAlertDialog();
					break;
				case 1:
					galleryList.clear();
					galleryNameList.clear();
					// galleryList and galleryNameList are rebuilt in the same order, so their
					// indices line up with galleryEntities.
					for (GalleryEntity entity:galleryEntities){
						galleryList.add(entity.picUrl);
						galleryNameList.add(entity.picName);
					}
					galleryAdapter.refreshAdapter(galleryList);
					// The gallery receives the new count and names so its indicator dots and
					// titles match the refreshed pictures.
					gallery.refresh(galleryList.size(),galleryNameList);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void finish() {
		super.finish();
	}
}
