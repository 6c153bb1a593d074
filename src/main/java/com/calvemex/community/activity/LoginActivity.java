/*
 * Runs the sign-in screen: it restores the saved user name, and the password only when "remember"
 * was on, from the "DATA_MYHOUSE" preferences, checks the input and the network, then posts the
 * credentials. Both login paths (sendLoginRequest from the button and sendLoginRequest2 via logg)
 * store the server's result object in resultObj and send message 0 to mHandler. The handler copies
 * the profile into preferences, splits the house number, opens the main or city-select screen and
 * finishes this activity. A registration that returns RESULT_OK fills the fields and re-runs the
 * button path. Helpers fetch offline chat messages, broadcast a socket reconnect and bind the user
 * to a hashed device id.
 */
package com.calvemex.community.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.chat.ourtownchat.SocketMessage;
import com.chat.ourtownchat.db.DbService;
import com.chat.ourtownchat.http.HttpUtil;
import com.chat.ourtownchat.module.ChatContact;
import com.chat.ourtownchat.module.Response;
import com.chat.ourtownchat.util.AccountUtil;
import com.chat.ourtownchat.util.CookieExpireUtil;
import com.chat.ourtownchat.util.SocketMessageUtil;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.PayTypeEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.NetCheck;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.widget.ClearableEditText;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**登录
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set when a login starts and read again by mHandler after success, so they must still hold
	 * the submitted values when message 0 arrives.
	 */
	private String userName;// 用户名
	private String passWord;// 密码
	/**
	 * Endpoint for the GET request made by userBind.
	 */
	private static final String user_bind = "http://common.api.example/device/bind/user";
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.server)
	private TextView tvServer;
	@ViewInject(R.id.loginName)
	private ClearableEditText loginName; // 用户名
	@ViewInject(R.id.loginPsw)
	private ClearableEditText loginPsw; // 密码
	@ViewInject(R.id.forgetPsw)
	private TextView forgetPsw; // 忘记密码
	@ViewInject(R.id.register)
	private TextView register; // 去注册页面
	@ViewInject(R.id.ck_remenber)
	private CheckBox ck_remenber;

	/** 登录请求 */
	@ViewInject(R.id.loginBtn)
	private Button loginBtn;

	@ViewInject(R.id.loginBtn1)
	private Button loginBtn1;

	private PopupWindow pw;

	/**
	 * Obtained in onCreate and used only by getM_szUniqueID to read the device id.
	 */
	TelephonyManager tm;
	private SharePreferenceUtil spData; // 数据持久化
	// 登录点加载
	private LoadingWaitUtil loadUtil;
	// 封装当前用户登录后所得数据
	private JSONObject resultObj;

	/**
	 * Request code for RegisterActivity, both from the register link and from showDialog;
	 * onActivityResult acts only on this code.
	 */
	public static final int REQUESTCODE = 1;
	public static final int REQUESTCODE_CLOSE = 2;

	public static ChatContact loginUser;
	/**
	 * Dialog labels in showDialog; index 0 opens Register1Activity and index 1 opens
	 * RegisterActivity for a result, so the order must match the switch there.
	 */
	private String[] items = { "市民卡号注册", "手机号注册" };
	private int codeCount = 0;
	private ArrayList<PayTypeEntity> typeList = new ArrayList<>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    tm = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);

		setContentView(R.layout.login_activity);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		// Points the shared AbHttpUtil instance at the same preferences file that spData uses, so
		// both read and write one store.
		AbHttpUtil.getInstance(this).setSharedPreferencesFile("DATA_MYHOUSE");
		AbHttpUtil.getInstance(this).setUserId("ownerId");
		loadUtil = new LoadingWaitUtil(this);
		// Must come after setContentView and before initListener; otherwise the @ViewInject fields
		// are still null when initListener dereferences them.
		ViewUtils.inject(this);
		initListener();
	}
	
	private void initListener(){
		title.setText(getResources().getString(R.string.app_name));
		tvServer.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		loginBtn1.setOnClickListener(this);
		forgetPsw.setOnClickListener(this);
		register.setOnClickListener(this);
		loginName.setText(spData.getUserName());
		ck_remenber.setChecked(spData.getRemenberPwd());
		// The password is put back only when the remember flag was saved as true; the handler
		// stores an empty password otherwise.
		if (spData.getRemenberPwd()) {
			loginPsw.setText(spData.getPsw());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register:
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivityForResult(intent, REQUESTCODE);
			break;
		case R.id.loginBtn:
			// Both values are trimmed, so input made only of spaces counts as empty.
			userName = loginName.getEditableText().toString().trim();
			passWord = loginPsw.getEditableText().toString().trim();
			// Checks run in order (empty name, empty password, no network); the first one that
			// fails shows a toast and returns without sending a request.
			if (StringUtils.isEmpty(userName)) {
				ToastUtil.showToastImmediately(getBaseContext(), "用户名为空！");
				return;
			} else if (StringUtils.isEmpty(passWord)) {
				ToastUtil.showToastImmediately(getBaseContext(), "密码为空！");
				return;
			} else if (!NetCheck.isNetworkAvailable(this)) {
				ToastUtil.showToastImmediately(getBaseContext(), "无网络连接！");
				return;
			}
			sendLoginRequest();
			break;
		case R.id.loginBtn1:
			Intent intent1 = new Intent(LoginActivity.this, WebView1Activity.class);
			startActivity(intent1);
			break;
		case R.id.forgetPsw:
			// The intent variable declared in the register case is in scope for the whole switch,
			// so this case and the server case reuse it without declaring it again.
			intent = new Intent(LoginActivity.this, AlterActivity.class);
			startActivity(intent);
			break;
		case R.id.server:
			intent = new Intent(LoginActivity.this, IPChangeActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	
	private void showDialog(){
		new AlertDialog.Builder(this).setTitle("选择注册方式")
        .setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
    				Intent intent1 = new Intent(LoginActivity.this, Register1Activity.class);
    				startActivity(intent1);
                    break;
                case 1:
        			Intent intent2= new Intent(LoginActivity.this, RegisterActivity.class);
        			startActivityForResult(intent2, REQUESTCODE);
                    break;
                }
            }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
        }).show();
	}
	
	/**
	 * Applies the same three checks as the login button, but takes the credentials as arguments
	 * and logs in through sendLoginRequest2 instead of sendLoginRequest.
	 */
	public void logg(String username,String passwd){
		userName = username;
		passWord = passwd;
		if (StringUtils.isEmpty(userName)) {
			ToastUtil.showToastImmediately(getBaseContext(), "用户名为空！");
			return;
		} else if (StringUtils.isEmpty(passWord)) {
			ToastUtil.showToastImmediately(getBaseContext(), "密码为空！");
			return;
		} else if (!NetCheck.isNetworkAvailable(this)) {
			ToastUtil.showToastImmediately(getBaseContext(), "无网络连接！");
			return;
		}
		sendLoginRequest2();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d("tag", "requestCode:" + requestCode);
		Log.d("tag", "resultCode:" + resultCode);
		// Cancelled or failed child activities are ignored, and so are request codes other than
		// REQUESTCODE.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case REQUESTCODE:
				if(data != null){
					String regMobileStr = data.getStringExtra("regMobileStr");
					String regPswStr = data.getStringExtra("regPswStr");
					// Fills the fields with the registered mobile number and password, then calls
					// onClick with the login button so the normal validation and sendLoginRequest
					// path runs.
					loginName.setText(regMobileStr);
					loginPsw.setText(regPswStr);
					onClick(loginBtn);
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 启动登录请求
	 */
	private void sendLoginRequest() {
		
		RequestParam params = new RequestParam();
		params.put("mobileType", "1");
		params.put("systemType", "1");
		params.put("username", userName);
		params.put("password", passWord);
		params.put("device", "android");
		// The client value comes from AccountUtil, the same helper sendLoginRequest2 uses to save
		// the account.
		params.put("client", AccountUtil.getLoginUserClient(this));
		
		Log.d("tag", DConfig.getUrl("user/LogonController/login.do"));
		// onStart shows the loading dialog and onFinish hides it, so the dialog is shown only
		// while the request is running.
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("user/LogonController/login.do"), params,  
				new AbStringHttpResponseListener() {  
					@Override
					public void onStart() {  
						super.onStart();
						loadUtil.showAlertDialog() ;
					};

					// 获取数据成功会调用这里   
					@Override  
					public void onSuccess(int statusCode, final String content) {
						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							// An empty body ends the handling with no message shown to the user.
							if (StringUtils.isEmpty(content)) {

								return ;
							}

							JSONObject jsonObj = new JSONObject(content);
							int status = jsonObj.optInt("status");
							String message = jsonObj.optString("message") ;
							// Status 0 keeps the "result" object and hands off to mHandler; for
							// example {"status":1,"message":"x"} only toasts "x". Because optInt
							// returns 0 for a missing or non-numeric status, a body without status
							// also takes this branch, and resultObj may then be null.
							if (status == 0) {
								resultObj = jsonObj.optJSONObject("result");
								mHandler.sendEmptyMessage(0);
							} else {
								ToastUtil.showShort(LoginActivity.this, message) ;
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					} 

					// 失败，调用  
					@Override  
					public void onFailure(int statusCode, String response,  
							Throwable e) {

						// Shows the throwable's own message to the user; the raw response body
						// goes only to the log.
						ToastUtil.showShort(LoginActivity.this, e.getMessage()) ;
						Logger.e("error", "login error:" + response);
					}  
					
					@Override
					public void onFinish() {
						super.onFinish();
						loadUtil.cancelAlertDialog() ;
					}

				});
		
	}
	
	/**
	 * 启动登录请求
	 */
	private void sendLoginRequest2() {
		
		HttpUtil.login(getBaseContext(), userName, passWord, new JsonHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				loadUtil.showAlertDialog("登录中...") ;
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				loadUtil.cancelAlertDialog() ;
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The body is handled only when CookieExpireUtil does not report that a fresh
				// login is needed for this status code.
				if (!CookieExpireUtil.getInstance().needRelogin(statusCode, null, LoginActivity.this.getBaseContext())) {
					// The status is compared as a string; optString turns a numeric 0 into "0", so
					// both forms succeed.
					String status = response.optString("status", "");
					if ("0".equals(status)) {
						try {
							// getJSONObject throws when "result" is missing; the catch then skips
							// both saving the account and the handler message.
							resultObj = response.getJSONObject("result");
							// Saves the chat account together with the current session id from
							// HttpUtil before the handler writes the wider profile.
							AccountUtil.saveLoginUser(getBaseContext(), resultObj.optString("realName"), resultObj.optString("headUrl"), resultObj.optString("token"), HttpUtil.getJSESSIONID(),resultObj.optString("username"),resultObj.optString("userId"));
							mHandler.sendEmptyMessage(0);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// A failed status with no message shows nothing.
						if (!TextUtils.isEmpty(response.optString("message"))) {
							ToastUtil.showShort(LoginActivity.this, response.optString("message")) ;
						}
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// Hides the loading dialog here as well as in onFinish; the toast is the same for
				// every failure.
				loadUtil.cancelAlertDialog() ;
				Log.d("tag", "onFailure:" + "responseString" + responseString);
				ToastUtil.showShort(LoginActivity.this, "连接失败了") ;
				if(CookieExpireUtil.getInstance().needRelogin(statusCode, null, LoginActivity.this.getBaseContext())){

				}
			}
		});
		
	}
	
	/**
	 * Downloads pending chat messages and writes each one to the local database.
	 */
	private void sentOfflineMsg(){
		HttpUtil.messageget(getBaseContext(), new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Response response2 = new Response(response);
				Log.i("response messageget", "" + response);
				// Messages are parsed only when Response reports success; a JSON error stops the
				// loop, keeping the messages already saved.
				if(response2.success){
					try {
						JSONArray messages = response.getJSONArray("messages");
						for(int i = 0;i < messages.length();i++){
							JSONObject jsonObject = messages.getJSONObject(i);
							SocketMessage socketMessage = SocketMessageUtil.createSocketMessage(jsonObject);
							// Deletes any stored apply message matching this one before saving, so
							// the same message is not stored twice.
							DbService.getInstance(getBaseContext()).deleteApplySocketMessage(socketMessage);
							DbService.getInstance(getBaseContext()).saveSocketMessage(socketMessage);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
		}});
	}
	
	private void start(){
		// Any receiver registered for this action gets the int extra "connect" set to 1000, passed
		// as is.
		Intent intent = new Intent("com.chat.ourtownchat.ReconnectWebSocketBroadcastAction");// 发送广播重连socket
		intent.putExtra("connect", 1000);
		sendBroadcast(intent);
	}

	// 获取具体执行Handler对象
	private Handler mHandler = new Handler() {

		// Created with the no-argument Handler constructor on the main thread, so this runs on the
		// UI thread even when the HTTP callback posts from elsewhere. Both login paths send what
		// 0.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 登录成功，保存用户数据
			case 0:
				try {
					spData.setRemenberPwd(ck_remenber.isChecked()); // 记住密码
					spData.setLoginState(true);
					spData.setUserName(userName);
					// An empty password is written when remember is off, so initListener will not
					// refill the field next time.
					spData.setPsw(ck_remenber.isChecked() ? passWord : ""); // 只在记住密码时保存
					// optString and optInt give "" or 0 for missing keys. If resultObj is null,
					// the first access throws; the catch below logs it, keeping the values written
					// so far, and navigation still runs.
					spData.setBirthday(resultObj.optString("birthday"));
					spData.setCarport(resultObj.optString("carport"));
					spData.setCertificationFlag(resultObj.optString("certificationFlag"));
					Logger.d("tag", "certificationFlag is " + resultObj.opt("certificationFlag"));
					spData.setEmail(resultObj.optString("email"));
					spData.setGender(resultObj.optString("gender"));
					spData.setHeadUrl(resultObj.optString("headUrl"));
					spData.setIdCard(resultObj.optString("idCard"));

					spData.setHourseNum(resultObj.optString("hourseNum"));

					spData.setIdNum(resultObj.optString("idNum"));
					spData.setIntroduce(resultObj.optString("introduce"));
					spData.setMobilePhone(resultObj.optString("mobilePhone"));
					spData.setPetname(resultObj.optString("petname"));
					spData.setRealName(resultObj.optString("realName"));

					spData.setUserId(resultObj.optString("userId"));
					
					spData.setAccessToken(resultObj.optString("token"));

					spData.setAddress(resultObj.optString("address"));
					spData.setPushAilas(resultObj.optString("column1"));
					spData.setIS_PUSH(false) ;

					// regionId and houseId, and their names, are written twice: once as
					// region/house and once as city/cell, so both key sets hold the same values.
					spData.setRegionId(resultObj.optInt("regionId"));
					spData.setRegionName(resultObj.optString("regionName"));
					spData.setHouseId(resultObj.optInt("houseId"));
					spData.setHouseName(resultObj.optString("hourseName"));
					
					spData.setCityCode(resultObj.optInt("regionId"));
					spData.setCityName(resultObj.optString("regionName"));
					spData.setCellCode(resultObj.optInt("houseId"));
					Logger.d("tag", "houseId is " + resultObj.optInt("houseId"));
					spData.setCellName(resultObj.optString("hourseName"));
					
					spData.setMasterAccount(resultObj.optInt("masterAccount"));
					
					// 门牌号格式: 期*楼#单元-层-房间 (其他格式不拆分)
					String tempHouseNum = resultObj.optString("hourseNum"); 
					// The pattern allows exactly one '*', one '#' and two '-' in that order, with
					// no such characters inside the segments. For example "1*2#3-4-5" gives phase
					// 1, floor 2, unit 3, floor number 4, room 5. Other formats leave these five
					// values unchanged.
					if(tempHouseNum.matches("[^*#-]*\\*[^*#-]*#[^*#-]*-[^*#-]*-[^*#-]*")){
					String [] strs =tempHouseNum.split("\\*") ;
					 spData.setPhase(strs[0]);
					
					String [] strings=strs[1].split("#");
					spData.setFloor(strings[0]);
					
					// The limit of -1 keeps trailing empty segments, so "1*2#3-4-" still yields
					// three parts, with an empty room number, instead of two parts and an index
					// error.
					String [] stringss=strings[1].split("-", -1);
					Logger.d("tag", "stringss is " + stringss[0] + "," + stringss[1] + "," + stringss[2]);
					Logger.d("tag", "length is " + stringss.length);
					spData.setUnit(stringss[0]);
					spData.setFloorNum(stringss[1]);
					spData.setRoomNum(stringss[2]);
					Logger.d("tag", stringss[2]);
					}
					
					spData.setFloorSpace(resultObj.optString("floorSpace"));
					
				} catch (Exception e) {
					e.printStackTrace();
					Logger.d("tag", "error is " + e.toString());
				}

				// A houseId of 0, which is also what a missing key gives, sends the user to choose
				// a city and house instead of the main screen.
				if(spData.getHouseId() > 0){
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(LoginActivity.this, CitySelectActivity.class);
					startActivity(intent);
				}
				// Finishing removes the login screen from the back stack, so Back from the next
				// screen does not return here.
				finish() ;
				
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Registers the stored user id against this device's hashed id. Any parsed reply, whatever its
	 * code, goes on to CitySelectActivity and finishes this activity; an unparsable body shows the
	 * parse error instead.
	 */
	private void userBind(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams rp = new RequestParams();
		rp.put("user_id", spData.getUserId());
		rp.put("token", "YOUR_BIND_TOKEN");
		rp.put("device_type", "0");
		rp.put("device_id", getM_szUniqueID());
		rp.put("app_name", "xqyz");
		rp.put("app_version", getString(R.string.app_version));
		Logger.d("URL", rp.toString());
		client.get(user_bind, rp, new AsyncHttpResponseHandler(){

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
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try 
                { 
                   JSONObject jso=new JSONObject(new String(responseBody)); 
                 
                   if(jso.optInt("code")==0){
                	   Logger.i("cc", "用户绑定成功");
                	   
                   }else{
                	   Logger.i("cc", "用户绑定失败");
                   }
                   Intent intent = new Intent(LoginActivity.this, CitySelectActivity.class);
					startActivity(intent);
					finish() ;
                } 
                catch (JSONException e) 
                {     
					e.printStackTrace();
                   Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
	           // Hides the dialog directly; the reply on failure is not read.
	           loadUtil.cancelAlertDialog();
			}
			
		});
		
	}

	/**
	 * Builds one long string from the device id, a digit string derived from Build fields,
	 * ANDROID_ID, the Wi-Fi MAC and the Bluetooth MAC, then hashes it with MD5 into 32 uppercase
	 * hex characters.
	 */
	public String getM_szUniqueID() {
        String szImei = tm.getDeviceId();
        // Each Build field adds one digit, its length modulo 10; for example a BOARD value of
        // length 12 adds "2". The result is always "35" followed by 13 digits.
        String m_szDevIDShort = "35" + Build.BOARD.length()%10 + Build.BRAND.length()%10 + Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 + Build.DISPLAY.length()%10 + Build.HOST.length()%10+ Build.ID.length()%10 + Build.MANUFACTURER.length()%10 + Build.MODEL.length()%10 + Build.PRODUCT.length()%10 + Build.TAGS.length()%10 + Build.TYPE.length()%10 + Build.USER.length()%10 ;
        String m_szAndroidID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();        
        BluetoothAdapter m_BluetoothAdapter = null; // Local Bluetooth adapter        
        m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String m_szBTMAC = m_BluetoothAdapter.getAddress();
        String m_szLongID = szImei + m_szDevIDShort +  m_szAndroidID+ m_szWLANMAC + m_szBTMAC;
        
        // compute md5
        MessageDigest m=null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
        m.update(m_szLongID.getBytes(),0,m_szLongID.length());
        // get md5 bytes
        byte p_md5Data[] = m.digest();
        // create a hex string
        String m_szUniqueID = "";
        for (int i=0;i<p_md5Data.length;i++) {
            // Masking with 0xFF turns the signed byte into 0..255; for example the byte -1 becomes
            // 255, which becomes "ff", and 10 becomes "a", padded to "0a".
            int b =  (0xFF & p_md5Data[i]);
            // if it is a single digit, make sure it have 0 in front (proper padding)
            if (b <= 0xF) m_szUniqueID+="0";
            // add number to string
            m_szUniqueID+=Integer.toHexString(b);
        }   // hex string to uppercase 
        // Uppercasing turns, for example, "0a" into "0A", so the id always uses the digits 0-9 and
        // A-F.
        m_szUniqueID = m_szUniqueID.toUpperCase();
		return m_szUniqueID;
    }
}
