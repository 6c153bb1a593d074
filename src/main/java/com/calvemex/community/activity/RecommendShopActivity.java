/*
 * Shows one of two lists in a single pull-to-refresh ListView: the neighbourhood's promotion items
 * or its nearby shops, fetched from the server by the community code kept in shared preferences.
 * The isShowShop flag picks the mode, and every mode switch funnels into getPromotionShop or
 * getShop. Those calls clear the matching list, post a request and, on success, parse the JSON and
 * install a fresh adapter. Pulling the footer in promotion mode calls requestPromotionData, which
 * appends the next page to the same list. Tapping a row opens a detail screen chosen by the type
 * of item the current adapter holds.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.activity.adapter.ShopAdapter;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.QiangGouEntity;
import com.calvemex.community.entity.SpringBoardrEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.viewcomponent.HomeGroupBuyAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐商户
 */
public class RecommendShopActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Flips between the shop list (true) and the promotion list (false). It decides which request
     * runs and which adapter fills listView; an item click opens what the tapped item is.
     */
    private TextView tvTitle;
    private boolean isShowShop=false;
    private AbPullToRefreshView abPullToRefreshView;
    private ListView listView;
    private HomeGroupBuyAdapter adapter;
    private ArrayList<QiangGouEntity> list;
    private ShopAdapter shopAdapter;
    private int houseId;
    private SharePreferenceUtil spData;
    private LoadingWaitUtil loadUtil;
    private List<SpringBoardrEntity> shopList;
    private TextView tvChange;
    private RadioGroup radioGroup;
    private RadioButton rbGoods;
    private RadioButton rbShops;
    private String refreshUrl="/shopmycellapp/control/bottom/PanicBuyController/refreshPanicBuyByCustomer.do";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_shop);
        // initView must run first: it creates the lists, spData and loadUtil that the listeners
        // and response callbacks use, and it starts the first request.
        initView();
        // Listeners are registered only after initView has set the radio buttons, so that initial
        // setChecked does not reach onCheckedChanged and fire a second request.
        initClick();
    }

    private void initClick() {

        listView.setOnItemClickListener(this);
        // Pulling the header reloads the list of the current mode from its first page.
        abPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                if (isShowShop){
                    getShop();
                    // The request is asynchronous, so the header closes at once; the loading
                    // dialog shown by the request covers the wait.
                    abPullToRefreshView.onHeaderRefreshComplete();
                }else{
                    getPromotionShop();
                    abPullToRefreshView.onHeaderRefreshComplete();
                }

            }
        });
        abPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(AbPullToRefreshView view) {
                // Paging exists only for promotions; in shop mode the footer just closes without a
                // request.
                if (!isShowShop){
                    if (list!=null&&list.size()>0){
                        // The id of the item at the last visible row is the cursor: if rows 0 to 9
                        // are on screen, list.get(9).getId() is sent as panicBuyId and the server
                        // returns the items that follow.
                        int lastPosition = listView.getLastVisiblePosition();
                        int lastPanicBuyId = list.get(lastPosition).getId();
                        String url="http://" + DConfig.IP + refreshUrl;
                        requestPromotionData(url, lastPanicBuyId);
                    }
                }
                abPullToRefreshView.onFooterRefreshComplete();
            }
        });

        tvChange.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);

    }
    /**
     * Fetches the page after lastPanicBuyId and appends it to list, updating the existing adapter
     * instead of replacing it, so the scroll position is kept.
     */
    private void requestPromotionData(String url, int lastPanicBuyId) {
        RequestParam param=new RequestParam();
        param.put("houseId", "" + spData.getCellCode());
        param.put("panicBuyId", "" + lastPanicBuyId);
        AbHttpUtil.getInstance(this).post(url, param, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                // An empty body shows a toast and leaves list as it was.
                if (TextUtils.isEmpty(content))
                    showToast("数据为空");
                else {
                    ArrayList<QiangGouEntity> temp = new ArrayList<QiangGouEntity>();
                    try {
                        JSONObject object = new JSONObject(content);
                        // Items arrive under "infos"; getJSONArray throws JSONException if the key
                        // is absent, which the catch below logs.
                        JSONArray jsonArray = object.getJSONArray("infos");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                QiangGouEntity entity = new QiangGouEntity();
                                // getInt, getString, getDouble and getLong throw when a key is
                                // missing or of the wrong type, so one bad item ends the loop and
                                // nothing from this page is added.
                                entity.setId(obj.getInt("id"));
                                entity.setShopId(obj.getInt("shopId"));
                                entity.setHouseId(obj.getInt("houseId"));
                                entity.setUserid(obj.getInt("userid"));
                                entity.setSmallPicPath(obj.getString("smallPicPath"));
                                entity.setTitle(obj.getString("title"));
                                entity.setOriginalPrice(obj.getDouble("originalPrice"));
                                entity.setDiscount(obj.getDouble("discount"));
                                entity.setPanicBuyPrice(obj.getDouble("panicBuyPrice"));
                                entity.setProductMaxNum(obj.getInt("productMaxNum"));
                                entity.setProductRestNum(obj.getInt("productRestNum"));
                                entity.setIntro(obj.getString("intro"));
                                entity.setStartTime(obj.getLong("startTime"));
                                entity.setEndTime(obj.getLong("endTime"));
                                entity.setCreateTime(obj.getLong("createTime"));
                                entity.setRemark(obj.getString("remark"));
                                entity.setStatus(obj.getInt("status"));
                                JSONArray jsonImgUrls = obj.getJSONArray("imgDetails");
                                List<String> imgUrls = new ArrayList<String>();
                                for (int j = 0; j < jsonImgUrls.length(); j++) {
                                    String url = jsonImgUrls.get(j).toString();
                                    imgUrls.add(url);
                                }
                                // The cast holds because imgUrls was created as an ArrayList two
                                // lines up.
                                entity.setImgUrls((ArrayList<String>) imgUrls);
                                temp.add(entity);
                            }
                            // Items are added only after the whole page parsed, so list never
                            // holds half a page.
                            list.addAll(temp);
                            // Uses the adapter that requestData built for the first page.
                            adapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onStart() {
                super.onStart();
                // Each request shows the shared loading dialog on start; onFinish or onFailure
                // closes it.
                loadUtil.showAlertDialog();
            }
            @Override
            public void onFinish() {
                super.onFinish();
                loadUtil.cancelAlertDialog();
            }
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                super.onFailure(statusCode, content, error);
                loadUtil.cancelAlertDialog();
            }
        });
    }

    /**
     * Binds the current promotion adapter, reads houseId and reloads the first promotion page.
     */
    private void initData() {
        listView.setAdapter(adapter);
        houseId = spData.getHouseId();
        getPromotionShop();
    }
    /**
     * Loads the first promotion page and always installs a new HomeGroupBuyAdapter over list,
     * replacing whichever adapter, shop or promotion, listView held.
     */
    private void requestData(String requestUrl) {
        RequestParam param=new RequestParam();
        if (spData.getCellCode()== spData.getCellCode()){
            param.put("houseId", ""+spData.getCellCode());
        }else{
            param.put("houseId", ""+spData.getCellCode());
        }
        AbHttpUtil.getInstance(this).post(requestUrl, param, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                if (TextUtils.isEmpty(content))
                    showToast("数据为空");
                else {
                    ArrayList<QiangGouEntity> temp = new ArrayList<QiangGouEntity>();
                    try {
                        JSONObject object = new JSONObject(content);
                        JSONArray jsonArray = object.getJSONArray("infos");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                Log.d("get json", "" + obj);
                                QiangGouEntity entity = new QiangGouEntity();
                                entity.setId(obj.getInt("id"));
                                entity.setShopId(obj.getInt("shopId"));
                                entity.setHouseId(obj.getInt("houseId"));
                                entity.setUserid(obj.getInt("userid"));
                                entity.setSmallPicPath(obj.getString("smallPicPath"));
                                entity.setTitle(obj.getString("title"));
                                entity.setOriginalPrice(obj.getDouble("originalPrice"));
                                entity.setDiscount(obj.getDouble("discount"));
                                entity.setPanicBuyPrice(obj.getDouble("panicBuyPrice"));
                                entity.setProductMaxNum(obj.getInt("productMaxNum"));
                                entity.setProductRestNum(obj.getInt("productRestNum"));
                                entity.setIntro(obj.getString("intro"));
                                entity.setStartTime(obj.getLong("startTime"));
                                entity.setEndTime(obj.getLong("endTime"));
                                entity.setCreateTime(obj.getLong("createTime"));
                                entity.setRemark(obj.getString("remark"));
                                entity.setStatus(obj.getInt("status"));
                                JSONArray jsonImgUrls = obj.getJSONArray("imgDetails");
                                List<String> imgUrls = new ArrayList<String>();
                                for (int j = 0; j < jsonImgUrls.length(); j++) {
                                    String url = jsonImgUrls.get(j).toString();
                                    imgUrls.add(url);
                                }
                                entity.setImgUrls((ArrayList<String>) imgUrls);
                                temp.add(entity);
                            }
                        }
                        // list was cleared by getPromotionShop before this request, so after this
                        // line it holds just the first page.
                        list.addAll(temp);
                        // A new adapter is needed here because listView may still show the shop
                        // adapter.
                        adapter = new HomeGroupBuyAdapter(RecommendShopActivity.this, list);
                        listView.setAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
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
            }
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                super.onFailure(statusCode, content, error);
                loadUtil.cancelAlertDialog();
            }

        });
    }
    private void initView() {
        try {
            // The "isShop" extra picks the starting mode; without it the screen starts on
            // promotions.
            isShowShop = getIntent().getBooleanExtra("isShop", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        tvTitle = (TextView) findViewById(R.id.activity_recommand_shop_title_name);
        abPullToRefreshView =(AbPullToRefreshView) findViewById(R.id.activity_recommand_shop_pullRefreshView);
        listView=(ListView) findViewById(R.id.activity_recommand_shop_listview);
        // Both lists are created before any request starts, so the callbacks can clear and fill
        // them in place.
        list=new ArrayList<QiangGouEntity>();
        shopList=new ArrayList<>();
        loadUtil = new LoadingWaitUtil(this);
        tvChange=(TextView) findViewById(R.id.activity_recommand_shop_change);
        radioGroup=(RadioGroup) findViewById(R.id.activity_recommand_shop_radioGroup);
        rbGoods=(RadioButton) findViewById(R.id.activity_recommand_shop_radiobutton_goods);
        rbShops=(RadioButton) findViewById(R.id.activity_recommand_shop_radiobutton_shops);
        // Keeps the radio group in step with the starting mode.
        if (isShowShop){
            rbGoods.setChecked(false);
            rbShops.setChecked(true);
        }else{
            rbGoods.setChecked(true);
            rbShops.setChecked(false);
        }
        if (isShowShop){
            getShop();
        }else{
            getPromotionShop();
        }


    }
    public void onIconClick(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Loads all shops for the community, with no paging, into shopList and replaces the list
     * adapter with a new ShopAdapter on success.
     */
    private void getShop() {
        RequestParam rq = new RequestParam();
        if (spData.getCellCode() == spData.getCellCode()) {
            rq.put("houseId", "" + spData.getCellCode());
        } else {
            rq.put("houseId", "" + spData.getCellCode());
        }

        AbHttpUtil.getInstance(this).post(DConfig.getUrl("shop/shopController/list.do"), rq, new AbStringHttpResponseListener() {

            @Override
            public void onFinish() {
                super.onFinish();
                loadUtil.cancelAlertDialog();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                Logger.i("tag", "doHomePicListRequest: " + content);
                // Cleared before the content is checked, so an empty body leaves shopList empty;
                // the old adapter is told so.
                shopList.clear();
                if (shopAdapter != null) shopAdapter.notifyDataSetChanged();
                if (!StringUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObj = new JSONObject(content);
                        String status = jsonObj.optString("status");
                        String message = jsonObj.optString("message");
                        // "0" means success; optString gives "" for a missing status, which falls
                        // to the else branch and toasts the server's message.
                        if (status.equals("0")) {
                            JSONArray result = jsonObj.getJSONArray("result");
                            for (int i = 0, j = result.length(); i < j; i++) {
                                SpringBoardrEntity en = new SpringBoardrEntity();
                                JSONObject jsonObject = result.getJSONObject(i);
                                // optString returns "" for missing keys, so unlike the promotion
                                // parsing a shop with gaps is still listed.
                                en.setId(jsonObject.optString("shopId"));
                                en.setName(jsonObject.optString("shopName"));
                                en.setShopAddress(jsonObject.optString("shopAddress"));
                                en.setPictare(jsonObject.optString("logoPath"));
                                String telephone = jsonObject.optString("telephone");
                                String telephone2 = jsonObject.optString("telephone2");
                                // Phone falls back in order: telephone, then telephone2, then
                                // placeholder text when both are empty.
                                if (!StringUtils.isEmpty(telephone)) {
                                    en.setPhone(telephone);
                                } else if (!StringUtils.isEmpty(telephone2)) {
                                    en.setPhone(telephone2);
                                } else {
                                    en.setPhone("无联系方式");
                                }
                                shopList.add(en);
                            }
                            // The adapter wraps shopList itself, so the clear at the start of the
                            // next load is seen by it.
                            shopAdapter = new ShopAdapter(getBaseContext(), shopList);
                            listView.setAdapter(shopAdapter);

                        } else {
                            ToastUtil.showLong(getBaseContext(), message);
                        }
                    } catch (JSONException e) {
                        // A parse error is logged and its message toasted; shopList keeps the
                        // items added before the error.
                        e.printStackTrace();
                        ToastUtil.showLong(getBaseContext(), e.getMessage());
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                loadUtil.showAlertDialog();
            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                super.onFailure(statusCode, content, error);
                loadUtil.cancelAlertDialog();
                Logger.d("Get ", "onFailure(doHomePicListRequest):" + content);
            }
        });
    }

    /**
     * Clears list and refreshes the current promotion adapter so old items vanish at once, then
     * requests the first page.
     */
    private void getPromotionShop() {
        if (list!=null){
            list.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        requestData("http://" + DConfig.IP + refreshUrl);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter set on listView, which still holds the other mode's list
        // while the new mode's request is pending or after it failed.
        if (parent.getItemAtPosition(position) instanceof SpringBoardrEntity){
            // The details screen gets a new entity with only its flag set to "1"; the shop itself
            // is identified by the separate "shopId" extra.
            Intent intent=new Intent(this, ShopDetailsActivity.class);
            SpringBoardrEntity springBoardrEntity=new SpringBoardrEntity();
            springBoardrEntity.setFlag("1");
            intent.putExtra("entity", springBoardrEntity);
            intent.putExtra("shopId", ((SpringBoardrEntity) parent.getItemAtPosition(position)).getId());
            startActivity(intent);
        }else{
            // Any row that is not a shop is taken as a promotion item, and its id is passed on as
            // panicBuyId.
            QiangGouEntity entity= (QiangGouEntity) parent.getItemAtPosition(position);
            int panicBuyId = entity.getId();
            Intent intent=new Intent(this, QiangGouDetailActivity.class);
            intent.putExtra("panicBuyId", panicBuyId);
            startActivity(intent);
        }
    }
    @Override
    public void onClick(View v) {
        // The text switch flips the mode and the title and reloads, leaving the radio buttons as
        // they are.
        switch (v.getId()){
            case R.id.activity_recommand_shop_change:
                if (isShowShop){
                    tvTitle.setText("促销商品");
                    isShowShop=false;
                    getPromotionShop();
                }else{
                    tvTitle.setText("周边商户");
                    isShowShop=true;
                    getShop();
                }
                break;
        }

    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each radio choice sets the mode and reloads that mode's list from its first page.
        switch (checkedId){
            case R.id.activity_recommand_shop_radiobutton_goods:
                isShowShop=false;
                rbGoods.setChecked(true);
                rbShops.setChecked(false);
                getPromotionShop();
                break;
            case R.id.activity_recommand_shop_radiobutton_shops:
                isShowShop=true;
                rbGoods.setChecked(false);
                rbShops.setChecked(true);
                getShop();
                break;
        }
    }
}
