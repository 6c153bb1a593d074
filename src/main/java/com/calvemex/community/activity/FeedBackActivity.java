/*
 * Collects feedback text and a phone number, validates both, and posts them to the advice
 * endpoint. The phone field is prefilled from stored user data. Each submit branch runs the same
 * checks in order, and only a fully valid form reaches sendRequestForFeedBack. Its listener shows
 * a loading dialog while the request runs and closes the screen when the server answers with
 * status 0.
 */
package com.calvemex.community.activity;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.calvemex.community.utils.EditCheckUtil;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.back_btn)
	LinearLayout back_btn;

	@ViewInject(R.id.right_btn)
	ImageButton next_btn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.edit_feedback)
	private EditText edit_feedback;// 反馈信息输入框
	@ViewInject(R.id.feedback_tel)
	private EditText feedback_tel;// 电话或者手机输入框
	private LoadingWaitUtil lodingUtil;
	@ViewInject(R.id.adviceBtn)
	ImageButton adviceBtn;

	private SharePreferenceUtil spData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		ViewUtils.inject(this);
		// Read only to prefill the contact field with the stored mobile number.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		initListener();
	}

	private void initListener() {
		title.setText("意见反馈");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		next_btn.setOnClickListener(this);
		lodingUtil = new LoadingWaitUtil(this);
		// A stored value of the literal text "null" is shown as an empty field.
		feedback_tel.setText(spData.getMobilePhone().equals("null") ? "" : spData.getMobilePhone());
	}

	@Override
	public void onClick(View v) {
		String feedback;
		String contactWay;
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.right_btn:
			 feedback = edit_feedback.getEditableText().toString();
			 contactWay = feedback_tel.getEditableText().toString();
			// 空判断
			if (StringUtils.isEmpty(feedback)) {
				ToastUtil.showShort(this, "反馈内容不能为空!");
			} else if (feedback.replaceAll("[^\\x00-\\xff]", "**").length() > 400) {
				ToastUtil.showShort(this, "反馈内容过长!");
			} else if (StringUtils.isEmpty(contactWay)) {
				ToastUtil.showShort(this, "联系方式不能为空!");
			} else if (!EditCheckUtil.isPhoneNumber(contactWay)) {
				ToastUtil.showShort(this, "手机号格式不正确，请重新输入！");
			} else {
				sendRequestForFeedBack(feedback, contactWay);
			}
			break;
		case R.id.adviceBtn:
			 feedback = edit_feedback.getEditableText().toString();
			 contactWay = feedback_tel.getEditableText().toString();
			// Shows the raw contact string before validating it.
			ToastUtil.showShort(this,contactWay);
			if (StringUtils.isEmpty(feedback)) {
				ToastUtil.showShort(this, "反馈内容不能为空!");
			} else if (feedback.replaceAll("[^\\x00-\\xff]", "**").length() > 400) {
				ToastUtil.showShort(this, "反馈内容过长!");
			} else if (StringUtils.isEmpty(contactWay)) {
				ToastUtil.showShort(this, "联系方式不能为空!");
			} else if (!EditCheckUtil.isPhoneNumber(contactWay)) {
				ToastUtil.showShort(this, "手机号格式不正确，请重新输入！");
			} else {
				sendRequestForFeedBack(feedback, contactWay);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 意见反馈请求
	 * 
	 * @param contactWay
	 * @param feedback
	 */
	private void sendRequestForFeedBack(String feedback, String contactWay) {
		RequestParam rq = new RequestParam();
		rq.put("advice", feedback);
		rq.put("contactWay", contactWay);

		AbHttpUtil httpUtil = AbHttpUtil.getInstance(this);

		httpUtil.post(DConfig.getUrl("appSet/adviceController/add.do"), rq, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				super.onStart();
				// Paired with cancelAlertDialog in onFinish, so the dialog closes after both
				// success and failure.
				lodingUtil.showAlertDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// 获取数据成功会调用这里
				try {
					Log.i("Get 请求返回成功JSON值: ", content);
					// An empty body shows nothing and keeps the screen open.
					if (!TextUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						String msg = jsonObj.optString("message");
						// Only status 0 closes the screen. The server message is shown either way,
						// and a malformed JSON body is only printed.
						if (status == 0) {
							FeedBackActivity.this.finish();
						}
						ToastUtil.showShort(FeedBackActivity.this, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String responseBody, Throwable e) {

				// 下载数据失败会调用这里
				ToastUtil.showShort(FeedBackActivity.this, e.getMessage());

			}

			@Override
			public void onFinish() {
				super.onFinish();
				lodingUtil.cancelAlertDialog();
			}

		});

	}

}
