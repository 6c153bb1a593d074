/*
 * Shows the signed-in user's delivery addresses in a pull-to-refresh list and lets the user pick,
 * add, edit or delete one. Every load goes through requestData, which posts the stored user id,
 * empties totalList when the request starts and refills it from the response's result array, so
 * the list is always replaced, never appended to. Loading starts in onResume, so the list is
 * fetched on first show and again on return from the add or edit screen. Tapping a row hands that
 * address back to the caller as the activity result. A long press opens an edit/delete menu, and a
 * confirmed delete reloads the list when the server reports success.
 */
package com.calvemex.community.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.calvemex.community.activity.adapter.MyAddressAdapter;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.MyAddress;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的地址界面
 */

public class MyAddressActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	private static final String TAG = "MyAddressActivity";
	private LinearLayout backBtn;
	private TextView tv_Add;	// 添加地址
	private ListView listView;
	private MyAddressAdapter adapter;
	/**
	 * Backing list shared with the adapter; only the header refresh and requestData's callbacks
	 * change it, and each change is followed by notifyDataSetChanged.
	 */
	private List<MyAddress> totalList;
	private AbPullToRefreshView abPullToRefreshView;
	/**
	 * User id read once in onCreate from the DATA_MYHOUSE preferences and sent as userId on every
	 * list request.
	 */
	private String myId;
	private SharePreferenceUtil spData;
	private LoadingWaitUtil loadUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_address);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		myId = spData.getUserId();
		loadUtil = new LoadingWaitUtil(this);
		initView();
		// initData must run before any request, because the refresh listener and requestData both
		// use totalList and adapter; no load starts here, since onResume follows and calls
		// requestData.
		initData();
	}
	
	private void initView(){
		backBtn = (LinearLayout) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		tv_Add = (TextView) findViewById(R.id.tv_add);
		tv_Add.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list_address);	
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		// Only pull-down refresh is used, because the list request carries no paging parameters.
		abPullToRefreshView.setShowFooter(false);
		abPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {	
				// refresh
				totalList.clear();
				adapter.notifyDataSetChanged();
				requestData();
				// The header spinner closes at once while the request is still running; the
				// loading dialog shown in onStart covers the wait.
				abPullToRefreshView.onHeaderRefreshComplete();				
			}
		});		
	}
	
	private void initData(){
		totalList = new ArrayList<MyAddress>();
		adapter = new MyAddressAdapter(this, totalList);
		listView.setAdapter(adapter);
	}
	
	
    /**
     * Posts userId to the address list endpoint; the response is read as an object with a result
     * array, and each entry maps to one MyAddress.
     */
    private void requestData(){
    	String url = DConfig.getUrl("goods/goodsAcceptaddressUserController/list.do");
  	  	RequestParam param = new RequestParam();
  	  	param.put("userId", myId);

  	  	AbHttpUtil.getInstance(this).post(url, param, new AbStringHttpResponseListener() {
  	  		
			@Override
			public void onStart() {
				super.onStart();
				loadUtil.showAlertDialog();
				// Clearing at request start means a load from onResume and one from pull-down both
				// begin from an empty list, so entries are never doubled.
				totalList.clear();
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				loadUtil.cancelAlertDialog();
			}
			

  	  		@Override
  	  		public void onSuccess(int statusCode, String content) {
  	  			super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					int status = jsonObject.optInt("status");
					
					// getJSONArray throws if result is missing or is not an array; the catch below
					// swallows it and the list stays empty.
					JSONArray jsonArray = jsonObject.getJSONArray("result");
					
					// Entries are collected in temp and added only after the whole array has
					// parsed, so one entry missing a field (getString throws) discards the whole
					// response instead of showing part of it.
					ArrayList<MyAddress> temp = new ArrayList<MyAddress>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						MyAddress entity = new MyAddress();
						entity.setAddressId(obj.getString("id"));
						entity.setAddress(obj.getString("acceptAddress"));
						entity.setProvince(obj.getString("province"));
						entity.setCity(obj.getString("city"));
						entity.setDistrict(obj.getString("district"));
						entity.setTel(obj.getString("phone"));
						entity.setName(obj.getString("acceptUserName"));
						// Any status other than the string "0" marks the default address: "1"
						// gives true, "0" gives false.
						entity.setDefault(!obj.getString("status").equals("0"));
						
						temp.add(entity);
					}
					
					totalList.addAll(temp);
					adapter.notifyDataSetChanged();
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}


  	  		}
  	  		
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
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
		case R.id.tv_add:
			Intent it = new Intent(this,AddUserAddress.class); // 添加收货地址
			startActivity(it);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and after returning from AddUserAddress, so added or edited addresses
		// appear without a manual refresh.
		requestData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MyAddress entity = (MyAddress) parent.getItemAtPosition(position);
		// Reuses the launching intent to carry the picked address back under the key address with
		// RESULT_OK, then closes this screen.
		Intent intent = getIntent();
		intent.putExtra("address", entity);
		setResult(RESULT_OK, intent);
		finish();
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		final MyAddress entity = (MyAddress)parent.getItemAtPosition(position);

		showMenuDialog(position,entity);
		// Returning true consumes the long press, so onItemClick does not also fire and close the
		// screen.
		return true;
	}
	
	
	private void showMenuDialog(int index,final MyAddress entity){
		Dialog alertDialog = new AlertDialog.Builder(this).   
	            setItems(new String[]{"编辑","删除"}, new DialogInterface.OnClickListener() {
	                
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 (编辑) opens AddUserAddress with the chosen address; item 1 (删除)
						// asks for confirmation before anything is sent.
						if(which==0){
							Intent intent = new Intent(MyAddressActivity.this, AddUserAddress.class);
							intent.putExtra("address", entity);
							startActivity(intent);
						}else if(which==1){
							showIosDialog(entity.getAddressId());
						}
						
					}
	            }).  
	            create();
	    alertDialog.show();
	}
	
	private void showIosDialog(final String id){
		// The message view and both buttons are looked up in the customdialog layout, so that
		// layout must contain them.
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle2);
		dialog.setContentView(R.layout.customdialog);
		TextView tv_message = (TextView)dialog.findViewById(R.id.message);
		tv_message.setText("确定删除吗？");
		Button confirm_btn = (Button)dialog.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the request starts, so the loading dialog is not
				// stacked on top of it.
				dialog.dismiss();
				deleteAddress(id);
			}
			
		});
		Button cancel_btn = (Button)dialog.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
			
		});
		// Touching outside or pressing back closes the dialog without deleting.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
	}
	
	private void deleteAddress(String id){
    	String url = DConfig.getUrl("goods/goodsAcceptaddressUserController/delete.do");
  	  	RequestParam param = new RequestParam();
  	  	// Only the address id is sent; the user id is not part of the delete request.
  	  	param.put("id", id);
  	  	
  	  	AbHttpUtil.getInstance(this).post(url,param,new AbStringHttpResponseListener() {
  	  		
			@Override
			public void onSuccess(int statusCode, String response) {
				super.onSuccess(statusCode, response);
				try {
					Log.d("Get1 请求返回JSON成功", response);
					// An empty body is ignored: there is no toast and no reload.
					if (!TextUtils.isEmpty(response)) {
						JSONObject jsonObject = new JSONObject(response);
						int status = jsonObject.optInt("status");
						String msg = jsonObject.optString("message");
						// Status 0 means deleted; the list is fetched again instead of removing
						// the row locally, so the screen shows the server's state. Any other
						// status shows the server's message instead.
						if (status == 0) {
							requestData();
						} else {												
							ToastUtil.showLong(MyAddressActivity.this, msg);
						}
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				loadUtil.showAlertDialog();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				loadUtil.cancelAlertDialog();
			}
			
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				super.onFailure(statusCode, content, error);
				loadUtil.cancelAlertDialog();
			}
			
			
		});
	}

	
	
	
    
}
