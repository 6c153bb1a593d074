/*
 * Collects delivery details for either a goods order or a group-buy entry and posts them to the
 * matching distribution endpoint. The details are receiver name, phone, address, a date and one of
 * three time windows. initView takes the entity from the PSENTITY extra according to type,
 * prefills name, phone and address from the DATA_MYHOUSE preferences, and builds the date wheel
 * view. onClick tracks the chosen window in timeType and validates the form. sendRequestPeiSong
 * then builds the parameters, refuses a window whose start has passed, and on status 0 returns
 * RESULT_OK with the original position.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDateUtil;
import com.ab.view.wheel.AbWheelUtil;
import com.ab.view.wheel.AbWheelView;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.MyGoodsOrderEntity;
import com.calvemex.community.entity.TuangouInfoEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 此activity 为团购活动与物业购中配送时间选项
 * 
 * **/
public class GroupPeiSongActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.back_btn)
	private LinearLayout back_btn;
	private LoadingWaitUtil lodingUtil;
	@ViewInject(R.id.peisongCount)
	private TextView peisongCount;
	@ViewInject(R.id.peisong_name)
	private EditText peisong_name;
	@ViewInject(R.id.peisong_addr)
	private EditText peisong_addr;
	@ViewInject(R.id.peisong_tel)
	private EditText peisong_tel;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.kuang1)
	private RadioButton kuang1;
	@ViewInject(R.id.kuang2)
	private RadioButton kuang2;
	@ViewInject(R.id.kuang3)
	private RadioButton kuang3;
	@ViewInject(R.id.peisongbtn)
	private Button peisongbtn;
	@ViewInject(R.id.riqiText)
	private TextView riqiText;
	/**
	 * Date wheel layout, inflated once in initView and reused every time the date text is tapped.
	 */
	private View mTimeView1;
	@ViewInject(R.id.layout)
	private LinearLayout layout;

	/**
	 * Time window selector with values 1, 2 or 3, mapped to start and end hours in
	 * sendRequestPeiSong. It starts at 1, so the first window applies if no radio button is
	 * tapped.
	 */
	private int timeType = 1;
	private int position = 0;
	/**
	 * 1 means PSENTITY holds a MyGoodsOrderEntity, which is stored in entity, and the count layout
	 * is hidden. Any other value reads it as a TuangouInfoEntity stored in psEntity.
	 * sendRequestPeiSong reads whichever of the two matches type.
	 */
	private int type;
	private MyGoodsOrderEntity entity;
	private TuangouInfoEntity psEntity;
	private SharePreferenceUtil spData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_peisong_activity);
		ViewUtils.inject(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodingUtil = new LoadingWaitUtil(this);
		initView();
	}

	private void initView() {
		type = getIntent().getIntExtra("type", 0);
		try {
			if (type == 1) {
				entity = (MyGoodsOrderEntity) getIntent()
						.getSerializableExtra("PSENTITY");
				layout.setVisibility(View.GONE);
			} else {
				psEntity = (TuangouInfoEntity) getIntent().getSerializableExtra(
						"PSENTITY");
				// If the extra is missing or of the other class, the resulting exception is caught
				// and printed, and setup continues with the remaining views.
				peisongCount.setText(String.valueOf(psEntity.getCount()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		position = getIntent().getIntExtra("position", 0);
		title.setText("配送信息填写");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		kuang1.setOnClickListener(this);
		kuang2.setOnClickListener(this);
		kuang3.setOnClickListener(this);
		riqiText.setOnClickListener(this);
		peisongbtn.setOnClickListener(this);
		mTimeView1 = mInflater.inflate(R.layout.choose_three, null);
		initWheelDate(mTimeView1, riqiText);
		// onClick compares the text against this same placeholder to detect that no date was
		// picked, so the two strings must stay identical.
		riqiText.setText("请选择送达日期");
		// A stored preference holding the literal text null is shown as an empty field, as are the
		// phone and address below.
		peisong_name
				.setText(spData.getRealName().equals("null") ? "" : spData
						.getRealName());
		peisong_tel
				.setText(spData.getMobilePhone().equals("null") ? "" : spData
						.getMobilePhone());
		String s = spData.getAddress().equals("null") ? "" : spData
				.getAddress();
		peisong_addr.setText(s);

	}

	public void initWheelDate(final View mDateView, final TextView mText) {

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so one is added: in March it reads 2 and month becomes
		// 3.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);

		AbWheelView mWheelViewY = (AbWheelView) mDateView
				.findViewById(R.id.wheelView1);
		AbWheelView mWheelViewM = (AbWheelView) mDateView
				.findViewById(R.id.wheelView2);
		AbWheelView mWheelViewD = (AbWheelView) mDateView
				.findViewById(R.id.wheelView3);
		Button okBtn = (Button) mDateView.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) mDateView.findViewById(R.id.cancelBtn);

		mWheelViewY.setCenterSelectDrawable(this.getResources().getDrawable(
				R.drawable.wheel_select));
		mWheelViewM.setCenterSelectDrawable(this.getResources().getDrawable(
				R.drawable.wheel_select));
		mWheelViewD.setCenterSelectDrawable(this.getResources().getDrawable(
				R.drawable.wheel_select));

		// The helper receives today's year, month and day, the three wheels, both buttons and the
		// target text view. The text it leaves in mText must be in yyyy-MM-dd form, because
		// sendRequestPeiSong appends a time and parses the result as yyyy-MM-dd HH:mm:ss.
		AbWheelUtil.initWheelDatePicker(this, mText, mWheelViewY, mWheelViewM,
				mWheelViewD, okBtn, cancelBtn, year, month, day, year,
				20, true);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.riqiText:
			// Opens the prebuilt wheel view through the dialog helper inherited from BaseActivity.
			showDialog(1, mTimeView1);
			break;

		// The three radio buttons are checked and unchecked by hand in each case, which keeps
		// timeType and the visible selection in step.
		case R.id.kuang1:
			timeType = 1;
			kuang1.setChecked(true);
			kuang2.setChecked(false);
			kuang3.setChecked(false);
			break;
		case R.id.kuang2:
			timeType = 2;
			kuang1.setChecked(false);
			kuang2.setChecked(true);
			kuang3.setChecked(false);
			break;
		case R.id.kuang3:
			timeType = 3;
			kuang1.setChecked(false);
			kuang2.setChecked(false);
			kuang3.setChecked(true);
			break;
		case R.id.peisongbtn:
			// 校验后提交配送申请
			String peiSongName = peisong_name.getEditableText().toString();
			String peiSongTel = peisong_tel.getEditableText().toString();
			String peiSongAddr = peisong_addr.getEditableText().toString();
			String riqiTextStr = riqiText.getText().toString();
			// Checks run in the order name, address, phone, date, and only the first failing one
			// is reported.
			if (StringUtils.isEmpty(peiSongName)) {
				showToast("请输入收货人姓名");
			} else if (StringUtils.isEmpty(peiSongAddr)) {
				showToast("请输入收货地址");
			} else if (StringUtils.isEmpty(peiSongTel)) {
				showToast("请输入联系方式");
			} else if ("请选择送达日期".equals(riqiTextStr)) {
				showToast("请选择送达日期");
			} else {
				sendRequestPeiSong(peiSongName, peiSongTel, peiSongAddr, riqiTextStr);
			}

			break;

		}
	}

	private void sendRequestPeiSong(String peiSongName, String peiSongTel,
			String peiSongAddr, String riqiTextStr) {
		RequestParam rq = new RequestParam();
		String temp = "";
		String url;
		// Type 1 sends the goods order's orderId; otherwise the group-buy id is sent under the
		// same orderId key.
		if (type == 1) {
			url = DConfig
					.getUrl("goods/goodsDistributionController/add.do");
			rq.put("orderId", entity.orderId);
		} else {
			url = DConfig.getUrl("distribution/distributionController/add.do");
			rq.put("orderId", psEntity.getTuangouId());
		}
		rq.put("acceptUserName", peiSongName);
		rq.put("phone", peiSongTel);
		rq.put("acceptAddress", peiSongAddr);
		rq.put("sendDate", riqiTextStr);
		// Each window sends its bounds as plain hour strings and builds temp from the chosen date
		// plus the window start. For example, timeType 2 gives the chosen date followed by
		// 14:00:00.
		if (timeType == 1) {
			rq.put("sendStartTime", "7:00");
			rq.put("sendEndTime", "9:00");
			temp = riqiTextStr + " 7:00:00";
		} else if (timeType == 2) {
			rq.put("sendStartTime", "14:00");
			rq.put("sendEndTime", "18:00");
			temp = riqiTextStr + " 14:00:00";
		} else if (timeType == 3) {
			rq.put("sendStartTime", "17:00");
			rq.put("sendEndTime", "19:00");
			temp = riqiTextStr + " 17:00:00";
		}
		// The cutoff is the start of the window, not the end of the day. Choosing today with
		// window 1 after seven in the morning fails the check below, while window 3 on the same
		// day passes until five in the afternoon.
		Date date = AbDateUtil.getDateByFormat(temp, "yyyy-MM-dd HH:mm:ss");
		Date date2 = new Date();

		// A window start earlier than the current time is refused with a toast, and no request is
		// sent.
		if (date2.getTime() > date.getTime()) {
			ToastUtil.showShort(GroupPeiSongActivity.this, "送达日期必须大于当前日期");
		} else {
			AbHttpUtil.getInstance(this).post(url, rq,
					new AbStringHttpResponseListener() {
						@Override
						public void onStart() {
							// Unlike the review screens, these overrides do not call the
							// superclass methods; they only show and cancel the loading dialog.
							lodingUtil.showAlertDialog();
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								Log.i("Get 请求返回成功JSON值: ", content);
								if (!TextUtils.isEmpty(content)) {
									JSONObject jsonObj = new JSONObject(content);
									int status = jsonObj.optInt("status");
									// Only a status of 0 closes the screen, returning RESULT_OK
									// with position. Any other status leaves the form open with no
									// message shown.
									if (status == 0) {
										String msg = jsonObj
												.optString("message");
										Intent intent = new Intent();
										intent.putExtra("position", position);
										setResult(RESULT_OK, intent);
										finish();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							// The toast shows the exception's message text.
							ToastUtil.showShort(GroupPeiSongActivity.this,
									error.getMessage());
						}

						@Override
						public void onFinish() {
							lodingUtil.cancelAlertDialog();
						}

					});
		}

	}

}
