/*
 * Collects a service booking and posts it to the reservation endpoint. The user picks a service
 * type, then a service person through two list screens, then a date and time from chained dialogs,
 * and edits an address and a message. The pickers report back through onActivityResult, and their
 * values are kept in the type, person and time fields. submit() reads those fields, checks that
 * the required ones are set, and posts them. Only a server status of 0 ends the screen with
 * RESULT_OK.
 */
package com.calvemex.community.activity;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.PreServiceEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

/**
 * 新的预约：服务类型和服务人员（PreOrderListActivity、PrePersonListActivity选择）、时间、地址、留言。成功后返回RESULT_OK。
 */
public class PreOrderActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes let onActivityResult tell which picker screen has returned.
	 */
	private static final int REQUEST_TYPE = 1;
	private static final int REQUEST_PERSON = 2;
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.pre_type)
	private TextView typeTxt;
	@ViewInject(R.id.pre_person)
	private TextView personTxt;
	@ViewInject(R.id.pre_time)
	private TextView timeTxt;
	@ViewInject(R.id.pre_addr)
	private EditText addrEdit;
	@ViewInject(R.id.pre_msg)
	private EditText msgEdit;
	@ViewInject(R.id.pre_submit)
	private Button submitBtn;
	/**
	 * Null until the type picker returns a result; the person picker and submit() both need it to
	 * be set.
	 */
	private PreServiceEntity type;
	/**
	 * Set by either picker: the type picker can also supply a person under "entity1", which
	 * replaces any earlier choice.
	 */
	private PreServiceEntity person;
	/**
	 * Null until both the date and time dialogs are confirmed, so closing the time dialog leaves
	 * the earlier value in place.
	 */
	private String time;
	private SharePreferenceUtil spData;
	private LoadingWaitUtil lodingUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pre_order_activity);
		ViewUtils.inject(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodingUtil = new LoadingWaitUtil(this);
		title.setText("预约服务");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		typeTxt.setOnClickListener(this);
		personTxt.setOnClickListener(this);
		timeTxt.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		// The stored address can be the literal text "null", and it is shown as an empty field
		// rather than that text.
		addrEdit.setText(spData.getAddress().equals("null") ? "" : spData.getAddress());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.pre_type:
			startActivityForResult(new Intent(this, PreOrderListActivity.class), REQUEST_TYPE);
			break;
		case R.id.pre_person:
			// The person list is filtered by the chosen type's service id, so the type must be
			// chosen first.
			if (type == null) {
				showToast("请先选择服务类型");
			} else {
				Intent intent = new Intent(this, PrePersonListActivity.class);
				intent.putExtra("reServTypeId", type.getServiceId());
				startActivityForResult(intent, REQUEST_PERSON);
			}
			break;
		case R.id.pre_time:
			pickTime();
			break;
		case R.id.pre_submit:
			submit();
			break;
		}
	}

	/** 先选日期，再选时间 */
	private void pickTime() {
		final Calendar c = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, final int year, final int month, final int day) {
				new TimePickerDialog(PreOrderActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						// The date picker's month is zero-based, so 1 is added: month 0, hour 9
						// and minute 5 are written as "-01-" and "09:05".
						time = String.format("%04d-%02d-%02d %02d:%02d", year, month + 1, day, hour, minute);
						timeTxt.setText(time);
					}
				}, c.get(Calendar.HOUR_OF_DAY), 0, true).show();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void submit() {
		String address = addrEdit.getText().toString();
		// Checks run in order: type and person, then time, then address. The first failure shows a
		// toast and nothing is sent, and the message field is optional.
		if (type == null || person == null) {
			showToast("请选择服务类型和服务人员");
			return;
		}
		if (StringUtils.isEmpty(time)) {
			showToast("请选择预约时间");
			return;
		}
		if (StringUtils.isEmpty(address)) {
			showToast("请输入服务地址");
			return;
		}
		RequestParam rp = new RequestParam();
		rp.put("userId", spData.getUserId());
		rp.put("houseId", String.valueOf(spData.getCellCode()));
		rp.put("reservTypeId", type.getServiceId());
		rp.put("reservationServUserId", person.getServicePersonId());
		rp.put("reservTime", time);
		rp.put("address", address);
		rp.put("reservMsg", msgEdit.getText().toString());
		// The loading dialog is opened in onStart and closed in onFinish, so it closes whether the
		// request succeeds or fails.
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("reservationServ/reservationServController/add.do"), rp,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
						lodingUtil.showAlertDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						lodingUtil.cancelAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							JSONObject jsonObj = new JSONObject(content);
							ToastUtil.showShort(PreOrderActivity.this, jsonObj.optString("message"));
							// The server's message is always toasted. Only status 0 returns
							// RESULT_OK and closes the page, and any other status keeps the form
							// open for another try. A body that is not JSON only prints a stack
							// trace.
							if (jsonObj.optInt("status") == 0) {
								setResult(RESULT_OK);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						super.onFailure(statusCode, content, error);
						ToastUtil.showShort(PreOrderActivity.this, "预约失败");
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or one that returns no data, leaves the current selections
		// unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_TYPE) {
			type = (PreServiceEntity) data.getSerializableExtra("entity");
			person = (PreServiceEntity) data.getSerializableExtra("entity1");
			typeTxt.setText(type.getServiceName());
		} else if (requestCode == REQUEST_PERSON) {
			person = (PreServiceEntity) data.getSerializableExtra("entity");
		}
		// The person label is refreshed after either picker and shows name, price and phone.
		personTxt.setText(person.getServicePersonName() + "  ￥" + person.getServicePersonPrice() + "  " + person.getServicePersonPhone());
	}
}
