/*
 * Lists the user's panic-buy (抢购) entries, keyed by the stored user name, with pull-down refresh
 * and pull-up loading of more. Both actions call requestData with a GET URL built by string
 * concatenation. The refresh URL plus the user name fetches the first batch; the load URL also
 * adds the id of an entry already shown, so the server returns the following batch. Each
 * successful response is parsed from its infos array and appended to totalList, which the adapter
 * displays. Tapping an entry opens QiangGouDetailActivity for that entry's id.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.chat.ourtownchat.adapter.MyBuyAdapter;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.MyBuyEntity;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Descript: 我的抢购
 */
public class MyBuyActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private LinearLayout backBtn;
	private ImageButton groupBtn;
	private TextView title;
	private AbPullToRefreshView abPullToRefreshView;
	private ListView listView;
	private MyBuyAdapter adapter;
	private static final String TAG = "MyBuyActivity";
	private ArrayList<MyBuyEntity> totalList;
	/**
	 * Both URLs end in userName=, so the user name is appended straight after it; loadUrl then
	 * also gets panicBuyId plus a numeric id. For example, name u1 and id 42 give loadUrl +
	 * "u1&panicBuyId=42".
	 */
	private String refreshUrl = "http://"+DConfig.IP+"/shopmycellapp/control/bottom/PanicBuyController/refreshPanicBuyInCustomerCenter.do?userName=";
	private String loadUrl = "http://"+DConfig.IP+"/shopmycellapp/control/bottom/PanicBuyController/loadPanicBuyInCustomerCenter.do?userName=";
	private String panicBuyId = "&panicBuyId=";
	/**
	 * Holds the stored user name (getUserName), which both URLs send as userName.
	 */
	private String myId;
	private SharePreferenceUtil spData;
	private LoadingWaitUtil lodUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_buy_activity);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		myId = spData.getUserName();
		lodUtil = new LoadingWaitUtil(this);
		initView();
		// initData creates the list and adapter and then issues the first refresh request, so it
		// must run after initView has found listView.
		initData(refreshUrl+myId);
	}
	
	private void initView(){
		backBtn = (LinearLayout)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		groupBtn = (ImageButton)findViewById(R.id.group_btn);
		groupBtn.setVisibility(View.GONE);
		title = (TextView)findViewById(R.id.title);
		title.setText("我的抢购");
		listView = (ListView)findViewById(R.id.myBuyListView);
		listView.setOnItemClickListener(this);
		abPullToRefreshView = (AbPullToRefreshView)findViewById(R.id.mPullRefreshView);
		abPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// The list is cleared before the request so the refresh replaces it, because
				// requestData only appends.
				totalList.clear();
				adapter.notifyDataSetChanged();
				requestData(refreshUrl+myId);
				abPullToRefreshView.onHeaderRefreshComplete();
			}
		});
		abPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				// Skipped on an empty list because there is no entry id to page from; the footer
				// spinner is still closed below.
				if(totalList!=null&&totalList.size()>0){
					int lastPosition = listView.getLastVisiblePosition();
					// The id of the entry at the last visible row becomes the paging cursor sent
					// as panicBuyId.
					int lastPanicBuyId = totalList.get(lastPosition).getId();
					String url = loadUrl+myId+panicBuyId+lastPanicBuyId;
					requestData(url);
				}
				abPullToRefreshView.onFooterRefreshComplete();
			}
		});
	}
	
	private void initData(String url){
		adapter = new MyBuyAdapter(this);
		totalList = new ArrayList<MyBuyEntity>();
		adapter.setList(totalList);
		listView.setAdapter(adapter);
		requestData(url);
	}
	
  //请求数据
    private void requestData(String url){
    	Log.i(TAG, "MyBuyActivityUrl-->"+url);
      	AbHttpUtil abHttpUtil = AbHttpUtil.getInstance(this);
      	abHttpUtil.get(url, new AbStringHttpResponseListener() {
      		
			@Override
			public void onStart() {
				super.onStart();
				lodUtil.showAlertDialog();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				lodUtil.cancelAlertDialog();
				
			}

      		@Override
      		public void onSuccess(int statusCode, String content) {
      			super.onSuccess(statusCode, content);
      			// An empty body only shows a toast, and the list keeps what it already had.
      			if(TextUtils.isEmpty(content)){
      				Toast.makeText(MyBuyActivity.this, "数据为空", Toast.LENGTH_SHORT).show();      				
      			}else{
      				try {
						JSONObject jsonObject = new JSONObject(content);
						JSONArray jsonArray = jsonObject.getJSONArray("infos");
						
						// Entries are parsed into temp and appended only if every entry has all
						// its fields; getInt, getString and getLong throw on a missing key, and
						// the catch then drops the whole batch.
						ArrayList<MyBuyEntity> temp = new ArrayList<MyBuyEntity>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							MyBuyEntity entity = new MyBuyEntity();
							entity.setId(obj.getInt("id"));
							entity.setSmallPicPath(obj.getString("smallPicPath"));
							entity.setTitle(obj.getString("title"));
							// endTime is read as a long number, not as a date string.
							entity.setEndTime(obj.getLong("endTime"));
							entity.setPanicCode(obj.getString("panicCode"));
							entity.setUseFlag(obj.getInt("useFlag"));
							temp.add(entity);
						}
						
						
						// Appends and never replaces: the header refresh clears totalList first,
						// while a footer load adds the next batch after the existing rows.
						totalList.addAll(temp);
						adapter.notifyDataSetChanged();
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

      			}

      		}
      		
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				super.onFailure(statusCode, content, error);
			}
      		
      	});
        

    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this,QiangGouDetailActivity.class);
		// The entry id is sent as an int extra under panicBuyId.
		intent.putExtra("panicBuyId", ((MyBuyEntity)parent.getItemAtPosition(position)).getId());
		startActivity(intent);
	}
	
	
	
}
