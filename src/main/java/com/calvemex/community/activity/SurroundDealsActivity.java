/*
 * Shows a paged, pull-to-refresh list of news items of type Macro.NOTICE_THREE for the current
 * cell, under the title for nearby deals. sendRequestCellNotice appends each reply's items to
 * cneList, the list the adapter was created with, and then refreshes the adapter. A header refresh
 * clears the list and restarts at page 1, while a footer refresh asks for the next page. Tapping a
 * row opens the notice detail screen with that entity. The back button either finishes or starts
 * the main screen, depending on a flag in BaseApplication.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.app.Macro;
import com.calvemex.community.entity.CellNoticeEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.ListUtils;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.viewcomponent.SurroundDealsAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.lidroid.xview.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurroundDealsActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.back_btn)
	LinearLayout back_btn;
	@ViewInject(R.id.surroundListView)
	private ListView surroundListView;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	
	private List<CellNoticeEntity> cneList;
	private SurroundDealsAdapter cna;
	private LoadingWaitUtil lodingUtil;
	private SharePreferenceUtil spData;
	/**
	 * Holds the page of the latest request; pull-down resets it to 1 and pull-up increments it
	 * before sending.
	 */
	private int page = 1;;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.surround_deals_activity);
		ViewUtils.inject(this);
		spData = new SharePreferenceUtil(this,"DATA_MYHOUSE");
		lodingUtil = new LoadingWaitUtil(this);
		initListener();		
	}

	private void initListener() {
		title.setText("周边优惠");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		// cneList is created once and handed to the adapter; requests only add to it or clear it.
		cneList = new ArrayList<CellNoticeEntity>();
		cna = new SurroundDealsAdapter(this,cneList);
		surroundListView.setAdapter(cna);
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener(){
	        	@Override
	            public void onHeaderRefresh(AbPullToRefreshView view) {
	        		// Pull-down clears the rows before the request so that page 1 replaces them
	        		// rather than being appended.
	        		page = 1;
	        		if (ListUtils.isNotEmpty(cneList)) {
						cneList.clear();
					}
	        		sendRequestCellNotice(Macro.NOTICE_THREE, page);
	        	}
	        });
	        mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
	        	@Override
	            public void onFooterRefresh(AbPullToRefreshView view) {
	        		// page is increased before sending, whether or not the previous reply
	        		// succeeded.
	        		page ++;
	        		sendRequestCellNotice(Macro.NOTICE_THREE, page);
	        	}
	        }); 
		// The first page loads as soon as both listeners are in place.
		sendRequestCellNotice(Macro.NOTICE_THREE, page);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_btn:
			// When isOpen is false, MainActivity is started and this screen is not finished.
			if(BaseApplication.mInstance.isOpen){
				finish();
			}else{
				intent.setClass(SurroundDealsActivity.this, MainActivity.class); 
                startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	@OnItemClick(R.id.surroundListView)
    public void onImageItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes cneList, the same list the adapter shows.
		CellNoticeEntity news = cneList.get(position);
		Intent intent = new Intent(this, CellNoticeDetailActivity.class);
		intent.putExtra("news", news);
		startActivity(intent);
	}

	/**
	 * @Describe 得到小区公告列表数据
	 */
	private void sendRequestCellNotice(String newsType,final int pageNum) {
		// The cell code, not a house id, is sent under the key houseId.
		int cellCode = spData.getCellCode();
		RequestParam rq = new RequestParam();
		rq.put("houseId", "" + cellCode);
		rq.put("page", String.valueOf(pageNum));
		// The page size comes from Macro.PAGESIZE, so page numbers count pages of that size.
		rq.put("maxResult", Macro.PAGESIZE);
		rq.put("newsType", newsType);
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("news/newsController/list.do"), rq, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				lodingUtil.showAlertDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					Log.i("Get 请求返回成功JSON值: " , content);
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						String message = jsonObj.optString("message");
						if (status == 0) {
							JSONArray optJSONArray = jsonObj.optJSONArray("result");
							for (int j = 0; j < optJSONArray.length(); j++) {
								JSONObject optJSONObject = optJSONArray.optJSONObject(j);
								CellNoticeEntity cne = new CellNoticeEntity();
								//提取公告列表详情
								cne.setId(optJSONObject.optString("newsId"));
								cne.setTitle(optJSONObject.optString("title"));
								cne.setContentIntro(optJSONObject.optString("contentIntro"));
								// Each image path is prefixed with DConfig.F_PHOTO_URL to form the
								// address stored in the entity.
								cne.setImgUrl(DConfig.F_PHOTO_URL + optJSONObject.optString("imgPath"));
								cne.setTime(optJSONObject.optString("createTimeStr"));
								// Rows are appended to whatever cneList already holds, and only a
								// header refresh clears it.
								cneList.add(cne);
							}
							cna.refreshAdapter(cneList);
						} else {
							ToastUtil.showShort(SurroundDealsActivity.this, message);
						}
					} 
				} catch (Exception e) {
					// Parse errors are only printed, and rows added before the error stay in
					// cneList.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String responseBody, Throwable e) {
				ToastUtil.showShort(SurroundDealsActivity.this, e.getMessage());
			}

			@Override
			public void onFinish() {
				super.onFinish();
				lodingUtil.cancelAlertDialog();
				// Both indicators are ended, whichever refresh started the request.
				mAbPullToRefreshView.onHeaderRefreshComplete();
				mAbPullToRefreshView.onFooterRefreshComplete();;
			}
		});
	}
}
