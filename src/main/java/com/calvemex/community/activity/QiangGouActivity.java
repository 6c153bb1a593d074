/*
 * Shows a pull-to-refresh list of panic-buy offers for the house code stored in the "DATA_MYHOUSE"
 * preferences, and opens a detail screen when an offer is tapped. onCreate reads the house code,
 * binds the adapter to a shared list, then fetches the first page through requestData. A header
 * pull empties that list and fetches again from the refresh URL. A footer pull fetches from the
 * load URL with the id of the last visible offer added. requestData parses each JSON reply into
 * entities and appends them to the shared list, so only the header pull ever removes items.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.QiangGouEntity;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.viewcomponent.HomeGroupBuyAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：抢购列表页面
 */
public class QiangGouActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private final static String TAG = "QiangGouActivity";
	private AbPullToRefreshView abPullToRefreshView;
	private SharePreferenceUtil spData;
	private int houseId;
	private ArrayList<QiangGouEntity> list;
	private LoadingWaitUtil lodUtil;
	private LinearLayout backBtn ;
	private TextView headLine;
	private HomeGroupBuyAdapter adapter;
	/**
	 * Ends in "houseId=" so callers append the house code, giving for house 12 a URL ending
	 * "?houseId=12".
	 */
	private String refreshUrl = "http://"+ DConfig.IP + "/shopmycellapp/control/bottom/PanicBuyController/refreshPanicBuyByCustomer.do?houseId=";
	private String loadUrl = "http://"+ DConfig.IP + "/shopmycellapp/control/bottom/PanicBuyController/loadPanicBuyByCustomer.do?houseId=";
	/**
	 * Appended after the house code in paging requests, so an offer with id 305 gives a URL ending
	 * "?houseId=12&panicBuyId=305".
	 */
	private String panicBuyId ="&panicBuyId=";
	private ListView listView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qianggou);
		spData = new SharePreferenceUtil(QiangGouActivity.this, "DATA_MYHOUSE");
		houseId = spData.getCellCode();
		lodUtil = new LoadingWaitUtil(QiangGouActivity.this);
		
		initView();

		// The adapter receives this same instance, which requestData later fills and the header
		// pull clears in place before calling notifyDataSetChanged.
		list = new ArrayList<QiangGouEntity>();
		adapter = new HomeGroupBuyAdapter(QiangGouActivity.this, list);
		listView.setAdapter(adapter);
	
		// The first page uses the refresh URL with no panicBuyId, the same request a header pull
		// makes.
		requestData(refreshUrl + houseId);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listView_qianggou);
		listView.setOnItemClickListener(this);
		
		abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		abPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// onSuccess only appends, so the list must be emptied first for a refresh to
				// replace the content instead of adding to it; the list view is told at once.
				list.clear();
				adapter.notifyDataSetChanged();
				requestData(refreshUrl + houseId);
				// Called right after requestData returns. The loading dialog shown in onStart and
				// hidden in onFinish is what tracks the request itself.
				abPullToRefreshView.onHeaderRefreshComplete();
			}
		});

		abPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				// load the next page after the last visible item
				if (list != null && list.size() > 0) {
					int lastPosition = listView.getLastVisiblePosition();
					// The visible position is used directly as a list index. With 20 loaded offers
					// and row 19 last on screen, the id of list.get(19) is sent as the paging key.
					int lastPanicBuyId = list.get(lastPosition).getId();
					String url = loadUrl + houseId +panicBuyId+ lastPanicBuyId;
					requestData(url);
				}
				abPullToRefreshView.onFooterRefreshComplete();
			}
		});
		
		backBtn = (LinearLayout) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		headLine = (TextView) findViewById(R.id.title);
		headLine.setText("抢购列表");
	}

	private void requestData(String url) {
		Logger.i(TAG, "QiangGouActivityUrl-->" + url);
		AbHttpUtil.getInstance(QiangGouActivity.this).get(url, new AbStringHttpResponseListener() {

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
				// An empty body only shows a toast and leaves the list as it was.
				if (TextUtils.isEmpty(content)) {
					showToast("数据为空");
				} else {
					
					// Entities are gathered here and added in one addAll after the whole array
					// parses. A JSONException on any entry, such as a missing field, therefore
					// leaves the list unchanged instead of half appended.
					ArrayList<QiangGouEntity> temp = new ArrayList<QiangGouEntity>();
					try {
						JSONObject json = new JSONObject(content);
						JSONArray jsonArray = json.getJSONArray("infos");
						// An empty "infos" array adds nothing and skips the adapter refresh.
						if(jsonArray != null && jsonArray.length()>0){
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj = jsonArray.getJSONObject(i);
								QiangGouEntity entity = new QiangGouEntity();
								entity.setId(obj.getInt("id"));
								entity.setShopId(obj.getInt("shopId"));
								entity.setHouseId(obj.getInt("houseId"));
								entity.setUserid(obj.getInt("userid"));
								entity.setSmallPicPath(obj.getString("smallPicPath"));
								entity.setTitle(obj.getString("title"));
								entity.setOriginalPrice(obj.getDouble("originalPrice"));
								entity.setDiscount(obj.getDouble("discount"));
								entity.setPanicBuyPrice(obj.getDouble("panicBuyPrice"));
								entity.setProductMaxNum(obj.getInt("productMaxNum"));
								entity.setProductRestNum(obj.getInt("productRestNum"));
								entity.setIntro(obj.getString("intro"));
								entity.setStartTime(obj.getLong("startTime"));
								entity.setEndTime(obj.getLong("endTime"));
								entity.setCreateTime(obj.getLong("createTime"));
								entity.setRemark(obj.getString("remark"));
								entity.setStatus(obj.getInt("status"));
								
								// Each element of "imgDetails" is kept as its toString form, one
								// URL string per entry.
								JSONArray jsonImgUrls = obj.getJSONArray("imgDetails");
								List<String> imgUrls = new ArrayList<String>();
								for (int j = 0; j < jsonImgUrls.length(); j++) {
									String url = jsonImgUrls.get(j).toString();
									imgUrls.add(url);
								}
								entity.setImgUrls((ArrayList<String>) imgUrls);
								
								temp.add(entity);
							}
							// Appends rather than replaces, which is why the header pull clears
							// the list before refreshing.
							list.addAll(temp);
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				// Shows the error message from the failed request as a short toast.
				ToastUtil.showShort(QiangGouActivity.this, error.getMessage());
			}

		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the offer from the adapter at the tapped position and passes its id to
		// QiangGouDetailActivity as the "panicBuyId" extra.
		QiangGouEntity entity = (QiangGouEntity) parent.getItemAtPosition(position);
		int panicBuyId = entity.getId();
		Intent intent = new Intent(QiangGouActivity.this,QiangGouDetailActivity.class);
		intent.putExtra("panicBuyId", panicBuyId);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button closes this screen.
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}
}
