/*
 * Shows a form where the user rates an order with stars and written text, then posts the rating to
 * the server's order-comment endpoint. A submit click checks that stars are set and text is
 * present before the request goes out. The request adds the order id from the launching intent and
 * the user's name and house code from stored preferences. On a zero status, the activity returns
 * the rating and the original position to its caller as RESULT_OK and closes.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderEvaluateActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.back_btn)
    LinearLayout back_btn;

    @ViewInject(R.id.evaluteSubmit)
    private TextView evaluteSubmit;

    @ViewInject(R.id.evalute)
    private EditText contentTxt;

    @ViewInject(R.id.ratingBar)
    private RatingBar ratingBar;

    /**
     * 订单号
     */
    private String orderId;
    /**
     * Taken from the launching intent, defaulting to 0, and returned unchanged in the result so
     * the caller can tell which entry was rated.
     */
    private int position;
    private SharePreferenceUtil spData;
    private LoadingWaitUtil lodUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evaluate_activity);
        // Binds the annotated view fields. This must run before initView, which uses title,
        // back_btn and evaluteSubmit.
        ViewUtils.inject(this);
        lodUtil = new LoadingWaitUtil(this);

        // Reads the "DATA_MYHOUSE" preferences, which supply the commentUser and houseId request
        // values.
        spData = new SharePreferenceUtil(this,"DATA_MYHOUSE");

        // Sent to the server as given. If the extra is absent, this is null.
        orderId = getIntent().getStringExtra("orderId");
        position = getIntent().getIntExtra("position",0);

        initView();
    }

    private void initView() {
        title.setText("订单评价");
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        evaluteSubmit.setOnClickListener(this);
    }

    /**
     * 保存评价
     */
    private void sendRequestForInsertEvalute(String content,String level) {

        RequestParam rp = new RequestParam();
        rp.put("orderId", orderId);
        rp.put("commentContent",content);
        rp.put("starLevel", level);
        rp.put("commentUser", spData.getRealName());
        rp.put("houseId",String.valueOf(spData.getCellCode()));
        // The listener shows the loading dialog in onStart and hides it in onFinish, so the dialog
        // brackets both the success and the failure paths.
        AbHttpUtil.getInstance(this).post(
                DConfig.getUrl("orderItem/orderItemCommentController/add.do"), rp,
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
                            if (!TextUtils.isEmpty(content)) {
                                JSONObject jsonObject = new JSONObject(content);
                                int status = jsonObject.optInt("status");
                                // Only status 0 counts as success. The toast then shows the
                                // server's own message rather than a fixed text.
                                if (status == 0) {
                                    String msg=jsonObject.optString("message");
                                    ToastUtil.showShort(OrderEvaluateActivity.this,msg);

                                    Intent intent=new Intent();
                                    // Reads the star rating again as a float at response time,
                                    // instead of reusing the level string that was sent.
                                    intent.putExtra("level",ratingBar.getRating());
                                    intent.putExtra("position",position);
                                    setResult(RESULT_OK,intent);
                                    finish();
                                }else{
                                    // A non-zero status gets a fixed failure toast. An empty
                                    // response body shows nothing and leaves the screen open.
                                    ToastUtil.showShort(OrderEvaluateActivity.this,"评价失败！");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                                          Throwable error) {
                        super.onFailure(statusCode, content, error);
                        // On transport failure, shows the throwable's message and leaves the
                        // screen open so the user can resubmit.
                        ToastUtil.showShort(OrderEvaluateActivity.this,
                                error.getMessage());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int vID = v.getId();
        switch (vID) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.evaluteSubmit:
                String content = contentTxt.getText().toString();
                // The float rating becomes text, for example 3.5f gives "3.5", and an untouched
                // bar gives 0f, which becomes "0.0".
                String level= String.valueOf(ratingBar.getRating());
                // "0.0" means no stars were chosen, so submission stops here. This star check runs
                // before the content check, so its message wins when both are missing.
                if(StringUtils.isEmpty(level)||"0.0".equals(level)){
                    showToast("请输入评价星级！");
                    return;
                }
                // Whitespace-only text is not trimmed here. Whether it passes depends on
                // StringUtils.isEmpty.
                if(StringUtils.isEmpty(content)){
                    showToast("请输入评价内容！");
                    return;
                }
                sendRequestForInsertEvalute(content,level);
                break;
            default:
                break;
        }
    }
}
