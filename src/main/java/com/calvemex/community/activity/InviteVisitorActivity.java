/*
 * Registers a visitor's car. The owner's name, phone and plate are read from the form, and the car
 * type is the spinner position. The request expires one day after the screen was opened. onCreate
 * calls initView first because initData and initClick use the views it finds. On send, the fields
 * are checked in turn, and if they pass, a POST goes to the car whitelist add endpoint with the
 * stored house id and user id. The server's message is then shown as a toast.
 */
package com.calvemex.community.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.chat.ourtownchat.util.ToastUtil;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.NumberUtils;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteVisitorActivity extends Activity implements View.OnClickListener{

    private TextView send;
    private TextView date;
    private EditText carNumber, carUser, userPhone;
    private Spinner carTypeId;
    private LinearLayout llMore;

    /**
     * Expiry time built once in initData; a screen left open keeps the time computed when it was
     * created.
     */
    private String dateStr;
    /**
     * Spinner position kept as a string; "0" matches the first item, so a value exists even before
     * any selection event.
     */
    private String carType = "0";

    private LoadingWaitUtil lodUtil;
    private SharePreferenceUtil spData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_visitor);
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        lodUtil = new LoadingWaitUtil(this);

        initView();
        initData();
        initClick();
    }

    private void initClick() {
        carTypeId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("spinner", ":" +position);
                // The zero-based position becomes the car type, so the third item sends "2".
                carType = "" +position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initView() {
        carUser = (EditText) findViewById(R.id.activity_invite_visitor_user_name);
        userPhone = (EditText) findViewById(R.id.activity_invite_visitor_link_func);
        carNumber = (EditText) findViewById(R.id.activity_invite_visitor_car_number);
        carTypeId = (Spinner) findViewById(R.id.activity_invite_visitor_car_typeid);
        date = (TextView) findViewById(R.id.activity_invite_visitor_expiration_date);
        send = (TextView) findViewById(R.id.activity_invite_visitor_send);
        send.setOnClickListener(this);
        llMore = (LinearLayout) findViewById(R.id.activity_invite_visitor_car_more);
    }

    private void initData() {
        Calendar calendar = Calendar.getInstance();
        // 有效期到次日同一时刻
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get the usual month number.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // Minutes are not zero-padded, so hour 9 and minute 5 display as "9:5".
        date.setText("有效日期:"+year+"年"+month+"月"+day+"日"+hour+":"+minute);
        // The parts are joined as year-month-day hour:minute:second without padding, for example
        // month 3, day 5, 9:05:07 gives "-3-5 9:5:7" after the year, and AbStrUtil.dateTimeFormat
        // turns that into the value sent as endTime.
        dateStr = AbStrUtil.dateTimeFormat(year + "-" + month + "-" +day + " " + hour + ":" + minute + ":" + second);
        Log.d("InviteVisitorActivity", ":::" + dateStr.replace("-", "/"));
    }

    public void onClickBack(View view){
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_invite_visitor_send:
                sendForRequestInviteVisitor();
                break;
        }
    }

    /**
     * Checks run in the order name, phone, plate and car type, and the first failure shows a toast
     * and returns before any request is built.
     */
    private void sendForRequestInviteVisitor() {
        String url = DConfig.getUrl("carWhite/carWhiteController/add.do");
        RequestParam param = new RequestParam();
        String name = carUser.getText().toString().trim();
        String carNumberStr = carNumber.getText().toString().trim();
        String phone = userPhone.getText().toString().trim();

        if (StringUtils.isEmpty(name)) {
            ToastUtil.showToast(this, "车主姓名不能为空！");
            return;
        }

        if (StringUtils.isEmpty(phone)) {
            ToastUtil.showToast(this, "联系方式不能为空！");
            return;
        }


        if (StringUtils.isEmpty(carNumberStr)) {
            ToastUtil.showToast(this, "车牌号不能为空！");
            return;
        }else{
            // A non-empty plate must also pass NumberUtils.checkCarNumber before sending.
            if (!NumberUtils.checkCarNumber(carNumberStr)){
                ToastUtil.showToast(this, "车牌号格式不对！");
                return;
            }
        }

        if(StringUtils.isEmpty(carType)){
            ToastUtil.showToast(this, "车辆型号不能为空！");
            return;
        }
        // The house id sent here comes from getHouseId, and the user id from the same stored
        // preferences.
        param.put("houseId",""+spData.getHouseId());
        param.put("userId", spData.getUserId());
        Log.d("tag", "" + carNumberStr);
        param.put("plateNum", carNumberStr);
        param.put("userName", name);
        param.put("mobilePhone", phone);
        param.put("carType", carType);
        param.put("endTime", dateStr);

        AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbHttpUtil.post(url, param, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);

                Logger.d("tag", "content is " + content);
                try {
                    // The server's "message" field is shown whatever status it carries; a body
                    // that is not JSON is only logged.
                    JSONObject jsonObject1 = new JSONObject(content);
                    String msg = jsonObject1.optString("message");
                    com.calvemex.community.utils.ToastUtil.showShort(InviteVisitorActivity.this, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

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
            public void onFailure(int statusCode, String content, Throwable error) {
                // Shows a fixed retry message instead of the error text; the dialog is closed here
                // and again in onFinish.
                com.calvemex.community.utils.ToastUtil.showShort(InviteVisitorActivity.this, "出错了，请稍后重试！");
                super.onFailure(statusCode, content, error);
                lodUtil.cancelAlertDialog();
            }
        });
    }
}
