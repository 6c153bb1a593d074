/*
 * Lets the user pick one of their cars and a reminder date, then posts an inspection reminder for
 * that car to the server. Each onResume refetches the user's cars from list.do into the shared
 * list field. Tapping the car field opens a popup over that list, and choosing a row sets
 * carInfoentity and fills the read-only fields. The date comes from either the inline DatePicker
 * (onDateChanged) or a dialog (onDateSet), and both write initDateTime. Send requires a chosen car
 * and a date, asks for confirmation, then posts carInfoentity, the checkbox state and initDateTime
 * to edit.do.
 */
package com.calvemex.community.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.calvemex.community.R;
import com.calvemex.community.activity.adapter.PopListForInsuranceAdapter;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.CarInfoEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarInsuranceActivity extends Activity implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener, DatePicker.OnDateChangedListener {
	private TextView send;
	private SharePreferenceUtil sp;
	private TextView carInfo;
	private TextView yearCheck;
	private EditText userName, carTypeId;
	/**
	 * Cars returned by the last successful list request; the popup adapter and its item listener
	 * both index into this same instance.
	 */
	private ArrayList<CarInfoEntity> list;
	/**
	 * Stays empty until a picker reports a date; send refuses to proceed while it is empty.
	 */
	private String initDateTime = "";
	/**
	 * Starts as a blank entity and is replaced only by a popup selection; this is the object sent
	 * on confirmation.
	 */
	private CarInfoEntity carInfoentity = new CarInfoEntity();
	/**
	 * Kept as a field so the item listener created inside onClick can dismiss the popup that
	 * opened it.
	 */
	private PopupWindow pw;
	private CheckBox checkBox;
	private TextView referencesDate;

	/**
	 * Parses with SimpleDateFormat in the default locale and throws ParseException when the text
	 * does not match formatType.
	 */
	public static Date stringToDate(String strTime, String formatType)
			throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat(formatType);
		Date date = formatter.parse(strTime);
		return date;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_insurance);
		// This preferences store supplies the userId that sendRequestForList posts.
		sp = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		list = new ArrayList<CarInfoEntity>();
		initView();

		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on each resume, so the car list is fetched again every time the screen returns to
		// the foreground, not only on first creation.
		sendRequestForList();
	}

	private void initView() {
		send = (TextView) findViewById(R.id.activity_car_insurance_send);
		DatePicker mDatePicker = (DatePicker) findViewById(R.id.car_insurance_datepicker);
		Calendar c = Calendar.getInstance();
		// Starts the inline picker on today and registers this activity for changes; initDateTime
		// is only set once the user actually changes the picker.
		mDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), this);

		carInfo = (TextView) findViewById(R.id.activity_car_insurance_carinfo);
		userName = (EditText) findViewById(R.id.activity_car_insurance_username);
		userName.setClickable(false);
		carTypeId = (EditText) findViewById(R.id.activity_car_insurance_car_typeid);
		carTypeId.setClickable(false);
		yearCheck = (TextView) findViewById(R.id.activity_car_insurance_year_check);
		checkBox = (CheckBox) findViewById(R.id.car_insurance_checkbox);
		referencesDate = (TextView) findViewById(R.id.activity_car_insurance_car_references);
	}

	private void initListener() {
		carInfo.setOnClickListener(this);
		yearCheck.setOnClickListener(this);
		send.setOnClickListener(this);

	}

	public void onClickBack(View v) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_car_insurance_send:

			// An empty owner name is treated as no car chosen, because the popup's item listener
			// is what fills this field.
			if (userName.getText().toString().equals("")) {
				Toast.makeText(getBaseContext(), "请选择车辆", Toast.LENGTH_LONG)
						.show();
			} else {
				if (initDateTime.equals("")) {
					Toast.makeText(getBaseContext(), "请选择提醒日期",
							Toast.LENGTH_LONG).show();
				} else {
					// Only the positive button sends the request; the negative button just closes
					// the dialog.
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setTitle("提示");
					dialog.setMessage("添加信息将覆盖旧的车检信息，是否添加?");
					dialog.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									sendRequestForEditCarInfo(carInfoentity);
								}
							});
					dialog.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					dialog.create();
					dialog.show();

				}
			}
			break;
		case R.id.activity_car_insurance_carinfo:
			// A new popup is built on each tap and anchored below carInfo; if the list request has
			// not returned yet, it shows no rows.
			View menuView = getLayoutInflater().inflate(R.layout.wyfee_pop,
					null);
			pw = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			pw.setBackgroundDrawable(CarInsuranceActivity.this.getResources()
					.getDrawable(R.color.gray_bg));
			pw.setAnimationStyle(android.R.style.Animation_Dialog);
			pw.setFocusable(true);
			pw.setTouchable(true);
			pw.showAsDropDown(carInfo);

			ListView lv = (ListView) menuView.findViewById(R.id.lv_pop);
			lv.setAdapter(new PopListForInsuranceAdapter(this, list));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position maps straight into list because the adapter was built over that
					// same list.
					carInfoentity = list.get(position);
					pw.dismiss();

					carInfo.setText(carInfoentity.getLicenseNum());
					userName.setText(carInfoentity.getUserName());
					carTypeId.setText(carTypeName(carInfoentity.getCarType()));
					// This only displays the car's stored inspection date; initDateTime is left
					// unchanged, so a date must still be picked before sending.
					yearCheck.setText(carInfoentity.getLast_inspectionDate());

				}
			});
			break;
		case R.id.activity_car_insurance_year_check:
			dateDialogShow();
			break;
		}
	}

	/**
	 * Maps the server's car type code to a label, for example "3" gives 警车. Any code outside "0"
	 * to "7", including the empty string that optString yields for a missing carType, falls back
	 * to the same label as "0".
	 */
	private String carTypeName(String strType) {
		if (strType.equals("0")) {
			strType = "标准民用车与军车";
		} else if (strType.equals("1")) {
			strType = "02式民用车";
		} else if (strType.equals("2")) {
			strType = "武警车";
		} else if (strType.equals("3")) {
			strType = "警车";
		} else if (strType.equals("4")) {
			strType = "民用车双行尾牌";
		} else if (strType.equals("5")) {
			strType = "使馆车牌";
		} else if (strType.equals("6")) {
			strType = "农用车牌";
		} else if (strType.equals("7")) {
			strType = "摩托车车牌";
		} else {
			strType = "标准民用车与军车";
		}
		return strType;
	}

	/**
	 * The dialog opens on today's date and reports the choice to onDateSet on this activity.
	 */
	private void dateDialogShow() {
		Calendar d = Calendar.getInstance(Locale.CHINA);
		Date myDate = new Date();
		d.setTime(myDate);
		int year = d.get(Calendar.YEAR);
		int month = d.get(Calendar.MONTH);
		int day = d.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dlg = new DatePickerDialog(this,
				CarInsuranceActivity.this, year, month, day);
		dlg.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

		// Picker months are 0-based, so month index 2 with day 5 builds y-3-5 followed by a
		// trailing space and no time part, before AbStrUtil.dateTimeFormat reformats it.
		int month = monthOfYear == 12 ? 1 : monthOfYear + 1;
		initDateTime = year + "-" + month + "-" + dayOfMonth + " ";
		initDateTime = AbStrUtil.dateTimeFormat(initDateTime);
		// Only the dialog path shows the chosen date in yearCheck.
		yearCheck.setText(initDateTime);

	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

		// Unlike onDateSet, this path appends the current hour, minute and second. Whichever
		// picker fired last decides what initDateTime holds when send is pressed.
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		monthOfYear = monthOfYear == 12 ? 1 : monthOfYear + 1;
		initDateTime = year + "-" + monthOfYear + "-" + dayOfMonth + " " + hour
				+ ":" + minute + ":" + second;
		initDateTime = AbStrUtil.dateTimeFormat(initDateTime);

	}

	/**
	 * 判断这个车主是否拥有车辆信息
	 * 
	 * @param userName
	 *            车主姓名
	 * @return 在车辆列表数组中的位置编号
	 */
	private int haveCar(String userName) {
		// Returns the index of the first car whose owner name equals userName, or -1 when none
		// matches or the list is empty.
		int p = -1;
		for (int i = 0; i < list.size(); i++) {
			CarInfoEntity carInfoEntity = list.get(i);
			if (carInfoEntity.getUserName().equals(userName)) {
				p = i;
				break;
			}
		}
		return p;
	}

	private void sendRequestForEditCarInfo(final CarInfoEntity carInfo) {
		RequestParam params = new RequestParam();
		params.put("userName", carInfo.getUserName());
		Log.e("carInfouser", "" + sp.getUserName());
		// carId is an int and is concatenated into a string parameter.
		params.put("carId", "" + carInfo.getCarId());
		Log.e("carInfoId", ":" + carInfo.getCarId());
		params.put("carType", carInfo.getCarType());

		// A checked box sends "0" and an unchecked box sends "1".
		if (checkBox.isChecked()) {
			params.put("inspectionRemind", "0");
		} else {
			params.put("inspectionRemind", "1");
		}

		params.put("carInspection", initDateTime);
		Log.e("carInfo:", "" + params.getParamString());
		// The POST is asynchronous; the outcome reaches the user only through the toast in
		// onSuccess.
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("carInformation/carInfoController/edit.do"),
				params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.e("carInfoedit", ":" + content);
						try {
							JSONObject obj = new JSONObject(content);
							String errCode = obj.getString("status");
							Log.e("carInfoedit", ":" + errCode);
							// Only status "0" shows a toast. Any other status, a malformed body or
							// a transport failure only produces a log or stack trace.
							if (errCode.equals("0")) {

								Toast.makeText(CarInsuranceActivity.this.getBaseContext(),
										"添加提醒成功,牌号:"
												+ carInfo.getLicenseNum(),
										Toast.LENGTH_LONG).show();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						Log.e("carInfoError", "" + content);

					}
				});

	}

	private void sendRequestForList() {
		RequestParam params = new RequestParam();
		params.put("userId", sp.getUserId());
		Logger.d("tag", "userId is " + sp.getUserId());
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("carInformation/carInfoController/list.do"),
				params, new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);

						try {
							JSONObject obj = new JSONObject(content);
							String errCode = obj.getString("status");
							if (errCode.equals("0")) {
								JSONArray jsonArray = obj
										.getJSONArray("result");
								// The user id is parsed before list.clear. If it is not numeric,
								// the exception jumps to the catch and the previous list stays
								// intact.
								int userID = Integer.parseInt(sp.getUserId());
								// the list is reloaded on every resume
								list.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									CarInfoEntity carInfoEntity = new CarInfoEntity();
									JSONObject jsonObject4Car = jsonArray
											.getJSONObject(i);
									// getInt and getString throw when a key is missing; the catch
									// then stops the loop, leaving only the cars parsed so far in
									// the list.
									int carId = jsonObject4Car.getInt("carId");
									String userName = jsonObject4Car
											.getString("userName");
									String mobilePhone = jsonObject4Car
											.getString("mobilePhone");
									String licenseNum = jsonObject4Car
											.getString("licenseNum");
									String driverLicenseImg = jsonObject4Car
											.getString("driverLicenseImg");
									String runLicenseImg = jsonObject4Car
											.getString("runLicenseImg");
									// optString returns an empty string for a missing carType or
									// licenseColor, so these two keys never abort parsing.
									String carType = jsonObject4Car
											.optString("carType");
									String licenseColor = jsonObject4Car
											.optString("licenseColor");
									carInfoEntity.setCarType(carType);
									carInfoEntity.setLicenseColor(licenseColor);

									carInfoEntity.setCarId(carId);
									carInfoEntity.setUserId(userID);
									carInfoEntity
											.setDriverLicenseImg(driverLicenseImg);
									carInfoEntity.setLicenseNum(licenseNum);
									carInfoEntity.setMobilePhone(mobilePhone);
									carInfoEntity.setUserName(userName);
									carInfoEntity
											.setRunLicenseImg(runLicenseImg);

									String inspectinDate = jsonObject4Car
											.optString("carInspection");
									// Only values longer than 11 characters are stored, so a bare
									// 10-character yyyy-MM-dd date is dropped and the entity keeps
									// its default.
									if (inspectinDate.length() > 11) {
										carInfoEntity
												.setLast_inspectionDate(inspectinDate);
									}

									list.add(carInfoEntity);

								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
					}
				});
	}

}
