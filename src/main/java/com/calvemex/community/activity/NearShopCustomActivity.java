/*
 * Shows a banner of up to three notices above a grid of nearby-service categories, both loaded
 * over HTTP on every resume and on every pull-to-refresh. The notice request fills cellNoticeList
 * and galleryEntities in step. Its onFinish posts REQUEST_ADVERT to mHandler, which copies the
 * image URLs and titles into galleryList and galleryNameList and refreshes the banner. The
 * category request fills nearShopList, and its onFinish redraws the grid. Tapping a banner item or
 * a tile opens a detail screen. Pressing back twice within three seconds ends the process.
 */
package com.calvemex.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.calvemex.community.ActivityTack;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.activity.adapter.NearShopAdapter;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.app.Macro;
import com.calvemex.community.entity.CellNoticeEntity;
import com.calvemex.community.entity.CommonEntity;
import com.calvemex.community.entity.GalleryEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.viewcomponent.MySelfGalleryAdapter;
import com.calvemex.community.widget.MyGridView;
import com.calvemex.community.widget.MySelfGallery;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边
 */
public class NearShopCustomActivity extends Activity {
    /**
     * The only message code mHandler handles, sent by the notice request's onFinish to rebuild the
     * banner from galleryEntities.
     */
    private static final int REQUEST_ADVERT = 0x01;

    private TextView gallery_name = null;
    private TextView title;
    private MySelfGallery gallery;
    private MySelfGalleryAdapter galleryAdapter;
    /**
     * The adapter is built on this list object, and the handler clears and refills it in place;
     * index i pairs with galleryNameList index i.
     */
    private List<String> galleryList = new ArrayList<String>();
    private LinearLayout ll_focus_indicator_container = null;
    private List<String> galleryNameList = new ArrayList<String>();//广告牌图片名集合

    private LoadingWaitUtil lodingUtil;

    private AbPullToRefreshView mAbPullToRefreshView;
    private MyGridView nearShopGridView;
    private List<CommonEntity> nearShopList;
    private NearShopAdapter hAdapter;
    // SharedPreferences存储
    private SharePreferenceUtil spData;
    /**
     * Filled in the same loop as galleryEntities, one entry per notice, so an index into either
     * list refers to the same notice.
     */
    private List<CellNoticeEntity> cellNoticeList;//公告的集合
    private List<GalleryEntity> galleryEntities = new ArrayList<GalleryEntity>();// 公告中前三条
    /**
     * Set in onCreate to the instance created most recently.
     */
    public static NearShopCustomActivity mInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_near_shop_custom);
        mInstance = this;
        cellNoticeList = new ArrayList<CellNoticeEntity>();
        // Both requests read the cell code from this store and send it as houseId.
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        lodingUtil = new LoadingWaitUtil(this);
        initView();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        title = (TextView) findViewById(R.id.cellSelectBtn);
        title.setText("周边");
        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        mAbPullToRefreshView.setShowFooter(false);
        ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);
        gallery = (MySelfGallery) findViewById(R.id.banner_gallery);
        gallery_name = (TextView) findViewById(R.id.gallery_name);
        gallery_name.setVisibility(View.VISIBLE);
        // 定义容纳图片的gallery的宽度和高度
        double h = BaseApplication.phoneWH[1] / 3.0;
        gallery.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, (int) h));
        lodingUtil = new LoadingWaitUtil(this);


        // 初始化适配器

        galleryAdapter = new MySelfGalleryAdapter(this, galleryList);
        gallery.setAdapter(galleryAdapter);
        gallery.setPointViews(ll_focus_indicator_container);
        gallery.setGalleryName(gallery_name);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without this guard the modulo below would divide by zero and throw
                // ArithmeticException when no notices are loaded.
                if (galleryEntities.size() == 0) return;
                // 还原点
                int po = position % galleryEntities.size();
                Logger.d("position", "" + po);
                CellNoticeEntity news = cellNoticeList.get(po);
                Intent intent1 = new Intent(NearShopCustomActivity.this, CellNoticeDetailActivity.class);
                intent1.putExtra("news", news);
                NearShopCustomActivity.this.startActivity(intent1);
            }
        });

        nearShopGridView = (MyGridView) findViewById(R.id.near_shop_GridView);
        nearShopList = new ArrayList<CommonEntity>();

        hAdapter = new NearShopAdapter(this, nearShopList);
        nearShopGridView.setAdapter(hAdapter);
        nearShopGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The grid adapter was built on nearShopList, so the tapped position indexes it
                // directly.
                CommonEntity entity = nearShopList.get(position);
                Intent intent = new Intent(NearShopCustomActivity.this, com.calvemex.community.activity.SpringBoardActivity.class);
                intent.putExtra("model", entity);
                startActivity(intent);
            }
        });

        mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                // Both requests are only sent here; onHeaderRefreshComplete runs straight after,
                // so the header closes before either reply arrives.
                doHomePicListRequest();
                requestForNearShop();
                mAbPullToRefreshView.onHeaderRefreshComplete();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        doHomePicListRequest();
        requestForNearShop();
    }

    /**
     * 获得周边列表
     */
    private void requestForNearShop() {
        // The list is emptied when the reply arrives, so the grid keeps the shown tiles while the
        // request is pending and overlapping replies do not add up; it is redrawn in onFinish.
        RequestParam param = new RequestParam();
        // String concatenation turns the stored cell code into the houseId text, whatever its
        // type.
        param.put("houseId", "" + spData.getCellCode());
        String url = DConfig.getUrl("phoneBook/phoneBookTypeController/phoneBookTypeList.do");
        AbHttpUtil.getInstance(this).post(url, param, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                // Cleared before the content check, so an empty reply leaves an empty grid once
                // onFinish redraws it.
                nearShopList.clear();
                if (!StringUtils.isEmpty(content)) {
                    Logger.e("Get json", content + "");
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(content);
                        String status = jsonObj.optString("status");// 成功标记
                        String message = jsonObj.optString("message");
                        // optString returns "" when status is absent, so a reply without a status
                        // takes the else branch and toasts its message, which may be empty.
                        if (status.equals("0")) {
                            // getJSONArray throws if result is missing or is not an array; the
                            // catch below toasts the exception text, and the list stays empty.
                            JSONArray result = jsonObj.getJSONArray("result");
                            for (int i = 0; i < result.length(); i++) {
                                CommonEntity en = new CommonEntity();
                                JSONObject object = result.optJSONObject(i);
                                en.setId(object.optInt("id"));
                                en.setName(object.optString("phoneBookTypeName"));
                                en.setImgUrl(object.optString("typeImage"));

                                nearShopList.add(en);
                            }
                        } else {
                            ToastUtil.showLong(getBaseContext(), message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showLong(getBaseContext(), e.getMessage());
                    }

                }
            }

            @Override
            public void onStart() {

                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // This runs after both success and failure; on failure the grid keeps the list it
                // showed before the request.
                hAdapter.refreshAdapter(nearShopList);
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                super.onFailure(statusCode, content, error);

            }
        });

    }

    //    --------------新闻活动--------------轮播
    private void doHomePicListRequest() {
        RequestParam rq = new RequestParam();
        rq.put("houseId", "" + spData.getCellCode());
        // Always asks for page 1 with Macro.PAGESIZE items, but the loop below keeps at most the
        // first three.
        rq.put("page", "" + String.valueOf(1));
        rq.put("maxResult", Macro.PAGESIZE);
        rq.put("newsType", Macro.NOTICE_THREE);
        AbHttpUtil.getInstance(this).post(DConfig.getUrl("news/newsController/list.do"), rq,
                new AbStringHttpResponseListener() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The wait dialog opens when the request starts, and both onFinish and
                        // onFailure cancel it.
                        lodingUtil.showAlertDialog();

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The banner is rebuilt on every finish; a failed request leaves the items it
                        // showed.
                        mHandler.sendEmptyMessage(REQUEST_ADVERT);
                        lodingUtil.cancelAlertDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        Logger.i("tag", "doHomePicListRequest: " + content);
                        // Both lists are cleared together, when the reply arrives, so their indexes
                        // stay aligned with the banner positions and overlapping replies do not add up.
                        cellNoticeList.clear();
                        galleryEntities.clear();
                        if (!StringUtils.isEmpty(content)) {
                            JSONObject jsonObj = null;
                            try {
                                jsonObj = new JSONObject(content);
                                String status = jsonObj.optString("status");// 成功标记
                                String message = jsonObj.optString("message");
                                if (status.equals("0")) {
                                    JSONArray result = jsonObj.getJSONArray("result");
                                    int j;
                                    // j is the smaller of the result length and 3; five results
                                    // give 3, two give 2, none give 0.
                                    if (result.length() <= 3) {
                                        j = result.length();
                                    } else {
                                        j = 3;
                                    }
                                    // Each kept notice yields a GalleryEntity for the banner and a
                                    // CellNoticeEntity for the detail screen, both built from the
                                    // same JSON object.
                                    for (int i = 0; i < j; i++) {
                                        JSONObject jsonObject = result.getJSONObject(i);
                                        GalleryEntity galleryEntity = new GalleryEntity();
                                        CellNoticeEntity cellNoticeEntity = new CellNoticeEntity();
                                        galleryEntity.id = jsonObject.optString("newsId");
                                        // 赋新闻类型值
                                        cellNoticeEntity.setNewsType(jsonObject.optString("newsType"));
                                        galleryEntity.objId = jsonObject.optString("newsType");
                                        cellNoticeEntity.setTitle(jsonObject.optString("title"));
                                        galleryEntity.picName = jsonObject.optString("title");
                                        cellNoticeEntity.setImgUrl(jsonObject.optString("imgPath"));
                                        galleryEntity.picUrl = jsonObject.optString("imgPath");
                                        cellNoticeEntity.setTime(jsonObject.optString("createTimeStr"));

                                        cellNoticeEntity.setContent(StringUtils.replaceHtmlTag(jsonObject.optString("content")));
                                        galleryEntities.add(galleryEntity);
                                        cellNoticeList.add(cellNoticeEntity);
                                    }

                                } else {
                                    ToastUtil.showLong(getBaseContext(), message);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtil.showLong(getBaseContext(), e.getMessage());
                            }

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        super.onFailure(statusCode, content, error);
                        Logger.d("Get ", "onFailure(doHomePicListRequest):" + content);
                        lodingUtil.cancelAlertDialog();
                    }
                });

    }

    private Handler mHandler = new Handler() {
        // The Handler is built with the no-argument constructor while the activity is constructed.
        // It is therefore bound to the main thread's looper, and handleMessage may touch views.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_ADVERT:
                    // Both lists are rebuilt from scratch; when galleryEntities is empty, the
                    // adapter and the gallery get empty lists and a count of 0.
                    galleryList.clear();
                    galleryNameList.clear();
                    for (GalleryEntity galleryEntity : galleryEntities) {
                        galleryList.add(galleryEntity.picUrl);
                        galleryNameList.add(galleryEntity.picName);
                    }

                    galleryAdapter.refreshAdapter(galleryList);
                    gallery.refresh(galleryList.size(), galleryNameList);

                    break;
            }
        }
    };

    /**
     * Set by the first back press and cleared either by the timer three seconds later or by a
     * second press that exits.
     */
    private boolean isWaitingExit; // 退出等待标志

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Trace: a press at 0 s shows the toast and arms the flag. A second press at 2 s exits. A
        // press at 4 s finds the flag cleared and arms it again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isWaitingExit) {
                isWaitingExit = false;
                ActivityTack.getInstanse().exit();
                // ActivityTack's exit runs first, then System.exit(0) ends the process.
                System.exit(0);
            } else {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                isWaitingExit = true;
                // The task runs on the Timer's own thread, and each arming press creates a new
                // Timer.
                Timer exitTimer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        isWaitingExit = false;
                    }
                };
                exitTimer.schedule(task, 3000);
            }
            // Returning true consumes the back key, so the default handling never finishes the
            // activity on the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }
}
