/*
 * Shows a paged list of neighbourhood posts of the category in the "HOUSETYPE" extra for the
 * stored cell code. sendRequestForFindList posts page, page size, cell code, category and scope
 * type to the list endpoint, and the parsed items are appended to saleList, or replace it when
 * clearFlag is set, before being handed to SaleAdapter. Pull-down, the localBtn case in onClick
 * and a successful return from a publish screen reset to page 1 with clearFlag set, while pull-up
 * requests the next page. Publishing and item taps open the activity-specific screens for type 1
 * and the generic ones otherwise. Each request reads page, clearFlag and type, so they must be set
 * before it is sent.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.app.Macro;
import com.calvemex.community.entity.SaleActivityEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.viewcomponent.SaleAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.lidroid.xview.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近的活动列表页面
 * 
 */
public class NearCommonActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.layout)
	private LinearLayout layout;
	@ViewInject(R.id.salebtn)
	private Button salebtn;
	@ViewInject(R.id.localBtn)
	private Button localBtn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.sale_list)
	private ListView sale_list;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;

	/**
	 * Holds only the page parsed by the latest response; saleList is the accumulated data behind
	 * the adapter.
	 */
	private List<SaleActivityEntity> list;
	private LoadingWaitUtil loadUtil;
	private SaleAdapter sa;
	private List<SaleActivityEntity> saleList = new ArrayList<SaleActivityEntity>();
	/**
	 * When true, the next successful response replaces saleList instead of appending to it.
	 */
	private boolean clearFlag = false;
	/**
	 * 1-based page number of the most recent request.
	 */
	private int page = 1;
	/**
	 * Scope flipped between 0 and 1 in onClick and sent as the "type" parameter.
	 */
	private int type = 0;

	/**
	 * Chooses between the two title sets in initListener; 0 when the extra is absent.
	 */
	private int isSelf;
	private SharePreferenceUtil spData;
	private int houseType;
	/**
	 * Request codes telling which publish screen has returned.
	 */
	private final static int DEPLOY_ACTIVITY = 1;
	private final static int DEPLOY_COMMON = 2;

	private boolean isWaitingExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_common_activity);
		ViewUtils.inject(this);
		loadUtil = new LoadingWaitUtil(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		initListener();
		// The first page loads once the adapter is set, with clearFlag false and saleList empty.
		sendRequestForFindList(page);
	}

	/**
	 * 设置监听器.
	 */
	private void initListener() {
		localBtn.setTextSize(12);
		// 认证标记为2或当前小区不是用户房屋所在小区时，不再显示两个按钮
		if ("2".equals(spData.getCertificationFlag())
				|| spData.getCellCode() != spData.getHouseId()) {
			layout.setVisibility(View.GONE);
		}
		isSelf = getIntent().getIntExtra("isSelf", 0);
		houseType = getIntent().getIntExtra("HOUSETYPE", 0);
		// Category values not listed keep the layout's texts; e.g. isSelf 0 with HOUSETYPE 3 or 4
		// sets neither title nor button text.
		if (isSelf == 0) {
			if (houseType == 1) {
				title.setText("活动");
				salebtn.setText("发起活动");
			} else if (houseType == 2) {
				title.setText("求助");
				salebtn.setText("发起求助");
			} else if (houseType == 5) {
				title.setText("出租");
				salebtn.setText("发起出租");
			} else if (houseType == 6) {
				title.setText("求租");
				salebtn.setText("发起求租");
			} else if (houseType == 7) {
				title.setText("出售");
				salebtn.setText("发起出售");
			} else if (houseType == 8) {
				title.setText("求购");
				salebtn.setText("发起求购");
			} 
		} else {
			if (houseType == 1) {
				title.setText("自驾游");
				salebtn.setText("发起自驾游");
			} else if (houseType == 2) {
				title.setText("求助");
				salebtn.setText("发起求助");
			} 
		}
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		salebtn.setOnClickListener(this);
		// The adapter is built over saleList, the same list each response fills.
		sa = new SaleAdapter(this, saleList);
		sale_list.setAdapter(sa);

		mAbPullToRefreshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						// Pull-down reloads page 1 and clears the old rows once the response
						// arrives.
						page = 1;
						clearFlag = true;
						sendRequestForFindList(page);
					}
				});

		mAbPullToRefreshView
				.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(AbPullToRefreshView view) {
						// Pull-up keeps the existing rows and asks for the following page.
						clearFlag = false;
						page++;
						sendRequestForFindList(page);
					}
				});

	}

	/**
	 * Posts the adapter update to the UI thread, whatever thread calls this method.
	 */
	private void refreshList(final List<SaleActivityEntity> items) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sa.refreshAdapter(items);

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		// Flips type between 0 and 1, swaps the button label, and reloads page 1 from scratch.
		case R.id.localBtn:
			if (type == 0) {
				localBtn.setText(getString(R.string.switch_bxq));
				type = 1;
			} else {
				localBtn.setText(getString(R.string.switch_tc));
				type = 0;
			}
			page = 1;
			clearFlag = true;
			sendRequestForFindList(page);
			break;
		case R.id.salebtn:
			// 活动类型走ActivityDeployActivity，否则走通用的发布界面
			if (houseType == 1) {
				Intent intent = new Intent(NearCommonActivity.this,
						ActivityDeployActivity.class);
				intent.putExtra("HOUSETYPE", houseType);
				startActivityForResult(intent, DEPLOY_ACTIVITY);
			} else {
				Intent intent = new Intent(NearCommonActivity.this,
						NearComDeployActivity.class);
				intent.putExtra("HOUSETYPE", houseType);
				startActivityForResult(intent, DEPLOY_COMMON);
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both publish screens trigger the same reload from page 1 on RESULT_OK; any other result
		// leaves the list as it is.
		if (resultCode == RESULT_OK) {
			if (requestCode == DEPLOY_ACTIVITY) {
				page = 1;
				clearFlag = true;
				sendRequestForFindList(page);
			}

			if (requestCode == DEPLOY_COMMON) {
				page = 1;
				clearFlag = true;
				sendRequestForFindList(page);
			}
		}
	}

	/**
	 * 获得列表的方法
	 * 
	 * @param page 页码
	 */
	private void sendRequestForFindList(int page) {
		RequestParam rp = new RequestParam();
		rp.put("page", String.valueOf(page));
		// maxResult comes from Macro.PAGESIZE, and houseId is the stored cell code.
		rp.put("maxResult", Macro.PAGESIZE);
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		rp.put("oprateType", String.valueOf(houseType));
		rp.put("type", String.valueOf(type));

		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("operation/operationController/list.do"), rp,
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
						// Both refresh indicators are stopped, whichever pull started the request.
						mAbPullToRefreshView.onHeaderRefreshComplete();
						mAbPullToRefreshView.onFooterRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// A fresh list is built for each response.
						list = new ArrayList<SaleActivityEntity>();
						try {
							if (!StringUtils.isEmpty(content)) {
								Log.d("tag", "content" + content);
								JSONObject jsonObject = new JSONObject(content);
								int status = jsonObject.optInt("status");
								// A non-zero status or a missing result array leaves saleList
								// untouched.
								if (status == 0) {
									JSONArray jsonArr = jsonObject
											.optJSONArray("result");
									if (jsonArr != null) {
										for (int i = 0; i < jsonArr.length(); i++) {
											JSONObject jsonObj = jsonArr
													.optJSONObject(i);
											SaleActivityEntity entity = new SaleActivityEntity();
											entity.setId(jsonObj.optString("operationId"));
											// Theme text is passed through replaceHtmlTag before
											// it is shown.
											entity.setName(StringUtils.replaceHtmlTag(
													jsonObj.optString("theme")));
											entity.setTime(jsonObj
													.optString("createTime"));
											entity.setOprateDetail(jsonObj
													.optString("oprateDetail"));
											entity.setIcon(jsonObj
													.optString("image"));
											list.add(entity);
										}
										// E.g. with 10 rows shown and 5 returned, a pull-down
										// leaves those 5 and a pull-up leaves 15.
										if (clearFlag) {
											saleList.clear();
										}
										saleList.addAll(list);
										refreshList(saleList);
									}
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
						ToastUtil
								.showShort(NearCommonActivity.this, error.getMessage());
					}
				});

	}

	/**
	 * The position indexes saleList, the list bound to the adapter.
	 */
	@OnItemClick(R.id.sale_list)
	public void onImageItemClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Both branches pass id, time, icon and HOUSETYPE; only the target screen differs.
		Intent intent = new Intent();
		// 活动类型走ActivityDetailActivity，否则走通用的详情界面
		if (houseType == 1) {
			intent.setClass(NearCommonActivity.this, ActivityDetailActivity.class);
			intent.putExtra("id", saleList.get(position).getId());
			intent.putExtra("time", saleList.get(position).getTime());
			intent.putExtra("icon", saleList.get(position).getIcon());
			intent.putExtra("HOUSETYPE", houseType);
			startActivity(intent);
		} else {
			intent.setClass(NearCommonActivity.this, NearCommonDetailActivity.class);
			intent.putExtra("id", saleList.get(position).getId());
			intent.putExtra("time", saleList.get(position).getTime());
			intent.putExtra("HOUSETYPE", houseType);
			intent.putExtra("icon", saleList.get(position).getIcon());
			startActivity(intent);
		}
	}

}
