/*
 * Lets a user compose an activity posting with a theme, a detail text, a deadline date picked on
 * wheels, a phone number and a grid of pictures. The picture list is shared by the grid adapter,
 * onActivityResult and the submit code, and it starts with one entry whose url is null, which
 * onItemClick treats as an empty slot. Tapping a cell opens a photo picker or a picture viewer,
 * and their results replace or edit the list. On submit the fields are checked in order and the
 * deadline is compared with now. The pictures are then Base64-encoded and posted with the fields.
 * On status 0 the temporary files are deleted and the new entry is handed back through setResult.
 */
package com.calvemex.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDateUtil;
import com.ab.view.wheel.AbWheelUtil;
import com.ab.view.wheel.AbWheelView;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.PicEntity;
import com.calvemex.community.entity.SaleActivityEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.Base64Util;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.utils.imgload.BitmapUtil;
import com.calvemex.community.utils.imgload.DoPicCapUtil;
import com.calvemex.community.viewcomponent.HotTalkEditGridViewAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布活动
 * 
 */
public class ActivityDeployActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.right_btn)
	private ImageButton shareBtn;
	@ViewInject(R.id.deployBtn)
	private Button deployBtn;
	@ViewInject(R.id.activityTheme)
	private EditText activityTheme;
	@ViewInject(R.id.activityDetail)
	private EditText activityDetail;
	@ViewInject(R.id.activityTime)
	private TextView activityTime;
	@ViewInject(R.id.activityTel)
	private EditText activityTel;

	private LoadingWaitUtil lodUtil;
	private GridView mGridView;
	private HotTalkEditGridViewAdapter editAdapter;
	private List<PicEntity> list;
	private List<String> strList = new ArrayList<String>();
	private SharePreferenceUtil spData;

	/**
	 * This is the index of the last tapped grid cell, -1 until a tap, and it is passed to
	 * lookDeletePic for request 4.
	 */
	private int templeposition = -1;
	/**
	 * This is read from the HOUSETYPE extra (0 when absent) and sent as oprateType.
	 */
	private int houseType;

	/** 获取照片以后获取的url路径 **/
	private Uri imageUri;

	/**
	 * This date picker view is inflated once and shown again on each tap of the time label.
	 */
	private View mTimeView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deploy_activity);
		ViewUtils.inject(this);
		// This preferences store supplies the user id, the cell code and the prefilled mobile
		// number.
		spData = new SharePreferenceUtil(this,
				"DATA_MYHOUSE");
		lodUtil = new LoadingWaitUtil(this);
		// initData must run before initView, because the grid adapter is built on the list created
		// there.
		initData();
		initView();
	}

	private void initData() {

		/** 获取照片以后的照片路径 **/
		imageUri = Uri.parse("file:///mnt/sdcard/temp.jpg");
		list = new ArrayList<PicEntity>();
		PicEntity entity = new PicEntity();
		// The null url marks the single placeholder slot, which sends a tap to the photo picker.
		entity.map.put("url", null);
		list.add(entity);

	}

	private void initView() {
		houseType = getIntent().getIntExtra("HOUSETYPE",0);
		title.setText("自驾旅游");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		deployBtn.setOnClickListener(this);
		activityTime.setOnClickListener(this);

		mGridView = (GridView) findViewById(R.id.editGridView);
		editAdapter = new HotTalkEditGridViewAdapter(
				ActivityDeployActivity.this, list);
		mGridView.setAdapter(editAdapter);
		mGridView.setOnItemClickListener(this);

		mTimeView1 = mInflater.inflate(R.layout.choose_three, null);
		initWheelDate(mTimeView1, activityTime);
		// The validation in sendRequestForAddDeploy compares against this exact placeholder text,
		// so the two strings must stay identical.
		activityTime.setText("请选择截止时间");
		// The stored number is prefilled unless it is the literal text "null", in which case the
		// field starts empty.
		activityTel.setText((spData.getMobilePhone().equals("null"))?"":spData.getMobilePhone());
	}
	
	/**
	 * Reads today's date and binds the three wheels and the OK and cancel buttons so that the
	 * choice is written into mText. Calendar.MONTH is zero-based, so March gives 2 + 1 = 3. The
	 * current year and the remaining arguments are passed to initWheelDatePicker as they stand.
	 */
	public void initWheelDate(View mDateView, TextView mText) {
		Calendar calendar = Calendar.getInstance();

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		AbWheelView mWheelViewY = (AbWheelView) mDateView
				.findViewById(R.id.wheelView1);
		AbWheelView mWheelViewM = (AbWheelView) mDateView
				.findViewById(R.id.wheelView2);
		AbWheelView mWheelViewD = (AbWheelView) mDateView
				.findViewById(R.id.wheelView3);
		Button okBtn = (Button) mDateView.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) mDateView.findViewById(R.id.cancelBtn);

		mWheelViewY.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.wheel_select));
		mWheelViewM.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.wheel_select));
		mWheelViewD.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.wheel_select));

		AbWheelUtil.initWheelDatePicker(this, mText, mWheelViewY, mWheelViewM,
				mWheelViewD, okBtn, cancelBtn, year, month, day,
				year , 20, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.deployBtn:
			sendRequestForAddDeploy();
			break;
		case R.id.activityTime:
			showDialog(1, mTimeView1);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// A null url opens the picker with request code 1; a cell that already holds a picture
		// opens the viewer with request code 4 and an int mark, unlike the picker's string extras.
		if (list.get(position).map.get("url") == null) {
			Intent intent = new Intent(this, PhotoSelectorActivity.class);
			templeposition = position;
			intent.putExtra("tag", "1");
			intent.putExtra("mark", "1");
			startActivityForResult(intent, 1);

		} else {
			Intent intent = new Intent(this, HotMenuActivity2.class);
			templeposition = position;
			intent.putExtra("mark", 1);
			startActivityForResult(intent, 4);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for both request codes.
		if (resultCode != Activity.RESULT_CANCELED) {
		switch (resultCode) {

		// Any OK result, whatever its request code, reads imgUrls and replaces the whole list:
		// three paths give three entries, and an empty array restores the single placeholder.
		case Activity.RESULT_OK:
			try {
				ArrayList<String> strs = data.getExtras().getStringArrayList(
						"imgUrls");

				ArrayList<PicEntity> picked = new ArrayList<PicEntity>();

				if (strs.size() > 0) {
					for (int i = 0; i < strs.size(); i++) {
						PicEntity entity = new PicEntity();
						Logger.d("tag", "list picture path is " + strs.get(i));
						entity.map.put("url", strs.get(i).toString());
						picked.add(entity);
					}
				} else {
					PicEntity entity = new PicEntity();
					entity.map.put("url", null);
					picked.add(entity);
				}

				// Clearing and refilling keeps the same list object that the adapter was given, so
				// notifyDataSetChanged picks up the new entries.
				list.clear();
				list.addAll(picked);
				editAdapter.notifyDataSetChanged();

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
		// A result for the viewer request is also passed through lookDeletePic with the tapped
		// index, and its return value replaces list.
		switch (requestCode) {
		case 4:
			if (data != null) {
				list = DoPicCapUtil.lookDeletePic(data, this,
						templeposition, list);
				editAdapter.notifyDataSetChanged();
			}
			break;
		}
		}
	}

	private void sendRequestForAddDeploy() {

		// The checks run in order (theme, detail, deadline empty or still the placeholder, phone);
		// the first failure shows a toast and nothing is sent.
		String theme = activityTheme.getEditableText().toString();
		String detail = activityDetail.getEditableText().toString();
		String time = activityTime.getText().toString();
		String tel = activityTel.getEditableText().toString();
		if (StringUtils.isEmpty(theme)) {
			ToastUtil.showShort(this, "请输入活动主题");
		} else if (StringUtils.isEmpty(detail)) {
			ToastUtil.showShort(this, "请输入活动详情");
		} else if (StringUtils.isEmpty(time)||"请选择截止时间".equals(time)) {
			ToastUtil.showShort(this, "请选择截止时间");
		} else if (StringUtils.isEmpty(tel)) {
			ToastUtil.showShort(this, "请输入联系电话");
		} else {
			 // The picked date gets 24:00:00 appended and is parsed with the pattern yyyy-MM-dd
			 // HH:mm:ss; if now is later than that instant, a toast stops the submit.
			 time = time + " 24:00:00";
			 Date date2 = AbDateUtil.getDateByFormat(time,"yyyy-MM-dd HH:mm:ss");
			 long time2 = date2.getTime();
			 long currentTime = new Date().getTime();
			 if(currentTime>time2){
				 ToastUtil.showShort(this, "截止时间必须大于当前时间");
			 } else {
			RequestParam rp = new RequestParam();
			rp.put("userId", spData.getUserId());
			rp.put("oprateType", String.valueOf(houseType));
			rp.put("theme", theme);
			rp.put("oprateDetail", detail);
			rp.put("telephone", tel);
			// Hyphens become slashes, so yyyy-MM-dd 24:00:00 is sent as yyyy/MM/dd 24:00:00.
			rp.put("endTime", time.replace("-", "/"));
			rp.put("houseId", String.valueOf(spData.getCellCode()));
			// Each non-empty url is loaded and Base64-encoded with a comma before it, so two
			// pictures build ",A,B", and substring(1) sends "A,B". The placeholder is skipped, and
			// with no pictures upload is sent as an empty string.
			StringBuffer sbBuffer = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				String url = (String) list.get(i).map.get("url");
				if (!StringUtils.isEmpty(url)) {
					sbBuffer.append(",");
					sbBuffer.append(Base64Util.converBitmap(BitmapUtil
							.getimage(url)));
				}
			}
			if (!StringUtils.isEmpty(sbBuffer.toString())) {
				rp.put("upload", sbBuffer.toString().substring(1));
			} else {
				rp.put("upload", "");
			}
			AbHttpUtil.getInstance(this).post(
					DConfig.getUrl("operation/operationController/add.do"),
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
						public void onFailure(int statusCode, String content,
								Throwable error) {
							super.onFailure(statusCode, content, error);
							// A transport failure only shows the error message; the form stays
							// open for another try.
							showToast(error.getMessage());
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							try {
								if (!StringUtils.isEmpty(content)) {
									JSONObject jsonObj = new JSONObject(content);
									int status = jsonObj.optInt("status");
									String msg = jsonObj.optString("message");
									// On status 0 the id, theme and creation time are read from
									// top-level keys (including the key themt as written), each
									// picture's temporary file is deleted, and the entity is
									// returned with RESULT_OK. Any other status toasts the server
									// message.
									if (status == 0) {
										SaleActivityEntity entity = new SaleActivityEntity();
										entity.setId(jsonObj.optString("operationId"));
										entity.setName(jsonObj.optString("themt"));
										entity.setTime(jsonObj.optString("createTime"));
										for (int i = 0; i < list.size(); i++) {
											String url = (String) list.get(i).map.get("url");
											if (!StringUtils.isEmpty(url)) {
												DoPicCapUtil.deleteTemp(url);
											}
										}
										Intent intent = new Intent();
										intent.putExtra("entity", entity);
										setResult(Activity.RESULT_OK, intent);
										finish();
									} else {
										showToast(msg);
									}
								}
							} catch (JSONException e) {
								// A body that is not valid JSON is printed and its parser message
								// is shown as a toast.
								e.printStackTrace();
								showToast(e.getMessage());
							}
						}

					});
			 }
		}
	}
	
	
}
