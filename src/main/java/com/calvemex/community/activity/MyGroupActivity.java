/*
 * Lists the user's group-buy orders page by page in a pull-to-refresh list.
 * sendRequestForFindGroupList posts the user id, order type "1", page number and page size, turns
 * the result array into TuangouInfoEntity items and merges them into the list the adapter shows.
 * Pulling down reloads page 1 and replaces the rows; pulling up asks for the next page and
 * appends. onActivityResult patches one entry, picked by the returned position, and redraws
 * without a new request.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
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
import com.calvemex.community.entity.TuangouInfoEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.viewcomponent.MyGroupItemAdapter2;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGroupActivity extends BaseActivity implements View.OnClickListener{

	public static String TAG = "MyGroupActivity";

	/*Views*/
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.group_btn)
	private ImageButton group_btn;
	@ViewInject(R.id.groupBuyListView)
	private ListView listView;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;

	/*Entity*/
	private List<TuangouInfoEntity> group;
	/**
	 * The one list behind the adapter; responses clear or extend it in place, so adapter and
	 * activity share the same object.
	 */
	private List<TuangouInfoEntity> list = new ArrayList<TuangouInfoEntity>();
	
	/*Adapter*/
	private MyGroupItemAdapter2 adapter;
	
	/*UtilTool*/
	private SharePreferenceUtil spData;
	private LoadingWaitUtil lodUtil;
	
	/*Flag*/
	private boolean clearFlag = true;
	
	/*Default & Constant*/
	private int page = 1;
	/**
	 * Request codes matched in onActivityResult, each choosing how the entry at the returned
	 * position is changed.
	 */
	public static final int REQUEST_SYCS = 1;
	public static final int REQUEST_PJ = 2;
	public static final int REQUEST_CANCEL = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbuy_layout);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		ViewUtils.inject(this);

		lodUtil = new LoadingWaitUtil(this);
		
		sendRequestForFindGroupList(page);
		
		initView();
	}


	private void initView() {
		group_btn.setVisibility(View.GONE);
		title.setText("我的抢购");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		// The adapter is given the same list object that responses later fill, along with the
		// preference store.
		adapter = new MyGroupItemAdapter2(this, list, spData);
		listView.setAdapter(adapter);
		
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// clearFlag is read when the response arrives: true makes it replace the list,
				// false makes it append.
				clearFlag = true;
				page = 1;
				sendRequestForFindGroupList(page);
			}
		});
		
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				clearFlag = false;
				// page moves on only once the next page has been appended, so a failed load is
				// asked for again.
				sendRequestForFindGroupList(page + 1);
			}
		});
	}
	//刷新adapter
	private void refreshAdapter(final List<TuangouInfoEntity> items) {
		// The adapter update is posted to the UI thread, so this can be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				adapter.refreshList(items);
			}
		});
	}

	/*我的抢购*/
	private void sendRequestForFindGroupList(int page) {
		RequestParam rp = new RequestParam();
		rp.put("userId", spData.getUserId());
		rp.put("orderType", "1");
		rp.put("page", String.valueOf(page));
		rp.put("maxResult", Macro.PAGESIZE);

		String url = DConfig.getUrl("shop/groupBuyController/myGroupBuyList.do");
		AbHttpUtil httpUtil = AbHttpUtil.getInstance(this);
		httpUtil.post(url, rp, new AbStringHttpResponseListener(){
			@Override
			public void onStart() {
				super.onStart();
				lodUtil.showAlertDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				lodUtil.cancelAlertDialog();
				// Both refresh indicators are stopped after every load, whichever gesture started
				// it and whether it succeeded or failed.
				mAbPullToRefreshView.onHeaderRefreshComplete();
				mAbPullToRefreshView.onFooterRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				group = new ArrayList<TuangouInfoEntity>();
				try {
					if (!TextUtils.isEmpty(content)) {
						JSONObject jsonObject = new JSONObject(content);
						int status = jsonObject.optInt("status");
						if (status == 0) {
							JSONArray jsonArr = jsonObject.optJSONArray("result");
							// A missing result array changes nothing: the list and the page field
							// stay as they were.
							if(jsonArr != null){
								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject jsonObj = jsonArr.optJSONObject(i);
									TuangouInfoEntity entity = new TuangouInfoEntity();
									entity.setTuangouId(jsonObj.optString("orderId"));
									entity.setTuangouTitle(jsonObj.optString("title"));
									entity.setNum(jsonObj.optInt("productNum"));
									entity.setOrginalPrice(jsonObj.optString("originalPrice"));
									entity.setGroupPrice(jsonObj.optString("groupBuyPrice"));
									entity.setDisCount(jsonObj.optString("discount"));
									entity.setOrdertime(jsonObj.optString("createTime"));
									entity.setOrderStatus(jsonObj.optString("orderStatus"));
									entity.setSmallPic(jsonObj.optString("smallPicPath"));
									entity.setEndTime(jsonObj.optString("endTime"));
									entity.setCount(jsonObj.optInt("distributionSurplusNum"));
									entity.setIsEvaluate(jsonObj.optInt("isComment"));
									group.add(entity);
									}
								// Rows are cleared only after the new page has parsed, so a failed
								// refresh keeps the old rows on screen.
								if(clearFlag && list.size() > 0) list.clear();
								list.addAll(group);
								// The parameter shadows the field, hence the qualified name; after
								// page 2 loads the field is 2 and the next pull-up asks for 3.
								MyGroupActivity.this.page = page;
								refreshAdapter(list);
								}
							}
						}
				} catch (JSONException e) {
					// Only JSON errors are caught here; the list is untouched if parsing fails
					// before the merge.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
				ToastUtil.showShort(MyGroupActivity.this, error.getMessage());
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(REQUEST_PJ == requestCode){
				// With no "position" extra the first entry is the one updated.
				int position = data.getIntExtra("position", 0);
				// Marks the entry as evaluated, the same value the list reads from "isComment".
				list.get(position).setIsEvaluate(1);
				refreshAdapter(list);
			}
			if(REQUEST_SYCS == requestCode){
				int position = data.getIntExtra("position", 0);
				// REQUEST_SYCS lowers the entry's count (loaded from "distributionSurplusNum") by
				// one, and REQUEST_CANCEL below raises it by one.
				int count = list.get(position).getCount();
				list.get(position).setCount(count-1);
				refreshAdapter(list);
			}
			if(REQUEST_CANCEL == requestCode){
				int position = data.getIntExtra("position", 0);
				int count = list.get(position).getCount();
				list.get(position).setCount(count+1);
				refreshAdapter(list);
			}
		}
	}
}
