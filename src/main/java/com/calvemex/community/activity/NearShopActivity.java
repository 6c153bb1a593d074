/*
 * Builds the "周边" screen: a banner gallery filled from a server news list, plus nine service
 * tiles, six of which open SpringBoardActivity with a fixed entry from a Macro list. onCreate
 * wires the views, reads the house id source from shared preferences, sends one list request and
 * then attaches the click listeners. The request callback parses up to three news items into two
 * parallel lists, galleryEntities for the banner and cellNoticeList for the detail screen.
 * onFinish posts REQUEST_ADVERT to mHandler, which copies picture URLs and titles into the
 * adapter's lists and refreshes the gallery. A banner tap maps its position back to a
 * cellNoticeList entry and opens CellNoticeDetailActivity.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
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
import com.calvemex.community.widget.MySelfGallery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearShopActivity extends BaseActivity implements View.OnClickListener {
    private TextView title;//标题
    /**
     * The Message.what value that onFinish sends and that mHandler checks before rebuilding the
     * banner.
     */
    private static final int REQUEST_ADVERT = 1;

    /** 头部广告栏 */
    private MySelfGallery gallery;
    private MySelfGalleryAdapter galleryAdapter;
    private SharePreferenceUtil spData;
    private TextView gallery_name = null;
    /**
     * Banner picture URLs. This list object is the one passed to MySelfGalleryAdapter, and
     * refreshAdapter later receives it again after it has been refilled.
     */
    private List<String> galleryList = new ArrayList<String>();
    private LinearLayout ll_focus_indicator_container = null;
    private LoadingWaitUtil lodingUtil;
    /**
     * Banner titles, kept at the same index as galleryList and passed to gallery.refresh.
     */
    private List<String> galleryNameList = new ArrayList<String>();
    /**
     * One entry per parsed news item, appended in the same loop as cellNoticeList, so entry i of
     * each comes from result i.
     */
    private List<GalleryEntity> galleryEntities = new ArrayList<GalleryEntity>();
    private List<CellNoticeEntity> cellNoticeList;

    //便利店
    private RelativeLayout rlConvenienceStore;

    //便利生鲜
    private RelativeLayout rlFresh;

    //外卖
    private RelativeLayout rlTakeOut;

    //家政
    private RelativeLayout rlHouseKeeping;

    //干洗
    private RelativeLayout rlLaundry;

    //美容
    private RelativeLayout rlCosmetology;

    //医院
    private RelativeLayout rlHospital;

    //货运
    private RelativeLayout rlExpress;

    //政府办事中心
    private RelativeLayout rlGovernment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_service_activity);
        // Created before the request is sent, because onSuccess clears this list and fills it.
        cellNoticeList = new ArrayList<CellNoticeEntity>();
        initView();
        // Must be set before doHomePicListRequest, which reads the cell code from it.
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        initRelativeView();
        doHomePicListRequest();
        // Runs after initView and initRelativeView, because it attaches listeners to the gallery
        // and to the tile fields those methods assign.
        initRelativeClick();
    }

    private void initRelativeClick() {
        rlConvenienceStore.setOnClickListener(this);
        rlFresh.setOnClickListener(this);
        rlTakeOut.setOnClickListener(this);
        rlHouseKeeping.setOnClickListener(this);
        rlLaundry.setOnClickListener(this);
        rlCosmetology.setOnClickListener(this);
        rlHospital.setOnClickListener(this);
        rlExpress.setOnClickListener(this);
        rlGovernment.setOnClickListener(this);

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without this guard the modulo below would divide by zero and throw an
                // ArithmeticException while no banner data has been parsed.
                if (galleryEntities.size() != 0) {


                    // Reduces the gallery position to an index in the data; for example, with 3
                    // entries, position 7 gives 7 % 3 = 1.
                    int po = position % galleryEntities.size();
                    Logger.d("position", po + "");
                    CellNoticeEntity news = cellNoticeList.get(po);

                    Intent intent = new Intent(NearShopActivity.this, CellNoticeDetailActivity.class);
                    intent.putExtra("news", news);
                    startActivity(intent);
                }

            }
        });
    }

    private void initRelativeView() {
        rlConvenienceStore = (RelativeLayout) findViewById(R.id.rl_activity_near_convenience_store);
        rlFresh = (RelativeLayout) findViewById(R.id.rl_activity_near_fresh);
        rlTakeOut = (RelativeLayout) findViewById(R.id.rl_activity_near_take_out);
        rlHouseKeeping = (RelativeLayout) findViewById(R.id.rl_activity_near_house_keeping);
        rlLaundry = (RelativeLayout) findViewById(R.id.rl_activity_near_laundry);
        rlCosmetology = (RelativeLayout) findViewById(R.id.rl_activity_near_cosmetology);
        rlHospital = (RelativeLayout) findViewById(R.id.rl_activity_near_hospital);
        rlExpress = (RelativeLayout) findViewById(R.id.rl_activity_near_express);
        rlGovernment = (RelativeLayout) findViewById(R.id.rl_activity_near_government);

    }

    private void initView() {
        title = (TextView) findViewById(R.id.cellSelectBtn);
        title.setText("周边");

        ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);
        gallery = (MySelfGallery) findViewById(R.id.banner_gallery);
        gallery_name = (TextView) findViewById(R.id.gallery_name);
        gallery_name.setVisibility(View.VISIBLE);
        // The banner height is one third of the second value in BaseApplication.phoneWH, truncated
        // to an int; for example, 1920 gives 640.
        double h = BaseApplication.phoneWH[1] / 3d;
        gallery.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) h));


        lodingUtil = new LoadingWaitUtil(NearShopActivity.this);
        galleryAdapter = new MySelfGalleryAdapter(NearShopActivity.this, galleryList);
        gallery.setAdapter(galleryAdapter);
        // The gallery receives the indicator container and the title view so that it can update
        // them itself when refresh is called.
        gallery.setPointViews(ll_focus_indicator_container);
        gallery.setGalleryName(gallery_name);
    }

    private void doHomePicListRequest() {
        RequestParam rq = new RequestParam();
        // Concatenating with "" turns the cell code into a String whatever its type.
        rq.put("houseId", "" + spData.getCellCode());
        // Only the first page is requested, with the page size from Macro.PAGESIZE, and at most
        // three items are used.
        rq.put("page", String.valueOf(1));
        rq.put("maxResult", Macro.PAGESIZE);
        rq.put("newsType", Macro.NOTICE_THREE);
        AbHttpUtil.getInstance(NearShopActivity.this).post(DConfig.getUrl("news/newsController/list.do"), rq, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                super.onStart();

                lodingUtil.showAlertDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The banner is rebuilt from whatever galleryEntities holds once the callbacks are
                // done; if parsing added nothing, the gallery is refreshed with the same lists as
                // before.
                mHandler.sendEmptyMessage(REQUEST_ADVERT);
                lodingUtil.cancelAlertDialog();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                Logger.i("tag", "doHomePicListRequest: " + content);
                if (!StringUtils.isEmpty(content)) {
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(content);
                        // optString returns an empty string for a missing key, so a response
                        // without "status" takes the else branch instead of throwing.
                        String status = jsonObj.optString("status");
                        String message = jsonObj.optString("message");
                        if (status.equals("0")) {
                            // Only cellNoticeList is cleared here; galleryEntities is appended to
                            // in the loop below.
                            cellNoticeList.clear();
                            // getJSONArray throws JSONException when "result" is missing or is not
                            // an array; the catch below then shows the exception message as a
                            // toast.
                            JSONArray result = jsonObj.getJSONArray("result");
                            // Caps the banner at three items; for example, 5 results give 3 and 2
                            // results give 2.
                            int j = result.length() <= 3 ? result.length() : 3;
                            for (int i = 0; i < j; i++) {
                                JSONObject jsonObject = result.getJSONObject(i);
                                GalleryEntity galleryEntity = new GalleryEntity();
                                CellNoticeEntity cellNoticeEntity = new CellNoticeEntity();
                                // Each field is copied into both objects: newsType is stored as
                                // objId, title as picName and imgPath as picUrl in the gallery
                                // entity. The time and the intro go only to the notice entity.
                                galleryEntity.id = jsonObject.optString("newsId");
                                cellNoticeEntity.setNewsType(jsonObject.optString("newsType"));
                                galleryEntity.objId = jsonObject.optString("newsType");
                                cellNoticeEntity.setTitle(jsonObject.optString("title"));
                                galleryEntity.picName = jsonObject.optString("title");
                                cellNoticeEntity.setImgUrl(jsonObject.optString("imgPath"));
                                galleryEntity.picUrl = jsonObject.optString("imgPath");
                                cellNoticeEntity.setTime(jsonObject.optString("createTimeStr"));
                                cellNoticeEntity.setContentIntro(jsonObject.optString("contentIntro"));
                                galleryEntities.add(galleryEntity);
                                cellNoticeList.add(cellNoticeEntity);
                            }


                        } else {
                            ToastUtil.showLong(getBaseContext(),
                                    message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showLong(getBaseContext(),
                                e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                super.onFailure(statusCode, content, error);
                Logger.d("Get ", "onFailure(doHomePicListRequest):" + content);
                // On failure the code only logs and closes the dialog; no toast is shown and no
                // lists change.
                lodingUtil.cancelAlertDialog();
            }
        });
    }

    /**
     * A Handler built without a Looper is bound to the thread that creates it; this field is set
     * while the activity is being constructed, so handleMessage runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_ADVERT:

                    // Both lists are cleared before they are refilled so that they mirror
                    // galleryEntities and do not grow on each message.
                    galleryList.clear();
                    galleryNameList.clear();
                    for (GalleryEntity s : galleryEntities) {
                        galleryList.add(s.picUrl);
                        galleryNameList.add(s.picName);
                    }
                    // The adapter is refreshed first and the gallery second; the gallery gets the
                    // item count and the titles for its indicators and title view.
                    galleryAdapter.refreshAdapter(galleryList);
                    gallery.refresh(galleryList.size(), galleryNameList);
                    break;
            }
        }

        ;
    };

    @Override
    public void onClick(View view) {
        // Each handled tile takes an entry at a fixed index from a Macro list and passes it as the
        // "model" extra. For example, the convenience store tile uses getLifeList() index 2 and
        // the government tile uses getGonggongList() index 4. The fresh, cosmetology and express
        // tiles have no case and reach default.
        switch (view.getId()) {
            case R.id.rl_activity_near_convenience_store: {
                //便利店
                CommonEntity commonEntity = Macro.getLifeList().get(2);
                Intent intent = new Intent(this, SpringBoardActivity.class);
                intent.putExtra("model", commonEntity);
                startActivity(intent);
                break;
            }
            case R.id.rl_activity_near_take_out: {
                //外卖
                CommonEntity commonEntity = Macro.getLifeList().get(0);
                Intent intent = new Intent(this, SpringBoardActivity.class);
                intent.putExtra("model", commonEntity);
                startActivity(intent);
                break;
            }
            case R.id.rl_activity_near_house_keeping: {
                //家政
                CommonEntity commonEntity = Macro.getJujiaList2().get(2);
                Intent intent = new Intent(this, SpringBoardActivity.class);
                intent.putExtra("model", commonEntity);
                startActivity(intent);
                break;
            }
            case R.id.rl_activity_near_laundry: {
                //干洗
                CommonEntity commonEntity = Macro.getJujiaList2().get(1);
                Intent intent = new Intent(this, SpringBoardActivity.class);
                intent.putExtra("model", commonEntity);
                startActivity(intent);
                break;
            }
            case R.id.rl_activity_near_hospital: {
                //医院
                CommonEntity commonEntity = Macro.getGonggongList().get(0);
                Intent intent = new Intent(this, SpringBoardActivity.class);
                intent.putExtra("model", commonEntity);
                startActivity(intent);
                break;
            }
            case R.id.rl_activity_near_government: {
                //办事中心
                CommonEntity commonEntity = Macro.getGonggongList().get(4);
                Intent intent = new Intent(this, SpringBoardActivity.class);
                intent.putExtra("model", commonEntity);
                startActivity(intent);
                break;
            }
            default:
                break;
        }


    }
}
