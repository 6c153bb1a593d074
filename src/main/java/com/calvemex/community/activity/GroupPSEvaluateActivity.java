/*
 * Collects a star rating and a written review for a delivery and posts them to the server.
 * onCreate reads the distributionId and position extras, and initView reads the type extra.
 * onClick checks the rating and the text before sendRequestForInsertEvalute sends them to one of
 * two endpoints chosen by type. On a status of 0 the activity returns RESULT_OK carrying the
 * original position and closes; any other status shows a failure toast.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupPSEvaluateActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.evaluteSubmit)
	private TextView evaluteSubmit;
	@ViewInject(R.id.back_btn)
	LinearLayout back_btn;
	@ViewInject(R.id.title)
	private TextView title;

	private LoadingWaitUtil lodUtil;
	private SharePreferenceUtil spData;
	/**
	 * Identifies the delivery being reviewed and is sent as the distributionId parameter.
	 */
	private String distributionId;
	/**
	 * A value of 1 posts to the goods delivery comment endpoint. Any other value, including the
	 * default 0, posts to the distribution comment endpoint.
	 */
	private int type;
	/**
	 * Echoed back in the result intent when the server reports success.
	 */
	private int position;
	@ViewInject(R.id.ratingBar)
	private RatingBar ratingBar;
	@ViewInject(R.id.evalute)
	private EditText contentTxt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_activity);
		ViewUtils.inject(this);
		lodUtil = new LoadingWaitUtil(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		distributionId = getIntent().getStringExtra("distributionId");
		position = getIntent().getIntExtra("position", 0);
		initView();
	}

	private void initView() {
		type = getIntent().getIntExtra("type", 0);
		title.setText("配送评价");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		evaluteSubmit.setOnClickListener(this);
	}

	private void sendRequestForInsertEvalute(String content,String level) {
		RequestParam rp = new RequestParam();
		rp.put("distributionId", distributionId);
		rp.put("distributionContent", content);
		rp.put("starLevel", level);
		// Only the reviewer's real name from the preferences is attached. Unlike the order review,
		// no house id is sent.
		rp.put("distributionUserName", spData.getRealName());
		String url;
		if (type == 1) {
			url = DConfig
					.getUrl("goods/goodsDistributionCommentController/add.do");
		} else {
			url = DConfig
					.getUrl("distribution/distributionCommentController/add.do");
		}
		// The loading dialog is shown in onStart and cancelled in onFinish.
		AbHttpUtil.getInstance(this).post(url, rp,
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
							// An empty body produces no toast. A malformed body only prints the
							// parse exception.
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObject = new JSONObject(content);
								// A missing status field reads as 0 through optInt and is
								// therefore handled as success.
								int status = jsonObject.optInt("status");
								if (status == 0) {
									String msg = jsonObject
											.optString("message");
									ToastUtil.showShort(
											GroupPSEvaluateActivity.this, msg);
									Intent intent = new Intent();
									intent.putExtra("position", position);
									setResult(RESULT_OK, intent);
									finish();
								} else {
									ToastUtil
											.showShort(
													GroupPSEvaluateActivity.this,
													"评价失败！");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						ToastUtil.showShort(GroupPSEvaluateActivity.this,
								error.getMessage());
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.evaluteSubmit:
		String content=contentTxt.getText().toString();
		// Float to string: zero stars gives 0.0, which the next check rejects, and two and a half
		// stars is sent as 2.5.
		String rating=String.valueOf(ratingBar.getRating());
		// Star level is validated first and the review text second, and only the first failing
		// check is reported.
		if (StringUtils.isEmpty(rating)||"0.0".equals(rating)) {
			showToast("请输入评价星级！");
	}else {
		if(StringUtils.isEmpty(content)){
			showToast("请输入评价内容！");
		}else{
		sendRequestForInsertEvalute(content,rating);
		}
	}
			break;
		default:
			break;
		}
	}

}
