/*
 * Lets the signed-in user list, add, edit and delete their cars against a server, with a photo of
 * each of two licence documents. onResume creates the preference helper, then posts for the car
 * list. A successful reply fills list and sends message 0 to handler, which rebuilds the adapter,
 * sizes the list view and wires row taps (edit) and swipes (delete). Photos arrive from
 * PhotoSelectorActivity in onActivityResult, tagged "1" or "2". Tapping a row fills the form and
 * sets carId, which makes sendRequest post to edit.do instead of add.do. maxNum, the size of the
 * last loaded list, caps new cars at 5.
 */
package com.calvemex.community.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.chat.ourtownchat.util.ToastUtil;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.activity.adapter.CarInfoDetailAdapter;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.CarInfoEntity;
import com.calvemex.community.entity.PicEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.Base64Util;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.NumberUtils;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.imgload.BitmapUtil;
import com.calvemex.community.utils.imgload.DoPicCapUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every photo, delete and send view, and as the item-click
 * listener of the car list once the handler has built it.
 */
public class AddCarInfoActivity
        extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * MIME wildcard that matches any image type.
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";
    private static final String TAG = "AddCarInfoActivity";
    /**
     * Replaced with a new list on each successful list response; the handler builds the adapter
     * from it and copies its size into maxNum.
     */
    private List<CarInfoEntity> list;
    /**
     * 车主信息
     */
    private EditText etUserName, etContact, etCarNumber, etCarTypeId;
    private Spinner spType, spColor;
    /**
     * 行驶证照片
     */
    private ImageView ivDrivePhoto, ivDriverPhoto;
    private ImageView ivDriverDelete, ivDriveDelete;
    private ImageView ivTakeDrivePhoto, ivTakeDriverPhoto;
    /**
     * Copies of the tapped row's fields, filled in onItemClick and then pushed into the form and
     * the image loaders.
     */
    String userName1 = "";
    String mobilePhone1 = "";
    String licenseNum1 = "";
    String driverLicenseImg1 = "";
    String runLicenseImg1 = "";
    /**
     * 直接发送
     */
    private TextView tvSendRequest;
    private SwipeMenuListView swipeMenuListView;
    private CarInfoDetailAdapter adapter;
    private List<PicEntity> driveList;
    private List<PicEntity> driverList;
    private ProgressDialog dialog;
    private SharePreferenceUtil sp;
    private int POSITION1 = 0;
    private int POSITION2 = 0;
    /**
     * Spinner positions as decimal strings, sent as carType and licenseColor. onItemClick parses
     * them back with Integer.valueOf, so they must stay numeric: picking the third item stores
     * "2".
     */
    private String carType = "0";
    private String carColor = "0";
    /**
     * Local file paths of freshly picked photos, or empty when none is picked. In sendRequest a
     * non-empty path wins over the matching bitmap*Url.
     */
    private String imgDriverUrl = "";
    private String imgDriveUrl = "";
    private Bitmap bitmapDrive = null;
    /**
     * Server URL of the licence image shown while editing an existing car. When it is non-empty
     * and no local path is set, sendRequest uploads whatever the ImageView is rendering.
     */
    private String bitmapDriveUrl = "";
    private Bitmap bitmapDriver = null;
    private String bitmapDriverUrl = "";
    private boolean isDrivePhoto = false;
    private String userName;
    private String contact;
    private String carNumber;
    private String carTypeId;
    /**
     * Empty means add mode. Tapping a row sets it to that car's id, which adds the carId
     * parameter, switches the URL to edit.do and lifts the 5-car limit.
     */
    private String carId = "";
    /**
     * Number of cars in the last loaded list. onClick refuses a new car once this reaches 5.
     */
    private int maxNum = 0;
    /**
     * onCreate
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car_info);
        initView();
        initClick();
        initMenu();
    }
    /**
     * onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Created here rather than in onCreate, and before sendRequestForList, because the list
        // request reads the user id from it.
        sp = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        sendRequestForList();
        // Hides a photo view that is visible but has no image, so no empty frame is shown after
        // returning to the screen.
        if((ivDriverPhoto.getDrawable() == null) & (ivDriverPhoto.getVisibility()==View.VISIBLE)){
            ivDriverPhoto.setVisibility(View.GONE);
        }
        if((ivDrivePhoto.getDrawable() == null) & (ivDrivePhoto.getVisibility()==View.VISIBLE)){
            ivDrivePhoto.setVisibility(View.GONE);
        }
    }
    /**
     *  车辆列表
     */
    private void sendRequestForList() {
        RequestParam param = new RequestParam();
        // The list is fetched for the user id stored in preferences.
        param.put("userId", sp.getUserId());
        AbHttpUtil.getInstance(this).post(DConfig.getUrl("carInformation/carInfoController/list.do"), param, new AbStringHttpResponseListener() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        Log.d("carlist", "" + content.toString());
                        super.onSuccess(statusCode, content);
                        // The field is replaced before parsing. The handler is told to rebuild the
                        // view only when status is "0" and every row parsed without a
                        // JSONException.
                        list = new ArrayList<CarInfoEntity>();
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            String status = jsonObject.getString("status");
                            // Status is compared as a string here, while delete and save read it
                            // with getInt.
                            if (status.equals("0")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                // Every entity gets the user id from preferences rather than a
                                // value from the row.
                                int userId = Integer.parseInt(sp.getUserId());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    CarInfoEntity entity = new CarInfoEntity();
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // getInt and getString throw when a key is missing, which
                                    // abandons the whole list. carType and licenseColor use
                                    // optString, so rows without them still parse.
                                    int carId = object.getInt("carId");
                                    String userName = object.getString("userName");
                                    String mobilePhone = object.getString("mobilePhone");
                                    String licenseNum = object.getString("licenseNum");
                                    String driverLicenseImg = object.getString("driverLicenseImg");
                                    String runLicenseImg = object.getString("runLicenseImg");
                                    String carType = object.optString("carType");
                                    String licenseColor = object.optString("licenseColor");
                                    entity.setCarType(carType);
                                    entity.setLicenseColor(licenseColor);
                                    entity.setCarId(carId);
                                    entity.setUserId(userId);
                                    entity.setDriverLicenseImg(driverLicenseImg);
                                    entity.setLicenseNum(licenseNum);
                                    entity.setMobilePhone(mobilePhone);
                                    entity.setUserName(userName);
                                    entity.setRunLicenseImg(runLicenseImg);
                                    list.add(entity);
                                }
                                // Building the adapter is left to handler, which was created with
                                // the activity on the main thread.
                                handler.sendEmptyMessage(0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        super.onFailure(statusCode, content, error);
                    }
                }

        );
    }

    /**
     * 删除
     * @param entity
     */
    private void delete(CarInfoEntity entity) {
        // The dialog is built here, shown in onStart and dismissed on success or failure. onFinish
        // reloads the list either way, so the row and maxNum reflect the server.
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("删除中...\n请勿进行其他操作");
        RequestParam param = new RequestParam();
        // The server identifies the car only by its id, sent as a string.
        param.put("carId", "" + entity.getCarId());
        AbHttpUtil.getInstance(this).post(DConfig.getUrl("carInformation/carInfoController/delete.do"), param, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        ToastUtil.showToast(AddCarInfoActivity.this,"删除成功");
                    }
                    dialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                 // Reloading after the delete removes the row and lowers maxNum, which may allow a
                 // new car again.
                 sendRequestForList();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                super.onFailure(statusCode, content, error);
                dialog.dismiss();
            }
        });

    }

    /**
     * onStop
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * initView
     */
    private void initView() {
        etUserName = (EditText) findViewById(R.id.activity_add_car_info_user_name);
        etContact = (EditText) findViewById(R.id.activity_add_car_info_link_func);
        etCarNumber = (EditText) findViewById(R.id.activity_add_car_info_car_number);
        etCarTypeId = (EditText) findViewById(R.id.activity_add_car_info_car_typeid);
        // The type-id field stays hidden, but its trimmed text is still sent as carModel by
        // sendRequest.
        etCarTypeId.setVisibility(View.GONE);
        spType = (Spinner) findViewById(R.id.activity_add_car_info_spinner_type);
        spColor = (Spinner) findViewById(R.id.activity_add_car_info_spinner_color);
        ivTakeDrivePhoto = (ImageView) findViewById(R.id.iv_activity_add_car_info_drive_card);
        ivTakeDriverPhoto = (ImageView) findViewById(R.id.iv_activity_add_car_info_driver_card);
        ivDrivePhoto = (ImageView) findViewById(R.id.activity_add_car_info_drive_card);
        ivDriverPhoto = (ImageView) findViewById(R.id.activity_add_car_info_driver_card);

        ivDriverDelete = (ImageView) findViewById(R.id.iv_activity_add_car_info_driver_card_delete);
        ivDriveDelete = (ImageView) findViewById(R.id.iv_activity_add_car_info_drive_card_delete);

        tvSendRequest = (TextView) findViewById(R.id.activity_add_car_info_send);
        swipeMenuListView = (SwipeMenuListView) findViewById(R.id.activity_add_car_info_listview);
        // Both lists must exist before initData seeds them.
        driveList = new ArrayList<>();
        driverList = new ArrayList<>();

        initData();
    }

    /**
     * init数据
     */
    private void initData() {
        // Seeds each photo list with one entry whose url is null, the same "no photo" marker that
        // onActivityResult uses. The same PicEntity instance goes into both lists.
        PicEntity picEntity = new PicEntity();
        picEntity.map.put("url", null);
        driveList.add(picEntity);
        driverList.add(picEntity);
    }

    /**
     * initClick
     */
    private void initClick() {
        ivDrivePhoto.setOnClickListener(this);
        ivDriverPhoto.setOnClickListener(this);
        ivDriverDelete.setOnClickListener(this);
        ivDriveDelete.setOnClickListener(this);

        ivTakeDriverPhoto.setOnClickListener(this);
        ivTakeDrivePhoto.setOnClickListener(this);

        tvSendRequest.setOnClickListener(this);

        // Only the position is kept, as a string; the item text is never read.
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                Log.d("spinner", ":" + position);
                carType = position + "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                Log.d("spinner", ":" + position);
                carColor = position + "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * 滑动出现删除
     */
    private void initMenu() {
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Each row gets a single delete item, which is index 0 in the handler's menu
                // listener. Its width is 90dp converted to pixels.
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.delete_sensor_bg);
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        swipeMenuListView.setMenuCreator(creator);
    }

    /**
     * Converts dp to pixels with the display density and truncates the result: 90dp at density 2.0
     * gives 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
//     保存车辆信息
    private void sendRequest() {
        // Checks run in a fixed order: first each licence image, then the add or edit choice, then
        // the text fields. Any failed check shows a toast and returns before any request is sent.
        // For each image the code takes the fresh local file (reloaded by BitmapUtil.getimage and
        // Base64-encoded) if set. Otherwise it takes the ImageView's rendered server image. If
        // neither is set, it refuses.
        RequestParam params = new RequestParam();
        String url = DConfig.getUrl("carInformation/carInfoController/add.do");
        if (!StringUtils.isEmpty(imgDriveUrl)) {
            params.put("runLicenseImg", Base64Util.converBitmap(BitmapUtil.getimage(imgDriveUrl)));
        } else {
            if (!StringUtils.isEmpty(bitmapDriveUrl)) {
                // The drawing cache is switched on only to read the view's rendered pixels and
                // switched off right after.
                ivDrivePhoto.setDrawingCacheEnabled(true);
                params.put("runLicenseImg", Base64Util.converBitmap(Bitmap.createBitmap(ivDrivePhoto.getDrawingCache())));
                ivDrivePhoto.setDrawingCacheEnabled(false);
            } else {
                ToastUtil.showToast(this, "行驶证不能为空！");
                return;
            }
        }
        if (!StringUtils.isEmpty(imgDriverUrl)) {
            params.put("driverLicenseImg", Base64Util.converBitmap(BitmapUtil.getimage(imgDriverUrl)));
        } else {
            if (!StringUtils.isEmpty(bitmapDriverUrl)) {
                ivDriverPhoto.setDrawingCacheEnabled(true);
                params.put("driverLicenseImg", Base64Util.converBitmap(Bitmap.createBitmap(ivDriverPhoto.getDrawingCache())));
                ivDriverPhoto.setDrawingCacheEnabled(false);
            } else {
                ToastUtil.showToast(this, "驾驶证不能为空！");
                return;
            }
        }
        // A non-empty carId turns this into an edit of that car. Adds and edits use the same
        // parameters apart from carId.
        if (!carId.equals("")) {
            params.put("carId", carId);
            url = DConfig.getUrl("carInformation/carInfoController/edit.do");
        }
        params.put("userId", sp.getUserId());
        Logger.d(TAG, "id is" + sp.getUserId());
        // Stored in fields as well as sent, and trimmed so that input of spaces only counts as
        // empty.
        userName = etUserName.getText().toString().trim();
        contact = etContact.getText().toString().trim();
        carNumber = etCarNumber.getText().toString().trim();
        carTypeId = etCarTypeId.getText().toString().trim();
        // Only the first failing check is reported. With both name and contact empty, the user
        // sees just the name toast. The plate's format is judged by NumberUtils.checkCarNumber.
        if (StringUtils.isEmpty(userName)) {
            ToastUtil.showToast(this, "车主姓名不能为空!");
            return;
        } else if (StringUtils.isEmpty(contact)) {
            ToastUtil.showToast(this, "联系方式不能为空");
            return;
        } else if (StringUtils.isEmpty(carNumber)) {
            ToastUtil.showToast(this, "车牌号不能为空");
            return;
        } else if (!NumberUtils.checkCarNumber(carNumber)) {
            ToastUtil.showToast(this, "车牌号格式不对");
            return;
        }
        // houseId comes from the same preference store as userId.
        params.put("houseId", "" + sp.getHouseId());
        params.put("userName", userName);
        params.put("mobilePhone", contact);
        params.put("licenseNum", carNumber);
        params.put("carModel", carTypeId);
        params.put("licenseColor", carColor);
        params.put("carType", carType);
        Log.i(TAG, params.getParamString());
        dialog = new ProgressDialog(this);
        dialog.setProgress(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("上传数据中...\n请勿退出");
        AbHttpUtil.getInstance(this).post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Success and failure may already have dismissed the dialog, so it is dismissed
                // here only if still showing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    Log.d("car",""+content);
                    JSONObject jsonObject = new JSONObject(content);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        // carId picks the toast text. After success the list is reloaded so the
                        // new or edited car appears and maxNum is updated. carId is left as is, so
                        // another send edits the same car.
                        if (carId.equals("")) {
                            ToastUtil.showToast(AddCarInfoActivity.this, "添加成功");
                        } else {
                            ToastUtil.showToast(AddCarInfoActivity.this, "修改成功");
                        }
                        dialog.dismiss();
                        sendRequestForList();
                    } else {
                        dialog.dismiss();
                        // On a non-zero status the server's own message is shown, or an empty
                        // toast if there is none.
                        ToastUtil.showLongToast(AddCarInfoActivity.this, jsonObject.optString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(AddCarInfoActivity.this, "操作出错");
                }

            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                super.onFailure(statusCode, content, error);
                dialog.dismiss();
                ToastUtil.showToast(AddCarInfoActivity.this,"添加失败");
            }
        });
    }

    /**
     * Takes a View so it can be bound as a click handler; it only closes the screen.
     */
    public void onClickBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // One Intent serves whichever case runs; each case fills only the extras it needs.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.activity_add_car_info_send:
                // New cars are refused once 5 or more are listed, but edits always go through.
                // With maxNum 5 and carId "" the toast shows; with carId "12" the request is sent.
                if (maxNum >= 5 && carId.equals("")) {
                    com.calvemex.community.utils.ToastUtil.showShort(this, "添加车辆不能大于5辆");
                } else {
                    sendRequest();
                }
                break;
            case R.id.activity_add_car_info_drive_card:
                //预览
                intent.putExtra("MENUSTATE", 6);
                // lookDeletePic receives the current list and index 0, and its return value
                // replaces the field.
                driveList = DoPicCapUtil.lookDeletePic(intent, AddCarInfoActivity.this, 0, driveList);
                break;
            case R.id.iv_activity_add_car_info_drive_card:
                //拍照
                intent.putExtra("tag", "1");
                intent.putExtra("mark", "2");
                intent.setClass(AddCarInfoActivity.this, PhotoSelectorActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_activity_add_car_info_drive_card_delete:
                //删除拍的照片
                ivDrivePhoto.setVisibility(View.GONE);
                ivDriveDelete.setVisibility(View.GONE);
                ivTakeDrivePhoto.setVisibility(View.VISIBLE);
                // Clearing both sources means sendRequest will refuse this image until a new one
                // is picked or a row is tapped again.
                imgDriveUrl = "";
                bitmapDriveUrl = "";
                intent.putExtra("MENUSTATE", 5);
                driveList = DoPicCapUtil.lookDeletePic(intent, AddCarInfoActivity.this, 0, driveList);
                break;
            case R.id.activity_add_car_info_driver_card:
                //驾驶证预览
                intent.putExtra("MENUSTATE", 6);
                driverList = DoPicCapUtil.lookDeletePic(intent, AddCarInfoActivity.this, 0, driverList);
                break;
            case R.id.iv_activity_add_car_info_driver_card:
                //驾驶证拍照
                intent.putExtra("tag", "2");
                intent.putExtra("mark", "2");
                intent.setClass(AddCarInfoActivity.this, PhotoSelectorActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_activity_add_car_info_driver_card_delete:
                //驾驶证删除拍的照片
                ivDriverPhoto.setVisibility(View.GONE);
                ivDriverDelete.setVisibility(View.GONE);
                ivTakeDriverPhoto.setVisibility(View.VISIBLE);
                // As with the other image, sendRequest will refuse until this image has a source
                // again.
                imgDriverUrl = "";
                bitmapDriverUrl = "";
                intent.putExtra("MENUSTATE", 5);
                driverList = DoPicCapUtil.lookDeletePic(intent, AddCarInfoActivity.this, 0, driverList);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("tag", "requestCode is " + requestCode);
        Logger.d("tag", "resultCode is " + resultCode);
        switch (resultCode) {
            case Activity.RESULT_OK:
                try {
                    String status = data.getStringExtra("tag");
                    Logger.d("tag", "status is " + status);
                    if (status != null) {
                        if (status.equals("1")) {
                            ArrayList<String> strs = data.getExtras().getStringArrayList("imgUrls");
                            ArrayList<PicEntity> test = new ArrayList<>();
                            if (strs.size() > 0) {
                                for (int i = 0; i < strs.size(); i++) {
                                    Logger.d("tag", "driveList picture path is " + strs.get(i));
                                    PicEntity picEntity = new PicEntity();
                                    picEntity.map.put("url", strs.get(i).toString());
                                    picEntity.flg = false;
                                    test.add(picEntity);
                                }
                            } else {
                                PicEntity picEntity = new PicEntity();
                                picEntity.map.put("url", null);
                                test.add(picEntity);
                            }
                            driveList.clear();
                            driveList.addAll(test);
                            // The first entry decides the preview. A null url means no photo was
                            // picked, so the preview and its delete button are hidden.
                            if (driveList.get(0).map.get("url") == null) {
                                ivDrivePhoto.setVisibility(View.GONE);
                                ivDriveDelete.setVisibility(View.GONE);
                            } else {
                                // The views are switched only when the preview is hidden, so
                                // picking again just swaps the image.
                                if (ivDrivePhoto.getVisibility() == View.GONE) {
                                    ivDrivePhoto.setVisibility(View.VISIBLE);
                                    ivTakeDrivePhoto.setVisibility(View.GONE);
                                    ivDriveDelete.setVisibility(View.VISIBLE);
                                }
                                // Setting the local path makes sendRequest upload this file
                                // instead of the server image of an edited car.
                                imgDriveUrl = driveList.get(0).map.get("url").toString();
                                BaseApplication.mInstance.display("file://" + imgDriveUrl, ivDrivePhoto);
                            }
                        } else if (status.equals("2")) {
                            ArrayList<String> strs = data.getExtras().getStringArrayList("imgUrls");
                            ArrayList<PicEntity> test = new ArrayList<>();
                            if (strs.size() > 0) {
                                for (int i = 0; i < strs.size(); i++) {
                                    Logger.d("tag", "driverList picture path is " + strs.get(i));
                                    PicEntity picEntity = new PicEntity();
                                    picEntity.map.put("url", strs.get(i).toString());
                                    picEntity.flg = false;
                                    test.add(picEntity);
                                }
                            } else {
                                PicEntity picEntity = new PicEntity();
                                picEntity.map.put("url", null);
                                test.add(picEntity);
                            }
                            driverList.clear();
                            driverList.addAll(test);
                            if (driverList.get(0).map.get("url") == null) {
                                ivDriverPhoto.setVisibility(View.GONE);
                                ivDriverDelete.setVisibility(View.GONE);
                            } else {
                                if (ivDriverPhoto.getVisibility() == View.GONE) {
                                    ivDriverPhoto.setVisibility(View.VISIBLE);
                                    ivTakeDriverPhoto.setVisibility(View.GONE);
                                    ivDriverDelete.setVisibility(View.VISIBLE);
                                }
                                // Same rule as the other image: this local path now takes
                                // precedence over bitmapDriverUrl.
                                imgDriverUrl = driverList.get(0).map.get("url").toString();

                                BaseApplication.mInstance.display("file://" + imgDriverUrl, ivDriverPhoto);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CarInfoEntity entity = (CarInfoEntity) adapter.getItem(position);
        userName1 = entity.getUserName();
        mobilePhone1 = entity.getMobilePhone();
        licenseNum1 = entity.getLicenseNum();
        driverLicenseImg1 = entity.getDriverLicenseImg();
        runLicenseImg1 = entity.getRunLicenseImg();
        carType = entity.getCarType();
        carColor = entity.getLicenseColor();
        carId = entity.getCarId() + "";
        // The stored strings are parsed back into spinner positions: "1" selects the second item.
        spColor.setSelection(Integer.valueOf(carColor), true);
        spType.setSelection(Integer.valueOf(carType), true);
        etUserName.setText(userName1);
        etContact.setText(mobilePhone1);
        etCarNumber.setText(licenseNum1);
        ivTakeDrivePhoto.setVisibility(View.GONE);
        ivTakeDriverPhoto.setVisibility(View.GONE);
        ivDriveDelete.setVisibility(View.VISIBLE);
        ivDriverDelete.setVisibility(View.VISIBLE);
        if (ivDriverPhoto.getVisibility() == View.GONE) {
            ivDriverPhoto.setVisibility(View.VISIBLE);
        }
        if (ivDrivePhoto.getVisibility() == View.GONE) {
            ivDrivePhoto.setVisibility(View.VISIBLE);
        }
        // Server image URLs are DConfig.F_PHOTO_URL followed by the stored image name.
        BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + driverLicenseImg1, ivDriverPhoto);
        BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + runLicenseImg1, ivDrivePhoto);
        POSITION1 = 1;
        POSITION2 = 1;
        imgDriveUrl = "";
        imgDriverUrl = "";
        bitmapDriverUrl = DConfig.F_PHOTO_URL + driverLicenseImg1;
        bitmapDriveUrl = DConfig.F_PHOTO_URL + runLicenseImg1;
        PicEntity entity1 = new PicEntity();
        // The one list entry holds the server image name with flg true, where picked photos get
        // flg false.
        entity1.flg = true;
        entity1.map.put("url", driverLicenseImg1);
        driverList.clear();
        driverList.add(entity1);
        PicEntity entity2 = new PicEntity();
        entity2.flg = true;
        entity2.map.put("url", runLicenseImg1);
        driveList.clear();
        driveList.add(entity2);
    }

    /**
     * Sets the list's height to the sum of its measured rows plus the dividers between them. With
     * 3 rows of 120 px and 2 px dividers, the height is 360 + 2 × 2 = 364.
     */
    public void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            int totalHeight = 0;
            int len = adapter.getCount();
            for (int i = 0; i < len; i++) {
                View listItem = adapter.getView(i, null, listView);
                // Measuring with 0, 0 (unspecified) gives each row its natural height.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    /**
     * Handles message 0 only. Each list load builds a new adapter, reattaches both listeners and
     * updates maxNum.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    adapter = new CarInfoDetailAdapter(AddCarInfoActivity.this,list);
                    swipeMenuListView.setAdapter(adapter);
                    setListViewHeight(swipeMenuListView);
                    swipeMenuListView.setOnItemClickListener(AddCarInfoActivity.this);
                    swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

                        @Override
                        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                            CarInfoEntity entity = (CarInfoEntity) adapter.getItem(position);
                            switch (index) {
                                case 0:
                                    // Index 0 is the only menu item, the delete item added in
                                    // initMenu.
                                    delete(entity);
                            }
                        }
                    });
                    // Counted after the adapter is set, so the 5-car check in onClick uses the
                    // list just shown.
                    maxNum = list.size();
                    break;
            }
        }
    };
}
