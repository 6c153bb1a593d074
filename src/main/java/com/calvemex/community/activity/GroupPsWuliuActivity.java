/*
 * Shows the delivery detail entries of one distribution record, fetched from the server once when
 * the screen opens. onCreate injects the views, then initView reads the "type" and "PSENTITY"
 * extras and binds an empty list to the adapter, and only after that does sendRequestWlList post
 * the distribution id. The response callback turns the "result" array into entries, appends them
 * to that same list and refreshes the adapter. A loading dialog spans the request from start to
 * finish, and the back button closes the screen.
 */
package com.calvemex.community.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.GroupWlEntity;
import com.calvemex.community.entity.PeiSongEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.viewcomponent.GroupWlAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupPsWuliuActivity extends BaseActivity implements View.OnClickListener {
    private LoadingWaitUtil lodUtil;
    /**
     * Holds the most recently created instance; it is assigned in onCreate and never cleared in
     * this class.
     */
    public static GroupPsWuliuActivity mInstance;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.back_btn)
    private LinearLayout back_btn;
    @ViewInject(R.id.groupWl)
    private ListView groupWl;
    private List<GroupWlEntity> list;
    private GroupWlAdapter ga;

    private PeiSongEntity psEntity;

    /**
     * Chooses the endpoint: 1 selects the goods detail list, and any other value (0 when the extra
     * is absent) selects the distribution detail list.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_ps_wl_activity);
        mInstance = this;
        ViewUtils.inject(this);
        lodUtil = new LoadingWaitUtil(this);
        initView();

        // Must run after initView, because the request reads psEntity and type and the callback
        // appends to list and refreshes ga, all set up there.
        sendRequestWlList();
    }

    private void initView() {
        type = getIntent().getIntExtra("type", 0);
        // The request dereferences this entity for its distribution id, so callers must put a
        // PeiSongEntity under "PSENTITY".
        psEntity = (PeiSongEntity) getIntent().getSerializableExtra("PSENTITY");
        title.setText("配送详情");
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        // The adapter is given this same list object, so entries the callback adds here become
        // visible once refreshList is called.
        list = new ArrayList<GroupWlEntity>();
        ga = new GroupWlAdapter(this, list);
        groupWl.setAdapter(ga);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                GroupPsWuliuActivity.this.finish();
                break;
            default:
                break;
        }

    }

    private void sendRequestWlList() {
        RequestParam rp = new RequestParam();
        rp.put("distributionId", psEntity.getDistributionId());
        String url = "";

        // For example, type 1 posts to goods/goodsDistributionDetailController/list.do, while type
        // 0 or 2 posts to distribution/distributionDetailController/list.do.
        if (type == 1) {
            url = DConfig.getUrl("goods/goodsDistributionDetailController/list.do");
        } else {
            url = DConfig.getUrl("distribution/distributionDetailController/list.do");
        }

        AbHttpUtil.getInstance(this).post(url, rp, new AbStringHttpResponseListener() {
            public void onStart() {
                super.onStart();
                // Shown on start and cancelled in onFinish, so the dialog covers both the success
                // and the failure path.
                lodUtil.showAlertDialog();
            }

            public void onFinish() {
                super.onFinish();
                lodUtil.cancelAlertDialog();
            }

            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    if (!TextUtils.isEmpty(content)) {
                        Log.d("tag", "content:" + content);
                        JSONObject jsonObject = new JSONObject(content);
                        // optInt yields 0 when "status" is absent, so a response without that key
                        // is handled the same as status 0.
                        int status = jsonObject.optInt("status");
                        if (status == 0) {
                            GroupWlEntity ge = new GroupWlEntity();
                            JSONObject optJSONObject;

                            JSONArray jsonArr = jsonObject.optJSONArray("result");

                            // When "result" is missing or not an array, nothing is added and the
                            // adapter is not refreshed.
                            if (jsonArr != null) {
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    // A fresh entity per element keeps each list row a distinct
                                    // object; reusing one would make every row show the last
                                    // element.
                                    ge = new GroupWlEntity();
                                    optJSONObject = jsonArr.optJSONObject(i);

                                    ge.setContent(optJSONObject.optString("detailInfo"));
                                    ge.setTime(optJSONObject.optString("sendTime"));
                                    ge.setState(false);
                                    // The list is appended to, not cleared, which is enough here
                                    // because the request is sent only once per onCreate.
                                    list.add(ge);
                                }
                                ga.refreshList(list);
                            }

                        }
                    }
                } catch (JSONException e) {
                    // On a parse error, entries added before it stay in the list, but refreshList
                    // is skipped.
                    e.printStackTrace();
                }
            }

            ;

            public void onFailure(int statusCode, String content, Throwable error) {
                super.onFailure(statusCode, content, error);
                // Failures only show the throwable's message as a short toast; the list stays as
                // it was.
                ToastUtil.showShort(GroupPsWuliuActivity.this, error.getMessage());
            }

            ;
        });

    }

}
