/*
 * Shows one notice in full, either the entity passed in the news extra or, when none is passed,
 * one fetched from the news list endpoint by id. Both paths end in initView, which sets the
 * toolbar title by news type and fills in the heading, date, optional image and HTML-rendered
 * content. On the fetch path, each result item overwrites cne and calls initView, so the last item
 * is the one left on screen.
 */
package com.calvemex.community.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.app.AllContants;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.app.Macro;
import com.calvemex.community.entity.CellNoticeEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CellNoticeDetailActivity extends BaseActivity{

	private TextView title1;
	private TextView date;
	private TextView textView;
	private ImageView imageView;

	private LoadingWaitUtil loadingUtil;
	private SharePreferenceUtil spData;
	/**
	 * Set either from the intent or by the fetch callback; initView reads it and needs it to be
	 * non-null.
	 */
	CellNoticeEntity cne;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cell_notice_detail_activity);
		loadingUtil = new LoadingWaitUtil(this);
		spData =  new SharePreferenceUtil(this,"DATA_MYHOUSE");
		cne = (CellNoticeEntity) this.getIntent().getSerializableExtra("news");
		// id defaults to 0 when the extra is absent and is used only when no entity was passed.
		int newsId = this.getIntent().getIntExtra("id", 0);
		int type = this.getIntent().getIntExtra("type", 0);
		if(cne == null){
			sendRequestCellNotice(type,newsId);
		}else{
			initView();
		}
	}
	
	/**
	 * Any newsType other than "1" or "2", including an empty one, gets the third heading.
	 */
	private void initView(){
		title1 = (TextView) findViewById(R.id.tv_notice_title);
		date = (TextView) findViewById(R.id.tv_notice_date);
		textView = (TextView) findViewById(R.id.notice_content);
		imageView = (ImageView) findViewById(R.id.notice_image);
		
		TextView title = (TextView) findViewById(R.id.title);
		if(cne.getNewsType().equals("1")){
			title.setText("物业公告");
		}else if(cne.getNewsType().equals("2")){
			title.setText("社区头条");
		}else{
			title.setText("促销信息");
		}
		
		LinearLayout back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CellNoticeDetailActivity.this.finish();
			}
		});

		title1.setText(cne.getTitle());
		date.setText(cne.getTime());

		// The image path is relative and is appended to F_PHOTO_URL. An empty path hides the view
		// so it leaves no blank space.
		if(!TextUtils.isEmpty(cne.getImgUrl())){
			imageView.setVisibility(View.VISIBLE);
			BaseApplication.mInstance.display(DConfig.F_PHOTO_URL+cne.getImgUrl(), imageView);
		}else{
			imageView.setVisibility(View.GONE);
		}
		
		// Content passed through replaceHtmlTag when it was parsed, on this screen or the list
		// screen, and is rendered here as HTML.
		textView.setText(Html.fromHtml(cne.getContent()));
	}
	
	/**
	 * Asks for page 1 filtered by newsId and the house cell code from preferences; no newsType is
	 * sent.
	 */
	private void sendRequestCellNotice(int type,int id) {
		int cellCode = spData.getCellCode();
		RequestParam rq = new RequestParam();
		rq.put("houseId",String.valueOf(cellCode));  // 登陆者的cellid
		rq.put("newsId", String.valueOf(id));
		rq.put("page", String.valueOf(1));
		rq.put("maxResult", Macro.PAGESIZE);

		AbHttpUtil.getInstance(this).post(DConfig.getUrl("news/newsController/list.do"), rq,
		new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				loadingUtil.showAlertDialog();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (AllContants.IS_DEBUG)
						Logger.i("Get 请求返回成功JSON值: ",content);
					if (!StringUtils.isEmpty(content)) {
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						String message = jsonObj.optString("message");
						if (status == 0) {
								// An empty array leaves the views unbound. A missing array throws
								// inside the try and is only printed.
								JSONArray jsonArrays = jsonObj.optJSONArray("result");
								for (int j = 0; j < jsonArrays.length(); j++) {
									JSONObject optJSONObject = jsonArrays.optJSONObject(j);
									cne = new CellNoticeEntity();
									cne.setNewsType(optJSONObject.optString("newsType"));   // 公告类型
									cne.setId(optJSONObject.optString("newsId"));  // id
									cne.setTitle(StringUtils.replaceHtmlTag(optJSONObject.optString("title")));
									cne.setContent(StringUtils.replaceHtmlTag(optJSONObject.optString("content")));
									cne.setImgUrl(optJSONObject.optString("imgPath"));  // 图片路径
									cne.setTime(optJSONObject.optString("createTimeStr")); // 时间
									initView();
								}
						} else {
							ToastUtil.showShort(CellNoticeDetailActivity.this, message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				ToastUtil.showShort(CellNoticeDetailActivity.this, error.getMessage());
			}

			@Override
			public void onFinish() {
				super.onFinish();
				loadingUtil.cancelAlertDialog();
			}
		});
	}
	
	/**
	 * Hands every key to the superclass unchanged.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
