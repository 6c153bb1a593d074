/*
 * Shows a pull-to-refresh list of merchants of one category, filtered by certification and by
 * distance from the location held by BaseApplication. The category arrives as the serializable
 * "model" extra. onCreate runs initListener before the first request because the request reads
 * commonEntity and flag. Each request posts the filters and page to the listByType endpoint, and
 * the reply is merged into slist, the list the adapter shows. One SpinerPopWindow serves two
 * dropdowns, and clickFlag records which one opened it so onItemClick knows whether to change flag
 * or distanceType.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.activity.adapter.YellowPageAdapter;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.CommonEntity;
import com.calvemex.community.entity.YellowPageEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.widget.SpinerAdapter;
import com.calvemex.community.widget.SpinerPopWindow;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.lidroid.xview.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Describe：商家页面
 */
public class SpringBoardActivity extends AbActivity implements View.OnClickListener , SpinerAdapter.IOnItemSelectListener  {
	@ViewInject(R.id.gpLinear)
	private LinearLayout gpLinear;
    @ViewInject(R.id.gValue)
    private TextView gValue;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	@ViewInject(R.id.springBoardListView)
	private ListView springBoardListView;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;

	private LoadingWaitUtil lodingUtil;
	private YellowPageAdapter boardrAdapter;
	private CommonEntity commonEntity;
	private SpinerPopWindow mSpinerPopWindow;		//下拉框架
	private SpinerAdapter mAdapter;					//下拉选择
	private double lat;
	private double lng;
	private List<YellowPageEntity> list;
	private List<YellowPageEntity> slist = new ArrayList<YellowPageEntity>();
	private SharePreferenceUtil spData;
	private int position = -1;
	private String msg;
	@ViewInject(R.id.gLinear2)
	private LinearLayout gLinear2;
	private List<String> styleList = new ArrayList<String>();
	private List<String> styleList2 = new ArrayList<String>();
    @ViewInject(R.id.gValue2)
    private TextView gValue2;
    private boolean clickFlag = true;
    private boolean hasImgFlag;
	private int page = 1;
	private int flag = 0;
	private int distanceType = 1;
	private boolean clearFlag = false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.springboardr_list_activity);
		ViewUtils.inject(this);
		// The same "DATA_MYHOUSE" preferences supply the house id sent with every request.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodingUtil = new LoadingWaitUtil(this);
		// Location is read only here, so every later refresh sends these same coordinates.
		lat = BaseApplication.mInstance.getLat();
        lng = BaseApplication.mInstance.getLng();
		hasImgFlag = getIntent().getBooleanExtra("hasImgFlag", false);
		initListener();
		lodingUtil.showAlertDialog();
		SpringBoardrRequestSet();
	}	
	private void initListener() {
		// The caller must pass a CommonEntity as "model": its name becomes the title and its id is
		// sent as the type of every request. flag falls back to 0 when the extra is absent.
		commonEntity = (CommonEntity) getIntent().getSerializableExtra("model");
		flag = getIntent().getIntExtra("flag", 0);
		if (!TextUtils.isEmpty(commonEntity.getName())) {
			title.setText(commonEntity.getName());
		} else {
			title.setText("商户");
		}
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		gpLinear.setOnClickListener(this);
		gLinear2.setOnClickListener(this);
		lodingUtil = new LoadingWaitUtil(this);
		// The adapter is bound to slist itself, so requests change slist in place and then only
		// call notifyDataSetChanged; assigning a new list object to slist would leave the adapter
		// showing the old one.
		boardrAdapter = new YellowPageAdapter(slist,this);
		springBoardListView.setAdapter(boardrAdapter);
		// The order of both lists matters, because a dropdown position is used directly as flag
		// for the first list and as distanceType minus one for the second.
		styleList.add("所有商户"); styleList.add("认证");styleList.add("未认证");
        styleList2.add("500米内"); styleList2.add("1000米内"); styleList2.add("全部");
		mAdapter = new SpinerAdapter(this);
		// The adapter starts with the first list, and onClick swaps in the list of whichever
		// dropdown was tapped before showing it.
		mAdapter.refreshData(styleList, 0);
		mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.setAdatper(mAdapter);
		mSpinerPopWindow.setItemListener(this);
		// Labels start at index 0, matching distanceType 1 and the default flag of 0.
		gValue.setText(styleList.get(0));
        gValue2.setText(styleList2.get(0));
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener(){
	        	@Override
	            public void onHeaderRefresh(AbPullToRefreshView view) {
					// Pull-down restarts at page 1 and sets clearFlag so the reply replaces the
					// rows instead of appending to them.
					clearFlag = true;
					page = 1;
					SpringBoardrRequestSet();
	        	}
	        });
	        mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
	        	@Override
	            public void onFooterRefresh(AbPullToRefreshView view) {
					// Pull-up keeps page as it is, since the previous status 0 reply already
					// advanced it, and appends the reply to slist.
					clearFlag = false;
					SpringBoardrRequestSet();
	        	}
	        }); 
	}
	
	/**
	 * Every page asks for 10 rows, so page numbers count pages of one size. A status 0 reply
	 * advances page. clearFlag decides whether the reply replaces or extends slist. flag (0 all,
	 * 1 certified, 2 uncertified) and distanceType (1 500 m, 2 1000 m, 3 any) filter the rows
	 * around lat/lng.
	 */
	private void SpringBoardrRequestSet() {
		RequestParam rp = new RequestParam();
		rp.put("houseId", String.valueOf(spData.getHouseId()));
		rp.put("type", String.valueOf(commonEntity.getId()));
		rp.put("page", String.valueOf(page));
		rp.put("flag", String.valueOf(flag));
		rp.put("distanceType", String.valueOf(distanceType));
		rp.put("lat", String.valueOf(lat));
		rp.put("lng", String.valueOf(lng));
		rp.put("maxResult", "10");
		AbHttpUtil.getInstance(this).post(
                DConfig.F_BASE_URL + "phoneBook/phoneBookController/listByType.do"
				, rp, new AbStringHttpResponseListener() {
					public void onSuccess(int statusCode, String content) {
						// A fresh list per reply collects only this page's rows before they are
						// merged into slist.
						list = new ArrayList<YellowPageEntity>();
						try {
							Log.i("Get 请求放回JSON成功", content);
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObject = new JSONObject(content);
								int status = jsonObject.optInt("status");
								msg = jsonObject.optString("message");
								if(status == 0){
									// page advances on every status 0 reply, before the rows are
									// read, so the next pull-up asks for the following page even
									// when this one held no rows.
									page ++;
								JSONArray jsonArr = jsonObject
										.optJSONArray("result");
								if (jsonArr != null) {
									for (int i = 0; i < jsonArr.length(); i++) {
										JSONObject jsonObj = jsonArr
												.optJSONObject(i);
										YellowPageEntity entity = new YellowPageEntity();
										entity.setId(jsonObj.optInt("id"));
										entity.setIconUrl(jsonObj
												.optString("icon"));
										entity.setImages(jsonObj
												.optString("images"));
										entity.setName(jsonObj
												.optString("name"));
										entity.setPhoneNumber(jsonObj.optString("number"));
										entity.setInfo(jsonObj.optString("intro"));
										String distance1 = jsonObj.optString("distance");
										// distance is set only when non-empty; otherwise the
										// entity keeps its own default.
										if(!StringUtils.isEmpty(distance1)){
											entity.setDistance(distance1);
										}
										entity.setAddress(jsonObj.optString("address"));
										list.add(entity);
								}
								// With clearFlag set by a header refresh or a new filter, the old
								// rows go first; otherwise this page is appended, so page 1
								// followed by page 2 shows up to 20 rows.
								if(clearFlag){
									slist.clear();
								}
								slist.addAll(list);
								boardrAdapter.notifyDataSetChanged();
							} 
								} else {
									// On a non-zero status while page is still 1, the rows of the
									// previous filter are cleared so they are not shown under the
									// new one; on later pages the loaded rows stay and only the
									// message is shown.
									if(page ==1){
										slist.clear();
										boardrAdapter.notifyDataSetChanged();
									}
									showToast(msg);
								}
							}
						} catch (Exception e) {
							// Malformed JSON is only printed, and slist stays as it was.
							e.printStackTrace();
						}
					}

				
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						ToastUtil.showShort(SpringBoardActivity.this, error.getMessage());
					}
				
					@Override
					public void onFinish() {
						// The loading dialog is closed and both refresh indicators are ended,
						// whichever refresh started the request.
						lodingUtil.cancelAlertDialog();
						mAbPullToRefreshView.onHeaderRefreshComplete();
						mAbPullToRefreshView.onFooterRefreshComplete();
					}
					
				});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.gpLinear:
			// clickFlag tells onItemClick that the next pick belongs to the certification
			// dropdown.
			clickFlag = true;
			mAdapter.refreshAdapter(styleList);
			// Both dropdowns reuse the same popup, so it is resized to the tapped label's width
			// each time it opens.
			mSpinerPopWindow.setWidth(gValue.getWidth());
			mSpinerPopWindow.showAsDropDown(gValue);
			break;
        case R.id.gLinear2:
            clickFlag = false;
            mAdapter.refreshAdapter(styleList2);
            mSpinerPopWindow.setWidth(gValue2.getWidth());
            mSpinerPopWindow.showAsDropDown(gValue2);
            break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(int pos) {
		// clickFlag was set by the last onClick and selects which filter this pick changes.
		if(clickFlag){
			if (pos >= 0 && pos <= styleList.size()) {
				gValue.setText(styleList.get(pos).toString());
				position = pos;
				// The position itself becomes the certification filter value.
				flag = pos;
			}
			// Any pick, even of the current choice, restarts from page 1 and replaces the list.
			clearFlag = true;
			page = 1;
			SpringBoardrRequestSet();
		}else{
			if (pos >= 0 && pos <= styleList2.size()) {
				gValue2.setText(styleList2.get(pos).toString());
				position = pos;
                // Distance types start at 1, so position 0 ("500米内") maps to 1 and position 2
                // ("全部") maps to 3.
                distanceType = pos+1;
			}
			clearFlag = true;
			page = 1;
			SpringBoardrRequestSet();
		}
	}
		
	@OnItemClick(R.id.springBoardListView)
	public void onImageItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, YellowPageDetailActivity.class);
		intent.putExtra("shop", true);
		// The row position indexes slist directly, because the adapter was built on that list.
		intent.putExtra("entity", slist.get(position));
		startActivity(intent);					
	}
}
