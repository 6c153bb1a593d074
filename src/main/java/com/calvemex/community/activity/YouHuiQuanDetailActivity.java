/*
 * Shows the details of one coupon and lets the user claim it. onCreate reads the coupon entity and
 * a flag from the launching Intent, sizes and labels the views, then posts findContent.do with the
 * coupon id and stored user id. The success handler fills in the date range, description, address,
 * name and image, and hides the claim button when the reply carries a user id. Tapping the claim
 * button posts add.do with the same two ids; on status 0 it opens MyTicketActivity and closes this
 * screen. Both requests keep the shared loading dialog up from onStart to onFinish.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.YouhuiInfoEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class YouHuiQuanDetailActivity extends AbActivity implements View.OnClickListener{
	
	@ViewInject(R.id.back_btn) private LinearLayout backBtn;
	@ViewInject(R.id.title) private TextView title;
	@ViewInject(R.id.tv_state) private TextView tv_state;
	
	
	@ViewInject(R.id.get_btn) private ImageView getBtn;
	@ViewInject(R.id.youhui_img) private ImageView storeImg;
	@ViewInject(R.id.youhui_title) private TextView youhuiTitle;
	@ViewInject(R.id.youhui_date) private TextView youhuiDate;
	@ViewInject(R.id.temp_info) private TextView tempInfo;
	@ViewInject(R.id.youhui_info) private TextView youhuiInfo;
	
	/**
	 * Size of the coupon image. The width is the display width and the height is two thirds of it.
	 */
	private int disWidth,disHeight;
	/**
	 * Supplies the coupon id to both requests, which call getYouhuiId() on it directly, so the
	 * activity expects an "entity" extra.
	 */
	private YouhuiInfoEntity entity;
	/**
	 * Tag of the launching screen, used only to decide whether the claim button starts out
	 * visible.
	 */
	private String flag;
	private LoadingWaitUtil lodUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youhuiquan_detail_layout);
		ViewUtils.inject(this);
		lodUtil = new LoadingWaitUtil(this);
		// spData must be set before sendRequestForYouhuiDetail runs, because that request reads the
		// user id from it.
		spData = new SharePreferenceUtil(this,"DATA_MYHOUSE");
		entity = (YouhuiInfoEntity) getIntent().getSerializableExtra("entity");
		flag = getIntent().getStringExtra("flag");
		
		initView();
		sendRequestForYouhuiDetail();
	}
	
	private void initView() {
		disWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The multiplication happens before the integer division. A 1080-pixel-wide display gives
		// 1080*2/3 = 720, and a 1000-pixel one gives 666.
		disHeight = disWidth*2/3;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(disWidth,disHeight);
		storeImg.setLayoutParams(params);
		title.setText("优惠券详情");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		getBtn.setOnClickListener(this);
		
		// A flag that matches neither tag leaves the button as the layout defines it. The detail
		// reply can still hide it later.
		if(YouHuiQuanActivity.TAG.equals(flag)){
			getBtn.setVisibility(View.VISIBLE);
		}else if(MyTicketActivity.TAG.equals(flag)){
			getBtn.setVisibility(View.GONE);
		}
			
			
		
		
	}

	/**
	 * Loads the coupon's full details and fills the views from the "result" object of the reply.
	 */
	private void sendRequestForYouhuiDetail() {
		RequestParam rp = new RequestParam();
		rp.put("privId", entity.getYouhuiId());
		rp.put("userId", spData.getUserId());
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.post(
				DConfig.getUrl("privilege/privilegeController/findContent.do"),
				rp, new AbStringHttpResponseListener() {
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
						Log.d("tag", "content:" + content);
						try {
							// An empty body is ignored with no message, and the views keep their
							// layout text.
							if (!TextUtils.isEmpty(content)) {
								JSONObject jsonObject = new JSONObject(content);
								int status = jsonObject.optInt("status");
								String msg = jsonObject.optString("message");
								// optInt returns 0 when "status" is absent, so a reply without
								// that field also takes the success branch.
								if (status == 0) {
									JSONObject jsonObj = jsonObject
											.optJSONObject("result");
									String intro = StringUtils
											.replaceHtmlTag(jsonObj
													.optString("privDesc"));
									 String startTime=jsonObj.optString("startTime");
					            	    String endTime=jsonObj.optString("endTime");
					            	    startTime.replaceAll(" [^ ]*$", "");
									
									// Both times are treated as "date time" text, and everything
									// from the last space on is dropped. A value with no space,
									// such as a date alone or an empty one, is shown whole.
									youhuiDate.setText("有效期："+startTime.replaceAll(" [^ ]*$", "") + " 至  "
											+ endTime.replaceAll(" [^ ]*$", ""));
									// The four leading spaces indent the description's first line.
									youhuiInfo.setText("    "+intro);
									tempInfo.setText(StringUtils.replaceHtmlTag(jsonObj
											.optString("privAddress")));
									youhuiTitle.setText(StringUtils
											.replaceHtmlTag(jsonObj.optString("privName")));
									// With no image path the placeholder drawable is shown.
									// Otherwise the path is appended to F_PHOTO_URL and loaded
									// through the application instance.
									if (StringUtils.isEmpty(jsonObj
											.optString("imagePath"))) {
										storeImg.setBackgroundDrawable(getResources().getDrawable(
														R.drawable.no_group));
									} else {
										BaseApplication.mInstance.display(
												DConfig.F_PHOTO_URL+ jsonObj.optString("imagePath"),
												storeImg);
									}
									// optString turns a JSON null into the text "null", so both
									// that text and an empty value mean the coupon is not yet
									// claimed. Any other user id marks it claimed and hides the
									// claim button.
									String userid = jsonObj.optString("userId","");
									if(!TextUtils.isEmpty(userid) && !TextUtils.equals(userid, "null")){
										tv_state.setText("已领取");
										getBtn.setVisibility(View.GONE);
										
									}

								} else {
									// A non-zero status shows the server's message and leaves the
									// views unfilled.
									ToastUtil.showShort(
											YouHuiQuanDetailActivity.this, msg);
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
						ToastUtil.showShort(YouHuiQuanDetailActivity.this,
								error.getMessage());
					}

				});
	}
	
	private SharePreferenceUtil spData;
	/**
	 * Claims the coupon for the stored user by posting the same user id and coupon id that the
	 * detail request uses.
	 */
	private void sendRequestForGetYouhui(){
		RequestParam rp = new RequestParam();
		rp.put("userId", spData.getUserId());
		rp.put("privId", entity.getYouhuiId());
		AbHttpUtil mAbHttpUtil=AbHttpUtil.getInstance(this);
		mAbHttpUtil.post(DConfig.getUrl("privilege/privilegeActivityController/add.do"), rp,
				new AbStringHttpResponseListener(){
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
					if(!StringUtils.isEmpty(content)){
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						String msg = jsonObj.optString("message");
						// After a successful claim the user is sent to MyTicketActivity. Calling
						// finish() keeps Back from returning to this detail screen.
						if(status == 0){
							if(!TextUtils.isEmpty(msg)){
								ToastUtil.showShort(YouHuiQuanDetailActivity.this, msg);
							}
							Intent intent = new Intent();
							intent.setClass(YouHuiQuanDetailActivity.this, MyTicketActivity.class);
							startActivity(intent);
							finish();
						}else{
							// A refused claim shows the server's message only if it is non-empty,
							// and the screen stays open.
							if(!TextUtils.isEmpty(msg)){
								ToastUtil.showShort(YouHuiQuanDetailActivity.this, msg);
							}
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
				// Nothing is shown when there is no error object or when its message is empty.
				if(error != null){
					if(!TextUtils.isEmpty(error.getMessage())){
						ToastUtil.showShort(YouHuiQuanDetailActivity.this, error.getMessage());
					}
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// The back button closes the screen, and the claim button sends the claim request.
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
			
		case R.id.get_btn:
			sendRequestForGetYouhui();
			break;
		default:
			break;
		}
		
	}

}
