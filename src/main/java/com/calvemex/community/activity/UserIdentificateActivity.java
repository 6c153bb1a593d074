/*
 * Collects a resident's ID card number, house location, floor area, real name and gender, checks
 * them, asks for confirmation and posts them to user/userController/edit.do. The user id, id
 * number, house name, cell code and master account come from the "DATA_MYHOUSE" preferences, and
 * they are reloaded on every onResume. Each onResume also starts a thread that Base64-encodes a
 * default picture into strUpload and then tells handler to make the submit button clickable. The
 * server's reply reaches myHandler after one second: success finishes this screen and opens
 * LoginActivity, and failure shows a toast. Gender is tracked in strFlag by the radio group
 * listener.
 */
package com.calvemex.community.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 用户认证
 * 
 */
public class UserIdentificateActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Wait dialog shown in the request's onStart and closed in onFinish and again in onFailure.
	 */
	private LoadingWaitUtil loadUtil;
	private SharePreferenceUtil spData; // 存储share的工具
	private Button btAuthentication; // 认证按钮
	private LinearLayout backBtn; // 返回
	private TextView tvTitle; // 标题
	private EditText etIdCard, // 身份证号
			etStage, // 期号
			etFloor, // 栋号
			etUnit, // 单元号
			etFloorNumber, // 楼层
			etHouseNumber, // 门牌号
			etRoomSpace, // 房屋面积
			etRealName; // 真实姓名

	private String strUserId, // 用户id
			strIdNumber, // 住户id
			strHouseId, // 房子地址
			strHouseName, // 房屋名字
			strUpload, // 上传头像

			strIdCard, // 身份证号
			strStage, // 期号
			strFloor, // 栋号
			strUnit, // 单元号
			strFloorNumber, // 楼层号
			strHouseNumber, // 门牌号
			strRoomSpace, // 平米数
			strRealName, // 真实姓名
			strMasterAccount;

	private RadioGroup radioGroup;
	private Thread thread;
	/**
	 * Receives the submission outcome delayed by 1000 ms, so the server's own message toast shows
	 * first. what 1 means success and what 0 means failure, and any other value is ignored.
	 */
	Handler myHandler = new Handler() {
		// 重写消息处理函数
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ToastUtil.showShort(UserIdentificateActivity.this, "认证成功！");
				// finish() only marks the activity to close, so this can still serve as the
				// context for starting LoginActivity right after it.
				finish();
				Intent intent = new Intent(UserIdentificateActivity.this,
						LoginActivity.class);
				startActivity(intent);
				break;
			case 0:
				ToastUtil.showShort(UserIdentificateActivity.this, "认证失败");
				break;
			}
		}

	};
	
	/**
	 * Gender code sent as "gender": "1" for the man button and "2" for the female button. It
	 * starts at "1", so leaving the radio group untouched sends "1".
	 */
	private String strFlag = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_identificate);
		initView();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on each resume so that getDataFromSP reads values that may have changed while
		// the screen was hidden.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		tvTitle.setText("用户认证");
		backBtn.setVisibility(View.VISIBLE);
		getDataFromSP();
		
		// A new thread on every resume does the bitmap compression and Base64 encoding off the
		// main thread, then posts what 1 to handler. thread holds only the latest thread started.
		thread = new Thread(new Runnable(){  
            
            @Override  
            public void run() {  
            	strUpload = getDefaultPic();

                // 发消息通知界面按钮可以点击  
                Message msg = new Message();  
                msg.what = 1;  
                // handler was created with the no-argument constructor during activity
                // construction, so it is bound to the main looper and may touch the button.
                handler.sendMessage(msg);  
            }  
        }); 
        thread.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Interrupts the most recently started encoding thread when the screen stops being
		// visible.
		if(thread != null) {
			thread.interrupt();
		}
	}
	// handler处理修改界面显示  
    Handler handler = new Handler() {  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            switch(msg.what) {  
            // Enables the submit button once the default picture string has been produced.
            case 1:
            	Logger.d("tag", "you can click ");
            	btAuthentication.setClickable(true);
            	break;
            default:
            	break;
            }
        }
    };
	// 得到sp里的文件数据
	private void getDataFromSP() {
		strUserId = spData.getUserId();
		strIdNumber = spData.getIdNum();
		strHouseName = spData.getHouseName();
		// Concatenating with "" turns the int cell code into text, for example 12 becomes "12".
		// The master account is handled the same way.
		strHouseId = spData.getCellCode() + "";
		strMasterAccount = spData.getMasterAccount() + "";
	}

	private void initView() {
		btAuthentication = (Button) findViewById(R.id.activity_user_identificate_salebtn);
		backBtn = (LinearLayout) findViewById(R.id.back_btn);
		tvTitle = (TextView) findViewById(R.id.title);
		etIdCard = (EditText) findViewById(R.id.activity_user_identificate_idCardNum);
		etStage = (EditText) findViewById(R.id.activity_user_identificate_stage);
		etFloor = (EditText) findViewById(R.id.activity_user_identificate_floor);
		etUnit = (EditText) findViewById(R.id.activity_user_identificate_unit);
		etFloorNumber = (EditText) findViewById(R.id.activity_user_identificate_floor_number);
		etHouseNumber = (EditText) findViewById(R.id.activity_user_identificate_house_num);
		etRoomSpace = (EditText) findViewById(R.id.activity_user_identificate_house_space);
		etRealName = (EditText) findViewById(R.id.activity_user_identificate_real_name);
		radioGroup = (RadioGroup) findViewById(R.id.activity_user_identificate_radioGroup);
		loadUtil = new LoadingWaitUtil(this);
		
	}

	private void initListener() {
		backBtn.setOnClickListener(this);
		btAuthentication.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.back_btn:
			finish();
			break;
		case R.id.activity_user_identificate_salebtn:
			if( verification() ) {
				showDialog();
			}
			break;
		default:
			break;
		}
	}
	
	private void showDialog() {
		// "确认提交" sends the request through identificateNow and dismisses the dialog. "容我三思" only
		// dismisses it, and nothing is sent.
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("确认信息")
				.setMessage("个人信息提交后将无法修改\n" + "是否确认现在认证")
				.setPositiveButton("确认提交", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 提交认证信息
						identificateNow();
						dialog.dismiss();
					}
				}).setNegativeButton("容我三思", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * Reads and trims all eight inputs into the fields that identificateNow sends, then checks
	 * them in a fixed order. The first failing check shows its toast and the rest are skipped.
	 * Returns true only when every check passes.
	 */
	private boolean verification() {
		boolean flag = false;
		
		strIdCard = etIdCard.getText().toString().trim();
		strStage = etStage.getText().toString().trim();
		strFloor = etFloor.getText().toString().trim();
		strUnit = etUnit.getText().toString().trim();
		strFloorNumber = etFloorNumber.getText().toString().trim();
		strHouseNumber = etHouseNumber.getText().toString().trim();
		strRoomSpace = etRoomSpace.getText().toString().trim();
		strRealName = etRealName.getText().toString().trim();
		
		if( !TextUtils.isEmpty(strIdCard) ) {
			// Only the length is checked after trimming, not the characters: a 15-character number
			// fails with the format toast, while any 18 characters pass.
			if( strIdCard.length() != 18) {
				ToastUtil.showShort(this, "身份证格式不正确");
			} else {
				if(TextUtils.isEmpty(strStage)) {
					ToastUtil.showShort(this, "期号不能为空");
				} else {
					if(TextUtils.isEmpty(strFloor)) {
						ToastUtil.showShort(this, "栋号不能为空");
					} else {
						if(TextUtils.isEmpty(strUnit)) {
							ToastUtil.showShort(this, "单元号不能为空");
						} else {
							if(TextUtils.isEmpty(strFloorNumber)) {
								ToastUtil.showShort(this, "楼层不能为空");
							} else {
								if(TextUtils.isEmpty(strHouseNumber)) {
									ToastUtil.showShort(this, "门牌号不能为空");
								} else {
									if(TextUtils.isEmpty(strRoomSpace)) {
										ToastUtil.showShort(this, "房屋面积不能为空");
									} else {
										if(TextUtils.isEmpty(strRealName)) {
											ToastUtil.showShort(this, "真实姓名不能为空");
										} else {
											flag = true;
										}
									}
								}
							}
						}
					}
				}
			}
		} else {
			ToastUtil.showShort(this, "身份证不能为空！");
		}
		return flag;
	}
	
	private void identificateNow() {
		// gender comes from strFlag, houseId and masterAccount come from preferences, and every
		// other value comes from the fields verification() just filled.
		RequestParam params = new RequestParam();
		params.put("userId", strUserId);
		params.put("realName", strRealName);
		params.put("gender", String.valueOf(strFlag));
		params.put("idCard", strIdCard);
		params.put("houseId", strHouseId);
		params.put("masterAccount", strMasterAccount);
		params.put("phase", strStage);
		params.put("floor", strFloor);
		params.put("unit", strUnit);
		params.put("floorNum", strFloorNumber);
		params.put("roomNum", strHouseNumber);
		params.put("floorSpace", strRoomSpace);

		AbHttpUtil.getInstance(this)
				.post(DConfig.getUrl("user/userController/edit.do"),
						params, new AbStringHttpResponseListener() {

					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {

						super.onSuccess(statusCode, content);
						Logger.d("tag", "content is " + content);
						// An empty body does nothing. Status "0" toasts the server message and
						// then sends what 1. Any other status sends what 0. A parse error is only
						// printed, and the user sees nothing.
						if (!TextUtils.isEmpty(content)) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								if (jsonObject.optString("status").equals("0")) {
									String message = jsonObject
											.optString("message");
									ToastUtil.showShort(UserIdentificateActivity.this,
											message);
									Message msg = new Message();
									msg.what = 1;
									myHandler.sendMessageDelayed(msg, 1000);
								} else {
									Message msg = new Message();
									msg.what = 0;
									myHandler.sendMessageDelayed(msg, 1000);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onStart() {
						super.onStart();
						loadUtil.showAlertDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						loadUtil.cancelAlertDialog();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						// A network failure closes the wait dialog without showing a message.
						loadUtil.cancelAlertDialog();
					}

				});
	}
	
	/**
	 * Decodes the drawable, compresses it as JPEG at quality 100 and encodes the bytes with
	 * Base64.DEFAULT, which inserts line breaks in the output. Returns "" if an IOException
	 * occurs.
	 */
	private String getDefaultPic() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.my_setting_no_pic);

		ByteArrayOutputStream outputStream = null;

		String result = ""; // 将要上传的图片转化为字符串
		try {
			outputStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
					outputStream);
			outputStream.flush();
			outputStream.close();
			byte[] buffer = outputStream.toByteArray();
			result = Base64.encodeToString(buffer, Base64.DEFAULT);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				outputStream.flush();
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int resId) {
		// Reads the checked id from the group instead of the resId argument. Any id other than the
		// two buttons leaves strFlag unchanged.
		switch (radioGroup.getCheckedRadioButtonId()) {
		case R.id.activity_user_identificate_man_btn:
			strFlag = "1";
			break;
		case R.id.activity_user_identificate_female_btn:
			strFlag = "2";
			break;
		}
	}

}
