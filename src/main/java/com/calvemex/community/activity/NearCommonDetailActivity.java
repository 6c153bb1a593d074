/*
 * Shows the details of one operation entry, such as a recent activity, a rental or a neighbourhood
 * service, whose id, icon, time and type arrive as intent extras. onCreate injects the views, then
 * initListener reads the extras, sets the title and wires the buttons and the image grid before
 * sendRequestforNearDetail posts the id to the details endpoint. The request depends on
 * operationId, which initListener reads, so the two calls must stay in that order. The success
 * callback fills the views and stores operationDetials and phone, which the share and dial actions
 * in onClick read later.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.app.Macro;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.viewcomponent.ImageGridViewAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 近期活动详情 近期出租 邻里服务
 * 
 */
public class NearCommonDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Opens the dialer with the number taken from the details response.
	 */
	@ViewInject(R.id.wy_call)
	private ImageButton callBtn;
	/** 房屋类型 */
	private int houseType;
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.right_btn)
	private ImageButton shareBtn;
	@ViewInject(R.id.title)
	private TextView title;
	/** 主题 */
	@ViewInject(R.id.theme)
	private TextView theme;
	/** 发起人 */
	@ViewInject(R.id.fqr)
	private TextView fqr;
	/** 发起时间 */
	@ViewInject(R.id.fqtime)
	private TextView time;
	/** 详情 */
	@ViewInject(R.id.oprateDetail)
	private TextView detail;
	/** 电话 */
	@ViewInject(R.id.phone)
	private TextView phoneTxt;
	/** 图片 */
	private List<String> picList = new ArrayList<String>();
	@ViewInject(R.id.acDetailGv)
	private GridView acDetailGv;
	/**
	 * Built over the same picList instance that the response handler appends images to.
	 */
	private ImageGridViewAdapter imageGridViewAdapter;
	@ViewInject(R.id.signUpBtn)
	private Button signUpBtn;

	/**
	 * Shown in the request's onStart and dismissed in onFinish, so it covers both success and
	 * failure.
	 */
	private LoadingWaitUtil lodUtil;
	/**
	 * Icon name from the intent extra; when it is empty, showShare uses a local image instead of a
	 * network one.
	 */
	private String icon;
	/**时间**/
	private String createTime;
	/**
	 * HTML-stripped detail text from the response; it stays null until a successful response
	 * arrives and is used as the share text.
	 */
	private String operationDetials;
	/** 操作的ID */
	private String operationId;
	/**
	 * Set from "telephone" in the response; it is null until then and is used to build the dial
	 * URI.
	 */
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_particulars);
		// Injection must run before initListener, which dereferences the injected views.
		ViewUtils.inject(this);
		lodUtil = new LoadingWaitUtil(this);
		initListener();
		sendRequestforNearDetail();
	}

	/**
	 * 注册事件
	 */
	private void initListener() {
		// A missing "HOUSETYPE" extra defaults to 0, which matches no case below, so the title
		// keeps its layout text.
		operationId = getIntent().getStringExtra("id");
		icon = getIntent().getStringExtra("icon");
		createTime=getIntent().getStringExtra("time");
		houseType = getIntent().getIntExtra("HOUSETYPE", 0);
		// For each value from 2 to 8 the title becomes the label Macro.houseType holds for that
		// value, followed by "详情". For example, 4 gives the label for 4 plus 详情.
		switch (houseType) {
		case 2:
			title.setText(Macro.houseType.get(houseType) + "详情");
			break;
		case 3:
			title.setText(Macro.houseType.get(houseType) + "详情");
			break;
		case 4:
			title.setText(Macro.houseType.get(houseType) + "详情");
			break;
		case 5:
			title.setText(Macro.houseType.get(houseType) + "详情");
			break;
		case 6:
			title.setText(Macro.houseType.get(houseType) + "详情");
			break;
		case 7:
			title.setText(Macro.houseType.get(houseType) + "详情");
			break;
		case 8:
			title.setText(Macro.houseType.get(houseType) + "详情");
			break;
		}

		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		shareBtn.setVisibility(View.VISIBLE);
		shareBtn.setOnClickListener(this);
		callBtn.setOnClickListener(this);
		imageGridViewAdapter = new ImageGridViewAdapter(this, picList);
		acDetailGv.setAdapter(imageGridViewAdapter);
	}

	private void sendRequestforNearDetail() {
		RequestParam requestParam = new RequestParam();
		// operationId is null if the caller sent no "id" extra.
		requestParam.put("operationId", operationId);
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("operation/operationController/details.do"), requestParam,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
						lodUtil.showAlertDialog();
					};

					@Override
					public void onFinish() {
						super.onFinish();
						lodUtil.cancelAlertDialog();
					};

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							// Only a non-empty body with status 0 changes the views; any other
							// status leaves the screen as laid out, and a JSON error is only
							// printed.
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								if (status == 0) {
									JSONObject jsonObject = jsonObj.optJSONObject("result");
									// 标题去除 HTML 标签
									theme.setText(StringUtils.replaceHtmlTag(jsonObject.optString("theme")));
									// The time comes from the intent extra, not from the response.
									time.setText("发布时间：" + createTime);
									operationDetials = StringUtils.replaceHtmlTag(jsonObject.optString("oprateDetail"));
									detail.setText("详情：\n" + operationDetials);
									phone = jsonObject.optString("telephone");
									phoneTxt.setText(phone);
									String petname = jsonObject.optString("petname");
									// The nickname is used unless it is empty or the literal text
									// "null". Otherwise realName is shown, and a literal "null"
									// there becomes an empty string, leaving just "发起人：".
									if (!StringUtils.isEmpty(petname) && !"null".equals(petname)) {
										fqr.setText("发起人：" + petname);
									} else {
										String realNameText = "";
										realNameText = jsonObject.optString("realName").equals("null") ? "" : jsonObject
												.optString("realName");
										fqr.setText("发起人：" + realNameText);
									}
									JSONArray picPathArray = jsonObject.optJSONArray("picPath");
									// The grid becomes visible only when the response has at least
									// one picture path.
									if (picPathArray != null) {
										if (picPathArray.length() > 0) {
											for (int i = 0; i < picPathArray.length(); i++) {
												picList.add(picPathArray.optString(i));
											}
											imageGridViewAdapter.setList(picList);
											acDetailGv.setVisibility(View.VISIBLE);

										}
									}
									int state = jsonObject.optInt("temp1");
									// temp1 equal to 3 closes sign-up by disabling the button and
									// greying it; any other value leaves the button as laid out.
									if (state == 3) {
										signUpBtn.setText("已关闭");
										signUpBtn.setEnabled(false);
										signUpBtn.setBackgroundDrawable(getResources().getDrawable(
												R.drawable.common_gray_btn));
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						super.onFailure(statusCode, content, error);
						// The toast shows the error's message.
						ToastUtil.showShort(NearCommonDetailActivity.this, error.getMessage());
					}
				});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.wy_call:
			Intent intent=new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			// ACTION_DIAL only opens the dialer with the number filled in; it does not place the
			// call.
			intent.setData(Uri.parse("tel:" + phone));
			startActivity(intent);
			break;
		case R.id.right_btn:
			showShare();
			break;
		default:
			break;
		}
	}

	/**
	 * 分享
	 */
	private void showShare() {
		// The page link is built from DConfig.IP and operationId; for example, id "42" ends in
		// "operationDetail.do?operationId=42".
		String shareUrl = "http://" + DConfig.IP
				+ "/mycell/control/operation/operationController/operationDetail.do?operationId=" + operationId;
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享标题
		oks.setTitle(theme.getText().toString());
		// titleUrl是标题的网络链接
		oks.setTitleUrl(shareUrl);
		// text是分享文本
		oks.setText(operationDetials);
		// 没有图标时使用本地图片，否则使用网络图片
		if (StringUtils.isEmpty(icon)) {
			oks.setImagePath(TEST_IMAGE);
		} else {
			oks.setImageUrl(DConfig.F_PHOTO_URL + icon);
		}
		Logger.d("icon ", DConfig.F_PHOTO_URL + icon);
		Logger.d("share ", shareUrl);
		oks.setUrl(shareUrl);
		oks.show(this);
	}

	/**
	 * 快捷分享
	 * 
	 * @param silent
	 *            是否直接分享
	 * @param platform
	 *            平台名称，为空时显示平台列表
	 * @param captureView
	 *            是否用截屏的方式分享
	 */
	private void showShare(boolean silent, String platform, boolean captureView) {

		// Unlike the other showShare, this variant initialises ShareSDK itself and shares the
		// detail view's text, including its "详情：" prefix. It uses the first picture, or the local
		// image when there are none, and links to the app download URL instead of the detail page.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// title标题
		oks.setTitle(theme.getText().toString());

		// text是分享文本
		oks.setText(detail.getText().toString());
		// 有图片时分享第一张网络图片
		if (picList != null && picList.size() > 0) {
			oks.setImageUrl(DConfig.F_PHOTO_URL + picList.get(0));
		} else {
			oks.setImagePath(TEST_IMAGE);
		}
		oks.setUrl(DConfig.APP_DOWNURL);
		// 是否直接分享（true则直接分享）
		oks.setSilent(silent);
		// 指定分享的平台，如果为空，还是会调用九宫格的平台列表界面
		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.show(this);
	}

}
