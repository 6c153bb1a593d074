/*
 * Lists second-hand trade posts in two tabs, transfer (tab 1) and wanted (tab 2), loading pages
 * from the list endpoint. Each tab keeps its own cache (wyggList, syttList) and page counter
 * (page1, page2). tempList is the one list the adapter shows, and it is rebuilt from the active
 * tab's cache after each load or tab switch. Pulling down resets the active tab to page 1, and
 * pulling up fetches its next page; responses are appended to the cache chosen by oprateType.
 * Posting opens NearComDeployActivity, and tapping a row opens NearCommonDetailActivity.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.calvemex.community.utils.DialogUtil;
import com.calvemex.community.utils.ListUtils;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.NetCheck;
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
import org.json.JSONObject;

/**
 * @description 二手交易
 * 
 */
public class NearFleaActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	@ViewInject(R.id.nearFleaListView)
	private ListView nearFleaListView;
	@ViewInject(R.id.back_btn)
	LinearLayout back_btn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	@ViewInject(R.id.layout)
	private LinearLayout layout;
	@ViewInject(R.id.radioGroup1)
	private RadioGroup radioGroup1;
	/** 发布按钮 */
	@ViewInject(R.id.salebtn)
	private Button saleBtn;
	/** 范围切换按钮 */
	@ViewInject(R.id.localBtn)
	private Button localBtn;

	/**
	 * Bound to tempList, and every refreshAdapter call passes that same list.
	 */
	private SaleAdapter sa;
	/**
	 * Cache for tab 1 that grows with each page loaded. It is cleared on a pull-down refresh of
	 * tab 1 and on a range toggle.
	 */
	private List<SaleActivityEntity> wyggList = new ArrayList<SaleActivityEntity>();
	/**
	 * Cache for tab 2, kept under the same rules as wyggList.
	 */
	private List<SaleActivityEntity> syttList = new ArrayList<SaleActivityEntity>();
	/**
	 * The rows currently on screen; each update clears it and refills it from the active tab's
	 * cache.
	 */
	private List<SaleActivityEntity> tempList = new ArrayList<SaleActivityEntity>();
	private LoadingWaitUtil lodingUtil;
	private SharePreferenceUtil spData;
	/**
	 * -1 until the first pull, then 1 after a pull-down and 0 after a pull-up. commonRequest sends
	 * nothing while it is still -1.
	 */
	private int isUpOrDown = -1;
	//转让列表页码
	private int page1 = 1;
	//求购列表页码
	private int page2 = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_flea_activity);
		lodingUtil = new LoadingWaitUtil(this);
		// These preferences supply the cell code sent as "houseId" and the certification state
		// checked in initListener.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		ViewUtils.inject(this);
		initListener();
		// Tab 1 is marked selected before the first request, so the first page is filed as
		// transfer posts.
		setJustOneTrue(1);
		sendRequestCellNotice(Macro.NEAR_FLEA_THREE, page1);
	}

	private void initListener() {
		localBtn.setTextSize(14);
		// The block holding the post button is hidden when the certification flag is "2" or the
		// cell code differs from the house id.
		if ("2".equals(spData.getCertificationFlag()) || spData.getCellCode() != spData.getHouseId()) {
			layout.setVisibility(View.GONE);
		}
		title.setText("二手车交易");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		saleBtn.setOnClickListener(this);
		radioGroup1.setOnCheckedChangeListener(this);
		sa = new SaleAdapter(this, tempList);
		nearFleaListView.setAdapter(sa);
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				isUpOrDown = 1;
				commonRequest();
			}
		});
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				isUpOrDown = 0;
				commonRequest();
			}
		});
	}

	/**
	 * Applies the last pull direction to the active tab. For example, with tab 2 at page2 = 3, a
	 * pull-up requests page 4, while a pull-down sets page2 to 1, empties syttList and requests
	 * page 1. When the tab state is 3 or -1, nothing is sent.
	 */
	private void commonRequest() {
		if (isUpOrDown == 0) {
			if (getJustOneTrue() == 1) {
				page1++;
				sendRequestCellNotice(Macro.NEAR_FLEA_THREE, page1);
			} else if (getJustOneTrue() == 2) {
				page2++;
				sendRequestCellNotice(Macro.NEAR_FLEA_THOUYR, page2);
			}
		} else if (isUpOrDown == 1) {
			if (getJustOneTrue() == 1) {
				page1 = 1;
				if (ListUtils.isNotEmpty(wyggList)) {
					wyggList.clear();
				}
				sendRequestCellNotice(Macro.NEAR_FLEA_THREE, page1);
			} else if (getJustOneTrue() == 2) {
				page2 = 1;
				if (ListUtils.isNotEmpty(syttList)) {
					syttList.clear();
				}
				sendRequestCellNotice(Macro.NEAR_FLEA_THOUYR, page2);
			}
		}
	}

	/** The selected tab, kept by each instance. */
	private boolean isTab1Selected = true; // tab1是否选中
	private boolean isTab2Selected = false; // tab2是否选中

	/** 获取哪个tab选中 */
	private int getJustOneTrue() {
		// The flag pair maps to a tab number: (true, false) gives 1, (false, true) gives 2,
		// (false, false) gives 3, and (true, true) gives -1. setJustOneTrue never produces the
		// last pair.
		int position = -1;
		if (isTab1Selected && !isTab2Selected) {
			position = 1;
		} else if (!isTab1Selected && isTab2Selected) {
			position = 2;
		} else if (!isTab1Selected && !isTab2Selected) {
			position = 3;
		}
		return position;
	}

	/** 设置哪个tab选中 */
	private void setJustOneTrue(int position) {
		// Any position other than 1, 2 or 3 leaves both flags unchanged.
		if (position == 1) {
			isTab1Selected = true;
			isTab2Selected = false;
		} else if (position == 2) {
			isTab1Selected = false;
			isTab2Selected = true;
		} else if (position == 3) {
			isTab1Selected = false;
			isTab2Selected = false;
		}
	}

	/** 列表范围，由 localBtn 在 0 和 1 之间切换 */
	private int type = 0;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// All buttons are first reset to orange, then the checked one is set to white. This relies
		// on pro4 being child 0 and pro5 child 1.
		for (int i = 0, len = group.getChildCount(); i < len; i++) {
			RadioButton rb = (RadioButton) group.getChildAt(i);
			rb.setTextColor(Color.rgb(255, 85, 0));

		}
		switch (checkedId) {
		case R.id.pro4:
			RadioButton rb1 = (RadioButton) group.getChildAt(0);
			rb1.setTextColor(Color.WHITE);
			saleBtn.setText("转让二手");
			setJustOneTrue(1);
			// Switching tabs redraws from the cache when it has rows. Otherwise it fetches at that
			// tab's current page counter, or shows the no-network dialog.
			if (ListUtils.isNotEmpty(tempList)) {
				tempList.clear();
			}
			if (ListUtils.isNotEmpty(wyggList)) {
				tempList.addAll(wyggList);
				sa.refreshAdapter(tempList);
			} else {
				if (NetCheck.isNetworkAvailable(NearFleaActivity.this)) {
					sendRequestCellNotice(Macro.NEAR_FLEA_THREE,page1);
				} else {
					DialogUtil.ShowDialog(NearFleaActivity.this);
				}
			}
			break;
		case R.id.pro5:
			RadioButton rb2 = (RadioButton) group.getChildAt(1);
			rb2.setTextColor(Color.WHITE);
			saleBtn.setText("求购二手");
			setJustOneTrue(2);
			if (ListUtils.isNotEmpty(tempList)) {
				tempList.clear();
			}
			if (ListUtils.isNotEmpty(syttList)) {
				tempList.addAll(syttList);
				sa.refreshAdapter(tempList);
			} else {
				if (NetCheck.isNetworkAvailable(NearFleaActivity.this)) {
					sendRequestCellNotice(Macro.NEAR_FLEA_THOUYR,page2);
				} else {
					DialogUtil.ShowDialog(NearFleaActivity.this);
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.localBtn:
			// type toggles between 0 and 1 and is sent as the "type" parameter. Toggling reloads
			// the current tab from page 1 and drops both tabs' rows of the old range.
			if (type == 0) {
				localBtn.setText(getString(R.string.switch_bxq));
				type = 1;
			} else {
				localBtn.setText(getString(R.string.switch_tc));
				type = 0;
			}
			// Both counters are reset because both caches are emptied, so the other tab also
			// reloads from page 1 the next time it is selected.
			wyggList.clear();
			syttList.clear();
			page1 = 1;
			page2 = 1;
			isUpOrDown = 1;
			// Setting 1 makes commonRequest take the refresh path and reload the active tab.
			commonRequest();
			break;
		case R.id.salebtn:
			// Tab 1 posts with HOUSETYPE 3 under DEPLOY_ZR, and tab 2 posts with 4 under
			// DEPLOY_QG; for any other tab state the button does nothing.
			int justOneTrue = getJustOneTrue();
			if (justOneTrue == 1) {
				Intent inten = new Intent(NearFleaActivity.this, NearComDeployActivity.class);
				inten.putExtra("HOUSETYPE", 3);
				startActivityForResult(inten, DEPLOY_ZR);
			} else if (justOneTrue == 2) {
				Intent inten = new Intent(NearFleaActivity.this, NearComDeployActivity.class);
				inten.putExtra("HOUSETYPE", 4);
				startActivityForResult(inten, DEPLOY_QG);
			}
			break;
		}
	}

	/**
	 * These request codes decide which tab's cache receives the entry returned by the posting
	 * screen.
	 */
	private static final int DEPLOY_ZR = 1;
	private static final int DEPLOY_QG = 2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with non-null data adds an entry. tempList gets it whichever tab is on
		// screen at the time.
		if (resultCode == RESULT_OK) {
			if (requestCode == DEPLOY_ZR) {
				if (data != null) {
					SaleActivityEntity entity = (SaleActivityEntity) data.getSerializableExtra("entity");
					// The new entry goes to index 0 of its tab's cache and of the shown list.
					wyggList.add(0, entity);
					tempList.add(0, entity);
					sa.refreshAdapter(tempList);
				}
			}
			if (requestCode == DEPLOY_QG) {
				if (data != null) {
					SaleActivityEntity entity = (SaleActivityEntity) data.getSerializableExtra("entity");
					syttList.add(0, entity);
					tempList.add(0, entity);
					sa.refreshAdapter(tempList);
				}
			}
		}
	}

	@OnItemClick(R.id.nearFleaListView)
	public void onImageItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(NearFleaActivity.this, NearCommonDetailActivity.class);
		intent.putExtra("time", tempList.get(position).getTime());
		intent.putExtra("id", tempList.get(position).getId());
		if (getJustOneTrue() == 1) {
			intent.putExtra("HOUSETYPE", 3);
		} else if (getJustOneTrue() == 2) {
			intent.putExtra("HOUSETYPE", 4);
		}
		startActivity(intent);
	}

	/**
	 * Sends the cell code, the page number, the page size Macro.PAGESIZE, the tab's operation type
	 * and the current range toggle.
	 */
	private void sendRequestCellNotice( final String oprateType,int pageNum) {
		int cellCode = spData.getCellCode();
		RequestParam requestParam = new RequestParam();
		requestParam.put("houseId", String.valueOf(cellCode));
		requestParam.put("page", String.valueOf(pageNum));
		requestParam.put("maxResult", Macro.PAGESIZE);
		requestParam.put("oprateType", oprateType);
		requestParam.put("type", String.valueOf(type));
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("operation/operationController/list.do"), requestParam,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
						lodingUtil.showAlertDialog();
					};

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String message = jsonObj.optString("message");
								if (status == 0) {
									List<SaleActivityEntity> list = new ArrayList<SaleActivityEntity>();
									JSONArray resultArray = jsonObj.optJSONArray("result");
									// If the "result" array is missing, this throws inside the
									// try, and the exception is only printed.
									for (int i = 0; i < resultArray.length(); i++) {
										JSONObject itemObj = resultArray.optJSONObject(i);
										SaleActivityEntity entity = new SaleActivityEntity();
										// 标题去除 HTML 标签
										entity.setName(StringUtils.replaceHtmlTag(itemObj.optString("theme")));
										entity.setTime(itemObj.optString("createTime"));
										entity.setId(itemObj.optString("operationId"));
										entity.setOprateDetail(itemObj.optString("oprateDetail"));
										entity.setIcon(itemObj.optString("image"));
										list.add(entity);
									}
									// Rows are filed by comparing oprateType with "3" and "4". Any
									// other value builds the entities but adds them to neither
									// cache, though the adapter is still refreshed.
									if (oprateType.equals("3")) {
										wyggList.addAll(list);
										if (ListUtils.isNotEmpty(tempList)) {
											tempList.clear();
										}
										tempList.addAll(wyggList);
									} else if (oprateType.equals("4")) {
										syttList.addAll(list);
										if (ListUtils.isNotEmpty(tempList)) {
											tempList.clear();
										}
										tempList.addAll(syttList);
									}
									sa.refreshAdapter(tempList);
								} else {
									// A non-zero status shows the server's message.
									ToastUtil.showShort(NearFleaActivity.this, message);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String responseBody, Throwable e) {
						ToastUtil.showShort(NearFleaActivity.this, e.getMessage());
					}

					@Override
					public void onFinish() {
						// Both refresh indicators are ended because the request may have come from
						// either pull direction or from neither.
						super.onFinish();
						lodingUtil.cancelAlertDialog();
						mAbPullToRefreshView.onHeaderRefreshComplete();
						mAbPullToRefreshView.onFooterRefreshComplete();
					}
				});
	}

}
