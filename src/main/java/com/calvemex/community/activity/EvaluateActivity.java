/*
 * Rating form for one reservation: the user picks stars and writes text. Submit posts reservId
 * from the intent, the stored userId, the star level and the text to the comment endpoint. The
 * server's message is shown on every reply, and only a status of 0 ends the screen with RESULT_OK.
 */
package com.calvemex.community.activity;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

/**
 * 评价一次预约服务（reservId），成功后返回RESULT_OK。
 */
public class EvaluateActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.ratingBar)
	private RatingBar ratingBar;
	@ViewInject(R.id.evalute)
	private EditText contentTxt;
	@ViewInject(R.id.evaluteSubmit)
	private TextView submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_activity);
		ViewUtils.inject(this);
		title.setText("服务评价");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only back and submit are registered, so every other click is treated as submit.
		if (v.getId() == R.id.back_btn) {
			finish();
			return;
		}
		String content = contentTxt.getText().toString();
		// Stars are checked before text, so when neither is filled only the star message appears.
		if (ratingBar.getRating() <= 0) {
			showToast("请输入评价星级！");
		} else if (StringUtils.isEmpty(content)) {
			showToast("请输入评价内容！");
		} else {
			RequestParam rp = new RequestParam();
			rp.put("reservId", getIntent().getStringExtra("reservId"));
			rp.put("userId", new SharePreferenceUtil(this, "DATA_MYHOUSE").getUserId());
			// The rating is a float, so it is sent as text such as "3.5" or "4.0".
			rp.put("starLevel", String.valueOf(ratingBar.getRating()));
			rp.put("commentContent", content);
			AbHttpUtil.getInstance(this).post(DConfig.getUrl("reservationServ/reservationServCommentController/add.do"), rp,
					new AbStringHttpResponseListener() {
						@Override
						public void onSuccess(int statusCode, String body) {
							try {
								JSONObject jsonObj = new JSONObject(body);
								ToastUtil.showShort(EvaluateActivity.this, jsonObj.optString("message"));
								// Only status 0 counts as success. A body that is not JSON is
								// logged and the screen stays open.
								if (jsonObj.optInt("status") == 0) {
									setResult(RESULT_OK);
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, String body, Throwable error) {
							// A network or HTTP failure leaves the form filled in so the user can
							// send it again.
							ToastUtil.showShort(EvaluateActivity.this, "评价失败！");
						}
					});
		}
	}
}
