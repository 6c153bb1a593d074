/*
 * Services home screen with a banner gallery of up to three notices at the top, a grid of service
 * entries below it, and pull-down refresh. Which grid list is shown depends on a certification
 * flag of "1" and on the current cell equalling the user's house id; onResume checks this again.
 * Taps on the banner or grid go through isAllow, which shows a certification dialog when it
 * refuses. doHomePicListRequest refills cellNoticeList and galleryEntities in parallel from the
 * server. Its onFinish posts message 1 to mHandler, which copies the URLs and names into the
 * gallery's lists, so banner positions line up with notices. The Back key must be pressed twice
 * within three seconds to exit.
 */
package com.calvemex.community.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.app.Macro;
import com.calvemex.community.entity.CellNoticeEntity;
import com.calvemex.community.entity.CommonEntity;
import com.calvemex.community.entity.GalleryEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.viewcomponent.HomeAdapter3;
import com.calvemex.community.viewcomponent.MySelfGalleryAdapter;
import com.calvemex.community.widget.CustomIosDialog;
import com.calvemex.community.widget.MyGridView;
import com.calvemex.community.widget.MySelfGallery;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.lidroid.xview.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WuyeActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.serviceGridView)
	private MyGridView serviceGridView;

	@ViewInject(R.id.cellSelectBtn)
	private TextView title;
	@ViewInject(R.id.home_left)
	private ImageView homeLeft;
	@ViewInject(R.id.back_btn)
	private LinearLayout back_btn;
	private SharePreferenceUtil spData;
	private LoadingWaitUtil lodingUtil;
	private HomeAdapter3 hAdapter;
	/**
	 * Entries for the service grid, either the full list or the disabled variant, rebound to
	 * hAdapter on every resume.
	 */
	private List<CommonEntity> wuyeList;
	

	private static final int REQUEST_ADVERT = 1;
	private MySelfGallery gallery;
	private TextView gallery_name = null;
	private MySelfGalleryAdapter galleryAdapter;
	private List<String> galleryList = new ArrayList<String>();
	private LinearLayout ll_focus_indicator_container = null;
	/**
	 * Parsed notices kept in the same order as galleryEntities, so a banner index selects the
	 * matching notice.
	 */
	private List<CellNoticeEntity> cellNoticeList;
	private List<String> galleryNameList = new ArrayList<String>();
	private List<GalleryEntity> galleryEntities = new ArrayList<GalleryEntity>();

	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;

	public static WuyeActivity mInstance;

	/**
	 * True only during the three seconds after a first Back press.
	 */
	private boolean isWaitingExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuye_activity);
		mInstance = this;
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		ViewUtils.inject(this);
		initView();
		initListener();

	}

	private void initView() {
		mAbPullToRefreshView.setShowFooter(false);
		cellNoticeList = new ArrayList<CellNoticeEntity>();
		ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);
		gallery = (MySelfGallery) findViewById(R.id.banner_gallery);
		gallery_name = (TextView) findViewById(R.id.gallery_name);
		gallery_name.setVisibility(View.VISIBLE);

		// The banner is one third of BaseApplication.phoneWH[1]; for example, 1920 gives a height
		// of 640.
		double h = BaseApplication.phoneWH[1] / 3.0;
		gallery.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) h));
		lodingUtil = new LoadingWaitUtil(this);

		galleryAdapter = new MySelfGalleryAdapter(this, galleryList);
		gallery.setAdapter(galleryAdapter);
		gallery.setPointViews(ll_focus_indicator_container);
		gallery.setGalleryName(gallery_name);
	}

	private void initListener() {
		title.setText("服务");
		back_btn.setVisibility(View.GONE);
		// The full list is shown only when the flag is exactly "1" and the current cell is the
		// user's house; any other flag, or a different cell, gets the disabled list.
		if ("1".equals(spData.getCertificationFlag())
				&& spData.getCellCode() == spData.getHouseId()) {
			wuyeList = Macro.getWuYeList();
		} else {
			wuyeList = Macro.getWuYeDisableList();
		}

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isAllow()) {
					if (galleryEntities.size() != 0) {
						// Gallery positions can run past the entity count, so they are wrapped;
						// with 3 entities, position 7 maps to 1. This also relies on
						// cellNoticeList being the same size as galleryEntities.
						int po = position % galleryEntities.size();

						Logger.d("position", "" + po);
						CellNoticeEntity news = cellNoticeList.get(po);

						Intent intent = new Intent(
								WuyeActivity.this,
								CellNoticeDetailActivity.class);
						intent.putExtra("news", news);
						startActivity(intent);
					}
				}
			}
		});

		// diaplayWidth is inherited from BaseActivity.
		hAdapter = new HomeAdapter3(this, wuyeList, diaplayWidth);
		serviceGridView.setAdapter(hAdapter);

		mAbPullToRefreshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						// The request is asynchronous, so the refresh header is closed as soon as
						// the request starts, not when the data arrives.
						doHomePicListRequest();
						view.onHeaderRefreshComplete();
					}
				});

	}
	/**
	 * Grid positions 0 to 8 map to fixed screens in the order of wuyeList; position 7 only shows a
	 * centred toast, and higher positions do nothing. Every branch first checks isAllow, which
	 * shows the dialog itself on refusal.
	 */
	@OnItemClick(R.id.serviceGridView)
	public void onImageItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent = new Intent();
		switch (position) {
		case 0:
			if (isAllow()) {
				intent.setClass(WuyeActivity.this,
						CellNoticeActivity.class);
				startActivity(intent);

			}
			break;
		case 1:
			if (isAllow()) {
				intent.setClass(WuyeActivity.this,
						YellowPageActivity.class);
				startActivity(intent);
			}
			break;
		case 2:
			if (isAllow()) {
				intent.setClass(WuyeActivity.this,
						CarServiceActivity.class);
				startActivity(intent);
			}
			break;
		case 3:
			if (isAllow()) {
				intent.setClass(WuyeActivity.this, WyFeeActivity.class);
				startActivity(intent);
			}
			break;
		case 4:
			if (isAllow()) {
				intent.setClass(WuyeActivity.this,
						PreOrderActivity.class);
				startActivity(intent);
			}
			break;

		case 5:
			if (isAllow()) {
				intent.setClass(WuyeActivity.this,
						ComplaintsActivity.class);
				startActivity(intent);
			}
			break;
		case 6:
			if (isAllow()) {
				intent.setClass(WuyeActivity.this,
						CommunitySecurityActivity.class);
				startActivity(intent);
			}

			break;
		case 7:
			if (isAllow()) {
				ToastUtil.showPositon(WuyeActivity.this,
						"该小区尚未接入爱悠智慧家庭系列产品~", Gravity.CENTER);
			}
			break;
		case 8:
			if (isAllow()) {
				intent.setClass(WuyeActivity.this,
						VideoMonitorActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}
	private void showDialog() {
		CustomIosDialog.Builder builder = new CustomIosDialog.Builder(
				WuyeActivity.this);
		builder.setTitle("温馨提示");
		builder.setMessage(R.string.certifity_no);
		builder.setPositiveButton(R.string.sure,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A house id of 0 opens user identification; otherwise only a long toast
						// is shown. The dialog is dismissed in both cases.
						if (spData.getHouseId() == 0) {
							Intent intent = new Intent(WuyeActivity.this,
									UserIdentificateActivity.class);
							startActivity(intent);
						} else {
							ToastUtil.showLong(WuyeActivity.this,
									"您已在其他小区完成业主认证，目前暂不支持认证多个小区");
						}

						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private boolean isAllow() {
		// Any flag other than "2", including null, passes when the current cell equals the house
		// id. So a flag of "0" on the user's own cell passes here even though initListener picks
		// the disabled grid list for it.
		if (!"2".equals(spData.getCertificationFlag())
				&& spData.getCellCode() == spData.getHouseId()) {

			return true;
		} else {
			showDialog();
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		serviceGridView.setFocusable(false);

		if ("1".equals(spData.getCertificationFlag())
				&& spData.getCellCode() == spData.getHouseId()) {
			wuyeList = Macro.getWuYeList();
		} else {
			wuyeList = Macro.getWuYeDisableList();
		}
		// Rebuilding the grid on each resume picks up certification or cell changes made on other
		// screens.
		hAdapter.refreshAdapter(wuyeList);

		// The banner reloads on every resume, including right after onCreate.
		doHomePicListRequest();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyConsume = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (isWaitingExit) {
				isWaitingExit = false;
				// A second Back press inside the window calls tack.exit() and then ends the
				// process with System.exit(0).
				tack.exit();
				System.exit(0);
			} else {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				isWaitingExit = true;
				// Each first press starts a new Timer; after 3000 ms its thread clears the flag,
				// so a later press starts the window again.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						isWaitingExit = false;
					}
				}, 3000);
			}
		} else {
			isKeyConsume = super.onKeyDown(keyCode, event);
		}
		return isKeyConsume;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.mySet_btn:
			intent.setClass(this, HomePageActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * Created as a field on the main thread, so it handles messages on the UI thread. Message 1
	 * rebuilds the URL and name lists from galleryEntities in the same order, then refreshes the
	 * adapter and the gallery with the count and the names.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				galleryList.clear();
				galleryNameList.clear();
				for (GalleryEntity e : galleryEntities) {
					galleryList.add(e.picUrl);
					galleryNameList.add(e.picName);
				}
				galleryAdapter.refreshAdapter(galleryList);
				gallery.refresh(galleryList.size(), galleryNameList);
				break;
			}
		}
	};

	private void doHomePicListRequest() {
		// Cleared when the request starts, so until the response is parsed, banner taps see an
		// empty galleryEntities and do nothing.
		cellNoticeList.clear();
		galleryEntities.clear();
		RequestParam rq = new RequestParam();
		// Sends the current cell code, not getHouseId(), and always asks for page 1.
		rq.put("houseId", spData.getCellCode() + "");
		rq.put("page", String.valueOf(1));
		rq.put("maxResult", Macro.PAGESIZE);
		rq.put("newsType", Macro.NOTICE_ONE);
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("news/newsController/list.do"), rq,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
						lodingUtil.showAlertDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Posts message 1 so the banner is rebuilt from whatever galleryEntities
						// then holds, which is empty if nothing was parsed.
						mHandler.sendEmptyMessage(1);
						lodingUtil.cancelAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {

						Logger.i("tag", "doHomePicListRequest: " + content);
						// An empty body adds nothing, so the banner ends up with no items, because
						// the lists were cleared when the request started.
						if (!StringUtils.isEmpty(content)) {
							try {
								JSONObject jsonObj = new JSONObject(content);
								String status = jsonObj.optString("status");
								String message = jsonObj.optString("message");

								// optString returns "" for a missing key, so this comparison
								// cannot throw. Any status other than "0" shows the server's
								// message instead.
								if (status.equals("0")) {
									JSONArray result = jsonObj
											.getJSONArray("result");
									int j;

									// show at most three notices in the banner
									if (result.length() <= 3) {

										// For example, 5 results give j = 3, and 2 results give j
										// = 2.
										j = result.length();

									} else {

										j = 3;

									}

									for (int i = 0; i < j; i++) {

										JSONObject jsonObject = result
												.getJSONObject(i);
										// Each JSON item fills a notice and a gallery entry from
										// the same fields: the title becomes picName, imgPath
										// becomes picUrl, and newsType becomes objId. The content
										// has its HTML tags removed.
										CellNoticeEntity cellNoticeEntity = new CellNoticeEntity();
										GalleryEntity galleryEntity = new GalleryEntity();
										galleryEntity.id = jsonObject
												.optString("newsId");

										cellNoticeEntity.setNewsType(jsonObject
												.optString("newsType"));
										galleryEntity.objId = jsonObject
												.optString("newsType");
										cellNoticeEntity.setTitle(jsonObject
												.optString("title"));
										galleryEntity.picName = jsonObject
												.optString("title");
										cellNoticeEntity.setImgUrl(jsonObject
												.optString("imgPath"));
										galleryEntity.picUrl = jsonObject
												.optString("imgPath");
										cellNoticeEntity
												.setTime(jsonObject
														.optString("createTimeStr"));
										cellNoticeEntity
												.setContent(StringUtils
														.replaceHtmlTag(jsonObject
																.optString("content")));
										// The two entries are added together so that both lists
										// keep the same index for the same item.
										galleryEntities.add(galleryEntity);
										cellNoticeList.add(cellNoticeEntity);
									}
								} else {

									ToastUtil.showLong(getBaseContext(),
											message);
								}
							} catch (JSONException e) {
								// A parse error partway through leaves the items already added in
								// place, and the banner is built from those.
								e.printStackTrace();
								ToastUtil.showLong(getBaseContext(),
										e.getMessage());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						Logger.d("Get ", "onFailure(doHomePicListRequest):"
								+ content);
						// Dismisses the loading dialog that onStart opened.
						lodingUtil.cancelAlertDialog();
					}

				});

	}

}
