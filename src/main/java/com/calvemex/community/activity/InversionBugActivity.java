/*
 * Form for posting a reverse group buy. The user enters the item name, wished price, head count,
 * an end date from a date picker, a phone number prefilled from stored preferences, and a remark.
 * submit checks the required fields and posts them with the stored user and cell codes, showing a
 * waiting dialog while the request runs. On status 0 it builds an InversionGrouponEntity from the
 * server's reply and returns it as the result.
 */
package com.calvemex.community.activity;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.InversionGrouponEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

/**
 * 发布反向团购，成功后以RESULT_OK返回新的entity。
 */
public class InversionBugActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.in_name)
	private EditText nameEdit;
	@ViewInject(R.id.in_price)
	private EditText priceEdit;
	@ViewInject(R.id.in_num)
	private EditText numEdit;
	@ViewInject(R.id.in_end)
	private TextView endTxt;
	@ViewInject(R.id.in_tel)
	private EditText telEdit;
	@ViewInject(R.id.in_remark)
	private EditText remarkEdit;
	@ViewInject(R.id.in_submit)
	private Button submitBtn;
	private SharePreferenceUtil spData;
	private LoadingWaitUtil lodUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inversion_bug_activity);
		ViewUtils.inject(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodUtil = new LoadingWaitUtil(this);
		title.setText("发布反向团购");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		endTxt.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		// A stored phone equal to the literal text "null" is shown as an empty field instead.
		telEdit.setText(spData.getMobilePhone().equals("null") ? "" : spData.getMobilePhone());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.in_end:
			// The picker opens on today's date.
			Calendar c = Calendar.getInstance();
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// DatePicker months start at 0, so one is added. Zero padding turns month
					// index 2 into 03 and day 5 into 05, so the field always reads in yyyy-MM-dd
					// form.
					endTxt.setText(String.format("%04d-%02d-%02d", year, month + 1, day));
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.in_submit:
			submit();
			break;
		}
	}

	private void submit() {
		String name = nameEdit.getText().toString();
		String price = priceEdit.getText().toString();
		String num = numEdit.getText().toString();
		String end = endTxt.getText().toString();
		// Name, price and count are checked together under one message, and the end date is
		// checked separately after them. Phone and remark are optional and are sent as typed, even
		// when empty.
		if (StringUtils.isEmpty(name) || StringUtils.isEmpty(price) || StringUtils.isEmpty(num)) {
			showToast("请填写商品、期望价格和成团人数");
			return;
		}
		if (StringUtils.isEmpty(end)) {
			showToast("请选择截止日期");
			return;
		}
		RequestParam rp = new RequestParam();
		rp.put("userId", spData.getUserId());
		// houseId is filled from getCellCode, not from getHouseId.
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		rp.put("revGroupBuyName", name);
		rp.put("revGroupBuyPrice", price);
		rp.put("revGroupBuyNum", num);
		rp.put("endTime", end);
		rp.put("telephone", telEdit.getText().toString());
		rp.put("remark", remarkEdit.getText().toString());
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("shop/revGroupBuyController/add.do"), rp,
				new AbStringHttpResponseListener() {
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
						try {
							JSONObject jsonObj = new JSONObject(content);
							// The server's message is shown whatever the status.
							ToastUtil.showShort(InversionBugActivity.this, jsonObj.optString("message"));
							JSONObject r = jsonObj.optJSONObject("result");
							// The entity is built from the server's reply rather than the typed
							// fields, so it carries the new revGroupBuyId and the participant
							// count from activityCount.
							if (jsonObj.optInt("status") == 0 && r != null) {
								InversionGrouponEntity entity = new InversionGrouponEntity();
								entity.setRevGroupBuyId(r.optString("revGroupBuyId"));
								entity.setRevGroupBuyName(r.optString("revGroupBuyName"));
								entity.setRevGroupBuyPrice(r.optString("revGroupBuyPrice"));
								entity.setRevGroupBuyNum(r.optString("revGroupBuyNum"));
								entity.setEndTime(r.optString("endTime"));
								entity.setTelephone(r.optString("telephone"));
								entity.setRemark(r.optString("remark"));
								entity.setCurrentNum(r.optString("activityCount"));
								Intent data = new Intent();
								data.putExtra("entity", entity);
								setResult(RESULT_OK, data);
								// Closing only on success keeps the form open for another try
								// after a rejected post.
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						super.onFailure(statusCode, content, error);
						ToastUtil.showShort(InversionBugActivity.this, "发布失败");
					}
				});
	}
}
