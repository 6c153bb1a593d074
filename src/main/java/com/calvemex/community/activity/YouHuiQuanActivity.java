/*
 * Shows a paged list of coupons requested for the cell code stored in the DATA_MYHOUSE
 * preferences. ViewUtils.inject fills the @ViewInject fields after setContentView, and those views
 * are used from initView and the response callbacks. Pulling down sets clearFlag and page 1, so
 * the next successful response replaces yList; pulling up clears clearFlag and requests the next
 * page, so the response is appended. Tapping a row opens the coupon detail with the entity and
 * this class's TAG as "flag", and the ticket button opens MyTicketActivity.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.app.Macro;
import com.calvemex.community.entity.YouhuiInfoEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.viewcomponent.YouHuiQuanAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券
 *
 */
public class YouHuiQuanActivity extends AbActivity implements
	View.OnClickListener, android.widget.AdapterView.OnItemClickListener {
    public static String TAG = "YouHuiQuanActivity";
    
   
    @ViewInject(R.id.back_btn)
    private LinearLayout backBtn;
    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.youhui_btn)
    private ImageButton youhuiBtn;
    @ViewInject(R.id.youhuiListView)
    private ListView youhuiListView;
    
    private YouHuiQuanAdapter adapter;
    private LoadingWaitUtil lodUtil;
    private List<YouhuiInfoEntity> list; 
    private SharePreferenceUtil spData;
    
    /**
     * All coupons loaded so far across pages; the adapter receives this list and row taps index
     * it.
     */
    private List<YouhuiInfoEntity> yList = new ArrayList<YouhuiInfoEntity>();
    /**
     * Set by the refresh listeners and read in onSuccess: true replaces yList with the response,
     * false appends to it.
     */
    private boolean clearFlag = false;
    /**
     * One-based page counter: 1 on start, then 2 and 3 after two pull-ups; a pull-down sets it
     * back to 1.
     */
    private int page = 1;
    @ViewInject(R.id.mPullRefreshView)
    private AbPullToRefreshView mAbPullToRefreshView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.youhuiquan_layout);
	ViewUtils.inject(this);
	spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
	lodUtil = new LoadingWaitUtil(this);
	// The first request uses page 1 with clearFlag false, so its rows are appended to the
	// still-empty yList.
	sendRequestForGetYouHui(page);
	initView();
    }


    private void initView() {
	title.setText("优惠券");
	backBtn.setVisibility(View.VISIBLE); 
	backBtn.setOnClickListener(this);
	youhuiBtn.setOnClickListener(this);

	adapter = new YouHuiQuanAdapter(this, yList);
	youhuiListView.setAdapter(adapter);
	youhuiListView.setOnItemClickListener(this);

	mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
		@Override
		public void onHeaderRefresh(AbPullToRefreshView view) {
			clearFlag = true;
			page = 1;
			sendRequestForGetYouHui(page);
		}
	});
	mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
		@Override
		public void onFooterRefresh(AbPullToRefreshView view) {
			clearFlag = false;
			page++;
			sendRequestForGetYouHui(page);
		}
	});
    }


    private void sendRequestForGetYouHui(int page) {
	RequestParam rp = new RequestParam();
	// The houseId parameter is filled from getCellCode, and maxResult sets how many rows one page
	// holds.
	rp.put("houseId", String.valueOf(spData.getCellCode()));
	rp.put("page", String.valueOf(page));
	rp.put("maxResult", Macro.PAGESIZE);
	AbHttpUtil.getInstance(this).post(
		DConfig.getUrl("privilege/privilegeController/list.do"), rp,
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
			// Both indicators are completed because either pull may have started this request.
			mAbPullToRefreshView.onHeaderRefreshComplete();
			mAbPullToRefreshView.onFooterRefreshComplete();
		    }


		    @Override
		    public void onSuccess(int statusCode, String content) {
			super.onSuccess(statusCode, content);

			// Rows are collected in a fresh list and merged into yList only once the whole array
			// is read.
			list = new ArrayList<YouhuiInfoEntity>();
			try {
				
				if (!TextUtils.isEmpty(content)) {
					JSONObject jsonObject = new JSONObject(content);
					int status = jsonObject.optInt("status");
					String msg = jsonObject.optString("message");
					if (status == 0) {
						// optJSONArray returns null when result is missing or not an array; yList
						// is then left as it was, even on a pull-down.
						JSONArray jsonArr = jsonObject.optJSONArray("result");
						if (jsonArr != null) {
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject jsonObj = jsonArr.optJSONObject(i);
								YouhuiInfoEntity entity = new YouhuiInfoEntity();
								entity.setEndTime(jsonObj.optString("endTime"));
								entity.setAddress(jsonObj.optString("privAddress"));
								entity.setYouhuiId(jsonObj.optString("privId"));
								entity.setImgPath(jsonObj.optString("imagePath"));
								entity.setCreateTime(jsonObj.optString("createTime"));
								// The coupon name goes through StringUtils.replaceHtmlTag before
								// it is stored.
								entity.setYouhuiName(StringUtils.replaceHtmlTag(jsonObj.optString("privName")));
								list.add(entity);
							}
							if (clearFlag) {
								yList.clear();
							}
							yList.addAll(list);
							// yList itself is handed to the adapter through refreshAdapter.
							refreshAdapter(yList);
						}
					} else {
						// Any other status shows the server's message as a short toast.
						ToastUtil.showShort(YouHuiQuanActivity.this, msg);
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
			ToastUtil.showShort(YouHuiQuanActivity.this, error.getMessage());
		    }
		});
    }


    /**
     * Runs adapter.refreshList on the UI thread through runOnUiThread, so it can be called from a
     * callback on any thread.
     */
    private void refreshAdapter(final List<YouhuiInfoEntity> items) {
	runOnUiThread(new Runnable() {

	    @Override
	    public void run() {
		adapter.refreshList(items);
	    }
	});
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	Intent intent = new Intent(this, YouHuiQuanDetailActivity.class);
	// position indexes yList, the same list the adapter shows.
	intent.putExtra("entity", yList.get(position));
	intent.putExtra("flag", TAG);
	startActivity(intent);

    }


    @Override
    public void onClick(View v) {
	Intent intent = new Intent();
	switch (v.getId()) {
	    case R.id.back_btn:
	    	// With BaseApplication.mInstance.isOpen true the screen just closes; otherwise
	    	// MainActivity is started.
	    	if (BaseApplication.mInstance.isOpen) {
	    		this.finish();
	    	} else {
	    		intent.setClass(this, MainActivity.class);
				this.startActivity(intent);
	    	}
		break;
	    case R.id.youhui_btn:
	    intent.setClass(this, MyTicketActivity.class);
	    this.startActivity(intent);
		break;
	    default:
		break;
	}
    }
}
