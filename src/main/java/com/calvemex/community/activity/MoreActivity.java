/*
 * Runs the settings screen: rows for about, feedback, sharing, version check, password change and
 * logout, a push on/off switch and a cache-size label with a clear-cache dialog. ViewUtils.inject
 * must run after setContentView and before initView, because the annotated views are null until
 * injected. tm and myManager are also filled in onCreate before anything reads them. The push
 * switch saves its state in the preferences and resumes or stops the push service, sending the
 * stored alias through a callback that retries later. userLogout reports a logout to a server with
 * a device id that getM_szUniqueID derives by hashing several hardware and system identifiers.
 */
package com.calvemex.community.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.calvemex.community.BaseActivity;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.utils.ExampleUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.version.Versionparse;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.more_about)
    LinearLayout more_about;
    @ViewInject(R.id.more_feedback)
    LinearLayout more_feedback;
    @ViewInject(R.id.more_share)
    LinearLayout more_share;
    @ViewInject(R.id.more_version)
    LinearLayout more_version;
    @ViewInject(R.id.loginOutBtn)
    Button loginOutBtn;

    private SharePreferenceUtil spData;

    @ViewInject(R.id.back_btn)
    LinearLayout back_btn;

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.pushBtn)
    private CheckBox pushBtn;

    @ViewInject(R.id.change_password)
    private LinearLayout llChangePassword;

    /**
     * Static so the static isWorked can reach it; it is null until this screen has run onCreate,
     * so isWorked must not be called before that.
     */
    private static ActivityManager myManager;

    private String ailas;

    @ViewInject(R.id.tv_cache)
    TextView tv_cache;

    /**
     * Endpoint that userLogout calls with GET query parameters.
     */
    private static final String user_logout = "http://common.api.vendor.example/device/logout/user";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for getM_szUniqueID, which reads the device id from it.
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        setContentView(R.layout.more_activity);
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        myManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        title.setText("设置");
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        more_about.setOnClickListener(this);
        more_feedback.setOnClickListener(this);
        more_version.setOnClickListener(this);
        more_share.setOnClickListener(this);
        loginOutBtn.setOnClickListener(this);
        llChangePassword.setOnClickListener(this);

        // Read once here; both the switch listener and the retry callback send this stored alias.
        ailas = spData.getPushAilas();
        /*********************** 极光推送 ****************************************/

        pushBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {  //开
                    // Calling setChecked with the state the box already has does not notify the
                    // listener again, so these calls do not loop.
                    pushBtn.setChecked(true);
                    // The flag is saved before push is resumed; MainActivity reads the same flag
                    // from the same preferences file on its next creation to decide whether to
                    // register.
                    spData.setPushFlag(true);
                    Log.i("Jpush:", spData.getPushFlag().toString());
                    JPushInterface.resumePush(BaseApplication.mInstance);
                    JPushInterface.setAliasAndTags(getApplicationContext(), ailas, null, mAliasCallback);
                    pushBtn.setText("开");
                    pushBtn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else {   //关
                    pushBtn.setChecked(false);
                    spData.setPushFlag(false);
                    Log.i("Jpush:", spData.getPushFlag().toString());
                    // Turning push off only stops the service and updates the label; no alias call
                    // is made.
                    JPushInterface.stopPush(BaseApplication.mInstance);
                    pushBtn.setText("关");
                    pushBtn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
            }
        });
        Log.i("Jpush:", spData.getPushFlag().toString());
        // The listener is registered first, so checking the box here runs it: push is resumed, the
        // alias is sent again and the label set. setChecked(false) runs it only if the box was
        // checked before, so otherwise the label is not set here.
        if (spData.getPushFlag()) {
            pushBtn.setChecked(true);
        } else {
            pushBtn.setChecked(false);
        }

        // cache size in MB
        double cacheSize = StringUtils.setDoubleScale(BaseApplication.mInstance.getCacheSize() / (1024 * 1024f));
        Log.d("tag", "cacheSize:" + cacheSize);
        // The label shows the megabyte value computed above, e.g. 3,145,728 / 1,048,576 = 3.0
        // before setDoubleScale adjusts its scale.
        tv_cache.setText("清除缓存（" + cacheSize + "M）");
    }

    /**
     * Same retry as in MainActivity: on result code 6002, and only while connected, the alias call
     * is queued again with this callback, so it keeps retrying while that code returns; every
     * other code is ignored.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 6002:
                    // timeout: try again after 60s
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                JPushInterface.setAliasAndTags(getApplicationContext(), ailas, null, mAliasCallback);
                            }
                        }, 1000 * 60);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //判断该服务是否处于开启状态
    public static boolean isWorked() {
        // Asks for at most 130 running services and returns true as soon as one has the given
        // download service class name, false otherwise.
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(130);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString().equals("com.fdcz.myhouse.version.DownloadService")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        // Created once per click and shared by the cases that only need to set a target class.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.loginOutBtn:
                // Login state is set to false before clear, then push is stopped and the IS_PUSH
                // flag cleared, before removeAllActivity runs and the login screen is started.
                spData.setLoginState(false);
                spData.clear();
                 /* 极光推送 */
                JPushInterface.stopPush(this);
                spData.setIS_PUSH(false);
                tack.removeAllActivity();
                Intent it = new Intent(this, LoginActivity.class);
                startActivity(it);
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.more_about:
                intent.setClass(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.more_feedback:
                intent.setClass(this, FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.more_share:
                showShare(true, null, false);
                break;
            case R.id.more_version:
                // A new update check starts only when isWorked finds no running download; the task
                // is stored in version so onDestroy can cancel it.
                if (!isWorked()) {
                    version = new Versionparse();
                    version.setContext(this);
                    version.setType(1);
                    version.execute("");
                } else {
                    ToastUtil.showShort(this, "下载正在进行，请等待");
                }

                break;
            case R.id.change_password: //修改密码
                intent.setClass(this, AlterActivity.class);
                // Tells AlterActivity that it was opened from this screen.
                intent.putExtra("fromMoreActivity", true);
                startActivity(intent);
                break;

            case R.id.layout_cleanCache:
                showCleanCatchDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a custom confirm dialog. Confirming dismisses it, clears the application cache and
     * sets the label to 0M without measuring again. Cancel, back or a touch outside only dismisses
     * it.
     */
    private void showCleanCatchDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialogStyle2);
        dialog.setContentView(R.layout.customdialog);
        TextView message = (TextView) dialog.findViewById(R.id.message);
        message.setText("清理缓存后，在浏览使用过程中\n会增加流量，确定清除吗？");
        Button confirm_btn = (Button) dialog.findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                BaseApplication.mInstance.clearCache();
                tv_cache.setText("清除缓存（0M）");
            }
        });
        Button cancel_btn = (Button) dialog.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Initialises the share SDK on every call, then opens the one-key share panel with the app
     * name, description and site link. silent is always passed through, and platform only when it
     * is not null.
     */
    private void showShare(boolean silent, String platform, boolean captureView) {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.app_name));
        oks.setTitleUrl("http://www.vendor.example");
        oks.setText(getString(R.string.app_desc));
        oks.setUrl("http://www.vendor.example");
        oks.setSilent(silent);
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.show(this);
    }

    private Versionparse version;

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // version stays null until a version check has started, so only a started check is
        // cancelled when the screen is destroyed.
        if (version != null) {
            version.cancel(true);
        }
    }

    /*************************************************
     * 用户退出
     **********************************************************/
    private void userLogout() {

        // Sends the user id, a fixed device type and app name, the hashed device id and the app
        // version string as query parameters of a GET request.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams rp = new RequestParams();
        rp.put("user_id", spData.getUserId());
        rp.put("device_type", "0");
        rp.put("device_id", getM_szUniqueID());
        rp.put("app_name", "xqyz");
        rp.put("app_version", getString(R.string.app_version));

        Log.d("URL", rp.toString());
        client.get(user_logout, rp, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is decoded with the platform default charset and read as JSON.
                    // optInt returns 0 when code is missing, so a body without it is logged as
                    // success, and any other code is logged as failure.
                    JSONObject object = new JSONObject(new String(responseBody));
                    if (object.optInt("code") == 0) {
                        Log.i("cc", "用户退出成功");
                    } else {
                        Log.i("cc", "用户退出失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON shows the parser's message as a short toast.
                    Toast.makeText(MoreActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            // Network and HTTP failures get no handling here.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });

    }

    //**************获取手机设备号****************************//
    TelephonyManager tm;

    /**
     * Concatenates the IMEI, a short build-derived id, ANDROID_ID, the Wi-Fi MAC and the Bluetooth
     * MAC, hashes the text with MD5 and returns the 16-byte digest as 32 uppercase hex characters.
     * A null from any of these string sources becomes the text null in the concatenation.
     */
    public String getM_szUniqueID() {
        String m_szUniqueID = "";
        String m_szImei = tm.getDeviceId(); // 获取Imei
        // A fixed "35" followed by 13 digits, each the length of one Build field modulo 10, e.g. a
        // BOARD of length 7 adds 7 and a MODEL of length 12 adds 2.
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10);
        String m_szAndroidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
        BluetoothAdapter m_BluetoothAdapter = null; // Local Bluetooth adapter
        m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String m_szBTMAC = m_BluetoothAdapter.getAddress();
        // The parts are joined in this fixed order, so the same inputs always give the same hash.
        String m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID + m_szWLANMAC + m_szBTMAC;
        // compute md5
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
        // get md5 bytes
        byte p_md5Data[] = m.digest();
        // create a hex string
        for (int i = 0; i < p_md5Data.length; i++) {
            // Masking with 0xFF maps the signed byte to 0..255. Values up to 0xF get a leading
            // zero so each byte yields two digits, e.g. 0x0A becomes 0a, and then 0A after
            // toUpperCase.
            int b = (0xFF & p_md5Data[i]);
            // if it is a single digit, make sure it have 0 in front (proper
            // padding)
            if (b <= 0xF) m_szUniqueID += "0";
            // add number to string
            m_szUniqueID += Integer.toHexString(b);
        }   // hex string to uppercase
        m_szUniqueID = m_szUniqueID.toUpperCase();
        Log.d("URL", m_szUniqueID);
        return m_szUniqueID;
    }
}
