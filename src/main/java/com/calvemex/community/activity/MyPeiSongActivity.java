/*
 * Lists the current user's supermarket deliveries for one distribution status, picked from a
 * popup. initView binds the views, builds the adapter over the shared list and fills typeList with
 * the four status choices. requestData posts the stored user id and the status in type, rebuilds
 * list from the "result" array and notifies the adapter. Pull-down, pull-up, picking a status and
 * an OK result from PeiSongActivity all call requestData, and each call reloads the whole list.
 * Tapping a row opens PeiSongActivity for a result with that row's MyPeiSongEntity.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.chat.ourtownchat.util.ToastUtil;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.activity.adapter.MyPeiSongAdapter;
import com.calvemex.community.activity.adapter.PopListViewAdapter;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.MyPeiSongEntity;
import com.calvemex.community.entity.PayTypeEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 配送Activity
 */
public class MyPeiSongActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView listView;
    private List<MyPeiSongEntity> list;
    private MyPeiSongAdapter adapter;
    private SharePreferenceUtil spData;
    private LoadingWaitUtil loadUtil;
    private AbPullToRefreshView mAbPullToRefreshView;

    private LinearLayout rlBack;
    private LinearLayout selector;
    private TextView title;
    private TextView tvAddress;
    /**
     * Status filter sent as distributionStatus; it starts at "1", the id of the first popup entry,
     * and changes only through the popup.
     */
    private String type = "1";
    /**
     * Popup choices built in initView; each PayTypeEntity carries a status code in its pay type id
     * and the label to show in its pay name.
     */
    private ArrayList<PayTypeEntity> typeList = new ArrayList<PayTypeEntity>();
    private PopupWindow pw;

    /**
     * Scratch fields filled for each parsed row inside requestData and then copied into that row's
     * entity; between requests they hold the last row's values.
     */
    private String sendDate;
    private int isComment;
    private int distributionStatus;
    private String goodsIntro;
    private String sendStartTime;
    private String goodsName;
    private String goodsImage;
    private int goodsNum;
    private double goodsPrice;
    private String shopName;
    private long orderId;
    private String sendEndTime;
    private String createTime;
    private String goodsId;

    private int distributionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pei_song);
        // initView must come first because requestData and its callbacks use spData, loadUtil,
        // list, adapter and the pull view, which initView creates; click listeners are attached
        // after the request has been sent.
        initView();
        requestData();
        initClick();
    }

    private void initClick() {
        selector.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        rlBack.setOnClickListener(this);
        tvAddress.setOnClickListener(this);

    }

    private void requestData() {
        // The request has no page or size parameters, so each call asks for every row with the
        // chosen status.
        String url = DConfig.getUrl("goods/goodsDistributionController/list.do");
        RequestParam param = new RequestParam();
        param.put("userId", spData.getUserId());
        param.put("distributionStatus", type);
        Log.d("userId", "" + spData.getUserId());
        AbHttpUtil.getInstance(this).post(url, param, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                // An empty body only shows a toast, and the rows already on screen stay.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast(MyPeiSongActivity.this, "获取数据失败！");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        Log.e("peisong", ":" + content);
                        String status = jsonObject.optString("status");
                        // The status is read with optString, so a numeric 0 in the JSON becomes
                        // "0" and also matches.
                        if (status.equals("0")) {
                            // The list is cleared before parsing, so every call replaces the rows;
                            // an empty result array leaves the list empty.
                            list.clear();
                            // getJSONArray throws if "result" is missing or is not an array; the
                            // catch then redraws the already cleared list, which shows no rows.
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    Log.e("peisong", i + ":" + object);
                                    MyPeiSongEntity entity = new MyPeiSongEntity();

                                    sendDate = object.optString("sendDate");
                                    isComment = object.optInt("isComment");
                                    distributionStatus = object.optInt("distributionStatus");
                                    goodsIntro = object.optString("goodsIntro");
                                    sendStartTime = object.optString("sendStartTime");
                                    distributionId = object.optInt("distributionId");
                                    shopName = object.optString("shopName");
                                    orderId = object.optLong("orderId");
                                    sendEndTime = object.optString("sendEndTime");
                                    createTime = object.optString("createTime");

                                    // Only the last entry of goodsOrderDetailData survives this
                                    // loop. A row with three goods shows the third one's name,
                                    // price, count and image; a row without goods shows none.
                                    goodsNum = 0;
                                    // The goods fields are reset for every row because they are
                                    // shared across iterations; without this, a row with no goods
                                    // would keep the previous row's values.
                                    goodsPrice = 0;
                                    goodsImage = goodsName = goodsId = "";
                                    JSONArray jsonArray1 = object.optJSONArray("goodsOrderDetailData");
                                    // The null check in the loop condition lets rows without
                                    // "goodsOrderDetailData" through with the reset values.
                                    for (int j = 0; jsonArray1 != null && j < jsonArray1.length(); j++) {
                                        JSONObject object1 = jsonArray1.getJSONObject(j);
                                        goodsNum = object1.optInt("productNum");
                                        goodsPrice = object1.optDouble("goodPrice");
                                        goodsImage = object1.optString("goodsImage");
                                        goodsName = object1.optString("goodName");
                                        goodsId = object1.optString("goodId");
                                    }

                                    entity.setGoodsNum(goodsNum);
                                    entity.setGoodsPrice(goodsPrice);
                                    entity.setSendDate(sendDate);
                                    entity.setIsComment(isComment);
                                    entity.setDistributionStatus(distributionStatus);
                                    entity.setGoodsIntro(goodsIntro);
                                    entity.setSendStartTime(sendStartTime);
                                    entity.setGoodsName(goodsName);
                                    entity.setGoodsImage(goodsImage);
                                    entity.setDistributionId(distributionId);
                                    entity.setShopName(shopName);
                                    entity.setOrderId(orderId);
                                    entity.setSendEndTime(sendEndTime);
                                    entity.setCreateTime(createTime);
                                    // Order status code and shop id go straight from the row JSON
                                    // into the entity, not through the scratch fields.
                                    entity.setOrderStatus(object.optString("orderStatusCode"));
                                    entity.setShopId(object.optString("shopId"));
                                    entity.setGoodsId(goodsId);
                                    list.add(entity);
                                }
                            }
                            // Runs for any status-0 response, including an empty array, so a
                            // cleared list is redrawn as empty.
                            adapter.notifyDataSetChanged();
                        } else {
                            // Any other status keeps the previous rows and only shows a toast.
                            ToastUtil.showToast(MyPeiSongActivity.this, "无数据！");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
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
                // Both pull indicators are ended because the same request serves the initial load,
                // pull-down and pull-up.
                mAbPullToRefreshView.onFooterRefreshComplete();
                mAbPullToRefreshView.onHeaderRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                super.onFailure(statusCode, content, error);
                // The dialog is cancelled here as well as in onFinish.
                loadUtil.cancelAlertDialog();
            }
        });

    }

    private void initView() {
        listView = (ListView) findViewById(R.id.activity_my_peisong_listview);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        loadUtil = new LoadingWaitUtil(this);
        list = new ArrayList<MyPeiSongEntity>();

        adapter = new MyPeiSongAdapter(list, MyPeiSongActivity.this);
        listView.setAdapter(adapter);

        rlBack = (LinearLayout) findViewById(R.id.activity_my_peisong_actionbar_back);
        title = (TextView) findViewById(R.id.oderTitle);

        selector = (LinearLayout) findViewById(R.id.trigonLinear);
        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.peisong_mPullRefreshView);

        // Pull-up and pull-down run the same full reload with the current type; no page number is
        // kept.
        mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(AbPullToRefreshView view) {
                requestData();
            }
        });
        mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                requestData();
            }
        });
        // Popup status choices: the ids "1" to "4" are sent as distributionStatus, and the labels
        // (not delivered, delivering, delivered, cancelled) become the title when chosen.
        PayTypeEntity entityPay = new PayTypeEntity();
        entityPay.setPayTypeId("1");
        entityPay.setPayName("未配送");
        typeList.add(entityPay);

        PayTypeEntity entityPay1 = new PayTypeEntity();
        entityPay1.setPayTypeId("2");
        entityPay1.setPayName("配送中");
        typeList.add(entityPay1);

        PayTypeEntity entityPay2 = new PayTypeEntity();
        entityPay2.setPayTypeId("3");
        entityPay2.setPayName("配送完成");
        typeList.add(entityPay2);

        PayTypeEntity entityPay3 = new PayTypeEntity();
        entityPay3.setPayTypeId("4");
        entityPay3.setPayName("配送取消");
        typeList.add(entityPay3);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        Intent intent = new Intent(MyPeiSongActivity.this, PeiSongActivity.class);
        MyPeiSongEntity entity = list.get(position);
        intent.putExtra("peisong", entity);
        // Request code 2 links this launch to the reload in onActivityResult.
        startActivityForResult(intent, 2);


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When PeiSongActivity returns OK for request code 2, the list is fetched again with the
        // current status filter.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            //刷新，重新请求数据
            requestData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_address:
                Intent intent = new Intent(this, MyAddressActivity.class);
                startActivity(intent);
                break;
            case R.id.trigonLinear:
                // A new popup is inflated and shown below the action bar on every tap of the
                // selector.
                View view = getLayoutInflater().inflate(R.layout.wyfee_pop, null);
                pw = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                pw.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.button_bg));
                pw.setAnimationStyle(android.R.style.Animation_Dialog);
                pw.setFocusable(true);
                pw.setTouchable(true);
                RelativeLayout rtl_titlt = (RelativeLayout) findViewById(
                        R.id.activity_my_peisong_actionbar);
                pw.showAsDropDown(rtl_titlt);
                ListView lv = (ListView) view.findViewById(R.id.lv_pop);
                lv.setAdapter(new PopListViewAdapter(this, typeList));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Picking an entry closes the popup, shows its label as the title, stores
                        // its id in type and reloads; for example, the third entry sends
                        // distributionStatus "3".
                        PayTypeEntity entity = typeList.get(position);
                        pw.dismiss();
                        title.setText(entity.getPayName());
                        type = entity.getPayTypeId();
                        requestData();

                    }
                });
                break;
            case R.id.activity_my_peisong_actionbar_back:
                finish();
                break;
        }

    }

}
