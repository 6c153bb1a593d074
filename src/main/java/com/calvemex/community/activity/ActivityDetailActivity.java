/*
 * Shows one community activity, lets the current user sign up for it or cancel, and lists who has
 * signed up. onCreate reads the intent extras, wires the views and the sign-up popup, then posts
 * one detail request whose reply fills the page, the picture grid and the shared sign-up list. The
 * sign-up button toggles on the flag field: while false it opens the name/phone popup, which posts
 * a join request, and while true it confirms and posts a cancel request. Both replies add to or
 * remove from listMap and rebuild the joined-names line from it.
 */
package com.calvemex.community.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDateUtil;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.ListUtils;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.viewcomponent.DialogAdapter;
import com.calvemex.community.viewcomponent.ImageGridViewAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起活动详情页
 * 
 */
public class ActivityDetailActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.acDetailGv)
	private GridView acDetailGv;
	
	@ViewInject(R.id.fqtime)
	private TextView time;//发起时间

	@ViewInject(R.id.theme)
	private TextView theme; // 服务标题

	@ViewInject(R.id.endTime)
	private TextView endTime; // 有效期

	@ViewInject(R.id.title)
	private TextView title;

	// 发布人
	@ViewInject(R.id.fqr)
	private TextView fqr;

	// 详情
	@ViewInject(R.id.oprateDetail)
	private TextView detail;

	@ViewInject(R.id.right_btn)
	private ImageButton shareBtn;// 分享

	@ViewInject(R.id.phone)
	private TextView phoneTxt;

	@ViewInject(R.id.signUpBtn)
	private Button signUpBtn;// 报名

	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;

	@ViewInject(R.id.wy_call)
	private ImageButton callBtn;

	@ViewInject(R.id.join_name)
	private TextView join_name;

	/**
	 * Opened on the "DATA_MYHOUSE" store; gives the logged-in user id plus the real name and
	 * mobile phone that prefill the popup.
	 */
	private SharePreferenceUtil spData;
	// 加载提示信息
	private LoadingWaitUtil lodUtil;
	// 物业ID
	private String operationId;
	private String createTime;
	/**
	 * The raw activityList from the last detail reply; each element becomes one entry in listMap.
	 */
	private JSONArray jsonArr;
	private String phone;
	private String icon;
	private String operatingDetails;
	private String activityId;// 活动id
	private String joinNameStr;
	private String joinTelStr;
	// 点击取消报名的时候使用
	private String activityName;
	private String activityPhone;
	private String activityUserId;
	// 活动名称，手机号，activityId,userId
	// 点击取消报名的时候就要比较activityName, activityPhone
	// 点击取消报名的时候也需要activityId去取消
	private List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
	/**
	 * True when the current user is in the sign-up list, either found in the detail reply or after
	 * a successful join; it picks whether the sign-up button joins or cancels.
	 */
	private boolean flag = false;
	/**
	 * Built once in initPopWindow and reused for every join attempt; join replies dismiss it when
	 * it is still showing.
	 */
	private PopupWindow popupWindow;
	/**
	 * The adapter is built on this same list, so appending paths and calling setList shows them in
	 * the grid.
	 */
	private List<String> picList = new ArrayList<String>();// 图片
	private ImageGridViewAdapter imageGridViewAdapter;
	/**
	 * ViewUtils.inject must run before initListener, which touches the injected views, and spData
	 * must exist before initPopWindow reads the stored name and phone.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_activity);
		ViewUtils.inject(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodUtil = new LoadingWaitUtil(this);
		initListener();
		// Sent after initListener because the request needs operationId, which initListener reads
		// from the intent extra "id".
		sendRequestforNearDetail();
	}

	/**
	 * Besides wiring clicks, this pulls the "id", "time" and "icon" extras that the detail
	 * request, the publish-time text and sharing use later.
	 */
	private void initListener() {

		operationId = getIntent().getStringExtra("id");
		createTime = getIntent().getStringExtra("time");
		icon = getIntent().getStringExtra("icon");
		title.setText("发起活动详情");

		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		shareBtn.setVisibility(View.VISIBLE);
		shareBtn.setOnClickListener(this);

		signUpBtn.setOnClickListener(this);
		
		join_name.setEnabled(false);
		
		imageGridViewAdapter=new ImageGridViewAdapter(this, picList);
		
		acDetailGv.setAdapter(imageGridViewAdapter);

		initPopWindow();
	}

	/**
	 * The popup fills the whole screen and is focusable; setting a background drawable lets it be
	 * dismissed by touches outside its content.
	 */
	private void initPopWindow() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View popupWindow_view = layoutInflater.inflate(
				R.layout.activity_detail_dialog, null, false);
		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		final EditText joinTel = (EditText) popupWindow_view
				.findViewById(R.id.joinTel);// 电话
		final EditText joinName = (EditText) popupWindow_view
				.findViewById(R.id.joinName);// 名称
		ImageButton popSure = (ImageButton) popupWindow_view// 报名
				.findViewById(R.id.popSure);
		ImageButton popCancel = (ImageButton) popupWindow_view// 取消
				.findViewById(R.id.popCancel);
		
		//这里进行填充填充
		joinName.setText(spData.getRealName().equals("null")?"":spData.getRealName());
		// The stored name and phone can hold the literal text "null"; that case shows an empty
		// field instead.
		joinTel.setText(spData.getMobilePhone().equals("null")?"":spData.getMobilePhone());
		// Phone is checked before name, and each empty field shows its own hint as the toast; the
		// join request goes out only when both fields are filled.
		popSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				joinTelStr = joinTel.getEditableText().toString();
				joinNameStr =joinName.getEditableText().toString();
				if (StringUtils.isEmpty(joinTelStr)) {
					ToastUtil.showShort(ActivityDetailActivity.this, joinTel
							.getHint().toString());
				} else if (StringUtils.isEmpty(joinNameStr)) {
					ToastUtil.showShort(ActivityDetailActivity.this, joinName
							.getHint().toString());
				} else {

					sendRequestJoin("1");
				}
			}
		});
		popCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		
	} 

	/**
	 * Only back, sign-up and share get listeners from initListener; the dial and sign-up-list
	 * cases run only if those views are wired to this listener.
	 */
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.signUpBtn:// 报名
			
			// Signed up already, so the confirm dialog sends type "2", which cancels by
			// activityId; otherwise the popup collects the name and phone for a type "1" join.
			if (flag) {
				showDialog("提示", "确定取消报名？", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendRequestJoin("2");
					}
				});
				
			}else {
				popupWindow.showAtLocation(v,Gravity.CENTER, 0, 0);
			}
			break;
		// ACTION_DIAL only fills the dialer with the publisher phone from the detail reply; the
		// user still places the call.
		case R.id.wy_call:// 拨打电话
			Intent intent = new Intent();
			intent.setAction("android.intent.action.DIAL");
			intent.setData(Uri.parse("tel:" + phone));
			startActivity(intent);
			break;
		
		case R.id.join_name://查看报名用户的列表
			//先看是否是空
			if (ListUtils.isNotEmpty(listMap)) {
				// Runs only when listMap has entries; an empty list shows no dialog at all.
				View view=mInflater.inflate(R.layout.dialog_listview, null);
				final ListView dialogListview=(ListView) view.findViewById(R.id.dialogListview);
				DialogAdapter da=new DialogAdapter(this, listMap);
				dialogListview.setAdapter(da);
				showDialog(2, view);
				
				getCenterDialog().setCanceledOnTouchOutside(true);
				dialogListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 选择以后跳转
						removeDialog(2);
						//dialog dismiss
						String telPhone=listMap.get(position).get("activityPhone");
						// The tapped row index maps straight into listMap because DialogAdapter is
						// built on that same list.
						Intent diaIntent = new Intent();
						diaIntent.setAction("android.intent.action.DIAL");
						diaIntent.setData(Uri.parse("tel:" + telPhone));
						startActivity(diaIntent);
					}
				});
			}
			
			break;
		case R.id.right_btn:
			showShare();
			break;
		default:
			break;
		}

	}
	/**
	 * The link sent to share targets is built from DConfig.IP and the operationId of this page.
	 */
	private void showShare() {
		

		String shareUrl = "http://" + DConfig.IP +"/mycell/control/operation/operationController/operationDetail.do?" + "operationId=" + operationId;
		
	
		OnekeyShare oks = new OnekeyShare();
				// 关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		oks.setTitle(theme.getText().toString());
		oks.setTitleUrl(shareUrl);
		// text是分享文本
		oks.setText(operatingDetails);
		// With no icon extra a local image path is used; otherwise the image URL is the photo base
		// URL joined with the icon name.
		if (StringUtils.isEmpty(icon)) {
			oks.setImagePath(TEST_IMAGE);
		}else {
			oks.setImageUrl(DConfig.F_PHOTO_URL+icon);
		}
		
		oks.setImagePath(TEST_IMAGE);
		Logger.d("icon ",DConfig.F_PHOTO_URL+icon);
		Logger.d("share ",shareUrl);
		oks.setUrl(shareUrl);
		
		// 启动分享菜单
		oks.show(this);
	
	}

	/**
	 * Here the share image is the first grid picture if any exists, and the shared URL is the app
	 * download address instead of the detail page.
	 */
	private void showShare(boolean silent, String platform,
			boolean captureView) {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		oks.setTitle(theme.getText().toString());
		// text是分享文本
		oks.setText(detail.getText().toString());
		if (picList!=null && picList.size()>0) {
			oks.setImageUrl(DConfig.F_PHOTO_URL + picList.get(0));
		} else {
			oks.setImagePath(TEST_IMAGE);
		}
		oks.setUrl(DConfig.APP_DOWNURL);
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * The loading dialog opens in onStart and closes in onFinish around every outcome.
	 */
	private void sendRequestforNearDetail() {
		RequestParam rp = new RequestParam();
		rp.put("operationId", operationId);
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("operation/operationController/details.do"), rp,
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
							// An empty body or a status other than 0 leaves the page as it is; a
							// JSONException only prints its stack trace.
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								if (status == 0) {

									JSONObject jsonObject = jsonObj
											.optJSONObject("result");
									jsonArr=jsonObject.optJSONArray("activityList");
									//这里多加一个判断
									if (jsonArr!=null && jsonArr.length()>0) {
										// Each sign-up element becomes a map of userId,
										// activityName and activityPhone appended to listMap, so
										// what the page shows always matches what later joins and
										// cancels edit.
										for (int i = 0; i < jsonArr.length(); i++) {
											Map<String, String> map = new HashMap<String, String>();
											JSONObject obj = jsonArr.optJSONObject(i);
											String userid = obj.optString("userid");
											// When an entry's userid equals the stored user id,
											// its activityId, name and phone are kept for a later
											// cancel, and the button becomes cancel.
											if (userid
													.equals(spData.getUserId())) {
												activityId = obj.optString("activityId");
												activityPhone = obj.optString("activityPhone");
												activityName = obj.optString("activityName");
												activityUserId=userid;
												flag = true;
												signUpBtn.setText("取消报名");
											}
											map.put("userId", userid);
											map.put("activityName", obj.optString("activityName"));
											map.put("activityPhone",obj.optString("activityPhone"));
											listMap.add(map);
										}
									}
									// Each entry adds "name(masked phone)" plus the one-character
									// separator; two entries give "N1(p1)、N2(p2)、", and the
									// substring drops the final separator.
									StringBuilder sb=new StringBuilder();
									for (Map<String, String> map:listMap) {
										sb.append(map.get("activityName")+"("+StringUtils.replacePhone(map.get("activityPhone"))+")");
										sb.append("、");
									}
									String name="";
									if (sb.length()>0) {
										name=sb.substring(0, sb.length()-1);//去掉末尾的分隔符
									}
									if (StringUtils.isEmpty(name)) {
										join_name.setText("暂无用户参与报名");
									}else {
										join_name.setText(name);
									}
									// HTML tags are stripped from the theme and details; the
									// stripped details also become the share text.
									theme.setText(StringUtils.replaceHtmlTag(jsonObject.optString("theme")));
									time.setText("发布时间："+createTime);
									operatingDetails = StringUtils.replaceHtmlTag(jsonObject.optString("oprateDetail"));
									detail.setText("详情：\n"+operatingDetails);
									phone = jsonObject.optString("telephone");
									phoneTxt.setText(phone);

									// The publisher is shown by petname; if that is empty or the
									// text "null", realName is used, with "null" shown as empty.
									String petname = jsonObject.optString("petname");
									if (StringUtils.isEmpty(petname)
											|| "null".equals(petname)) {
										String realName = jsonObject.optString(
												"realName").equals("null") ? "" : jsonObject.optString("realName");
										fqr.setText("发起人：" + realName);
									} else {
										fqr.setText("发起人：" + jsonObject.optString("petname"));
									}
									// A value that AbDateUtil cannot parse gives a null date, so
									// the deadline check below is skipped.
									String endTimeStr = jsonObject.optString("endTime");
									Date endDate=AbDateUtil.getDateByFormat(endTimeStr, "yyyy-MM-dd HH:mm:ss");
									Date currentDate=new Date();
									// Both dates are compared in milliseconds. Once the end time
									// has passed, the button is hidden, whatever its sign-up
									// state. An end time that does not parse sets no deadline.
									if (endDate != null && currentDate.getTime()>endDate.getTime()) {
										//这里就不要让用户再报名了
										signUpBtn.setVisibility(View.GONE);
									}
									// Only the part before the first space is shown, so a value "A
									// B" displays "A"; an empty or "null" value leaves the field
									// as it was.
									if (!"".equals(endTimeStr) && !"null".equals(endTimeStr)) {
										endTime.setText(endTimeStr.split(" ")[0]);
									}
									// The grid is shown only when picPath has at least one entry.
									JSONArray picPathArray=jsonObject.optJSONArray("picPath");
									if (picPathArray!=null && picPathArray.length()>0) {
										for (int i = 0; i < picPathArray.length(); i++) {
											picList.add(picPathArray.optString(i));
										}
										imageGridViewAdapter.setList(picList);
										acDetailGv.setVisibility(View.VISIBLE);//设置gv显示
									}
									
									//设置已关闭
									int temp1=jsonObject.optInt("temp1");
									// When temp1 is 3 the button is relabelled, disabled and
									// turned gray, after and on top of any join or cancel label
									// set above.
									if (temp1==3) {
										signUpBtn.setText("已关闭");
										signUpBtn.setEnabled(false);
										//设置背景颜色
										signUpBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_gray_btn));
									}
									
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A failed detail request toasts the error message and hides the share button.
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						ToastUtil.showShort(ActivityDetailActivity.this,
								error.getMessage());
						shareBtn.setVisibility(View.INVISIBLE);
					}
				});
	}

	/**
	 * Type "1" joins with the user id, operationId and the popup name and phone; any other type
	 * cancels using only the stored activityId.
	 */
	private void sendRequestJoin(final String type) {
		// 发送请求
		RequestParam rp = new RequestParam();
		// type 1为参加服务，2为取消服务
		if ("1".equals(type)) {
			// 每次都要传递userId
			rp.put("userId", spData.getUserId());
			rp.put("operationId", operationId);
			rp.put("activityName", joinNameStr);
			rp.put("activityPhone", joinTelStr);
		} else {
			// 取消服务的话
			rp.put("activityId", activityId);
		}
		rp.put("type", type);

		// Same loading-dialog bracket as the detail request; the server message is toasted and the
		// popup dismissed before the status is checked.
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("operation/activityController/update.do"), rp,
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
							if (!StringUtils.isEmpty(content)) {

								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String msg = jsonObj.optString("message");
								ToastUtil.showShort(ActivityDetailActivity.this, msg);
								if (popupWindow.isShowing()) {
									popupWindow.dismiss();
								}
								// A status other than 0 changes no state, so flag and the list
								// stay as they were.
								if (status == 0) {
									// 要进行区分type了
									if ("1".equals(type)) {
										//赋值给以下其余
										activityUserId=spData.getUserId();
										// A joined entry is appended to listMap with the typed
										// name and phone, after which the fields are overwritten
										// from the reply's result object.
										activityName=joinNameStr;
										// 这里需要更新listView
										Map<String, String> map = new HashMap<String, String>();
										map.put("userId", spData.getUserId());
										map.put("activityName", joinNameStr);
										map.put("activityPhone", joinTelStr);
										listMap.add(map);

										// 参加成功，更新按钮，文字等。
										JSONObject resultObj = jsonObj.optJSONObject("result");
										activityId = resultObj.optString("activityId");
										activityName = resultObj.optString("activityName");
										activityUserId=resultObj.optString("userId");
										activityPhone = resultObj.optString("activityPhone");
										flag = true;
										signUpBtn.setText("取消报名");
									}
									// The map removed below is built from the stored user id, name
									// and phone; HashMap equality compares every entry, so it
									// removes only a list entry whose three values match exactly.
									if ("2".equals(type)) {
										// 更新listView
										Map<String, String> map = new HashMap<String, String>();
										map.put("userId", activityUserId);
										map.put("activityName", activityName);
										map.put("activityPhone", activityPhone);
										listMap.remove(map);

										flag = false;
										signUpBtn.setText("报名参加");
									}
									// The joined-names line is rebuilt the same way as in the
									// detail reply, so it reflects the join or removal just made.
									StringBuilder sb=new StringBuilder();
									for (Map<String, String> map:listMap) {
										sb.append(map.get("activityName")+"("+StringUtils.replacePhone(map.get("activityPhone"))+")");
										sb.append("、");
									}
									String name="";
									if (sb.length()>0) {
										name=sb.substring(0, sb.length()-1);//去掉末尾的分隔符
									}
									
									if (StringUtils.isEmpty(name)) {
										join_name.setText("暂无用户参与报名");
									}else {
										join_name.setText(name);
									}
									
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A failed join or cancel only toasts the error message; flag and listMap keep
					// their old values.
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						ToastUtil.showShort(ActivityDetailActivity.this,
								error.getMessage());
					}
				});
	}

}
