/*
 * Lists the sub-accounts under the logged-in user, with a real name and a mobile phone for each
 * row. The list is fetched in onResume, so it reloads whenever the screen returns to the
 * foreground, and again on pull-down. There is no paging, so pull-up only ends its indicator. Each
 * successful reply refills the shared list and binds a new adapter to it.
 */
package com.calvemex.community.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.calvemex.community.R;
import com.calvemex.community.activity.adapter.SubAcountAdapter;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.SubAcountEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe：子账户页面
 */
public class SubAcountListActivity extends Activity implements AbPullToRefreshView.OnFooterRefreshListener,AbPullToRefreshView.OnHeaderRefreshListener {
	private LoadingWaitUtil lodUtil;
	private AbPullToRefreshView abPullToRefreshView;	//下拉加载
	private ListView listView;
	private LinearLayout back;
	private SharePreferenceUtil spData;
	private ArrayList<SubAcountEntity> list = new ArrayList<SubAcountEntity>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_acount_list);

		abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		back = (LinearLayout) findViewById(R.id.back_btn);
		listView = (ListView) findViewById(R.id.subacount_listview);
		// The user id sent with each request is read from these preferences.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodUtil = new LoadingWaitUtil(this);
		
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// No request is made in onCreate, because onResume follows it and starts the first load.
		abPullToRefreshView.setOnFooterRefreshListener(this);
		abPullToRefreshView.setOnHeaderRefreshListener(this);
	}

	/**
	 * 功能：请求网络数据
	 */
	private void requestData() {

		final String url = DConfig.getUrl("user/userController/queryUserByMasterAccount.do");
				
		RequestParam param = new RequestParam();
		param.put("userId", spData.getUserId());
		
		AbHttpUtil.getInstance(this).post(url, param, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {

				// The list is emptied before parsing so repeated loads do not duplicate rows; this
				// happens even when the reply turns out to carry an error status.
				list.clear();
				
				super.onSuccess(statusCode, content);
				
				Logger.i("subAcount", content.toString());
				
				try {
					JSONObject jsonObject = new JSONObject(content);
					String message = jsonObject.optString("message");
					if (!StringUtils.isEmpty(content)) {
						int status = jsonObject.optInt("status");
						if (status == 0) {
							
							JSONArray jsonArr = jsonObject.optJSONArray("result");
							for(int i=0;jsonArr!=null&&i<jsonArr.length();i++){
								
								SubAcountEntity en = new SubAcountEntity();
								JSONObject object = jsonArr.optJSONObject(i);
								
								// For a JSON null, optString returns the text "null", and that
								// text is replaced by the placeholder "暂无".
								if(object.optString("realName").equals("null")){
									en.setName("暂无");
								}else{
									en.setName(object.optString("realName"));
								}
								en.setPhone(object.optString("mobilePhone"));
								
								list.add(en);
								
								
							}
							
							// A new adapter is created on every successful reply instead of
							// notifying an existing one.
							SubAcountAdapter adapter = new SubAcountAdapter(getBaseContext(), list);
							listView.setAdapter(adapter);
							
						} else {
							Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getBaseContext(), "数据为空", Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			

			
			@Override
			public void onStart() {
				super.onStart();
				
				// The dialog is shown for each request; it is dismissed in onFinish and also in
				// onFailure.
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
				super.onFailure(statusCode, content, error);
				
				lodUtil.cancelAlertDialog();
			}
			
		});
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		requestData();
	}

	@Override
	public void onFooterRefresh(AbPullToRefreshView view) {
		// There is no paging here, so pull-up only stops the footer indicator.
		abPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {

		requestData();//请求网络数据
		
		// The header indicator is completed as soon as the request is sent; the reply arrives
		// later through the listener.
		abPullToRefreshView.onHeaderRefreshComplete();
	}
	
}
