/*
 * Shows the user's goods orders as a paged list with pull-down refresh and pull-up loading of
 * more, and applies results that come back under the three REQUEST_ codes.
 * sendRequestForFindGroupList posts userId, the page number and Macro.PAGESIZE, appends each
 * parsed order to list and hands the list to the adapter on the UI thread. The page field is set
 * to the requested page only after a successful parse, so it always names the last page actually
 * loaded. onActivityResult edits one row in place, chosen by the position extra, and refreshes the
 * adapter without a new request.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.calvemex.community.entity.MyGoodsOrderEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.viewcomponent.MyGoodsItemAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的商品
 * 
 */
public class MyGoodsActivity extends BaseActivity implements View.OnClickListener
{

	public static String TAG = "MyGoodsActivity";

	/**
	 * Fields marked ViewInject stay null until ViewUtils.inject runs in onCreate, so initView must
	 * come after that call.
	 */
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn; // 返回按钮

	@ViewInject(R.id.group_btn)
	private ImageButton group_btn; // 发起团购按钮(该布局这里不需要该按钮)

	@ViewInject(R.id.title)
	private TextView title; // 标题

	@ViewInject(R.id.groupBuyListView)
	private ListView listView; // 商品列表

	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;

	private LoadingWaitUtil lodUtil;

	private SharePreferenceUtil spData; // 配置文件

	private MyGoodsItemAdapter adapter; // Listview的适配器
	
	/**
	 * The adapter receives this list when it is built and gets it again through refreshList;
	 * parsed orders are added to it directly as pages arrive.
	 */
	private List<MyGoodsOrderEntity> list = new ArrayList<MyGoodsOrderEntity>();
	
	/**
	 * Number of the last page loaded successfully; starts at 1 and is reset to 1 by pull-down
	 * refresh.
	 */
	private int page = 1;
	
	/**
	 * Request codes checked in onActivityResult; each result carries the affected row index in the
	 * position extra.
	 */
	public static final int REQUEST_SYCS = 1; // 晒出乐购秀
	
	public static final int REQUEST_PJ = 2; // 去评价
	
	public static final int REQUEST_CANCEL = 3; // 取消晒出乐购秀
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbuy_layout);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		ViewUtils.inject(this);
		lodUtil = new LoadingWaitUtil(this);
		initView();
		// The first load asks for page 1, which matches the initial value of page.
		sendRequestForFindGroupList(page);
	}

	/**
	 * 初始化控件
	 */
	private void initView()
	{
		group_btn.setVisibility(View.GONE);

		title.setText("我的商品");

		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		adapter = new MyGoodsItemAdapter(this, list,spData,lodUtil);
		listView.setAdapter(adapter);

		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener()
		{
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view)
			{
				// page is reset before the list is cleared, so both this request and later
				// pull-ups count again from the first page.
				page=1;
				list.clear();
				adapter.notifyDataSetChanged();
				sendRequestForFindGroupList(page);
			}
		});
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				// Asks for the next page without changing page yet. If the request fails or
				// returns no result array, page stays as it is and the next pull retries the same
				// page. For example, after page 1 a pull-up requests 2, and page becomes 2 only
				// once that response parses.
				sendRequestForFindGroupList(page+1);
			}
		});
		

	}

	/**
	 * 更新商品列表
	 * 
	 * @param items
	 */
	private void refreshAdapter(final List<MyGoodsOrderEntity> items)
	{
		// runOnUiThread runs the update at once when already on the UI thread and posts it
		// otherwise, so the adapter is always updated on the UI thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				adapter.refreshList(items);
			}
		});
	}

	/**
	 * 发送请求来获取我的商品的订单列表
	 */
	private void sendRequestForFindGroupList(final int page)
	{
		RequestParam rp = new RequestParam();
		rp.put("userId", spData.getUserId());
		rp.put("page", String.valueOf(page));
		rp.put("maxResult", Macro.PAGESIZE);

		AbHttpUtil.getInstance(this).post(DConfig.getUrl("goods/goodsOrderController/myGoodsList.do"), rp, new AbStringHttpResponseListener()
		{
			@Override
			public void onStart()
			{
				super.onStart();
				lodUtil.showAlertDialog();
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				lodUtil.cancelAlertDialog();
				// Both spinners are closed here, so whichever of header or footer started the
				// request stops once it ends, after success or failure.
				mAbPullToRefreshView.onHeaderRefreshComplete();
				mAbPullToRefreshView.onFooterRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, String content)
			{
				super.onSuccess(statusCode, content);
				try
				{
					if (!TextUtils.isEmpty(content))
					{
						Log.d(TAG, "content" + content);
						JSONObject jsonObject = new JSONObject(content);
						int status = jsonObject.optInt("status");
						// Only status 0 adds rows; any other status leaves both the list and page
						// unchanged.
						if (status == 0)
						{
							JSONArray jsonArr = jsonObject.optJSONArray("result");
							if (jsonArr != null)
							{
								for (int i = 0; i < jsonArr.length(); i++)
								{
									JSONObject jsonObj = jsonArr.optJSONObject(i);
									MyGoodsOrderEntity entity = new MyGoodsOrderEntity();
									// optString returns an empty string for a missing key, so an
									// order with absent fields is still added, with blanks,
									// instead of aborting the page.
									entity.orderId = jsonObj.optString("orderId");
									entity.orderStatusCode = jsonObj.optString("orderStatusCode");
									entity.orderStatus = jsonObj.optString("orderStatus");
									entity.totalprice = jsonObj.optString("totalprice");
									entity.createTime = jsonObj.optString("createTime");
									entity.goodsId = jsonObj.optString("goodsId");
									entity.productNum = jsonObj.optString("productNum");
									entity.goodsName = jsonObj.optString("goodsName");
									entity.goodsImage = jsonObj.optString("goodsImage");
									entity.goodsPrice = jsonObj.optString("goodsPrice");
									entity.goodsUnit = jsonObj.optString("goodsUnit");
									entity.isComment = jsonObj.optString("isComment");
									entity.temp1 = jsonObj.optString("temp1");
									
									list.add(entity);
								}
								refreshAdapter(list);
								// Sets the outer page field from the parameter that shadows it,
								// recording the page just loaded.
								MyGoodsActivity.this.page=page;
							}
						}
						
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error)
			{
				super.onFailure(statusCode, content, error);
				ToastUtil.showShort(MyGoodsActivity.this, error.getMessage());
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back_btn: // 返回
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			// The row index defaults to 0 when the extra is absent; a review result marks the
			// order as commented (isComment "1") and changes its status text to 已评价.
			if(REQUEST_PJ==requestCode){
				int position = data.getIntExtra("position", 0);
				list.get(position).isComment = "1";
				list.get(position).orderStatus = "已评价";
				refreshAdapter(list);
			}
			// REQUEST_SYCS sets temp1 to "1" and REQUEST_CANCEL sets it back to "0"; only the
			// local row changes and nothing is fetched again.
			if(REQUEST_SYCS==requestCode){
				int position = data.getIntExtra("position", 0);
				list.get(position).temp1 = "1";
				refreshAdapter(list);
			}
			if(REQUEST_CANCEL==requestCode){
				int position = data.getIntExtra("position", 0);
				list.get(position).temp1 = "0";
				refreshAdapter(list);
			}
		}
	}
	
	
	
}
