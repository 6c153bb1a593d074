/*
 * Shows SpringBoardrEntity records in yellow_page_item rows with picture, name, address and phone.
 * It also carries a private helper that posts a shop id to the shop details endpoint. On success
 * the helper parses the JSON reply and writes the combined phone numbers and the shop address into
 * the TextViews it was handed. When the reply's status is not 0, it hides the given view instead.
 * Row binding and the request share only the context, which the request uses for the HTTP client
 * and its toasts.
 */
package com.calvemex.community.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.SpringBoardrEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;

import java.util.List;

import org.json.JSONObject;

public class ShopAdapter extends BaseAdapter {
	private Context context;
	private List<SpringBoardrEntity> list;

	public ShopAdapter(Context context, List<SpringBoardrEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpringBoardrEntity yp = list.get(position);
		ViewHolder holder;
		// New rows are inflated and their views cached in a ViewHolder on the tag; recycled rows
		// reuse that holder, and every field is set again below so no old values remain.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.yellow_page_item, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.item_title);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.item_phone);
			holder.ivImage = (ImageView) convertView
					.findViewById(R.id.item_image);
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.item_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + yp.getPictare(), holder.ivImage);
		holder.tvTitle.setText(yp.getName());
		holder.tvAddress.setText(yp.getShopAddress());
		holder.tvPhone.setText(yp.getPhone());
		return convertView;
	}

	private class ViewHolder {
		public ImageView ivImage;
		public TextView tvTitle, tvPhone, tvAddress;
	}

	/**
	 * 商铺详情请求
	 * 
	 */
	private void ShopDetailsActivityRequest(String shopId,
			final TextView tvPhone, final TextView tvAddress,
			final View view) {

		// The request carries a single shopId parameter; the reply is handled in the anonymous
		// listener, not returned from this method.
		RequestParam rp = new RequestParam();
		rp.put("shopId", shopId);
		Logger.d("shopId", "=" + shopId);
		AbHttpUtil ab = AbHttpUtil.getInstance(context);
		ab.post(DConfig.getUrl("shop/shopController/details.do"), rp,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							Log.i("Get 请求返回成功JSON值", content);
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObject = new JSONObject(content);
								// A missing status reads as 0 under optInt and so takes the
								// success branch; getString throws if message is absent, which
								// ends in the catch below.
								int status = jsonObject.optInt("status");
								jsonObject.getString("message");

								if (status == 0) {
									// If result is missing, json is null and the next optString
									// call throws, which the catch also turns into a toast.
									JSONObject json = jsonObject.optJSONObject("result");

									StringBuffer sbPhone = new StringBuffer();
									String phone = "";
									String telephone1 = json.optString("telephone");
									String telephone2 = json.optString("telephone2");
									// Joins the two numbers with a comma when both are present,
									// e.g. 123 and 456 give 123,456; if only one is non-empty it
									// is used alone, and if both are empty phone stays empty.
									if (!StringUtils.isEmpty(telephone1)) {
										sbPhone.append(telephone1);
										if (!StringUtils.isEmpty(telephone2)) {
											sbPhone.append(",");
											sbPhone.append(telephone2);
										}
									} else {
										if (!StringUtils.isEmpty(telephone2)) {
											sbPhone.append(telephone2);
										}
									}
									phone = sbPhone.toString();

									// An empty phone string shows a fixed placeholder label
									// instead.
									if (StringUtils.isEmpty(phone)) {
										tvPhone.setText("暂无号码");
									} else {
										tvPhone.setText(phone);
									}

									String shopAddress = json
											.optString("shopAddress");
									tvAddress.setText(shopAddress);
								} else {
									// Any non-zero status hides the passed view rather than
									// showing an error.
									view.setVisibility(View.GONE);
								}

							}
						} catch (Exception e) {
							// Any exception in parsing or binding, JSON errors included, is shown
							// as a long toast with its message.
							e.printStackTrace();
							Toast.makeText(context, e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// A network failure shows only the error's message as a short toast; the
						// views are left unchanged.
						ToastUtil.showShort(context, error.getMessage());
					}

					@Override
					public void onFinish() {
						// 完成后调用，失败，成功
					}
				});
	}
}
