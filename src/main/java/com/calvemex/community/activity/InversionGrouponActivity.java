/*
 * Shows a paged, pull-to-refresh list of reverse group-buy offers for the stored cell code, loaded
 * by posting to the list endpoint. A header pull resets to page 1 and sets clearFlag, so the next
 * successful response replaces saleList; a footer pull keeps the rows and appends the next page.
 * saleList is the one list shared by the adapter, the row-click handler and the publish result, so
 * every change goes through it and then refreshAdapter. The publish button opens the publishing
 * screen for a result, and an entity it returns is put at the top without reloading.
 */
package com.calvemex.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.calvemex.community.entity.InversionGrouponEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.viewcomponent.InversionGrouponAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.lidroid.xview.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反向团购页面
 */
public class InversionGrouponActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.title)
    private TextView title; // 标题

    @ViewInject(R.id.back_btn)
    private LinearLayout backBtn; // 左上角返回按钮按钮

    @ViewInject(R.id.p_btn)
    private Button p_btn;

    @ViewInject(R.id.in_list)
    private ListView in_list;

    private InversionGrouponAdapter inver; // 反向团购列表适配器
    private List<InversionGrouponEntity> list; // 列表数据
    /**
     * Request code passed to startActivityForResult; onActivityResult only accepts results that
     * carry the same code.
     */
    private static final int DEPLOY_IVSERVION = 1;// 跳转到发布反向团购页面的标识
    private SharePreferenceUtil spData; // SharePreference管理对象
    private LoadingWaitUtil lodUtil;
    /**
     * Tells onSuccess whether to empty saleList before appending; the header pull sets it true,
     * the footer pull sets it false, and it starts false so the first load appends to the empty
     * list.
     */
    private boolean clearFlag = false;
    @ViewInject(R.id.mPullRefreshView)
    private AbPullToRefreshView mAbPullToRefreshView;

    /**
     * Page number for the next request; it starts at 1, is reset by a header pull and is
     * incremented before a footer request.
     */
    private int page = 1; // 页数
    /**
     * Created once and handed to the adapter in initListener, so rows are changed in place here
     * rather than by swapping in a new list.
     */
    private List<InversionGrouponEntity> saleList = new ArrayList<InversionGrouponEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inversion_groupon_activity);
        ViewUtils.inject(this);
        lodUtil = new LoadingWaitUtil(this);
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        initListener();
        sendRequestForFindList(page);
    }

    private void initListener() {
        title.setText("反向团购");
        backBtn.setOnClickListener(this);
        backBtn.setVisibility(View.VISIBLE);
        p_btn.setOnClickListener(this);
        // The publish button is hidden when the certification flag is "2" or when the cell code
        // and house id differ; otherwise it stays visible.
        if ("2".equals(spData.getCertificationFlag()) || spData.getCellCode() != spData.getHouseId()) {
            p_btn.setVisibility(View.GONE);
        }

        inver = new InversionGrouponAdapter(this, saleList);
        in_list.setAdapter(inver);

        mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                // Page 1 with clearFlag set means the response replaces the current rows instead
                // of being added after them.
                page = 1;
                clearFlag = true;
                sendRequestForFindList(page);
            }
        });

        mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(AbPullToRefreshView view) {
                // clearFlag is cleared first so a header pull that came before does not make this
                // page wipe the rows already loaded.
                clearFlag = false;
                page++;
                sendRequestForFindList(page);

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:
            finish();
            break;

        case R.id.p_btn: // 发布反向团购
            Intent intent = new Intent();
            intent.setClass(InversionGrouponActivity.this, InversionBugActivity.class);
            startActivityForResult(intent, DEPLOY_IVSERVION);
            break;

        default:
            break;
        }

    }

    @OnItemClick(R.id.in_list)
    public void onImageItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // position indexes saleList, the same list the adapter shows, so the tapped row's entity
        // is passed to the detail screen under the key "entity".
        intent.putExtra("entity", saleList.get(position));
        intent.setClass(this, InversionDetailActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the publish request is handled; a cancelled publish or a null
        // Intent leaves the list untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == DEPLOY_IVSERVION) {
            if (data != null) {
                InversionGrouponEntity entity = (InversionGrouponEntity) data.getSerializableExtra("entity");
                // Index 0 puts the new offer first; it exists only locally until a later header
                // pull reloads the list from the server.
                saleList.add(0, entity);
                inver.refreshAdapter(saleList);
            }
        }
    }

    /**
     * 
     * 发送请求
     * 
     * @param page
     */
    private void sendRequestForFindList(int page) {
        // Sends the page, the page size from Macro.PAGESIZE and the cell code as houseId; the page
        // argument hides the field of the same name.
        RequestParam rp = new RequestParam();
        rp.put("page", String.valueOf(page));
        rp.put("maxResult", Macro.PAGESIZE);
        rp.put("houseId", String.valueOf(spData.getCellCode()));
        AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbHttpUtil.post(DConfig.getUrl("shop/revGroupBuyController/list.do"), rp, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                super.onStart();
                lodUtil.showAlertDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Both refresh states are ended because either pull, or the first load in
                // onCreate, may have started this request.
                lodUtil.cancelAlertDialog();
                mAbPullToRefreshView.onHeaderRefreshComplete();
                mAbPullToRefreshView.onFooterRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                // A fresh list per response holds only the parsed rows, which are then merged into
                // saleList.
                list = new ArrayList<InversionGrouponEntity>();
                try {
                    if (!StringUtils.isEmpty(content)) {
                        JSONObject jsonObject = new JSONObject(content);
                        int status = jsonObject.optInt("status");
                        // Only status 0 with a present result array changes the list; any other
                        // status, an empty body or bad JSON leaves the rows as they were and shows
                        // nothing.
                        if (status == 0) {
                            JSONArray jsonArr = jsonObject.optJSONArray("result");
                            if (jsonArr != null) {
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    JSONObject jsonObj = jsonArr.optJSONObject(i);
                                    InversionGrouponEntity entity = new InversionGrouponEntity();
                                    entity.setRevGroupBuyId(jsonObj.optString("revGroupBuyId"));
                                    entity.setRevGroupBuyName(jsonObj.optString("revGroupBuyName"));
                                    entity.setRevGroupBuyPrice(jsonObj.optString("revGroupBuyPrice"));
                                    entity.setRevGroupBuyNum(jsonObj.optString("revGroupBuyNum"));
                                    entity.setEndTime(jsonObj.optString("endTime"));
                                    // The server's activityCount field feeds the entity's current
                                    // count.
                                    entity.setCurrentNum(jsonObj.optString("activityCount"));
                                    list.add(entity);
                                }
                                // Example: after two footer pulls of 10 rows each, saleList holds
                                // 30; a header pull clears it and adds page 1's 10 rows, while a
                                // third footer pull would have made it 40.
                                if (clearFlag) {
                                    saleList.clear();
                                }
                                saleList.addAll(list);
                                inver.refreshAdapter(saleList);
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
                // The toast shows the message of the Throwable the HTTP library reports.
                ToastUtil.showShort(InversionGrouponActivity.this, error.getMessage());
            }
        });
    }

}
