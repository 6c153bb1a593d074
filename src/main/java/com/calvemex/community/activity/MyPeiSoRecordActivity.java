/*
 * Shows the delivery records of one order in a pull-to-refresh list. The order is either a
 * supermarket goods order (type 1) or a group-buy order (any other type). onCreate binds the
 * views, and initView reads the order id from the "PSENTITY" extra and wires the list and pull
 * handlers; page 1 is then requested. sendRequestPsRecord posts to an endpoint chosen by type and
 * parses the "result" array into PeiSongEntity rows. Depending on clearFlag it replaces or extends
 * the shared list, then hands the list to the adapter on the UI thread. Tapping a row opens
 * GroupPsWuliuActivity unless the row's distribution status rules it out.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.app.Macro;
import com.calvemex.community.entity.MyGoodsOrderEntity;
import com.calvemex.community.entity.PeiSongEntity;
import com.calvemex.community.entity.TuangouInfoEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.viewcomponent.MyPsRecordItemAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:
 * 配送记录Activity（这个配送记录只有拼团和超市走，共用Item只是参数不同而已！）
 */
public class MyPeiSoRecordActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static String TAG = "MyPeiSoRecordActivity";
    @ViewInject(R.id.back_btn)
    private LinearLayout backBtn;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.groupBuyListView)
    private ListView listView;
    @ViewInject(R.id.group_btn)
    private ImageButton group_btn;
    @ViewInject(R.id.mPullRefreshView)
    private AbPullToRefreshView mAbPullToRefreshView;
    // 是不是重置数据
    private boolean clearFlag = true;
    /**
     * Rows shown on screen; this same list object is given to MyPsRecordItemAdapter and to
     * refreshAdapter, and onSuccess clears or appends to it in place.
     */
    private List<PeiSongEntity> list = new ArrayList<PeiSongEntity>();
    /**
     * Last page whose rows were added to list; pull-up requests page + 1 from it and pull-down
     * resets it to 1.
     */
    private int page = 1;
    private MyPsRecordItemAdapter adapter;
    private SharePreferenceUtil spData;
    private LoadingWaitUtil lodUtil;
    /**
     * Read from the "type" extra with default 0, so a missing extra takes the group-buy branch
     * everywhere.
     */
    private int type; // 超市（1）  拼团（其他）
    /**
     * Set once in initView and sent as the orderId parameter of every page request.
     */
    private String orderId;
    /**
     * Taken from the "position" extra and only passed on to the adapter.
     */
    private int position = 0;

    /**
     * Rows parsed from the latest response only; rebuilt at the start of every onSuccess before
     * being merged into list.
     */
    private List<PeiSongEntity> group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupbuy_layout);
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        // Binds the @ViewInject fields, so initView and anything else that touches the views must
        // run after this call.
        ViewUtils.inject(this);
        lodUtil = new LoadingWaitUtil(this);
        initView();
        // First load: clearFlag starts true, so page 1 replaces whatever list holds.
        sendRequestPsRecord(page);
    }

    private void initView() {
        // The class of the "PSENTITY" extra must match type: MyGoodsOrderEntity for 1,
        // TuangouInfoEntity otherwise, or the cast below throws ClassCastException.
        type = this.getIntent().getIntExtra("type", 0);
        if (type == 1) { // 从超市进入
            MyGoodsOrderEntity entity = (MyGoodsOrderEntity) this.getIntent().getSerializableExtra("PSENTITY");
            orderId = entity.orderId;
        } else { // 从拼团进入
            TuangouInfoEntity psEntity = (TuangouInfoEntity) getIntent().getSerializableExtra("PSENTITY");
            orderId = psEntity.getTuangouId();
        }
        position = this.getIntent().getIntExtra("position", 0);
        title.setText("配送记录");
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        group_btn.setVisibility(View.GONE);
        adapter = new MyPsRecordItemAdapter(this, list, lodUtil, position, type);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                // Pull-down sets clearFlag so the page 1 response replaces the current rows
                // instead of being appended to them.
                clearFlag = true;
                page = 1;
                sendRequestPsRecord(page);

            }
        });
        mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(AbPullToRefreshView view) {
                // Pull-up keeps the existing rows and asks for the next page; after pages 1 and 2
                // are loaded, this requests page 3. page moves on only once that page has been
                // appended, so a failed load is asked for again.
                clearFlag = false;
                sendRequestPsRecord(page + 1);
            }
        });
    }

    /**
     * Runs adapter.refreshList on the UI thread; every caller in this class passes the list field
     * itself.
     */
    private void refreshAdapter(final List<PeiSongEntity> entity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.refreshList(entity);
            }
        });
    }

    // 请求配送记录
    private void sendRequestPsRecord(int page) {
        // The request carries the order id, the page number and the page size from Macro.PAGESIZE;
        // the page parameter hides the field of the same name.
        RequestParam rp = new RequestParam();
        rp.put("orderId", orderId);
        rp.put("page", String.valueOf(page));
        rp.put("maxResult", Macro.PAGESIZE);
        String url = "";
        if (type == 1) { // 超市
            url = DConfig.getUrl("goods/goodsDistributionController/list.do");
        } else { // 拼团
            url = DConfig.getUrl("distribution/distributionController/list.do");
        }
        AbHttpUtil.getInstance(this).post(url, rp, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                super.onStart();
                lodUtil.showAlertDialog();
            }

            @Override
            public void onFinish() {
                // Both pull indicators are ended whatever the outcome, because the initial load,
                // pull-down and pull-up all use this one request.
                super.onFinish();
                lodUtil.cancelAlertDialog();
                mAbPullToRefreshView.onHeaderRefreshComplete();
                mAbPullToRefreshView.onFooterRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                group = new ArrayList<PeiSongEntity>();
                try {
                    if (!TextUtils.isEmpty(content)) {
                        Log.d("tag", "content:" + content);
                        JSONObject jsonObject = new JSONObject(content);
                        int status = jsonObject.optInt("status");
                        // Only status 0 with a non-null "result" array changes anything; another
                        // status, an empty body or a JSONException leaves list and page as they
                        // were.
                        if (status == 0) {
                            JSONArray jsonArr = jsonObject.optJSONArray("result");
                            if (null != jsonArr) {
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    JSONObject jsonObj = jsonArr.optJSONObject(i);
                                    PeiSongEntity entity = new PeiSongEntity();
                                    entity.setOrderId(jsonObj.optString("orderId"));
                                    // The row title comes from "goodsName" for supermarket records
                                    // and from "title" for group-buy records.
                                    if (type == 1) {
                                        entity.setTitle(jsonObj.optString("goodsName"));
                                    } else {
                                        entity.setTitle(jsonObj.optString("title"));
                                    }
                                    entity.setDistributionId(jsonObj.optString("distributionId"));
                                    entity.setSendDate(jsonObj.optString("sendDate"));
                                    entity.setSendStartTime(jsonObj.optString("sendStartTime"));
                                    entity.setSendEndTime(jsonObj.optString("sendEndTime"));
                                    entity.setCreateTime(jsonObj.optString("createTime"));
                                    entity.setDistributionStatus(jsonObj.optInt("distributionStatus"));
                                    entity.setIsComment(jsonObj.optInt("isComment"));
                                    group.add(entity);
                                }
                                // With clearFlag true (first load or pull-down), the old rows are
                                // dropped; with false (pull-up), the new rows are appended, so 10
                                // rows plus a 10-row page 2 give 20.
                                if (clearFlag && list.size() > 0) {
                                    list.clear();
                                }
                                list.addAll(group);
                                // The outer field must be named explicitly because the page
                                // parameter hides it; after a pull-up from page 2 succeeds, this
                                // stores 3.
                                MyPeiSoRecordActivity.this.page = page;
                                // 刷新界面
                                refreshAdapter(list);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                super.onFailure(statusCode, content, error);
                // Shows the error message as a short toast; list and page are left untouched.
                ToastUtil.showShort(MyPeiSoRecordActivity.this, error.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 2, the row at the returned "position" is marked as commented (isComment
        // 1) and redrawn locally, without asking the server again.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2: // 配送查询评价回调
                    int index = data.getIntExtra("position", 0);
                    PeiSongEntity peiSongEntity = list.get(index);
                    peiSongEntity.setIsComment(1);
                    refreshAdapter(list);
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The toast names status 1 and status 4 as cancelled or undelivered orders, which have no
        // delivery details; any other status opens the detail screen with the tapped row.
        int status = list.get(position).getDistributionStatus();
        if (status == 1 || status == 4) {
            showToast("取消订单或未配送订单不能查看配送详情！");
        } else {
            Intent intent = new Intent(this, GroupPsWuliuActivity.class);
            intent.putExtra("PSENTITY", list.get(position));
            // The type sent here is 1 whichever kind of order this screen is showing.
            intent.putExtra("type", 1); // 配送记录这里从这里进入
            startActivity(intent);
        }
    }


}
