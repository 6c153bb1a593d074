/*
 * Lets a user write a new post or a reply, with optional pictures, and sends it to the server. On
 * success it hands the entity the server returns back to the caller through setResult. onCreate
 * builds the views and then reads the launch extras. The publish button picks a request by state:
 * 1 posts a new message, while 2 and 3 post a comment under an id. Grid taps open a picker or a
 * viewer for the picture slots in list, and onActivityResult chains capture, crop and delete
 * results back into list and the adapter. Both requests show a loading dialog while they run and
 * close the screen only on server status 0.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.MessageInfoEntity;
import com.calvemex.community.entity.PicEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.Base64Util;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.utils.imgload.DoPicCapUtil;
import com.calvemex.community.utils.imgload.PictureUtil;
import com.calvemex.community.viewcomponent.HotTalkEditGridViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HotTalkEditActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String TAG = "HotTalkEditActivity";
    /**
     * Fixed file location. Request code 1 passes it to DoPicCapUtil.openCapture, and request code
     * 3 reads its path back for cropping, so every capture reuses the same file.
     */
    private Uri imageUri; // 拍照临时文件Uri
    /**
     * Picture slots shown by the grid and shared with editAdapter. When submitting, each entry's
     * map "url" is read as a file path, and null or empty urls are skipped.
     */
    private List<PicEntity> list;
    private HotTalkEditGridViewAdapter editAdapter;
    /**
     * Grid position of the last tapped slot. It is stored before launching the menu so that result
     * codes 4 and 3022 know which slot to change; it is -1 until the first tap.
     */
    private int templeposition = -1;
    private List<String> strList = new ArrayList<String>();
    private GridView mGridView;
    private TextView title_tv;
    private EditText content;
    private String houseId; //小区Id
    private String userId; //用户Id
    // 发表成功后返回的消息实体
    private MessageInfoEntity messageInfo;
    // 调这个Activity的父级实体对象
    private MessageInfoEntity parentEntity;
    /**
     * Returned unchanged in the reply result as "parentPostion"; it defaults to 0 when the extra
     * is absent.
     */
    private int parentPostion; // 评论父级的位置
    private LoadingWaitUtil lodingUtil;
    private SharePreferenceUtil spData;
    private String commentId; //该字段的值不一定有，也许是HotTalkEntity.commmentId值
    /**
     * Read from the HotTalkActivity.MESSAGESTATE extra, default 0. The value 1 posts, 2 and 3
     * reply, and any other value makes the publish button do nothing.
     */
    private int state; //当前消息的所处的状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views. initData must run before
        // initView because the adapter is built from list, and title_tv is only assigned in
        // initView, so the title is set after both.
        setContentView(R.layout.hottalk_edit_activity);
        lodingUtil = new LoadingWaitUtil(this);
        // The "DATA_MYHOUSE" preferences supply the user id now and the nickname when a request is
        // built.
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        userId = spData.getUserId();
        initData();
        initView();

        // 接收调用该页面时传过来的参数值
        Intent intent = getIntent();
        if (intent != null) {
            houseId = intent.getStringExtra("houseId");
            // 解析用户点评消息,转型
            parentEntity = (MessageInfoEntity) intent.getSerializableExtra("MessageInfoEntity");
            // 当前状态 state:是增加和回复;
            state = intent.getIntExtra(HotTalkActivity.MESSAGESTATE, 0);
            parentPostion = intent.getIntExtra("parentId", 0);
            // 的得到所评评论的父级Id，(该字段对于用户发消息还是会有问题)
            commentId = intent.getStringExtra("commentId");
            // 动的显到页面标题，上
            String titleString = intent.getStringExtra("title");
            title_tv.setText(titleString);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        imageUri = Uri.parse("file:///mnt/sdcard/temp.jpg");
        list = new ArrayList<PicEntity>();
        // Seeds the grid with one entry whose "url" is null, so the first cell opens
        // HotMenuActivity with request code 1.
        PicEntity entity = new PicEntity();
        entity.map.put("url", null);
        list.add(entity);
    }

    /**
     * 初始化View
     */
    private void initView() {
        title_tv = (TextView) findViewById(R.id.title);
        LinearLayout goback_ib = (LinearLayout) findViewById(R.id.back_btn);
        goback_ib.setVisibility(View.VISIBLE);
        goback_ib.setOnClickListener(this);

        // 是有文本信息又带图片的消息信
        Button rightButton = (Button) findViewById(R.id.localBtn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("发表");
        rightButton.setOnClickListener(this);

        mGridView = (GridView) findViewById(R.id.editGridView);
        content = (EditText) findViewById(R.id.et_content);

        editAdapter = new HotTalkEditGridViewAdapter(this, list);
        mGridView.setAdapter(editAdapter);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // 返上一，回
            case R.id.back_btn:
                finish();
                break;
            // 的发提交，交
            case R.id.localBtn:
                switch (state) {
                    // 增加提交
                    case 1:
                        sendRequestDepaloyCommit();
                        break;
                    // 回对其他用户回复
                    case 2:
                        // State 2 replies under the parent entity's own comment id, while state 3
                        // uses the "commentId" extra instead.
                        sendRequestPlComment(parentEntity.getCommentId());
                        break;
                    // 回复评论
                    case 3:
                        sendRequestPlComment(commentId);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发送消息
     */
    private void sendRequestDepaloyCommit() {
        String contentStr = content.getText().toString();
        // An empty text stops the request with a toast; pictures alone are not sent.
        if (StringUtils.isEmpty(contentStr)) {
            ToastUtil.showShort(this, "发送信息为空！");
        } else {
            RequestParam rp = new RequestParam();
            rp.put("userId", userId);
            rp.put("petname", spData.getPetname());
            rp.put("content", contentStr);
            rp.put("houseId", houseId);
            // Joins the encoded pictures with commas. For example, two slots with paths A and B
            // give ",encA,encB", and substring(1) strips the leading comma to "encA,encB". With no
            // pictures the buffer stays empty and "upload" is sent as an empty string.
            StringBuffer sbBuffer = new StringBuffer();
            for (int i = 0; i < list.size(); i++) {
                String url = (String) list.get(i).map.get("url");
                if (!StringUtils.isEmpty(url)) {
                    sbBuffer.append(",");
                    sbBuffer.append(Base64Util.encodeBase64File(url));
                }
            }
            if (!StringUtils.isEmpty(sbBuffer.toString())) {
                rp.put("upload", sbBuffer.toString().substring(1));
            } else {
                rp.put("upload", "");
            }
            String url = DConfig.getUrl("showMyself/showMyselfController/add.do");
            // The listener shows the loading dialog in onStart and closes it in onFinish, so the
            // dialog is dismissed whatever the outcome.
            AbHttpUtil.getInstance(this).post(url, rp, new AbStringHttpResponseListener() {
                @Override
                public void onStart() {
                    super.onStart();
                    lodingUtil.showAlertDialog();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    Log.i(TAG, "Get 请求返回成功JSON值: " + content);
                    // An empty response body does nothing: no toast and no result, and the screen
                    // stays open.
                    if (!StringUtils.isEmpty(content)) {
                        try {
                            JSONObject jsonObj = new JSONObject(content);
                            int status = jsonObj.optInt("status");
                            String resultMessage = jsonObj.optString("message");
                            // Status 0 means success; any other status shows the server's
                            // "message" and leaves the user's text in place for another try.
                            if (status == 0) {
                                JSONObject jsonObjRes = jsonObj.optJSONObject("result");
                                messageInfo = new MessageInfoEntity();
                                // The server's showMyselfId becomes the entity's comment id, and
                                // the poster's id, name, icon, text, time and pictures fill the
                                // parent fields.
                                messageInfo.setCommentId(jsonObjRes.optString("showMyselfId"));
                                messageInfo.setParentId(jsonObjRes.optString("userId"));
                                messageInfo.setParentName(jsonObjRes.optString("petname"));
                                messageInfo.setParentIcon(jsonObjRes.optString("headUrl"));
                                messageInfo.setHouseId(jsonObjRes.optString("houseId"));
                                messageInfo.setParentContent(jsonObjRes.optString("content"));
                                messageInfo.setParentTime(jsonObjRes.optString("time"));
                                messageInfo.setParentImg(StringUtils.getJsonToStringArray(jsonObjRes.optJSONArray("picPath")));
                                Intent it = new Intent();
                                it.putExtra("entity", messageInfo);
                                // The caller receives the new post under "entity" with RESULT_OK,
                                // and only then does the screen close.
                                setResult(RESULT_OK, it);
                                finish();
                            } else {
                                showToast(resultMessage);
                            }
                        } catch (Exception e) {
                            showToast(e.getMessage());
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    lodingUtil.cancelAlertDialog();
                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    showToast(error.getMessage());
                }
            });
        }
    }

    /**
     * 评级回
     *
     * @param showMyselfId 点的传入当前用户在哪一个评论的概动下面添加的信，所以往里面传值
     */
    private void sendRequestPlComment(String showMyselfId) {
        String contentStr = content.getText().toString();
        if (StringUtils.isEmpty(contentStr)) {
            ToastUtil.showShort(this, "发送信息为空！");
        } else {
            RequestParam rp = new RequestParam();
            // This is the id of the post being replied to, chosen in onClick according to state.
            rp.put("showMyselfId", showMyselfId);
            /*# 圈子id*/
            rp.put("houseId", houseId);
            /*# 回复人Id（当前用户ID）*/
            rp.put("fromId", userId);
            /*# 回复人昵称（当前用户昵称）*/
            rp.put("fromPetname", spData.getPetname());
            /*# 被回复人Id（被回复消息的发消息人）*/
            rp.put("userId", parentEntity.getParentId());
            /*# 被回复人昵称（被回复消息时的发消息人）*/
            rp.put("petname", parentEntity.getParentName());
            /*# 需要回复的内容*/
            rp.put("commentContent", contentStr);
            // Builds the pictures with the same comma join as the new-post request.
            StringBuffer sbBuffer = new StringBuffer();
            for (int i = 0; i < list.size(); i++) {
                String url = (String) list.get(i).map.get("url");
                if (!StringUtils.isEmpty(url)) {
                    sbBuffer.append(",");
                    sbBuffer.append(Base64Util.encodeBase64File(url));
                }
            }
            if (!StringUtils.isEmpty(sbBuffer.toString())) {
                rp.put("upload", sbBuffer.toString().substring(1));
            } else {
                rp.put("upload", "");
            }
            String url = DConfig.getUrl("showMyself/showMyselfCommentController/add.do");
            AbHttpUtil.getInstance(this).post(url, rp, new AbStringHttpResponseListener() {
                @Override
                public void onStart() {
                    super.onStart();
                    lodingUtil.showAlertDialog();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    lodingUtil.cancelAlertDialog();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    Log.i(TAG, "Get 请求返回成功JSON值: " + content);
                    if (!StringUtils.isEmpty(content)) {
                        try {
                            JSONObject jsonObj = new JSONObject(content);
                            int status = jsonObj.optInt("status");
                            String resultMessage = jsonObj.optString("message");
                            if (status == 0) {
                                // The result is first checked as a string. If it is empty,
                                // messageInfo is not rebuilt, and the intent below carries its
                                // previous value, which is null if no earlier request succeeded.
                                String result = jsonObj.optString("result");
                                if (!StringUtils.isEmpty(result)) {
                                    JSONObject jsonObjRes = jsonObj.getJSONObject("result");
                                    // The response's "from" fields fill the parent fields and its
                                    // userId/petname fields fill the child fields, mirroring how
                                    // the request sent fromId and userId.
                                    messageInfo = new MessageInfoEntity();
                                    // 返回的评论id
                                    messageInfo.setReplyId(jsonObjRes.optString("showMyselfCommentId"));
                                    // 父级人的userId
                                    messageInfo.setParentId(jsonObjRes.optString("fromId"));
                                    // 父级人的昵称
                                    messageInfo.setParentName(jsonObjRes.optString("fromPetname"));
                                    // 父级人的头像
                                    messageInfo.setParentIcon(jsonObjRes.optString("fromHeadUrl"));
                                    // 商家的id，暂时没有
                                    messageInfo.setFromShopId("");
                                    // 回复评论人的id
                                    messageInfo.setChildId(jsonObjRes.optString("userId"));
                                    // 回复评论人的名称
                                    messageInfo.setChildName(jsonObjRes.optString("petname"));
                                    // 回复评论人的头像
                                    messageInfo.setChildIcon(jsonObjRes.optString("toHeadUrl"));
                                    // 当前回复内容
                                    messageInfo.setChildContent(jsonObjRes.optString("commentContent"));
                                    // 回复的内部图片
                                    messageInfo.setChildImg(StringUtils.getJsonToStringArray(jsonObjRes.optJSONArray("picPath")));
                                    // 回复的时间
                                    messageInfo.setChildTime(jsonObjRes.optString("commentTime"));
                                    // 商家的id，暂时没有
                                    messageInfo.setToShopId("");
                                }
                                Intent it = new Intent();
                                // Returns parentPostion together with the reply so the caller can
                                // place the reply under the right item.
                                it.putExtra("parentPostion", parentPostion);
                                it.putExtra("entity", messageInfo);
                                setResult(RESULT_OK, it);
                                finish();
                            } else {
                                showToast(resultMessage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    showToast(error.getMessage());
                }
            });
        }

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // A slot with a null url opens HotMenuActivity with code 1 to add a picture. A filled slot
        // opens HotMenuActivity2 with code 4. Either way the position is saved first for the
        // result.
        if (list.get(position).map.get("url") == null) {
            Intent intent = new Intent(this, HotMenuActivity.class);
            templeposition = position;
            startActivityForResult(intent, 1);
        } else {
            Intent intent = new Intent(this, HotMenuActivity2.class);
            templeposition = position;
            startActivityForResult(intent, 4);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the grid unchanged.
        if (resultCode == RESULT_OK) {
            // Request codes form a chain. Code 1 hands the menu's result and imageUri to
            // openCapture. Codes 2 and 3 send a chosen or captured image to CropImageActivity
            // under code 3022. Code 3022 adds the cropped picture, and code 4 applies the viewer's
            // result.
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        DoPicCapUtil.openCapture(data, this, imageUri);
                    }
                    break;
                case 2:
                    // doPicture turns the returned data into a file path, which CropImageActivity
                    // receives as "PATH".
                    String imgPath = DoPicCapUtil.doPicture(data, this);
                    Intent intent2 = new Intent(this, CropImageActivity.class);
                    intent2.putExtra("PATH", imgPath);
                    startActivityForResult(intent2, 3022);
                    break;
                case 3:
                    Intent intent1 = new Intent(this, CropImageActivity.class);
                    intent1.putExtra("PATH", imageUri.getPath());
                    startActivityForResult(intent1, 3022);
                    break;
                case 4:
                    if (data != null) {
                        // lookDeletePic returns the list to use, so both the field and the adapter
                        // are pointed at it.
                        list = DoPicCapUtil.lookDeletePic(data, this, templeposition, list);
                        editAdapter.setList(list);
                    }
                    break;
                case 3022:
                    String path = data.getStringExtra("PATH");
                    // The cropped file is shrunk and turned into a string. addData receives both
                    // with templeposition and updates list, while its return value replaces
                    // strList. The adapter is then given list again to redraw.
                    Bitmap bitmap = PictureUtil.getSmallBitmap(path);
                    String picStream = PictureUtil.bitmapToString(bitmap);
                    strList = DoPicCapUtil.addData(path, picStream, list, templeposition, strList);
                    editAdapter.setList(list);
                    break;
                default:
                    break;
            }
        }
    }


}
