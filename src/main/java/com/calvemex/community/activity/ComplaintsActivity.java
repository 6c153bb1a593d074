/*
 * A complaint form made of text, a grid of attached images and an optional voice recording, all
 * posted to the server together. The image list starts with one placeholder whose "url" is null.
 * Tapping a placeholder opens PhotoSelectorActivity with request code 1, tapping a real image
 * opens HotMenuActivity2 with request code 4, and onActivityResult rebuilds the list from the
 * returned paths. Holding comBtn drives RecordUtil, and the play button is shown whenever a
 * recording file exists. sendRequestComplaints encodes every image and the recording as Base64,
 * posts them, and on success deletes the temporary image files and closes.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.PicEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.Base64Util;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.utils.imgload.BitmapUtil;
import com.calvemex.community.utils.imgload.DoPicCapUtil;
import com.calvemex.community.utils.record.RecordUtil;
import com.calvemex.community.viewcomponent.HotTalkEditGridViewAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉 建议
 */
public class ComplaintsActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener, View.OnTouchListener{

    public static final String TAG = "ComplaintsActivity";

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.back_btn)
    LinearLayout back_btn;
    

    @ViewInject(R.id.comBtn)
    private Button comBtn;

    /**
     * Manages the recording file, whose path is checked on start, after each touch release and
     * when sending.
     */
    private RecordUtil recordUtil;

    @ViewInject(R.id.bofang_btn)
    private ImageButton bofang_btn;


    @ViewInject(R.id.c_content)
    private EditText c_content;
    
    @ViewInject(R.id.sureComplaints)
    private Button sureComplaints;
    
    
    private Uri imageUri;
    private SharePreferenceUtil spData;
    private LoadingWaitUtil lodUtil;
    
    
    
    
    /**
     * Grid position last tapped, passed to lookDeletePic so it knows which image was viewed; it
     * stays -1 until a cell is tapped.
     */
    private int templeposition = -1;

    private GridView mGridView;
    /**
     * Backing data for the grid adapter. Each entry holds a "url" key, and null marks the add
     * placeholder.
     */
    private List<PicEntity> list;

    private HotTalkEditGridViewAdapter editAdapter;
    private List<String> strList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complaints_activity);
        ViewUtils.inject(this);
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        lodUtil = new LoadingWaitUtil(this);
        // initData must run before initView, because initView builds the adapter from the list
        // that initData creates.
        initData();
        initView();
        recordUtil = new RecordUtil(this);
		imageUri = Uri.parse("file:///mnt/sdcard/temp.jpg");
        // A recording left from an earlier visit makes the play button visible straight away.
        if (new File(recordUtil.getFilePath()).exists()) {
            bofang_btn.setVisibility(View.VISIBLE);
        } else {
            bofang_btn.setVisibility(View.GONE);
        }
    }
    
    
    /**
     * Seeds the list with a single placeholder so the grid starts with one add cell.
     */
    private void initData(){
    	list = new ArrayList<PicEntity>();
    	PicEntity entity = new PicEntity();
    	entity.map.put("url", null);
    	list.add(entity);
    }



    private void initView() {
        title.setText("投诉建议");
        back_btn.setVisibility(LinearLayout.VISIBLE);
        back_btn.setOnClickListener(this);
        mGridView = (GridView)findViewById(R.id.editGridView);
        editAdapter = new HotTalkEditGridViewAdapter(this, list);
        mGridView.setAdapter(editAdapter);
        
        mGridView.setOnItemClickListener(this);

        // A touch listener is used rather than a click listener so that press, move and release
        // can start, track and stop the recording.
        comBtn.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.sureComplaints:
            	sendRequestComplaints();
                break;
            case R.id.bofang_btn:
                recordUtil.palyRecord();
                break;
            default:
                break;
        }
    }


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        Intent intent =new Intent();

        // A null url marks the add cell, which opens the selector; any other cell opens the viewer
        // for that image. Both branches record the tapped position.
        if(list.get(position).map.get("url")==null){
        	templeposition = position;
            intent.putExtra("tag", "1");
            intent.putExtra("mark", "1");
        	intent.setClass(this, PhotoSelectorActivity.class);
        	startActivityForResult(intent, 1);
        }else{
        	Intent intent1 =new Intent(this,HotMenuActivity2.class);
			templeposition = position;
			startActivityForResult(intent1, 4);
        }

	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled selector, leave the list untouched.
        if(resultCode==RESULT_OK){
	        switch (requestCode) {
	            case 4://查看图片并删除 或者查看修改返回
	                if (data != null) {
	                    // lookDeletePic returns the updated list, which replaces the field and is
	                    // handed to the adapter.
	                    list= DoPicCapUtil.lookDeletePic(data, this, templeposition, list);
	                    editAdapter.setList(list);
	                }
	                break;
	
	            default:
	                break;
	        }
	        switch (resultCode) {
	            case RESULT_OK:// 完成图片选择
	                try {
	                    // This block sits inside the resultCode == RESULT_OK check, so this case runs for
	                    // every successful result whatever the request code. When the extras hold
	                    // no "imgUrls", the exception is caught and the list stays as it was.
	                    ArrayList<String> strs = data.getExtras().getStringArrayList("imgUrls");
	                    ArrayList<PicEntity> test = new ArrayList<PicEntity>();
	                    // An empty selection becomes a single placeholder, so the grid keeps an
	                    // add cell. For example, two paths produce two image entries and no
	                    // placeholder.
	                    if (strs.size() > 0) {
	                        for (int i = 0; i < strs.size(); i++) {
	                            Logger.d("tag", "list picture path is "+strs.get(i));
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
	                    // The list is cleared and refilled in place, and then the adapter is told
	                    // to redraw.
	                    list.clear();
	                    list.addAll(test); 
	                    editAdapter.notifyDataSetChanged();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	                break;
	            default:
	                break;
	        }
        }
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no external storage directory a toast is shown and the touch never reaches the
        // recorder.
        if (!Environment.getExternalStorageDirectory().exists()) {
            Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    recordUtil.actionDown(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The result of actionUp decides the play button: true shows it and false
                    // hides it.
                    if (recordUtil.actionUp(event))
                        bofang_btn.setVisibility(View.VISIBLE);
                    else
                        bofang_btn.setVisibility(View.GONE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    recordUtil.actionMove(event);
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so the button still gets its normal press
        // handling.
        return false;
    }

    
    private void sendRequestComplaints(){
    	// The content is checked as typed, without trimming.
    	String content = c_content.getEditableText().toString(); 
    	if(StringUtils.isEmpty(content)){
    		ToastUtil.showShort(this, "请输入投诉内容");
    		return;
    	}
		RequestParam rp = new RequestParam();
		rp.put("userId", spData.getUserId());
		rp.put("content",content);
		rp.put("houseId", ""+spData.getCellCode());
		StringBuffer sbBuffer = new StringBuffer();
		
		// Each image with a path is compressed, Base64-encoded and prefixed with a comma, so two
		// images A and B give a buffer of ",A,B".
		for (int i = 0; i < list.size(); i++) {
			String url = (String) list.get(i).map.get("url");
			if(!StringUtils.isEmpty(url)){
				sbBuffer.append(",");
				sbBuffer.append(Base64Util.converBitmap(BitmapUtil.getimage(url)));
			}
		}
		
		// substring(1) drops the leading comma, giving "A,B". With no images the field is sent as
		// an empty string.
		if(!StringUtils.isEmpty(sbBuffer.toString())){
			rp.put("upload", sbBuffer.toString().substring(1));
		}else{
			rp.put("upload", "");
		}
        File file = new File(recordUtil.getFilePath());
        
        // The recording is sent only when its file exists; otherwise "recordMsg" is empty.
        if (file.exists()) {
			rp.put("recordMsg", Base64Util.encodeBase64File(recordUtil.getFilePath()));
        }else{
			rp.put("recordMsg", "");
        }
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("complaint/complaintController/add.do"), rp, new AbStringHttpResponseListener(){
			@Override
			public void onStart() {
				super.onStart();
				lodUtil.showAlertDialog();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				lodUtil.cancelAlertDialog();
			}

			// A failure logs the response body and toasts the error's message, and the form is
			// kept.
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				Logger.e(TAG, content);
				showToast(error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
				if(!StringUtils.isEmpty(content)){
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						String msg = jsonObj.optString("message");
						// Status 0 means the complaint was accepted, so the temporary image files
						// are deleted before the activity closes. Any other status only toasts the
						// server message.
						if(status==0){
							for(int i=0;i<list.size();i++){
								String url = (String) list.get(i).map.get("url");
								if(!StringUtils.isEmpty(url)){
									DoPicCapUtil.deleteTemp(url);
								}
							}
							showToast(msg);
							finish();
						}else{
							showToast(msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(e.getMessage());
				}
	        }
		
		} );
		
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any playback so that it does not go on after the screen is closed.
        recordUtil.stopPaly();
    }

}
