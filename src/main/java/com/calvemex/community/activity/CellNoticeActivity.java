/*
 * Shows a paged list of notices for the resident's house under three radio-button tabs, fetching
 * each page from the news list endpoint. Each tab keeps its own accumulated list and page counter.
 * tempList is the one list the adapter draws, and it is refilled from whichever tab's list was
 * last loaded or selected. The static flags record the active tab. Pull-down resets that tab's
 * page to 1 and clears its list, pull-up increments the page, and both go through commonRequest to
 * sendRequestCellNotice, whose callback appends the parsed page and refreshes the adapter. Tapping
 * a row opens the detail screen with that entity.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.AllContants;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.app.Macro;
import com.calvemex.community.entity.CellNoticeEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.DialogUtil;
import com.calvemex.community.utils.ListUtils;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.NetCheck;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.viewcomponent.CellNoticeAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.lidroid.xview.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CellNoticeActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

	@ViewInject(R.id.back_btn)
	LinearLayout back_btn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.cellNoticeListView)
	private ListView cellNoticeListView;
	/**
	 * Built once over tempList in initListener; later changes call refreshAdapter with that same
	 * list object rather than creating a new adapter.
	 */
	private CellNoticeAdapter cna;
	@ViewInject(R.id.radioGroup1)
	private RadioGroup radioGroup1;

	private SharePreferenceUtil spData;
	private LoadingWaitUtil loadingUtil;

	/** 下拉刷新和加载更多的组件 */
	@ViewInject(R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;

	private List<CellNoticeEntity> wyggList = new ArrayList<CellNoticeEntity>();  // 物业公告list
	private List<CellNoticeEntity> syttList = new ArrayList<CellNoticeEntity>();  // 社区头条list
	private List<CellNoticeEntity> cxxxList = new ArrayList<CellNoticeEntity>();  // 促销信息list
	/**
	 * The only list the adapter and item clicks read, so it is always cleared and refilled from
	 * one tab list rather than replaced, keeping row positions aligned with it.
	 */
	private List<CellNoticeEntity> tempList = new ArrayList<CellNoticeEntity>();  // 临时存储list

	/**
	 * Set by the refresh listeners just before commonRequest: 1 for pull-down, 0 for pull-up.
	 * While it is still -1, commonRequest matches neither branch and sends nothing.
	 */
	private int isUpOrDown = -1;
	/**
	 * Next page per tab; pull-up increments before requesting, so after the first page loads, the
	 * first pull-up on that tab asks for page 2.
	 */
	private int page1 = 1;  // 初始第一页
	private int page2 = 1;  // 初始第一页
	private int page3 = 1;  // 初始第一页

	/**
	 * Static, so the selected tab is shared by every instance of this activity; onCreate sets it
	 * from NOTICE. Exactly one flag should be true, since getJustOneTrue treats any other mix as
	 * no tab.
	 */
	private static boolean isTab1Selected = true;  // 默认第一个被选中
	private static boolean isTab2Selected = false;
	private static boolean isTab3Selected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cell_notice_activity);
		loadingUtil = new LoadingWaitUtil(this);
		spData =  new SharePreferenceUtil(this,"DATA_MYHOUSE");
		// Injection must come before initListener, which uses the injected views right away.
		ViewUtils.inject(this);
		this.initListener();

		// NOTICE defaults to 1. A value outside 1 to 3 leaves the static flags as they already
		// were and sends no initial request.
		int type = this.getIntent().getIntExtra("NOTICE", 1);
		setJustOneTrue(type);
		switch (type) {
		case 1:
			sendRequestCellNotice(Macro.NOTICE_ONE,page1);
			break;
		case 2:
			sendRequestCellNotice(Macro.NOTICE_TWO,page1);
			break;
		case 3:
			sendRequestCellNotice(Macro.NOTICE_THREE,page1);
			break;
		default:
			break;
		}
	}

	private void initListener(){
		// When flag is true the tab bar is hidden and the title comes from the intent, so only the
		// tab chosen by NOTICE is ever shown.
		boolean flag = this.getIntent().getBooleanExtra("flag", false);
		if(flag){
			this.radioGroup1.setVisibility(View.GONE);
			this.title.setText(this.getIntent().getStringExtra("title"));
		}else{
			this.title.setText("小区通知");
		}
		this.back_btn.setVisibility(View.VISIBLE);
		this.back_btn.setOnClickListener(this);

		radioGroup1.setOnCheckedChangeListener(this);

		
		cna = new CellNoticeAdapter(this,this.tempList);
		cellNoticeListView.setAdapter(cna);
		
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener()
		{
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view)
			{
				isUpOrDown = 1;  // 当为1时，代表下拉
				commonRequest();
			}
		});
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener()
		{
			@Override
			public void onFooterRefresh(AbPullToRefreshView view)
			{
				isUpOrDown = 0;  // 当为0时，代表上拉更多
				commonRequest();
			}
		});
	}
	
	/**
	 * Example: on tab 2 with page2 = 3, a pull-up sets page2 to 4, requests page 4 of that type,
	 * and the response appends to syttList. Pull-down clears the tab's list first, so the page-1
	 * response replaces the list instead of adding to it.
	 */
	private void commonRequest(){
	   if(isUpOrDown == 0){
		  if(getJustOneTrue() == 1){
			  this.page1++;
		  	  sendRequestCellNotice(Macro.NOTICE_ONE,page1);
		  }else if(getJustOneTrue() == 2){
			  this.page2++;
		  	  sendRequestCellNotice(Macro.NOTICE_TWO,page2);
		  }else if(getJustOneTrue() == 3){
			  this.page3++;
		  	  sendRequestCellNotice(Macro.NOTICE_THREE,page3);
		  }
	   }else if(isUpOrDown == 1){
		  if(getJustOneTrue() == 1){
			  this.page1 = 1;  // 下拉刷新 page重新为1
			  if(ListUtils.isNotEmpty(this.wyggList)){
				  this.wyggList.clear();
			  }
		  	  sendRequestCellNotice(Macro.NOTICE_ONE,page1);
		  }else if(getJustOneTrue() == 2){
			  this.page2 = 1;  // 下拉刷新 page重新为1
			  if(ListUtils.isNotEmpty(this.syttList)){
				  this.syttList.clear();  // 清空原来的数据
			  }
		  	  sendRequestCellNotice(Macro.NOTICE_TWO,page2);
		  }else if(getJustOneTrue() == 3){
			  this.page3 = 1;  // 下拉刷新 page重新为1
			  if(ListUtils.isNotEmpty(this.cxxxList)){
				  this.cxxxList.clear();  // 清空原来的数据
			  }
		  	  sendRequestCellNotice(Macro.NOTICE_THREE,page3);
		  }
	   }
	}
	
	/**
	 * Maps the three static flags to a tab number from 1 to 3, or -1 when none or more than one is
	 * set; commonRequest then sends nothing.
	 */
	private int getJustOneTrue(){
		if(!isTab1Selected && !isTab2Selected && !isTab3Selected){
			return -1;
		}else if(isTab1Selected && !isTab2Selected && !isTab3Selected){
			return 1;
		}else if(!isTab1Selected && isTab2Selected && !isTab3Selected){
			return 2;
		}else if(!isTab1Selected && !isTab2Selected && isTab3Selected){
			return 3;
		}
		return -1;
	}
	
	/**
	 * Only 1, 2 or 3 change the flags; any other value leaves them unchanged.
	 */
	private void setJustOneTrue(int posistion){
		// 不能设置为false 因为本类所有状态都为false的时候代表什么都没选中
		if(posistion == 1){
			isTab1Selected = true;
			isTab2Selected = false;
			isTab3Selected = false;
		}else if(posistion == 2){
			isTab1Selected = false;
			isTab2Selected = true;
			isTab3Selected = false;
		}else if(posistion == 3){
			isTab1Selected = false;
			isTab2Selected = false;
			isTab3Selected = true;
		}
	}
	
	/**
	 * Colors every child, then whitens the checked one by index, so pro1, pro2 and pro3 must stay
	 * children 0, 1 and 2. Every child must be a RadioButton, or the cast throws.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int count = group.getChildCount();
		for(int i=0;i<count;i++){
			RadioButton radio = (RadioButton) group.getChildAt(i);
			radio.setTextColor(Color.rgb(255, 85, 0));
		}
		switch(checkedId) 
		{ 
			case R.id.pro1: 
			{ 
				RadioButton checkedButton = (RadioButton) group.getChildAt(0); 
				checkedButton.setTextColor(Color.WHITE);
				this.setJustOneTrue(1);
				// A tab whose list already holds data is shown from memory with no request. Only
				// an empty tab list triggers a fetch of that tab's current page, or the network
				// dialog when offline.
				if(ListUtils.isNotEmpty(this.tempList)){
					this.tempList.clear();
					cna.refreshAdapter(tempList);
				}
				if(ListUtils.isNotEmpty(this.wyggList)){
					this.tempList.addAll(this.wyggList);
					cna.refreshAdapter(tempList);
				}else{
					if (NetCheck.isNetworkAvailable(this)) {			
						sendRequestCellNotice(Macro.NOTICE_ONE,page1);
					} else {		
						DialogUtil.ShowDialog(this);   // 若网络不可用 跳转访问网络的页面
					}
				}
				break; 
			} 
			case R.id.pro2: 
			{ 
				RadioButton checkedButton = (RadioButton) group.getChildAt(1); 
				checkedButton.setTextColor(Color.WHITE); 
				this.setJustOneTrue(2);
				if(ListUtils.isNotEmpty(this.tempList)){
					this.tempList.clear();
					cna.refreshAdapter(tempList);
				}
				if(ListUtils.isNotEmpty(this.syttList)){
					this.tempList.addAll(this.syttList);
					cna.refreshAdapter(tempList);
				}else{
					if (NetCheck.isNetworkAvailable(this)) {			
						sendRequestCellNotice(Macro.NOTICE_TWO,page2);
					} else {		
						DialogUtil.ShowDialog(this);   // 若网络不可用 跳转访问网络的页面
					}
				}
				break; 
			} 
			case R.id.pro3: 
			{ 
				RadioButton checkedButton = (RadioButton) group.getChildAt(2); 
				checkedButton.setTextColor(Color.WHITE); 
				this.setJustOneTrue(3);
				if(ListUtils.isNotEmpty(this.tempList)){
					this.tempList.clear();
					cna.refreshAdapter(tempList);
				}
				if(ListUtils.isNotEmpty(this.cxxxList)){
					this.tempList.addAll(this.cxxxList);
					cna.refreshAdapter(tempList);
				}else{
					if (NetCheck.isNetworkAvailable(this)) {			
						sendRequestCellNotice(Macro.NOTICE_THREE,page3);
					} else {		
						DialogUtil.ShowDialog(this);   // 若网络不可用 跳转访问网络的页面
					}
				}
				break; 
			} 
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_btn:
				this.finish();
				break;
		}
	}
	
	@OnItemClick(R.id.cellNoticeListView)
    public void onImageItemClick(AdapterView<?> parent, View view,int position, long id) {
		// position indexes tempList, which matches the rows because the adapter was built over
		// that same list.
		CellNoticeEntity news = tempList.get(position);
		Intent intent = new Intent(CellNoticeActivity.this,CellNoticeDetailActivity.class);
		intent.putExtra("news", news);
		startActivity(intent);
	}

	
	/**
	 * Sends one page request. onStart shows the loading dialog, and onFinish hides it and ends
	 * both refresh animations, whichever gesture started the request.
	 */
	private void sendRequestCellNotice(final String type,final int page) {
		int cellCode = spData.getCellCode();
		RequestParam rq = new RequestParam();
		rq.put("houseId",String.valueOf(cellCode));  // 登陆者的cellid
		rq.put("page", String.valueOf(page));
		rq.put("maxResult", Macro.PAGESIZE);
		rq.put("newsType",type);  // 物业公告为1 社区头条为2 促销信息为3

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
							List<CellNoticeEntity> cneList = new ArrayList<CellNoticeEntity>();
							JSONArray jsonArrays = jsonObj.optJSONArray("result");
							for (int j = 0; j < jsonArrays.length(); j++) {
								JSONObject optJSONObject = jsonArrays.optJSONObject(j);
								CellNoticeEntity cne = new CellNoticeEntity();
								cne.setNewsType(optJSONObject.optString("newsType"));   // 公告类型
								cne.setId(optJSONObject.optString("newsId"));  // id
								
								cne.setTitle(StringUtils.replaceHtmlTag(optJSONObject.optString("title")));
								cne.setContentIntro(StringUtils.replaceHtmlTag(optJSONObject.optString("contentIntro")));
								cne.setImgUrl(optJSONObject.optString("imgPath"));  // 图片路径
								cne.setContent(StringUtils.replaceHtmlTag(optJSONObject.optString("content")));
								cne.setTime(optJSONObject.optString("createTimeStr")); // 时间
								// Items whose onlineFlag is exactly "1" are dropped. A missing
								// flag reads as an empty string, so those items are kept.
								if(!optJSONObject.optString("onlineFlag").equals("1")){
									cneList.add(cne);  // onlineFlag 为1 代表域的状态为无效 在这里过滤掉
								}
							}
							// The request's type string, not the currently selected tab, picks
							// which list receives the page, and tempList then mirrors that list.
							if(type.equals("1")){
								wyggList.addAll(cneList);
								if(ListUtils.isNotEmpty(tempList)){
									tempList.clear();   // 清空临时list
								}
								tempList.addAll(wyggList);
							}else if(type.equals("2")){
								syttList.addAll(cneList);
								if(ListUtils.isNotEmpty(tempList)){
									tempList.clear();   // 清空临时list
								}
								tempList.addAll(syttList);
							}else if(type.equals("3")){
								cxxxList.addAll(cneList);
								if(ListUtils.isNotEmpty(tempList)){
									tempList.clear();   // 清空临时list
								}
								tempList.addAll(cxxxList);
							}
							cna.refreshAdapter(tempList);
						} else {
							ToastUtil.showShort(CellNoticeActivity.this, message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				ToastUtil.showShort(CellNoticeActivity.this, error.getMessage());
				loadingUtil.cancelAlertDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				loadingUtil.cancelAlertDialog();
				// 下拉刷新 上拉加载更多 隐藏进度条显示时间  
				mAbPullToRefreshView.onHeaderRefreshComplete();
				mAbPullToRefreshView.onFooterRefreshComplete();
			}
		});
	}
}
