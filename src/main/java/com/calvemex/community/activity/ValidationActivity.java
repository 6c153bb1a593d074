/*
 * Owner certification form that shows the current cell name from the "DATA_MYHOUSE" preferences
 * and, on confirm, posts the owner's details to user/userController/certification.do. The confirm
 * click copies nine inputs into fields and checks seven of them for emptiness in order. It sends a
 * request only when all seven are filled, adding the user id, the cell code as houseId and the
 * city code as regionId. A wait dialog covers the request from onStart to onFinish.
 */
package com.calvemex.community.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidationActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.back_btn)
	private LinearLayout back_btn; // 返回
	@ViewInject(R.id.title)
	private TextView title; // 标题
	@ViewInject(R.id.v_sure)
	private ImageButton v_sure; // 确定按钮
	@ViewInject(R.id.v_name)
	private EditText v_name;
	@ViewInject(R.id.v_phone)
	private EditText v_phone;
	@ViewInject(R.id.v_idcard)
	private EditText v_idcard;
	@ViewInject(R.id.v_dong)
	private EditText v_dong;
	@ViewInject(R.id.v_danyuan)
	private EditText v_danyuan;
	@ViewInject(R.id.v_qi)
	private EditText v_qi;
	@ViewInject(R.id.v_ceng)
	private EditText v_ceng;
	@ViewInject(R.id.v_hao)
	private EditText v_hao;
	@ViewInject(R.id.v_carLc)
	private EditText v_carLc;
	@ViewInject(R.id.v_cellName)
	private TextView v_cellName;

	private String vName;
	private String vPhone;
	private String vIdcard;
	private String vDong;
	private String vDanyuan;
	private String vQi;
	private String vCeng;
	private String vHao;
	private String vCarLc;

	private LoadingWaitUtil loadUtil;
	private SharePreferenceUtil spData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.validation_activity);
		// spData must exist before initListener, which reads the cell name from it for the header
		// label.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		loadUtil = new LoadingWaitUtil(this);
		// Injection follows setContentView so the annotated views resolve against this layout.
		ViewUtils.inject(this);
		initListener();
	}

	private void initListener() {

		title.setText("业主认证");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);

		v_sure.setOnClickListener(this);
		v_cellName.setText("当前小区:   " + spData.getCellName());
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) { // 根据控件的ID来相应点击事件
		case R.id.back_btn:
			finish();
			break;
		case R.id.v_sure:
			// The values are taken as typed, without trimming, and sent that way.
			vName = v_name.getEditableText().toString();
			vPhone = v_phone.getEditableText().toString();
			vIdcard = v_idcard.getEditableText().toString();
			vQi = v_qi.getEditableText().toString();
			vDong = v_dong.getEditableText().toString();
			vDanyuan = v_danyuan.getEditableText().toString();
			vCeng = v_ceng.getEditableText().toString();
			vHao = v_hao.getEditableText().toString();
			vCarLc = v_carLc.getEditableText().toString();

			// The first empty required field shows its toast and stops the submission. Phase (vQi)
			// and carport (vCarLc) are not checked and may be sent empty.
			if (StringUtils.isEmpty(vName)) {
				ToastUtil.showShort(this, "业主姓名为空！");
			} else if (StringUtils.isEmpty(vPhone)) {
				ToastUtil.showShort(this, "业主手机号码为空！");
			} else if (StringUtils.isEmpty(vIdcard)) {
				ToastUtil.showShort(this, "业主身份号码为空！");
			} else if (StringUtils.isEmpty(vDong)) {
				ToastUtil.showShort(this, "栋输入为空！");
			} else if (StringUtils.isEmpty(vDanyuan)) {
				ToastUtil.showShort(this, "单元输入为空！");
			} else if (StringUtils.isEmpty(vCeng)) {
				ToastUtil.showShort(this, "层输入为空！");
			} else if (StringUtils.isEmpty(vHao)) {
				ToastUtil.showShort(this, "号输入为空！");
			
			} else {
				sendRequestValida();
			}
			break;
		}

	}

	private void sendRequestValida() {

		String userId = spData.getUserId();
		// Both codes are ints turned into request text with Integer.toString, for example a cell
		// code of 305 is sent as "305".
		int cellCode = spData.getCellCode();
		int cityCode = spData.getCityCode();

		RequestParam rq = new RequestParam();
		rq.put("userId", userId);
		rq.put("houseId", Integer.toString(cellCode));
		rq.put("regionId", Integer.toString(cityCode));
		rq.put("realName", vName);
		rq.put("mobilePhone", vPhone);
		rq.put("idCard", vIdcard);
		rq.put("phase", vQi);
		rq.put("floor", vDong);
		rq.put("unit", vDanyuan);
		rq.put("floorNum", vCeng);
		rq.put("roomNum", vHao);
		rq.put("carport", vCarLc);

		// On status 0 the JSON text of "result" is toasted ("message" when result is no object). Any other status toasts "message". An
		// empty body is ignored, and success does not close the screen.
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("user/userController/certification.do"), rq,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
						loadUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								// optInt returns 0 when "status" is missing or not numeric, so
								// such a body takes the status-0 branch.
								int status = jsonObj.optInt("status");
								String message = jsonObj.optString("message");

								if (status == 0) {
									JSONObject resultObj = jsonObj
											.optJSONObject("result");
									ToastUtil.showShort(ValidationActivity.this,
											resultObj == null ? message : resultObj.toString());
								} else {
									ToastUtil.showShort(ValidationActivity.this,
											message);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String responseBody,
							Throwable e) {
						// Shows the throwable's message without calling super. Closing the wait
						// dialog is left to onFinish.
						ToastUtil.showShort(ValidationActivity.this,
								e.getMessage());
					}

					@Override
					public void onFinish() {
						super.onFinish();
						loadUtil.cancelAlertDialog();
					}
				});

	}
}
