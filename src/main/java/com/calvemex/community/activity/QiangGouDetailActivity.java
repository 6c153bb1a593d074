/*
 * Shows one flash-sale item, identified by the panicBuyId intent extra, lets the signed-in user
 * pay for it, and shows the user's voucher code once it has been bought. onCreate reads the id and
 * preferences and binds the views. Every onResume sends two independent asynchronous posts:
 * requestData parses the detail into the shared entity field and renders it, and checkStatus looks
 * for this id among the user's purchases and locks the buy button. A buy tap runs isAllow, then
 * checkQianggouAuthority, whose server reply goes through buyHandler to showPayDialog and then
 * payOrder. payOrder reads entity and selectedIndex and hands off to either PayUtil or Weixinpay.
 */
package com.calvemex.community.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.sliding.AbSlidingPlayView;
import com.alipay.PayUtil;
import com.alipay.Product;
import com.alipay.Result;
import com.chat.ourtownchat.util.DateUtil;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.QiangGouDetaiEntity;
import com.calvemex.community.entity.QiangGouDetailImgUrls;
import com.calvemex.community.entity.QiangGouDetailInfo;
import com.calvemex.community.entity.QiangGouDetailShop;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.widget.CustomIosDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城抢购界面
 */
public class QiangGouDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG                 = "QiangGouDetailActivity";
    /**
     * Defaults to 0 when the extra is absent. It is sent to all three server calls and compared
     * with each "id" in checkStatus.
     */
    private              int    panicBuyId;
    /**
     * Holds whatever SharePreferenceUtil.getUserName returns; it is embedded in the payment
     * subject and body in payOrder.
     */
    private              String myId;
    private LoadingWaitUtil  lodUtil;
    /**
     * Position picked in the pay dialog: 0 sends payOrder to PayUtil, 1 to Weixinpay, and any
     * other value makes payOrder do nothing.
     */
    private              int selectedIndex;
    /**
     * The order must match selectedIndex: position 0 is the PayUtil route and position 1 is the
     * WeChat route.
     */
    final                String[]        payType      = {"支付宝", "微信"};
    private              SharePreferenceUtil spData;                                         //获取存储中的值

    private LinearLayout back_btn;
    private TextView headLine, tvGoodName, tvStorePlace, tvUseTime, intro, originalPrice, panicBuyPrice, endTime, remark;
    private Button   qiangBtn;

    private ImageView ivCallPhone;                          //拨打商家电话
    private TextView  qiangGouNum;                          //抢购的券码
    private TextView  qiangGouMa;                           //券码标题
    private RelativeLayout qiangGouRlt;

    private TextView storeAdd, restNumber,verify;//商家地址，剩余数量

    private LinearLayout imgUrls;

    private AbSlidingPlayView mSlidingPlayView;        //顶部滑动的大图

    /**
     * Always set to two thirds of screenWidth, both for the slider and for each detail image.
     */
    private int disHeight;

    /**
     * Null until a detail response parses; a failed parse sets it back to null. payOrder and the
     * phone tap check for null before reading it.
     */
    private QiangGouDetaiEntity entity;

    private String userId = "&userName=";

    //拨打电话
    public static void call(Context ctx, String phoneNum) {
        // ACTION_CALL dials at once without showing the dialer; on Android this needs the
        // CALL_PHONE permission, otherwise startActivity throws a SecurityException.
        ctx.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum)));
    }


    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(android.os.Message msg) {
            Result result = new Result((String) msg.obj);

            switch (msg.what) {
                case 1:
                    if (result.isPaySuccess()) {
                        qiangBtn.setClickable(false);
                        qiangBtn.setBackgroundColor(Color.GRAY);
                        qiangBtn.setText("已抢购");
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView looks up views, and initView must run before
        // initPlayView, because initPlayView resizes mSlidingPlayView.
        setContentView(R.layout.activity_qianggoudetail);
        lodUtil = new LoadingWaitUtil(this);
        panicBuyId = getIntent().getIntExtra("panicBuyId", 0);
        Log.i(TAG,"panicBuyId-->"+panicBuyId);
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        myId = spData.getUserName();
        initView();
        initPlayView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just in onCreate, so coming back from a payment app re-reads
        // the remaining count and may reveal the voucher code. The two requests may finish in
        // either order.
        requestData();
        checkStatus();   //在onResume中查询 动态取得该用户买的抢购 动态显示券码
    }

    //循环播放
    private void initPlayView() {
        // 按屏幕宽度计算高度
        disHeight = screenWidth * 2 / 3;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, disHeight);
        mSlidingPlayView.setLayoutParams(params);
        //设置水平位置
        mSlidingPlayView.setNavHorizontalGravity(Gravity.RIGHT);
    }

    private void initView() {
        originalPrice = (TextView) findViewById(R.id.textView_originalPrice);
        panicBuyPrice = (TextView) findViewById(R.id.textView_panicBuyPrice);
        endTime = (TextView) findViewById(R.id.textView_endTime);                 //结束时间
        intro = (TextView) findViewById(R.id.textView_intro);                     //图文详情

        tvStorePlace = (TextView) findViewById(R.id.activity_qiangou_detail_store_place);    //商家地址
        ivCallPhone = (ImageView) findViewById(R.id.activity_qiangou_detail_call_phone);     //拨打电话的imgeview
        qiangGouNum = (TextView) findViewById(R.id.textView_qianggouNum);
        qiangGouRlt = (RelativeLayout) findViewById(R.id.rlt_qianggouma);                     //券码控制显示的relativelayout
        verify = (TextView) findViewById(R.id.textView_verify);                               //验证标签

        remark = (TextView) findViewById(R.id.textView_remark);                               //抢购备注
        qiangGouMa = (TextView) findViewById(R.id.textView_qianggouma);                       //抢购券码的标题

        mSlidingPlayView = (AbSlidingPlayView) findViewById(R.id.mAbSlidingPlayView);

        qiangBtn = (Button) findViewById(R.id.button_qiang);                                    //抢购按钮
        qiangBtn.setOnClickListener(this);
        tvUseTime = (TextView) findViewById(R.id.activity_qiangoou_detail_use_time);
        back_btn = (LinearLayout) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        headLine = (TextView) findViewById(R.id.title);
        tvGoodName = (TextView) findViewById(R.id.goods_name);
        imgUrls = (LinearLayout) findViewById(R.id.linearLayout_imgUrls);                       //抢购图片
        ivCallPhone.setOnClickListener(this);
        restNumber = (TextView) findViewById(R.id.activity_qiangoou_detail_restnumber);         //剩余数量
    }


    //请求抢购详情
    private void requestData() {

        String postUrl = DConfig.getQianggouGoddsDetail("bottom/PanicBuyController/queryPanicBuyDetailByCustomer.do");
        RequestParam params = new RequestParam();
        params.put("panicBuyId", panicBuyId + "");
        Logger.d("tag", "url is " + postUrl);
        // A loading dialog is shown while the request runs. A non-empty body is parsed into
        // entity. If parsing fails, entity becomes null, the screen keeps its old text, and pay
        // and call taps then do nothing.
        AbHttpUtil.getInstance(this).post(postUrl, params, new AbStringHttpResponseListener() {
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
                Logger.d("tag", "content is " + content);
                if (!TextUtils.isEmpty(content)) {
                    entity = parseJsonResult(content);
                    if (entity != null)
                        showData(entity);
                }
            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                super.onFailure(statusCode, content, error);
                // The loading dialog is cancelled here as well as in onFinish.
                lodUtil.cancelAlertDialog();
            }
        });
    }

    private boolean checkStatus = false;


    private boolean isSellDone = false;
    private boolean isTimeOver = false;

    /**
     * Dispatches on the server's "result" code: 0 opens the payment chooser, 1 to 5 toast the
     * server's message, and 1000 is a local code sent when the request fails. Any other code is
     * ignored without feedback. The handler is created with the activity on the main thread, so
     * the toasts and the dialog run there.
     */
    private Handler buyHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showPayDialog();
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    String msgStr = msg.getData().getString("msg");
                    Toast.makeText(QiangGouDetailActivity.this, msgStr, Toast.LENGTH_SHORT).show();
                    break;
                case 1000:
                    Toast.makeText(QiangGouDetailActivity.this, "服务出错！请重新尝试！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private boolean checkQianggouAuthority() {

        // Posts the item id and the stored user id. Only a reply whose "status" is 0 reaches
        // buyHandler; any other status, or a body that is not valid JSON, produces no visible
        // result.
        final String url = DConfig.getQianggouGoddsDetail("bottom/PanicBuyController/checkPanicBuyByUserIdAndId.do");
        RequestParam params = new RequestParam();
        params.put("id", panicBuyId + "");            //panicBuyId
        spData.getMobilePhone();
        params.put("userId", spData.getUserId());
        checkStatus = false;
        AbHttpUtil.getInstance(this).post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int status = jsonObject.optInt("status");
                    if (status == 0) {
                        Message mess = new Message();
                        Bundle data = new Bundle();

                        int result = jsonObject.optInt("result");

                        data.putString("msg", jsonObject.optString("message"));

                        // The server's integer "result" becomes the message code, and the text in
                        // "message" travels in the Bundle under "msg" for the toast cases.
                        mess.what = result;
                        mess.setData(data);
                        buyHandler.sendMessage(mess);
                    }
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
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                super.onFailure(statusCode, content, error);
                lodUtil.cancelAlertDialog();
                // Network failure turns into code 1000, which shows the generic retry toast.
                buyHandler.sendEmptyMessage(1000);
            }
        });

        return checkStatus;
    }

    private void showPayDialog() {
        // The first payment option is preselected in the list, but selectedIndex only changes when
        // the user taps a row. Only the positive button leads to a payment; closing the dialog any
        // other way pays nothing.
        Dialog dialog = new AlertDialog.Builder(this)
                .setPositiveButton("立即支付", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        payOrder();
                    }
                })

                .setSingleChoiceItems(payType, 0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedIndex = which;
                    }
                })
                .create();

        dialog.show();

    }

    private void payOrder() {
        if (entity == null) return;
        // The item id is taken from the parsed entity, not from panicBuyId.
        int panicId = entity.getInfo().getId();
        if (selectedIndex == 0) {
            Product product = new Product();
            //商户网站唯一订单号
            product.setOrderId(panicId + "_" + spData.getUserId() + "_" + spData.getHouseId() + "_" + entity.getInfo().getShopId());                    //抢购id/用户id/小区id/商家id
            //商品名称
            product.setSubject(panicId + "_" + entity.getInfo().getTitle() + "_抢购_" + myId + "_安卓");  //抢购id/抢购名称/抢购/手机号/系统类型
            //商品详情
            product.setBody(panicId + "_" + entity.getInfo().getTitle() + "_抢购_" + myId + "_安卓");   //抢购id/抢购名称/抢购/手机号/系统类型
            //商品金额
            product.setPrice(entity.getInfo().getPanicBuyPrice() + "");
            //支付宝回调路径
            String url = "http://" + DConfig.IP + "/shopmycellapp/control/bottom/PanicBuyController/returnValue.do";
            product.setCallBackUrl(url);
            //支付类型：抢购
            product.setType(2);

            // mHandler is passed along; its case 1 is what turns the button into the bought state.
            new PayUtil(this, mHandler).pay(product);
        } else if (selectedIndex == 1) {//微信
            Weixinpay(panicId + "_" + spData.getUserId() + "_" + spData.getHouseId() + "_" + entity.getInfo().getShopId());
        }
    }

    //微信
    private void Weixinpay(String id) {
        RequestParam param = new RequestParam();
        // Adds "_3_" and the current time in milliseconds to the order string, giving something
        // like "12_34_5_6_3_<millis>", so each attempt sends a different id.
        param.put("id", id + "_3_" + System.currentTimeMillis());        //抢购id/用户id/小区id/商家id/3/时间戳
        param.put("body", "抢购:" + entity.getInfo().getId() + "_" + entity.getInfo().getTitle());        //抢购：抢购id_抢购名称
        // Sent in the same string form as the price in the other branch.
        param.put("fee", entity.getInfo().getPanicBuyPrice() + "");
        String url = DConfig.getUrl("user/userController/weixinPrepay.do");
        AbHttpUtil.getInstance(this).post(url, param, new AbStringHttpResponseListener() {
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
                    Logger.i("Get 请求返回成功JSON值：", content);
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject jsonObj = new JSONObject(content);
                        int status = jsonObj.optInt("status");
                        String msg = jsonObj.optString("message");
                        if (status == 0) {
                            // If "result" is missing, object is null and the next line throws a
                            // NullPointerException. getString("appid") throws when the key is
                            // absent. Both end in the catch below, which toasts the exception
                            // message.
                            JSONObject object = jsonObj.optJSONObject("result");
                            String appId = object.getString("appid");
                            PayReq req = new PayReq();
                            req.appId = appId;                                            //微信开放平台审核通过的应用APPID
                            req.nonceStr = object.optString("nonce_str");                 //随机字符串
                            req.packageValue = object.optString("packageValue");
                            req.partnerId = object.optString("mch_id");                   //微信支付分配的商户号
                            req.prepayId = object.optString("prepay_id");                 //微信返回的支付交易会话ID
                            req.timeStamp = object.optString("timeStamp");                //时间戳
                            req.sign = object.optString("sign");                          //签名
                            // The API is created without an app id and then registered with the id
                            // from the server before sendReq, so the request carries that
                            // registered id.
                            IWXAPI msgApi = WXAPIFactory.createWXAPI(QiangGouDetailActivity.this, null);   //WXAPIFactory类提供创建IWXAPI实例的方法
                            msgApi.registerApp(appId);
                            //调起微信支付
                            msgApi.sendReq(req);
                        } else {
                            // A non-zero status shows the server's "message" as a long toast
                            // instead of starting a payment.
                            ToastUtil.showLong(QiangGouDetailActivity.this, msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showLong(QiangGouDetailActivity.this, e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // The error message is toasted before the loading dialog is cancelled.
                ToastUtil.showShort(QiangGouDetailActivity.this, error.getMessage());
                lodUtil.cancelAlertDialog();
                super.onFailure(statusCode, content, error);
            }
        });
    }


    @SuppressLint("NewApi")
    private void showData(QiangGouDetaiEntity entity) {

        headLine.setText(entity.getShop().getShopName());
        panicBuyPrice.setText("¥" + entity.getInfo().getPanicBuyPrice());
        originalPrice.setText("原价:" + entity.getInfo().getOriginalPrice());

        tvUseTime.setText(DateUtil.getShortNormalTime(entity.getInfo().getStartTime()) + "--"                   //使用时间
                + DateUtil.getShortNormalTime(entity.getInfo().getEndTime()));

        intro.setText(entity.getInfo().getIntro());                 //图文详情

        tvStorePlace.setText(entity.getShop().getShopAddress());       //商家地址


        // For example, 3 left of 10 shows "剩余数量:3/10".
        restNumber.setText("剩余数量:" + entity.getInfo().getProductRestNum() + "/" + entity.getInfo().getProductMaxNum());  //剩余数量

        remark.setText("备注：\n" + entity.getInfo().getRemark());
        tvGoodName.setText(entity.getInfo().getTitle());

        // Clearing first keeps repeated onResume refreshes from stacking slides; exactly one slide
        // is added on each call.
        mSlidingPlayView.removeAllViews();
        // getString can return the text "null" for a JSON null, so both an empty value and that
        // text fall through to the placeholder drawable.
        if (!TextUtils.isEmpty(entity.getInfo().getSmallPicPath()) && !"null".equals(entity.getInfo().getSmallPicPath())) {
            View mPlayView = mInflater.inflate(R.layout.play_view_item, null);
            ImageView mPlayImage = (ImageView) mPlayView.findViewById(R.id.mPlayImage);
            TextView mPlayText = (TextView) mPlayView.findViewById(R.id.mPlayText);
            mPlayText.setText("");
            // The caption overlay is hidden, which is why the caption is set to an empty string.
            mPlayView.findViewById(R.id.layout).setVisibility(View.INVISIBLE);
            // The image address is F_PHOTO_URL with smallPicPath appended directly.
            BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + entity.getInfo().getSmallPicPath(), mPlayImage);
            mSlidingPlayView.addView(mPlayView);
        } else {
            View mPlayView = mInflater.inflate(R.layout.play_view_item, null);
            ImageView mPlayImage = (ImageView) mPlayView.findViewById(R.id.mPlayImage);
            TextView mPlayText = (TextView) mPlayView.findViewById(R.id.mPlayText);
            mPlayText.setText("");
            mPlayView.findViewById(R.id.layout).setVisibility(View.INVISIBLE);
            mPlayImage.setBackgroundResource(R.drawable.no_group);
            mSlidingPlayView.addView(mPlayView);
        }
        // The navigation strip is hidden because the slider never holds more than one slide.
        mSlidingPlayView.HideNavLinearLayout();

        // Gallery base address; each imgUrl is appended to it with no separator added.
        String url = "http://" + DConfig.IP + "/shopmycellapp/upload";
        ArrayList<QiangGouDetailImgUrls> list = entity.getImgUrls();
        // Emptied before refilling so a refresh replaces the gallery instead of adding to it.
        imgUrls.removeAllViews();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {

                ImageView imageView = new ImageView(this);
                imageView.setPadding(0, 5, 0, 0);

                BaseApplication.mInstance.display(url + list.get(i).getImgUrl(), imageView);

                // Every gallery image gets the same screenWidth × two-thirds box, and FIT_XY
                // stretches it into that box whatever its real aspect ratio. The RelativeLayout
                // params are copied into plain ViewGroup params because the parent is a
                // LinearLayout.
                disHeight = screenWidth * 2 / 3;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, disHeight);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(params));
                imgUrls.addView(imageView);
            }
        }
    }

    //此法只是自适应本地图片的显示，并不支持对图片的加载显示
    private void showScaledImage(Bitmap bm, int screenWidth, ImageView imageView) {
        // Keeps the bitmap's aspect ratio at the given width; for example, a 400×300 bitmap at
        // width 1080 gives a rate of 0.75 and a height of 810. The screenWidth parameter hides the
        // field of the same name.
        int newW = screenWidth;
        float baseH = bm.getHeight();
        float baseW = bm.getWidth();
        int newH = 0;
        float rate = baseH / baseW;
        newH = (int) (screenWidth * rate);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(newW, newH));
        imageView.setImageBitmap(bm);
    }

    private void showDialog() {
        // Explains why buying is refused. The positive button has no listener attached.
        CustomIosDialog.Builder builder = new CustomIosDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage(R.string.certifity_no);

        builder.setPositiveButton(R.string.sure, null);
        builder.create().show();
    }

    private boolean isAllow() {
        boolean isAllow = false;
        // Allowed only when the certification flag is not the string "2" and the stored cell code
        // equals the stored house id. Otherwise the explanation dialog is shown as a side effect
        // and false is returned.
        if (!"2".equals(spData.getCertificationFlag()) && spData.getCellCode() == spData.getHouseId()) {        //认证标志不为2且所属小区为当前小区
            isAllow = true;
        } else {
            showDialog();
            isAllow = false;
        }
        return isAllow;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn: {//返回
                this.finish();
                break;
            }
            case R.id.button_qiang: {// 购买
                // The returned boolean is ignored; what happens next depends on the server reply
                // reaching buyHandler.
                if (isAllow())
                    checkQianggouAuthority();
                break;
            }
            case R.id.activity_qiangou_detail_call_phone: {
                // Before the detail has loaded, or after a failed parse, the tap does nothing.
                if (entity == null) break;
                // As with the picture path, a JSON null can arrive as the text "null", so it is
                // treated like an empty number.
                if (TextUtils.isEmpty(entity.getShop().getTelephone()) || "null".equals(entity.getShop().getTelephone())) {            //拨打商家电话

                    ToastUtil.showShort(this, "商家未预留电话");
                    return;
                }
                call(this, entity.getShop().getTelephone());

                break;
            }

            default:
                break;
        }
    }

    //json的解析
    private QiangGouDetaiEntity parseJsonResult(String content) {

        QiangGouDetaiEntity entity = new QiangGouDetaiEntity();
        try {
            JSONObject jsonObject = new JSONObject(content);
            String code = jsonObject.optString("code");
            entity.setCode(code);
            ArrayList<QiangGouDetailImgUrls> imgUrls = new ArrayList<QiangGouDetailImgUrls>();
            // isNull is true both for a missing key and for a JSON null, and both leave the image
            // list null. An empty array gives an empty list.
            if (jsonObject.isNull("imgUrls")) {
                imgUrls = null;
            } else {
                JSONArray jsonImgUrls = jsonObject.getJSONArray("imgUrls");
                for (int i = 0; i < jsonImgUrls.length(); i++) {
                    JSONObject obj = jsonImgUrls.getJSONObject(i);
                    QiangGouDetailImgUrls imgUrl = new QiangGouDetailImgUrls();
                    imgUrl.setId(obj.getInt("id"));
                    imgUrl.setPanicBuyId(obj.getInt("panicBuyId"));
                    imgUrl.setImgUrl(obj.getString("imgUrl"));
                    imgUrls.add(imgUrl);
                }
            }

            entity.setImgUrls(imgUrls);

            QiangGouDetailInfo info = new QiangGouDetailInfo();
            JSONObject jsonInfo = jsonObject.getJSONObject("info");
            info.setId(jsonInfo.getInt("id"));
            info.setShopId(jsonInfo.getInt("shopId"));
            info.setHouseId(jsonInfo.getInt("houseId"));
            info.setUserid(jsonInfo.getInt("userid"));
            info.setSmallPicPath(jsonInfo.getString("smallPicPath"));
            info.setTitle(jsonInfo.getString("title"));
            info.setOriginalPrice(jsonInfo.getDouble("originalPrice"));
            info.setDiscount(jsonInfo.getDouble("discount"));
            info.setPanicBuyPrice(jsonInfo.getDouble("panicBuyPrice"));
            info.setProductMaxNum(jsonInfo.getInt("productMaxNum"));
            info.setProductRestNum(jsonInfo.getInt("productRestNum"));
            info.setIntro(jsonInfo.getString("intro"));
            info.setStartTime(jsonInfo.getLong("startTime"));
            info.setEndTime(jsonInfo.getLong("endTime"));
            info.setCreateTime(jsonInfo.getLong("createTime"));
            info.setRemark(jsonInfo.getString("remark"));
            info.setStatus(jsonInfo.getInt("status"));

            entity.setInfo(info);

            QiangGouDetailShop shop = new QiangGouDetailShop();
            JSONObject jsonShop = jsonObject.getJSONObject("shop");
            shop.setShopId(jsonShop.getInt("shopId"));
            shop.setHouseId(jsonShop.getInt("houseId"));
            shop.setShopName(jsonShop.getString("shopName"));
            shop.setCategory(jsonShop.getInt("category"));
            shop.setCategoryList(jsonShop.getString("categoryList"));
            shop.setShopAddress(jsonShop.getString("shopAddress"));
            shop.setTelephone(jsonShop.getString("telephone"));
            shop.setTelephone2(jsonShop.getString("telephone2"));
            shop.setLng(jsonShop.getString("lng"));
            shop.setLat(jsonShop.getString("lat"));
            shop.setCity(jsonShop.getString("city"));
            shop.setCityCode(jsonShop.getInt("cityCode"));
            shop.setProvince(jsonShop.getString("province"));
            shop.setDistrict(jsonShop.getString("district"));
            shop.setStreet(jsonShop.getString("street"));
            shop.setStreetNum(jsonShop.getString("streetNum"));
            shop.setShopDesc(jsonShop.getString("shopDesc"));
            shop.setLogoPath(jsonShop.getString("logoPath"));
            shop.setWebsite(jsonShop.getString("website"));
            shop.setStarLevel(jsonShop.getInt("starLevel"));
            shop.setFlag(jsonShop.getInt("flag"));

            entity.setShop(shop);

        } catch (JSONException e) {
            e.printStackTrace();
            // Returning null makes requestData clear entity and skip showData.
            return null;
        }

        return entity;
    }


    //查询该用户已抢购的记录，已抢购时显示券码
    private void checkStatus() {
        // Posts the stored mobile phone number as "userName" and looks for this item in the
        // returned "infos". No loading dialog is shown. When nothing matches, the button is not
        // reset, so a bought state shown earlier stays.
        String url = DConfig.getQianggouGoddsDetail("bottom/PanicBuyController/refreshPanicBuyInCustomerCenter.do");
        RequestParam param = new RequestParam();
        param.put("userName", spData.getMobilePhone());
        Logger.d("tag", "userId is " + spData.getMobilePhone());
        AbHttpUtil.getInstance(this).post(url, param, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONArray jsonArray = new JSONObject(content).optJSONArray("infos");
                    // optJSONArray gives null when "infos" is missing, and the loop condition then
                    // ends the loop before any element is read.
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Only the first record whose id equals panicBuyId is used; break stops
                        // the scan there.
                        if (panicBuyId == object.optInt("id")) {
                            qiangBtn.setClickable(false);

                            qiangBtn.setBackgroundColor(Color.GRAY);
                            qiangBtn.setText("已抢购");

                            qiangGouMa.setVisibility(View.VISIBLE);
                            qiangGouRlt.setVisibility(View.VISIBLE);

                            qiangGouNum.setText(object.optString("panicCode"));

                            // Any useFlag other than "1" leaves the verify label with its existing
                            // text.
                            if(object.optString("useFlag").equals("1")){
                                verify.setText("已验证");
                            }
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                super.onFailure(statusCode, content, error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });


    }

}
