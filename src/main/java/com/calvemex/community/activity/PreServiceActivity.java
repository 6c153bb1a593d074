/*
 * Shows the signed-in user's property service reservations as a paged pull-to-refresh list.
 * sendRequestForPreList posts the user id, page and page size, and its success callback parses the
 * "info" rows into PreServiceEntity objects, adds them to cneList and tells the adapter to redraw.
 * Pulling down and coming back with RESULT_OK from the new-order or detail screen reload page 1
 * and replace the rows; pulling up loads the next page and appends it. The page and clearFalg
 * fields are shared by these listeners and the response callback, so clearFalg must be set before
 * a request goes out. Tapping a row opens its detail screen with its reservId.
 */
package com.calvemex.community.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.calvemex.community.entity.PreServiceEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.viewcomponent.PreServiceAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业预定服务
 *
 */
public class PreServiceActivity extends BaseActivity implements View.OnClickListener, PreServiceAdapter.TextViewCallBack, AdapterView.OnItemClickListener {
	public static final String TAG = "PreServiceActivity";
	@ViewInject(R.id.back_btn)
	LinearLayout back_btn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.pre_list)
	private ListView pre_list;
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;//下拉刷新view	
	@ViewInject(R.id.img)
	private ImageView img;
	
	@ViewInject(R.id.newPre)
	private LinearLayout newPre;
	
	private PreServiceAdapter adapter;
	private SharePreferenceUtil spData;
	private LoadingWaitUtil lodingUtil;	//加载条
	private List<PreServiceEntity> list;
	/**
	 * Holds the last page that loaded successfully; it is set in the success callback, not when a
	 * request is sent.
	 */
	int page=1;	//服务列表业，页面号
	public static final int REQUEST_LIST = 1;
	public static final int REQUEST_LIST2 = 2;
	/**
	 * Backing rows handed to the adapter; the success callback changes this list and then calls
	 * notifyDataSetChanged.
	 */
	private List<PreServiceEntity> cneList = new ArrayList<PreServiceEntity>();
	/**
	 * Read only when a reply succeeds, so its value comes from the refresh action that ran most
	 * recently, whichever request replies.
	 */
	private boolean clearFalg = false;//加载成功后是否先清空列表
	private static final int REQUEST_CODE_EVALUATE = 3;//服务评价
			

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pre_service_activity);
		// Must run before initView, because the @ViewInject fields stay null until it fills them.
		ViewUtils.inject(this);
		// Supplies the userId sent with every list request.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodingUtil = new LoadingWaitUtil(this);
		initView();
		// clearFalg is still false here, but cneList starts empty, so appending the first page has
		// the same result as replacing.
		sendRequestForPreList(1);
	}
	
	/**
	 * 初始化页面控件
	 */
	private void initView(){
		title.setText("物业服务");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		newPre.setOnClickListener(this);
		adapter = new PreServiceAdapter(this,cneList,lodingUtil,spData);
		adapter.setCallBack(this);
		pre_list.setAdapter(adapter);
		pre_list.setOnItemClickListener(this);
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// Page 1 with clearing means the reply replaces the list instead of being appended
				// to it.
				clearFalg = true;
				page = 1;
				sendRequestForPreList(page);
			}
		});
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				clearFalg  = false;
				// The page number goes up only once the next page has been appended, so a failed
				// pull-up asks for the same page again.
				sendRequestForPreList(page + 1);
			}
		});
	}
	/**
	 * 发送获取预约服务列表请求
	 */
	private void sendRequestForPreList(int page){
		RequestParam rp = new RequestParam();
		rp.put("userId", spData.getUserId());
		rp.put("page", String.valueOf(page));
		// Page numbers start at 1. Every page asks for Macro.PAGESIZE rows, so the pages follow
		// each other without overlap.
		rp.put("maxResult",Macro.PAGESIZE);
		
		Log.i(TAG,"useId-->"+spData.getUserId()+"page-->"+page+"maxResult-->"+Macro.PAGESIZE);
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		// onStart shows the loading dialog; onFinish hides it and ends both refresh animations,
		// whichever gesture started the request.
		mAbHttpUtil.post(DConfig.getUrl("reservationServ/reservationServController/find.do"), rp, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				lodingUtil.showAlertDialog();
			}
			@Override
			public void onFinish() {  
				super.onFinish();
				lodingUtil.cancelAlertDialog();
				mAbPullToRefreshView.onHeaderRefreshComplete();
				mAbPullToRefreshView.onFooterRefreshComplete();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				// Each reply is parsed into a new list, so rows from earlier replies are only ever
				// in cneList.
				list = new ArrayList<PreServiceEntity>();
				list.clear();
				super.onSuccess(statusCode, content);
				JSONObject jsonObj;
				try {
					Log.i("Get 请求返回成功JSON值: ", content);
					if(!StringUtils.isEmpty(content)){
						jsonObj = new JSONObject(content);
						// optInt gives 0 when "status" is missing, so such a reply is handled as a
						// success.
						int status = jsonObj.optInt("status");
	    				if(status == 0){
	    					JSONObject resultObject = jsonObj.optJSONObject("result");
	    					String help = resultObject.optString("help");
	    					JSONArray resultArr = resultObject.optJSONArray("info");
	    					if(resultArr != null){
	    						for (int i=0;i<resultArr.length();i++) {
		    						JSONObject jsonObject = resultArr.getJSONObject(i);
		    						PreServiceEntity cne = new PreServiceEntity();
		    						cne.setReservId(jsonObject.optString("reservId"));
		    						cne.setServiceName(jsonObject.optString("reservType"));
		    						// The single "help" value from the result object is stored as
		    						// the operator phone on every row of this page.
		    						cne.setOperatePhone(help);
									cne.setServicePersonPrice(jsonObject.optString("reservcost"));
		    						cne.setServiceAddr(jsonObject.optString("address"));
		    						cne.setServiceContent(jsonObject.optString("reservMsg"));
		    						cne.setServiceTime(jsonObject.optString("reservTime"));
		    						cne.setServiceStatuCode(jsonObject.optInt("reservStatusCode"));
		    						cne.setServiceStatu(jsonObject.optString("reservStatus"));
		    						// optDouble gives NaN when "starLevel" is missing.
		    						cne.setServiceLevel(jsonObject.optDouble("starLevel"));
		    						cne.setServicePersonName(jsonObject.optString("reservUser"));
		    						cne.setServicePersonPhone(jsonObject.optString("reservPhone"));
		    						cne.setShow(false);
		    						list.add(cne);
		    					}
	    					}	    					
	    					// Chooses between replacing and appending; e.g. with pages 1 and 2
	    					// shown, a pull-up fetches page 3 and appends its rows, while a
	    					// pull-down fetches page 1 and clears the list first.
	    					if (clearFalg) {
								cneList.clear();
							}
	    					cneList.addAll(list);
	    					// The callback's page parameter shadows the field; this stores the
	    					// page that was actually requested, so after page 3 loads the next
	    					// pull-up asks for 4.
	    					PreServiceActivity.this.page = page;
	    					Log.i("list::", list.size()+"");
	    					adapter.notifyDataSetChanged();
	    					
	    				}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				mAbPullToRefreshView.onHeaderRefreshComplete();
				mAbPullToRefreshView.onFooterRefreshComplete();
				// The image view is made visible only on failure.
				img.setVisibility(View.VISIBLE);
				// Network state picks the message: a connected device gets "data failed", an
				// offline one gets "check the connection".
				if(isNetworkConnected(getBaseContext())){
					 BaseApplication.mInstance.display("http://ww2.sinaimg.cn/bmiddle/89550654gw1e8qtmjixafg208c09et96.gif", img);
					Toast.makeText(getBaseContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
				}else{					
					Toast.makeText(getBaseContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
				}
				// Closes the dialog here too, not only in onFinish.
				lodingUtil.cancelAlertDialog();
			}
		});
	}
	
	/**
	 * 更新adapter
	 */
	private void refreshAdapter(final List<PreServiceEntity> items) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.refreshList(items);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.back_btn:
			finish();
			break;
		case R.id.newPre:
			intent.setClass(this, PreOrderActivity.class);
			// REQUEST_LIST ties the new-order screen's result to the page 1 reload in
			// onActivityResult.
			startActivityForResult(intent, REQUEST_LIST);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK) {
			// Both request codes reset paging and clear the list, so a new or changed reservation
			// shows up at the top of a fresh page 1.
			if (REQUEST_LIST==requestCode || REQUEST_LIST2 == requestCode) {
				clearFalg  = true;
				page = 1;
				sendRequestForPreList(page);
			}
			if (requestCode == REQUEST_CODE_EVALUATE && resultCode == RESULT_OK) {
				String evaluate = data.getStringExtra("evaluate");
				Log.i(TAG,"evaluate-->"+evaluate);
				sendRequestForPreList(1);
			}
		}
	}
	@Override
	public void click(View v) {
		
	}
	/**
	 * Returns true only when the context is non-null, an active network exists and it reports
	 * itself available; otherwise false.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context!=null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo!=null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's entity comes from the adapter, and only its reservId is passed to the detail
		// screen.
		PreServiceEntity entity = (PreServiceEntity) parent.getItemAtPosition(position);
		Intent it = new Intent(this,PreServiceDetailActivity.class);
		it.putExtra("reservId", entity.getReservId());
		// Started with REQUEST_LIST, so a RESULT_OK from the detail screen reloads the list from
		// page 1.
		startActivityForResult(it, REQUEST_LIST);
		
	}

}
