/*
 * Shows the current user's visitor records as a paged, pull-to-refresh list loaded by posting to
 * the visitor-list endpoint built with DConfig.getUrl1. A header pull clears listRecord at once
 * and asks for page 1, and a footer pull asks for the next page. Every successful response is
 * appended to listRecord, the list the adapter was built with, and then notifyDataSetChanged is
 * called. The start time arrives in seconds and is formatted for display, while the other fields
 * are copied as strings.
 */
package com.calvemex.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.activity.adapter.LLVisitRecordAdapter;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.LLVisitRecordEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 灵灵访客记录
 */
public class LLVisitorRecordActivity extends BaseActivity implements View.OnClickListener {
    private LoadingWaitUtil loadingUtil;

    private LLVisitRecordAdapter adapter;

    @ViewInject(R.id.back_btn)
    LinearLayout back_btn;

    @ViewInject(R.id.cellNoticeListView)
    private ListView lvRecord;

    @ViewInject(R.id.title)
    private TextView title; // 标题

    private SharePreferenceUtil spData; // SharePreference管理对象

    @ViewInject(R.id.mPullRefreshView)
    private AbPullToRefreshView mAbPullToRefreshView;

    private List<LLVisitRecordEntity> listRecord = new ArrayList<LLVisitRecordEntity>();

    /**
     * Current page; a header pull resets it to 1 and a footer pull raises it before requesting.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_llvisit_record);
        loadingUtil = new LoadingWaitUtil(this);
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        // Injection must run after setContentView and before initListener, which uses the injected
        // views.
        ViewUtils.inject(this);
        initListener();
        page = 1;
        sendRequestRecord(1);
    }

    private void initListener() {

        title.setText("访客记录");
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);

        adapter = new LLVisitRecordAdapter(this, listRecord);
        lvRecord.setAdapter(adapter);

        mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {

                // Rows are removed before the reply arrives, so the list stays empty if the
                // request fails.
                listRecord.clear(); // 清空列表
                // Resets page and requests page 1 in one expression.
                sendRequestRecord(page = 1);

            }
        });

        mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(AbPullToRefreshView view) {

                // Pre-increment, so with page at 1 this asks for page 2 and leaves page at 2.
                sendRequestRecord(++page);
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

    public void onImageItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * 请求灵灵访客记录
     * 
     * @param pageNum
     */
    private void sendRequestRecord(int pageNum) {
        RequestParam rq = new RequestParam();
        // Only the user id and page number are sent; the page size is left to the server.
        rq.put("userId", spData.getUserId());
        rq.put("page", String.valueOf(pageNum));
        AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbHttpUtil.post(DConfig.getUrl1("control/smartDevice/LingLingGate/listVisitor.do"), rq, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                super.onStart();
                loadingUtil.showAlertDialog();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    Logger.i("Get 请求返回成功JSON值: ", content);
                    if (!StringUtils.isEmpty(content)) {
                        JSONObject jsonObj = new JSONObject(content);
                        int status = jsonObj.optInt("status");
                        // On status 0 the rows are read from result.records; if either is missing,
                        // the exception is caught below and the list is left unchanged.
                        if (status == 0) {
                            JSONObject result = jsonObj.optJSONObject("result");
                            List<LLVisitRecordEntity> list = new ArrayList<LLVisitRecordEntity>();
                            JSONArray optJSONArray = result.optJSONArray("records");
                            for (int j = 0; j < optJSONArray.length(); j++) {
                                // The result variable is reused to hold each record object in
                                // turn.
                                result = optJSONArray.optJSONObject(j);
                                LLVisitRecordEntity entity = new LLVisitRecordEntity();
                                // Formats in the device's default time zone as year-month-day
                                // hour:minute.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                entity.setEffecNumber(result.optString("effecNumber"));
                                entity.setVisitorName(result.optString("visitorName"));
                                entity.setGender(result.optString("gender"));
                                entity.setPurpose(result.optString("purpose"));
                                // startTime is read in seconds and multiplied by 1000L, a long, so
                                // the millisecond value does not overflow int; 90 seconds becomes
                                // 90000 ms.
                                entity.setStartTime(sdf.format(new Date(result.optInt("startTime") * 1000L)));
                                entity.setEndTime(result.optString("endTime"));
                                entity.setValid(result.optString("valid"));
                                list.add(entity);
                            }
                            // Appending to listRecord, which the adapter holds, is why a notify
                            // call is enough to redraw.
                            listRecord.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseBody, Throwable e) {
                // Shows the Throwable's message; onFinish then closes the dialog again and ends
                // both pull states.
                ToastUtil.showShort(LLVisitorRecordActivity.this, e.getMessage());
                loadingUtil.cancelAlertDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingUtil.cancelAlertDialog();
                mAbPullToRefreshView.onHeaderRefreshComplete();
                mAbPullToRefreshView.onFooterRefreshComplete();
            }
        });
    }
}
