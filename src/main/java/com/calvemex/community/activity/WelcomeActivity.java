/*
 * Splash screen that shows a full-screen layout, sets up the shared HTTP helpers, and after two
 * seconds routes to the next screen using values read from the "DATA_MYHOUSE" preferences. The
 * routing checks in order: the login state, then a non-zero city code, then a non-zero house id.
 * Lifecycle events are forwarded to JPush in onResume and onPause. deviceRegister sends a device
 * description, including an MD5-based id built by getM_szUniqueID, as a GET request and logs
 * whether the server's code was 0.
 */
package com.calvemex.community.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.ab.http.AbHttpUtil;
import com.chat.ourtownchat.http.HttpUtil;
import com.calvemex.community.R;
import com.calvemex.community.app.Contants;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends InstrumentedActivity {

	private static String TAG = WelcomeActivity.class.getSimpleName();
	private SharePreferenceUtil spData;
	TelephonyManager tm;
	private final String dev_register = "http://common.api.community-app.example/device/register";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features requested after content is added.
		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome_layout);
		// Points the shared AbHttpUtil instance at the same preferences file name that
		// SharePreferenceUtil reads in the delayed task below.
		AbHttpUtil.getInstance(this).setSharedPreferencesFile("DATA_MYHOUSE");
		AbHttpUtil.getInstance(this).setUserId("ownerId");

		// The Handler is created on the main thread, so this Runnable runs on the UI thread after
		// 2000 ms. The finish() at its end removes the splash screen from the back stack.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				spData = new SharePreferenceUtil(WelcomeActivity.this,
						"DATA_MYHOUSE");
				Intent intent;
				if (spData.getLoginState()) {
					// A stored city code of 0 counts as no city chosen, and a house id of 0 as no
					// house chosen; each sends the user to the matching selection screen.
					if (spData.getCityCode() == 0) {
						intent = new Intent(WelcomeActivity.this,
								CitySelectActivity.class);
					} else {
						if (spData.getHouseId() == 0) {
							intent = new Intent(WelcomeActivity.this,
									CellSelectActivity.class);
						} else {
							intent = new Intent(WelcomeActivity.this,
									MainActivity.class);
							// Resets the current cell to the user's own house before opening the
							// main screen, so getCellCode() equals getHouseId() afterwards, which
							// is the condition WuyeActivity tests.
							spData.setCellCode(spData.getHouseId());
							spData.setCellName(spData.getHouseName());
						}
					}
				} else {
					intent = new Intent(WelcomeActivity.this,
							UserGuideActivity.class);
				}
				startActivity(intent);
				finish();
			}
		}, 2000);


		// Runs right away rather than in the delayed task, so the shared client's cookies are kept
		// across launches in a PersistentCookieStore before any later screen sends requests.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		HttpUtil.getClient().setCookieStore(myCookieStore);

	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	private void deviceRegister() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams rp = new RequestParams();
		// client.get sends these parameters as a query string; device_type and channel are fixed
		// at "0".
		rp.put("device_type", "0");
		rp.put("device_id", getM_szUniqueID());
		rp.put("device_name", Contants.device_name);
		rp.put("device_model", Contants.device_model);
		rp.put("os_version", Contants.os_version);
		rp.put("os_name", Contants.os_name);
		rp.put("app_name", "wejoycommunity");
		rp.put("app_version", getString(R.string.app_version));
		rp.put("channel", "0");
		Log.d("URL", rp.toString());
		client.get(dev_register, rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				try {
					JSONObject obj = new JSONObject(new String(response));
					// optInt returns 0 when "code" is absent, so a JSON body without a code is
					// logged as success as well.
					if (obj.optInt("code") == 0) {
						Logger.i("cc", "设备注册成功");
					} else {
						Logger.i("cc", "设备注册失败");

					}
				} catch (JSONException e) {
					// A body that is not valid JSON shows the parser's message as a short toast.
					e.printStackTrace();
					Toast.makeText(WelcomeActivity.this, e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				Logger.d(TAG, "get fail!!");
			}
		});
	}

	public String getM_szUniqueID() {

		String m_szUniqueID = null;
		// Builds a long id from the IMEI, a Build-derived string, the Android ID, the Wi-Fi MAC
		// and the Bluetooth MAC, then hashes it with MD5 into upper-case hex.
		String szImei = tm.getDeviceId();

		// "35" followed by 13 digits, each the length mod 10 of one Build field; for example, a
		// MODEL of "Pixel 3" (7 characters) contributes the digit 7.
		String m_szDevIDShort = "35" + (Build.BOARD.length() % 10)
				+ (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
				+ (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
				+ (Build.HOST.length() % 10) + (Build.ID.length() % 10)
				+ (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
				+ (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
				+ (Build.USER.length() % 10);

		String m_szAndroidID = Secure.getString(getContentResolver(),
				Secure.ANDROID_ID);

		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();

		BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		String m_szBTMAC = m_BluetoothAdapter.getAddress();

		String m_szLongID = szImei + m_szDevIDShort + m_szAndroidID
				+ m_szWLANMAC + m_szBTMAC;

		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
		byte p_md5Data[] = m.digest();

		// hex-encode the digest, two digits per byte
		for (int i = 0; i < p_md5Data.length; i++) {
			// The mask turns a signed byte into 0..255 (byte -1 becomes 255, "ff"). Values up to
			// 0xF get a leading "0", so 10 becomes "0a" and each byte adds exactly two hex digits.
			int b = (0x000000FF & p_md5Data[i]);
			if (b <= 0xF) {
				m_szUniqueID += "0";
			}
			m_szUniqueID += Integer.toHexString(b);
		}
		m_szUniqueID = m_szUniqueID.toUpperCase();
		Log.d("URL", m_szUniqueID);
		return m_szUniqueID;

	}
}
