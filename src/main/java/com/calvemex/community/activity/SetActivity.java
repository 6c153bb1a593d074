/*
 * Edits the signed-in user's profile: nickname, signature, gender, avatar, and the real name, ID
 * card and house fields that stay editable until a value is stored. onCreate injects views,
 * creates the "DATA_MYHOUSE" preference helper in initView, then fills the form from those
 * preferences. Tapping the camera or gallery icon starts a picker; onActivityResult sends the
 * picked image to CropImageActivity and keeps the cropped file's path in imgUrl. Saving checks the
 * nickname and signature, then sendRequestSet posts every field. On status "0" the new values are
 * written back to preferences and the screen finishes with RESULT_OK.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.Base64Util;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.utils.imgload.DoPicCapUtil;
import com.calvemex.community.utils.imgload.PictureUtil;
import com.calvemex.community.widget.RoundImageView;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 编辑个人资料：昵称、签名、性别、头像（拍照或相册，裁剪后上传）
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {
  private final String TAG = getClass().getSimpleName();
  /**
   * Path of the cropped avatar file; while it stays empty, sendRequestSet adds no "upload"
   * parameter, so the avatar is left unchanged.
   */
  private String imgUrl = "";

  public final static int TAG1 = 1;
  /**
   * Request code for the gallery pick; onActivityResult matches on it, so both places must use the
   * same value.
   */
  public final static int TAG2 = 2;
  /**
   * MIME type handed to the gallery picker so that it lists images.
   */
  public static final String IMAGE_UNSPECIFIED = "image/*";
  @ViewInject(R.id.take_photo)//拍照
  private ImageView takeBtn;
  @ViewInject(R.id.ablum_photo)
  //相册
  private ImageView ablumBtn;
  /**
   * Found in initView rather than injected; shows the stored head image at start and the cropped
   * image after a crop.
   */
  private RoundImageView photo;
  @ViewInject(R.id.activity_my_setting_save)
  private Button btSave;
  @ViewInject(R.id.activity_set_user_petname)
  private EditText P_name;//昵称
  @ViewInject(R.id.activity_set_user_self_sign)
  private EditText i_introduce;
  @ViewInject(R.id.activity_set_house_owner_name)
  private EditText r_name; //真实名
  @ViewInject(R.id.idCardNum)
  private EditText idCardNum; //身份证号
  @ViewInject(R.id.activity_set_houseName)
  private EditText etHouseName; //门牌号
  /**
   * Holds "1" for male or "2" for female, the codes sendRequestSet derives from the gender text;
   * it is loaded from preferences and rewritten on save.
   */
  private String flag;//性别
  /**
   * Set in onClick when saving, then read both by sendRequestSet and by its success callback,
   * which stores it.
   */
  private String petname;//昵称
  private String introduce;//个性签名
  private EditText etOwnerSex;  //性别
  private EditText etHouseAddress;  //地址
  private LinearLayout rlBack;
  /**
   * Created in initView, so initView must run before checkEditTextStatus and getDataFromSP.
   */
  private SharePreferenceUtil spData;
  private LoadingWaitUtil loadingUtil;

  /**
   * House-location values copied from preferences by getDataFromSP and sent back unchanged;
   * strRealName and strIdCard are instead filled from the form at save time.
   */
  private String strHouseId;
  private String strPhase;
  private String strMasterAccount;
  private String strUserId;
  private String strRealName;
  private String strHouseName;
  private String strIdCard;
  private String strFloor;
  private String strUnit;
  private String strFloorNumber;
  private String strRoomNumber;
  private String strFloorSpace;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.setactivity);
    // Fills the @ViewInject fields, which initListener uses right after.
    ViewUtils.inject(this);
    initView();
    initListener();

    // Runs after initView, because it needs spData, etOwnerSex and photo.
    checkEditTextStatus();
    getDataFromSP();
  }

  @Override
  protected void onResume() {
    super.onResume();

  }

  /**
   * Copies the house and account values that the edit request needs, and shows the stored address.
   */
  private void getDataFromSP() {
    // 公共参数
    // 小区id
    strHouseId = "" + spData.getCellCode();
    // 期
    strPhase = spData.getPhase();
    strFloor = spData.getFloor();
    // 单元
    strUnit = spData.getUnit();
    // 楼层
    strFloorNumber = spData.getFloorNum();
    // 房号
    strRoomNumber = spData.getRoomNum();
    // 面积
    strFloorSpace = spData.getFloorSpace();
    strUserId = spData.getUserId();
    etHouseAddress.setText(spData.getAddress());
    // An address that came from preferences is locked against editing; an empty one stays
    // editable.
    if (!etHouseAddress.getText().toString().trim().isEmpty()) {
      etHouseAddress.setFocusable(false);
    }

    // Concatenating with "" turns a null account into the text "null" instead of leaving a null
    // reference.
    strMasterAccount = "" + spData.getMasterAccount();
  }

  /**
   * 检查eidttext是否能编辑
   */
  private void checkEditTextStatus() {
    P_name.setText(spData.getPetname().equals("null") ? "" : spData.getPetname());
    r_name.setText(spData.getRealName().equals("null") ? "" : spData.getRealName());
    if (!r_name.getText().toString().trim().isEmpty()) {
      r_name.setFocusable(false);
    }
    i_introduce.setText(spData.getIntroduce().equals("null") ? "" : spData.getIntroduce());

    // The stored head URL is relative and is appended to DConfig.F_PHOTO_URL before it is loaded.
    if (!StringUtils.isEmpty(spData.getHeadUrl())) {
      BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + spData.getHeadUrl(), photo);
    }

    flag = spData.getGender();
    // Any value other than "1", including null, is shown as 女.
    if ("1".equals(flag)) {
      etOwnerSex.setText("男");
    } else {
      etOwnerSex.setText("女");
    }
    // idCardNum
    if ("1".equals(spData.getCertificationFlag())) {

      String idCard = spData.getIdCard();
      // The first and last three characters are kept; for example "123456789012345678" becomes
      // "123************678", which still has 18 characters. A 15-character number keeps its
      // length with nine stars, and any other length is shown unmasked.
      if (idCard.length() == 18) {
        idCard = idCard.substring(0, 3)
                + "************"
                + idCard.substring(idCard.length() - 3,
                idCard.length());
      } else if (idCard.length() == 15) {
        idCard = idCard.substring(0, 3)
                + "*********"
                + idCard.substring(idCard.length() - 3,
                idCard.length());
      }
      idCardNum.setText(idCard);
      idCardNum.setFocusable(false);
    }

    // A stored literal "null" counts as no house name; a real house name is shown and locked.
    strHouseName = spData.getHouseName().equals("null") ? "" : spData
            .getHouseName();
    if (!strHouseName.isEmpty()) {
      etHouseName.setText(strHouseName);
      etHouseName.setFocusable(false);
    }
  }

  /**
   * 查找控件
   */
  private void initView() {
    etOwnerSex = (EditText) findViewById(R.id.activity_set_user_sex);
    rlBack = (LinearLayout) findViewById(R.id.back_btn);
    loadingUtil = new LoadingWaitUtil(this);

    // Preference file shared with the rest of the app's house data; every read and the write-back
    // on save use it.
    spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");

    etHouseAddress = (EditText) findViewById(R.id.activity_set_houseAddress);

    photo = (RoundImageView) findViewById(R.id.photo);
  }

  /**
   * 设置监听事件
   */
  private void initListener() {
    // These four views are injected, so ViewUtils.inject must have run before this point.
    takeBtn.setOnClickListener(this);
    ablumBtn.setOnClickListener(this);
    rlBack.setOnClickListener(this);
    btSave.setOnClickListener(this);

  }

  /**
   * Routes results by request code: TAG2 (gallery) and 3 (camera) both lead to the crop screen
   * under 3022, and 3022 receives the cropped path. These codes must match the ones used in
   * onClick and in the crop intents.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.d(TAG, "requestCode is " + requestCode);
    // A cancelled pick, photo or crop brings nothing back.
    if (resultCode != RESULT_OK) {
      return;
    }
    switch (requestCode) {
      case RESULT_OK:
        try {
          String path = getIntent().getStringExtra("PATH");
          if (!StringUtils.isEmpty(path)) {
            Logger.d("tag", "path is " +path );
            Bitmap originalBitmap = null;

            FileOutputStream out = null;
            try {
              out = new FileOutputStream(path);
              originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
              photo.setImageBitmap(originalBitmap);
            }catch (FileNotFoundException e){
              e.printStackTrace();
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      case TAG2://相册
        // DoPicCapUtil.doPicture turns the gallery result into a file path, which is passed to the
        // crop screen under "PATH".
        String image = DoPicCapUtil.doPicture(data, this);
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("PATH", image);
        // Using 3022 makes the crop result come back to the crop-finished branch below.
        startActivityForResult(intent, 3022);
        break;
      case 3://拍照
        String imag = null;
        Bitmap b = null;
        FileOutputStream out = null;
        try {
          try {
            // Without mounted external storage the method returns before any crop screen starts.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
              Logger.i("TestFile",
                      "SD card is not avaiable/writeable right now.");
              return;
            }
            // The file name is the current time in yyyyMMdd_hhmmss form with a .jpg suffix.
            String filename = DateFormat.format("yyyyMMdd_hhmmss",
                    Calendar.getInstance(Locale.CHINA)) + ".jpg";
            Bundle bundle = data.getExtras();
            // With no output URI in the capture intent, the camera returns its picture as a bitmap
            // in the "data" extra.
            b = (Bitmap) bundle.get("data");
            out = null;
            File dir = new File("/sdcard/myImage/");
            dir.mkdirs();
            imag = "/sdcard/myImage/" + filename;
          } catch (Exception e) {
            e.printStackTrace();
          }
          PictureUtil.save(b, imag);

          try {
            // Writes the bitmap as a quality-100 JPEG to the same path that is then handed to the
            // crop screen.
            out = new FileOutputStream(imag);
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);// 转换保存图片

          } catch (FileNotFoundException e) {
            e.printStackTrace();
          } finally {
            try {
              out.flush();
              out.close();
            } catch (NullPointerException e) {
              e.printStackTrace();
            }
          }
          // 进入裁剪界面
          Intent intent1 = new Intent(this, CropImageActivity.class);
          intent1.putExtra("PATH", imag);
          startActivityForResult(intent1, 3022);
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      case 3022://裁剪完成
        try {
          // The crop screen returns its saved file under "PATH"; that path is kept for the Base64
          // upload in sendRequestSet.
          imgUrl = data.getStringExtra("PATH");//获取截图保存后的路径
          Logger.d(TAG, "path is " + imgUrl);
          // The preview is decoded through PictureUtil.getSmallBitmap from the cropped file.
          Bitmap crop = PictureUtil.getSmallBitmap(data.getStringExtra("PATH"));
          photo.setImageBitmap(crop);
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      default:
        break;
    }
  }

  /**
   * 编辑资料修改  url/user/userController/edit.do
   */
  private void sendRequestSet() {
    // Builds one parameter set from the form fields, the values read from preferences and the
    // optional Base64-encoded avatar, and posts it to the edit endpoint.
    RequestParam rp = new RequestParam();
    StringBuffer sbUrl = new StringBuffer();
    sbUrl.append(DConfig.getUrl("user/userController/edit.do"));

    if (!StringUtils.isEmpty(imgUrl)){
      rp.put("upload", Base64Util.encodeBase64File(imgUrl));
    }
    rp.put("petname", petname);
    rp.put("realName", strRealName);
    // Gender text is mapped back to a code: text containing 男 gives "1" and text containing 女
    // gives "2". Other text leaves flag at the value loaded from preferences.
    String strSex = etOwnerSex.getText().toString().trim();
    if (strSex.contains("男")) {
      flag = "1";
    } else if (strSex.contains("女")) {
      flag = "2";
    }
    rp.put("gender", String.valueOf(flag));
    rp.put("introduce", introduce);
    rp.put("userId", strUserId);
    // houseId is read fresh from preferences, while strHouseId holds the cell code and is not
    // sent.
    rp.put("houseId", "" + spData.getHouseId());
    // The current head URL is sent as well; on success it is replaced by the "result" field of the
    // response.
    rp.put("headUrl", spData.getHeadUrl());
    rp.put("masterAccount", strMasterAccount);
    rp.put("phase", strPhase);
    rp.put("floor", strFloor);
    rp.put("unit", strUnit);
    rp.put("floorNum", strFloorNumber);
    rp.put("roomNum", strRoomNumber);
    rp.put("floorSpace", strFloorSpace);
    rp.put("idCard", strIdCard);
    Logger.d(TAG, "sbUrl.toString()" + sbUrl.toString());
    Logger.d(TAG, "params list" + rp.getParamsList());
    // The loading dialog opens in onStart and is closed in both onFailure and onFinish.
    AbHttpUtil.getInstance(this).post(
            sbUrl.toString(), rp,
            new AbStringHttpResponseListener() {
              @Override
              public void onStart() {
                super.onStart();
                loadingUtil.showAlertDialog();
              }

              @Override
              public void onSuccess(int statusCode, String content) {
                try {
                  Logger.i("Get 请求返回成功JSON值", content);
                  // An empty response body is ignored, so the screen stays open without a message.
                  if (!TextUtils.isEmpty(content)) {
                    JSONObject jsonObj = new JSONObject(content);
                    String status = jsonObj.optString("status");
                    String msg = jsonObj.optString("message");
                    // Status "0" means success: the sent values are saved so the next visit shows
                    // them, and the caller gets RESULT_OK. Any other status only shows the server
                    // message and leaves the form open.
                    if (status.equals("0")) {
                      ToastUtil.showShort(SetActivity.this, msg);
                      spData.setRealName(strRealName);
                      spData.setPetname(petname);
                      spData.setIntroduce(introduce);
                      spData.setGender(flag);
                      spData.setIdCard(strIdCard);
                      spData.setHeadUrl(jsonObj.optString("result"));
                      setResult(RESULT_OK);
                      finish();
                    } else {
                      ToastUtil.showShort(SetActivity.this, msg);
                    }
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }

              @Override
              public void onFailure(int statusCode, String responseBody,
                                    Throwable e) {
                loadingUtil.cancelAlertDialog();
              }

              @Override
              public void onFinish() {
                super.onFinish();
                loadingUtil.cancelAlertDialog();
              }
            });
  }

  //各种点击
  @Override
  public void onClick(View v) {
    // Handles back, camera, gallery and save taps; any other view id does nothing.
    int id = v.getId();
    switch (id) {
      case R.id.back_btn:
        finish();
        break;
      case R.id.take_photo://调用系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Request code 3 sends the camera result to the camera branch of onActivityResult.
        startActivityForResult(intent, 3);
        break;
      case R.id.ablum_photo:
        //APP 调用系统相册
        Intent intents = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intents.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        startActivityForResult(intents, TAG2);

        break;
      case R.id.activity_my_setting_save:
        // The real name is read even when the field is locked, so a stored name is sent back
        // unchanged.
        strRealName = r_name.getText().toString().trim();
        // A certified owner's ID card is read from preferences, so the masked text shown on screen
        // is never sent. Otherwise the typed one is sent, or the stored one when none is typed.
        strIdCard = "1".equals(spData.getCertificationFlag()) || TextUtils.isEmpty(idCardNum.getText().toString().trim())
                ? spData.getIdCard() : idCardNum.getText().toString().trim();

        // Each check below returns early with a toast, so sendRequestSet runs only when every
        // check passes.
        petname = P_name.getText().toString().trim();//昵称
        introduce = i_introduce.getText().toString().trim();//签名

        if (TextUtils.isEmpty(petname)) {
          ToastUtil.showShort(this, "昵称不能为空!");
          return;
        }
        // 非单字节字符按两个长度计算
        String temp = petname.replaceAll("[^\\x00-\\xff]", "**");
        if (temp.length() > 12) {
          ToastUtil.showShort(this, "昵称过长!");
          return;
        }
        if (TextUtils.isEmpty(introduce)) {
          ToastUtil.showShort(this, "签名不能为空!");
          return;
        }
        // The signature uses the same counting with a limit of 22, so at most eleven CJK
        // characters fit.
        String tempS = introduce.replaceAll("[^\\x00-\\xff]", "**");
        if (tempS.length() > 22) {
          ToastUtil.showShort(this, "签名过长!");
          return;
        }
        sendRequestSet();
        break;
      default:
        break;
    }

  }



}
