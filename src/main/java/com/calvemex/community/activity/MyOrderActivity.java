/*
 * Loads the current user's goods orders from the server one page at a time and shows them in a
 * pull-to-refresh list. The header pull reloads page 1 and replaces the list, and the footer pull
 * asks for the next page and appends it. Every load posts the user id, page number and page size,
 * and each result row becomes a MyOrderEntiy. Tapping a row opens OrderDetailsActivity, and an OK
 * result from it marks that row as reviewed and sets its star level.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.app.Macro;
import com.calvemex.community.entity.MyOrderEntiy;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.viewcomponent.OrderAdapter;
import com.calvemex.community.widget.SpinerAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.lidroid.xview.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener,SpinerAdapter.IOnItemSelectListener{
	
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.oderTitle)
	private TextView oderTitle;
	@ViewInject(R.id.on)
	private RelativeLayout onTitle;
	
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	@ViewInject(R.id.order_list)
	private ListView listView;
	/**
	 * Backing list for the adapter. It is mutated in place and then handed back to the adapter, so
	 * list positions and adapter positions always match.
	 */
	private List<MyOrderEntiy> slist = new ArrayList<>();
	private OrderAdapter orderAdapter;
	
	private SharePreferenceUtil spData;
	@ViewInject(R.id.trigonLinear)
	private LinearLayout trigonLinear;

	private String msg;
	private LoadingWaitUtil lodingUtil;
	
	/**
	 * Chosen by the refresh listener before each request. It is read when the response arrives, to
	 * decide whether that response replaces the rows or is appended to them.
	 */
	private boolean clearFlag = false;
	/**
	 * Last page that loaded successfully. It only changes inside the success callback.
	 */
	private int page = 1;
	
	public final static int REQUEST_LIST = 1;
	public final static int REQUEST_LIST2 = 2;
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.order_item_activity);
		// Same preference store that the adapter receives, and the source of the userId sent with
		// every request.
		spData = new SharePreferenceUtil(MyOrderActivity.this, "DATA_MYHOUSE");
		ViewUtils.inject(this);
		lodingUtil=new LoadingWaitUtil(this);
		
		initListener();
		
		// First load uses page 1 with clearFlag false. Appending is enough here because slist
		// starts empty.
		SpringBoardrRequestSet(page);
	}
	private void initListener() {
		oderTitle.setText("用户订单");
		backBtn.setOnClickListener(this);
		trigonLinear.setOnClickListener(this);
		orderAdapter = new OrderAdapter(MyOrderActivity.this, slist,lodingUtil,spData);
		listView.setAdapter(orderAdapter);
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
	          @Override
	          public void onHeaderRefresh(AbPullToRefreshView view) {
	        	  clearFlag = true;
	              page=1;
	              SpringBoardrRequestSet(page);
	          }
	      });
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
	          @Override
	          public void onFooterRefresh(AbPullToRefreshView view) {
	        	  clearFlag = false;
	              // page moves on only once the next page has been appended
	              SpringBoardrRequestSet(page + 1);
	          }
	      });
	}
	
	/**
	 * The parameter shadows the page field. The request uses the parameter, and only a successful
	 * response copies it into the field.
	 */
	private void SpringBoardrRequestSet(int page) {
		String url = DConfig.getUrl("goods/goodsOrderController/myGoodsOrders.do");
		RequestParam rp = new RequestParam();
		rp.put("userId", spData.getUserId());
		rp.put("page", String.valueOf(page));
		rp.put("maxResult", Macro.PAGESIZE);
		AbHttpUtil.getInstance(this).post(url, rp, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				lodingUtil.showAlertDialog();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				// Rows are gathered in a separate list so that a parse exception partway through
				// leaves slist untouched.
				List<MyOrderEntiy> list=new ArrayList<>();
				try {
					Log.i("Get 请求返回JSON成功", content);
					if (!TextUtils.isEmpty(content)) {
						JSONObject jsonObject=new JSONObject(content);
						int status=jsonObject.optInt("status");
						msg=jsonObject.optString("message");
						// Any nonzero status, or a missing result array, leaves the list and the
						// page field unchanged.
						if(status==0){
							JSONArray jsonArr=jsonObject.optJSONArray("result");
							if(jsonArr!=null){
								for(int i=0;i<jsonArr.length();i++){
									final JSONObject jsonObj=jsonArr.optJSONObject(i);
									MyOrderEntiy entity = new MyOrderEntiy();
									entity.setId(jsonObj.optString("orderId"));
									entity.setPicture(jsonObj.optString("goodsImage"));
									entity.setName(jsonObj.optString("shopName"));
									entity.setTotal(jsonObj.optString("goodsPrice"));
									entity.setDater(jsonObj.optString("createTime"));
									list.add(entity);
								}
								if (clearFlag) {
									slist.clear();
								}
								slist.addAll(list);
								// Example: with the field at 2, a footer pull requests page 3, and
								// the field becomes 3 only here. If the request fails, the field
								// stays at 2, so the next footer pull asks for page 3 again.
								MyOrderActivity.this.page = page;
								orderAdapter.refreshAdapter(slist);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				super.onFailure(statusCode, content, error);
				ToastUtil.showShort(MyOrderActivity.this, error.getMessage());
			}
			@Override
			public void onFinish() {
				lodingUtil.cancelAlertDialog();
				mAbPullToRefreshView.onHeaderRefreshComplete();
				mAbPullToRefreshView.onFooterRefreshComplete();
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
	public void onItemClick(int pos) {
		
	}
	@OnItemClick(R.id.order_list)
	public void onImageItemClick(AdapterView<?> adapterView, View view,int position, long id) {
		
		Intent intent = new Intent();
		intent.setClass(MyOrderActivity.this, OrderDetailsActivity.class);
		// The position indexes slist directly. It is sent so the details screen can return it in
		// its result.
		intent.putExtra("myOrderId",slist.get(position).getId());
		intent.putExtra("position",position);
		this.startActivityForResult(intent,REQUEST_LIST2);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 点击详情之后的返回REQUEST_LIST2
		if (resultCode==RESULT_OK&&REQUEST_LIST2==requestCode) {
			// The returned position picks the row to update. If the extra is absent, it defaults
			// to 0, the first row.
			int poCode = data.getIntExtra("position", 0);
			float lev = data.getFloatExtra("level", 0.0f);
			
			slist.get(poCode).setOrderStates("已评价");
			slist.get(poCode).setStar(lev);
			// The row is changed in place, so the adapter only needs a refresh and no reload from
			// the server.
			orderAdapter.refreshAdapter(slist);
		}
	}
}
