/*
 * Shows one group-buy deal. The entity passed in supplies only its id; a detail request refills
 * that same entity from the server's result object and fills the image and text views. The buy
 * button then passes the refreshed entity, its shop id and type 0 to GroupBuyOrderActivity. The
 * static mInstance lets GroupBuyOrderActivity reach this screen while it is alive.
 */
package com.calvemex.community.activity;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.TuangouInfoEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.ToastUtil;

/**
 * 团购详情：按传入entity的tuangouId加载团购，"立即团购"进入GroupBuyOrderActivity下单。
 */
public class GroupBuyDetailActivity extends BaseActivity implements View.OnClickListener {
	/** 支付成功后由GroupBuyOrderActivity关闭 */
	public static GroupBuyDetailActivity mInstance;
	private TuangouInfoEntity entity;
	/**
	 * Becomes true only after a successful detail load. Until then the buy button does nothing, so
	 * an order is never started from an entity that still lacks its price and shop.
	 */
	private boolean loaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_buy_detail_activity);
		mInstance = this;
		entity = (TuangouInfoEntity) getIntent().getSerializableExtra("entity");
		((TextView) findViewById(R.id.title)).setText("团购详情");
		findViewById(R.id.back_btn).setVisibility(View.VISIBLE);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.gb_buy).setOnClickListener(this);
		load();
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points here, so destroying an older
		// instance does not clear a newer one opened on top. Clearing it also stops the static
		// field from holding a finished activity.
		if (mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
	}

	private void load() {
		RequestParam rp = new RequestParam();
		rp.put("groupBuyId", entity.getTuangouId());
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("shop/groupBuyController/details.do"), rp,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject jsonObj = new JSONObject(content);
							JSONObject g = jsonObj.optJSONObject("result");
							// A non-zero status or a missing result object shows the server's
							// message and leaves loaded false.
							if (jsonObj.optInt("status") != 0 || g == null) {
								ToastUtil.showShort(GroupBuyDetailActivity.this, jsonObj.optString("message"));
								return;
							}
							entity.setTuangouTitle(g.optString("title"));
							entity.setGroupPrice(g.optString("groupBuyPrice"));
							entity.setOrginalPrice(g.optString("originalPrice"));
							entity.setDisCount(g.optString("discount"));
							entity.setNum(g.optInt("productNum"));
							entity.setCount(g.optInt("distributionNum"));
							entity.setStoreId(g.optString("shopId"));
							entity.setEndTime(g.optString("endTime"));
							entity.setSmallPic(g.optString("smallPicPath"));
							// The picture URL is the photo base address followed by the relative
							// smallPicPath.
							BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + entity.getSmallPic(), (ImageView) findViewById(R.id.gb_img));
							((TextView) findViewById(R.id.gb_title)).setText(entity.getTuangouTitle());
							((TextView) findViewById(R.id.gb_price)).setText("团购价：￥" + entity.getGroupPrice() + "（" + entity.getDisCount() + "折）");
							((TextView) findViewById(R.id.gb_original)).setText("原价：￥" + entity.getOrginalPrice());
							((TextView) findViewById(R.id.gb_shop)).setText("商家：" + g.optString("shopName"));
							((TextView) findViewById(R.id.gb_end)).setText("截止：" + entity.getEndTime());
							((TextView) findViewById(R.id.gb_intro)).setText(g.optString("intro"));
							loaded = true;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						ToastUtil.showShort(GroupBuyDetailActivity.this, "获取数据失败");
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		} else if (loaded) {
			Intent intent = new Intent(this, GroupBuyOrderActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("shopId", entity.getStoreId());
			intent.putExtra("entity", entity);
			startActivity(intent);
		}
	}
}
