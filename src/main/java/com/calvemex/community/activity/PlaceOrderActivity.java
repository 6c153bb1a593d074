/*
 * Order screen for one shop. It loads up to 100 of the shop's goods (page 1) into a
 * multiple-choice list, keeping the parsed GoodsEntity items in goods at the same positions as the
 * list rows. Submitting is gated by the certification flag and a comparison of cell code with
 * house id; a failing check shows a notice dialog. Otherwise placeOrder sends each checked row as
 * one unit with the summed price. On status 0 it opens MyOrderActivity1 on the new order id and
 * closes this screen.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.GoodsEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.widget.CustomIosDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺下单：勾选店铺的商品（每样一件），提交后到订单列表。
 */
public class PlaceOrderActivity extends BaseActivity implements View.OnClickListener {
	private String shopId;
	private SharePreferenceUtil spData;
	private ListView listView;
	/**
	 * Runs parallel to the adapter's rows: index i in goods is row i in the list, which placeOrder
	 * relies on when reading checked positions.
	 */
	private List<GoodsEntity> goods = new ArrayList<GoodsEntity>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_order);
		shopId = getIntent().getStringExtra("shopId");
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		((TextView) findViewById(R.id.title)).setText("下单");
		findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.place_order_submit).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.place_order_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
		listView.setAdapter(adapter);
		loadGoods();
	}

	private void loadGoods() {
		RequestParam rp = new RequestParam();
		rp.put("shopId", shopId);
		rp.put("page", "1");
		rp.put("maxResult", "100");
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("goods/goodsController/list.do"), rp,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject json = new JSONObject(content);
							// A non-zero status shows the message and adds nothing.
							if (json.optInt("status") != 0) {
								showToast(json.optString("message"));
								return;
							}
							// getJSONArray throws when result is missing or not an array; the
							// catch below shows that as a toast.
							JSONArray array = json.getJSONArray("result");
							for (int i = 0; i < array.length(); i++) {
								JSONObject o = array.getJSONObject(i);
								GoodsEntity e = new GoodsEntity();
								e.goodsId = o.optString("goodsId");
								e.goodsName = o.optString("goodsName");
								e.goodsPrice = o.optString("goodsPrice");
								e.goodsUnit = o.optString("goodsUnit");
								goods.add(e);
								// Row text example: name Rice, price 5.5 and unit bag give "Rice
								// ¥5.5/bag".
								adapter.add(e.goodsName + "  ¥" + e.goodsPrice + "/" + e.goodsUnit);
							}
						} catch (JSONException e) {
							showToast(e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						showToast("加载失败");
					}
				});
	}

	private void placeOrder() {
		JSONArray data = new JSONArray();
		double total = 0;
		// Maps positions to checked state; rows never touched read as false.
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		try {
			for (int i = 0; i < goods.size(); i++) {
				if (checked.get(i)) {
					GoodsEntity e = goods.get(i);
					// Each chosen good is sent with productNum "1", one unit each.
					data.put(new JSONObject().put("goodId", e.goodsId).put("goodName", e.goodsName)
							.put("productNum", "1").put("goodPrice", e.goodsPrice));
					// Prices are summed as doubles: checking goods priced 5.5 and 12 gives
					// totalPrice "17.5".
					total += Double.valueOf(e.goodsPrice);
				}
			}
		} catch (JSONException e) {
			// If building the JSON fails, nothing is sent and no message is shown.
			return;
		}
		// With no row checked, the order is not sent.
		if (data.length() == 0) {
			showToast("请选择商品");
			return;
		}
		RequestParam params = new RequestParam();
		params.put("shopId", shopId);
		params.put("userId", spData.getUserId());
		params.put("houseId", "" + spData.getHouseId());
		params.put("distribution", "2");
		params.put("totalPrice", "" + total);
		params.put("data", data.toString());
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("goods/goodsOrderController/placeOrder.do"), params,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject json = new JSONObject(content);
							// On success the server's result is taken as the new order id and
							// passed on with isorder set to true.
							if (json.optInt("status") == 0) {
								Intent intent = new Intent(PlaceOrderActivity.this, MyOrderActivity1.class);
								intent.putExtra("orderId", json.optString("result"));
								intent.putExtra("isorder", true);
								startActivity(intent);
								finish();
							}
							// The server's message is shown on both success and rejection.
							showToast(json.optString("message"));
						} catch (JSONException e) {
							showToast("下单失败");
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						showToast("下单失败");
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.place_order_submit:
			// 与商品详情下单相同：需认证且当前小区为所属小区
			if ("2".equals(spData.getCertificationFlag()) || spData.getCellCode() != spData.getHouseId()) {
				CustomIosDialog.Builder builder = new CustomIosDialog.Builder(this);
				builder.setTitle("温馨提示");
				builder.setMessage(R.string.certifity_no);
				builder.setPositiveButton(R.string.sure, null);
				builder.create().show();
			} else {
				placeOrder();
			}
			break;
		default:
			break;
		}
	}
}
