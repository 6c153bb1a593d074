/*
 * Shows the signed-in user's goods orders, grouped under date headers, and lets the user filter
 * them by status, switch to a flash-sale view, and start delivery and payment for chosen orders.
 * onCreate reads the intent extras, initData builds the status filter entries, and initListener
 * wires the views. SpringBoardrRequestSet posts the user id and status filter, parses the orders
 * into mlist, and getData groups them into listData for CategoryAdapter. Pull-to-refresh, the
 * filter popup, return from the delivery screen and a successful Alipay result all call
 * SpringBoardrRequestSet to reload. Each successful load clears peiSongList, the selected orders,
 * and resets Total before the pay button can use them.
 */
package com.calvemex.community.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.alipay.PayUtil;
import com.alipay.Product;
import com.alipay.Result;
import com.calvemex.community.R;
import com.calvemex.community.activity.adapter.CategoryAdapter;
import com.calvemex.community.activity.adapter.MyQiangGouAdapter;
import com.calvemex.community.activity.adapter.PopListViewAdapter;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.CategoryEntity;
import com.calvemex.community.entity.MyOrderEntiy;
import com.calvemex.community.entity.MyQiangGouEntity;
import com.calvemex.community.entity.PayTypeEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.TimeManagement;
import com.calvemex.community.utils.ToastUtil;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**   
 *     我的订单：
 *  1、显示所有列表；
 *  2、可以筛选订单类型；
 *  3、可以切换到抢购；
 *  4、可以配送；
 *  5、可以支付；
 */

public class MyOrderActivity1 extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Maps a flat item index across all date groups to its checked flag; getData resets indexes 0
	 * to count-1 to false after each regrouping.
	 */
	public HashMap<Integer, Boolean> checkState;
	@ViewInject(R.id.rb_zhifubao)
	private Button zhiFuBao;
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	private LoadingWaitUtil lodingUtil;
	//支付方式选择组件
	@ViewInject(R.id.rg_zhifu)
	private RadioGroup radioGroup;
	@ViewInject(R.id.order_llt_change)
	private LinearLayout llt_change;
	//订单信息改变组件
	@ViewInject(R.id.oderTitle)
	private TextView oderTitle;
	@ViewInject(R.id.order_change)
	private TextView change;
	@ViewInject(R.id.order_list)
	private ListView listView;
	//List 适配器
	private CategoryAdapter aAdapter;
	private MyQiangGouAdapter adapter1;
	public boolean checked = false;
	/**
	 * Created empty in initData and not filled anywhere in this class.
	 */
	private ArrayList<MyQiangGouEntity> mQianggouList;
	private ArrayList<CategoryEntity> listData;
	/**
	 * Flat order list from the latest successful response; it is replaced, not appended, on every
	 * load.
	 */
	private ArrayList<MyOrderEntiy> mlist;
	/**
	 * True shows orders with the status filter and pay bar, false shows the flash-sale view;
	 * pull-to-refresh sends no request while it is false.
	 */
	private boolean isOrder = true;
	@ViewInject(R.id.order_bt_zhifu)
	private Button pay;
	/**
	 * Orders chosen for delivery; it is cleared on every successful load, and the pay button
	 * refuses to continue while it is empty.
	 */
	public ArrayList<MyOrderEntiy> peiSongList;
	private SharePreferenceUtil spData;
	/**
	 * Request code for the delivery screen; onActivityResult reloads the list when that screen
	 * returns RESULT_OK.
	 */
	private int PEISONGTAG = 1;
	@ViewInject(R.id.order_mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	private int page;
	private String orderId;
	@ViewInject(R.id.trigonLinear)
	private LinearLayout selector;
	@ViewInject(R.id.on)
	private RelativeLayout rtl_titlt;
	private PopupWindow pw;
	/**
	 * Sum shown in the total label and passed to the delivery screen as a string; reset to 0 on
	 * refresh and on each successful load.
	 */
	private double Total = 0;
	private String shopName = "";
	private boolean isZhifuBao = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order1);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodingUtil = new LoadingWaitUtil(this);
		checkState = new HashMap<Integer,Boolean>();
		peiSongList = new ArrayList<MyOrderEntiy>();
		
		ViewUtils.inject(this);
		// The extra defaults to false, so without "isorder" the screen opens in flash-sale mode
		// and no request is made here.
		isOrder = getIntent().getBooleanExtra("isorder", false);
		orderId = getIntent().getStringExtra("orderId");
		if(isOrder){
			page = 1;
			SpringBoardrRequestSet(page);
		}
		// typeList is a field with its own initializer, so it already exists when initData appends
		// the filter entries to it.
		initData();
		initListener();
	}
	
	private void initData(){
		mQianggouList = new ArrayList<MyQiangGouEntity>();
		mlist = new ArrayList<MyOrderEntiy>();
		listData = new ArrayList<CategoryEntity>();
		// 订单状态筛选项
		PayTypeEntity entity = new PayTypeEntity();
		// Each id becomes the orderStatusCode sent to the server; the empty id of the last entry
		// makes the request omit that parameter and so ask for all orders.
		entity.setPayTypeId("0");
		entity.setPayName("已下单");
		typeList.add(entity);
		PayTypeEntity entity1 = new PayTypeEntity();
		entity1.setPayTypeId("1");
		entity1.setPayName("已取消");
		typeList.add(entity1);
		PayTypeEntity entity2 = new PayTypeEntity();
		entity2.setPayTypeId("2");
		entity2.setPayName("已付款");
		typeList.add(entity2);
		PayTypeEntity entity3 = new PayTypeEntity();
		entity3.setPayTypeId("3");
		entity3.setPayName("已完成");
		typeList.add(entity3);
		PayTypeEntity entity4 = new PayTypeEntity();
		entity4.setPayTypeId("");
		entity4.setPayName("全部订单");
		typeList.add(entity4);
	}
	
	/*
	 * 循环产生listView 数据
	 */
	private void getData(){
		try {
			if(mlist.size() > 0){
				MyOrderEntiy myOrderEntiy = mlist.get(0);
				Log.d("tag", "listsize:" + myOrderEntiy.getName());
				// The first order's date seeds the tag, so the first pass of the loop matches it
				// and adds that order to the first group instead of starting a new one.
				String tag = TimeManagement.exchangeStringDate(myOrderEntiy.getDater());
				CategoryEntity categoryEntity = new CategoryEntity(tag);
				for(int i=0 ;i<mlist.size();i++){
					MyOrderEntiy myOrderEntiy1 = mlist.get(i);
					String impostTag = TimeManagement.exchangeStringDate(myOrderEntiy1.getDater());
					if(myOrderEntiy1.getDater() != null && !"".equals(myOrderEntiy1.getDater())){
						boolean addToList = impostTag.equals(tag) ? false : true;
						if(addToList){
							listData.add(categoryEntity);
							tag = impostTag;
							categoryEntity = new CategoryEntity(tag);
							categoryEntity.addItem(myOrderEntiy1);
							if( i == (mlist.size()-1)){
								listData.add(categoryEntity);
							}
						}else {
							categoryEntity.addItem(myOrderEntiy1);
							if( i == (mlist.size()-1)){
								listData.add(categoryEntity);
							}
						}
					}
				}
				this.Total = 0;
				this.shopName = "";
				int count = 0;
				// Counts the items in every group so that checkState has one entry per displayed
				// order.
				for (int i=0;i<listData.size();i++) {
					CategoryEntity entity = listData.get(i);
					count = count + entity.getItemCount();
				}
				for (int i=0;i<count;i++) {
					checkState.put(i, false);
				}
				aAdapter = new CategoryAdapter(this, listData);
				// Passes the order id from the intent to the adapter; both refresh listeners clear
				// orderId, so later adapters get an empty id.
				aAdapter.setCheckedOrderId(orderId);
				listView.setAdapter(aAdapter);
				aAdapter.notifyDataSetChanged();

			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private ArrayList<PayTypeEntity> typeList = new ArrayList<PayTypeEntity>();
	/**
	 * Current status filter sent with each request; it starts as "0", which matches the "已下单"
	 * title set in initListener.
	 */
	private String type = "0";
	/**
	 * 事件监听初始化
	 * **/
	private void initListener() {
		if(isOrder){
			oderTitle.setText("已下单");
			llt_change.setVisibility(View.VISIBLE);
		}else {
			oderTitle.setText("我的抢购");
			llt_change.setVisibility(View.GONE);
		}
		selector.setOnClickListener(this);
		change.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		pay.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than the Alipay button counts as WeChat and forces the WeChat
				// button to be checked; the pay button sends isZhifuBao as payTye 0 or 1.
				if (checkedId == R.id.rb_zhifubao) {// 支付宝
					isZhifuBao = true;
				} else {// 微信
					isZhifuBao = false;
					radioGroup.check(R.id.rb_weixin);
				}

			}
		});
		//下拉刷新
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				orderId = "";
				Total = 0.00;
				if(isOrder){
					page = 1;
					SpringBoardrRequestSet(page);
				}else{
					// 抢购 sends no request, so nothing else would end the refresh
					mAbPullToRefreshView.onHeaderRefreshComplete();
				}
			}
		});
		
		//上拉加载更多
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				orderId = "";
				if(isOrder){
					// The page counter goes up, but the request carries only status and user id,
					// so the response again replaces the whole list.
					page++;
					SpringBoardrRequestSet(page);
				}else{
					mAbPullToRefreshView.onFooterRefreshComplete();
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.trigonLinear:
			// A new popup is inflated on every tap; choosing an entry sets the title and type,
			// dismisses it, and reloads from page 1.
			View wyfeeButtonPopupWindow = this.getLayoutInflater().inflate(R.layout.wyfee_pop, null);
			pw = new PopupWindow(wyfeeButtonPopupWindow,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, true);
			pw.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.button_bg));// 不设置背景时窗口不能关闭
			pw.setAnimationStyle(android.R.style.Animation_Dialog);
			pw.setFocusable(true);// 设置窗口可以得到焦点
			pw.setTouchable(true); // 设置窗口接受触摸事件。
			pw.showAsDropDown(rtl_titlt);
			ListView lv = (ListView) wyfeeButtonPopupWindow.findViewById(R.id.lv_pop);
			lv.setAdapter(new PopListViewAdapter(this, typeList));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					PayTypeEntity paytypeEntity = typeList.get(position);
					pw.dismiss();
					oderTitle.setText(paytypeEntity.getPayName());
					type = paytypeEntity.getPayTypeId();
					page = 1;
					SpringBoardrRequestSet(page);
				}
			});
			break;
		case R.id.order_change:
			// Switching to flash-sale only hides the order controls and leaves the current list on
			// screen; switching back reloads with the last chosen status filter.
			if(isOrder){
				isOrder = false;
				oderTitle.setText("我的抢购");
				llt_change.setVisibility(View.GONE);
			}else {
				isOrder = true;
				oderTitle.setText("我的订单");
				llt_change.setVisibility(View.VISIBLE);
				page = 1;
				SpringBoardrRequestSet(page);
			}
			break;
		case R.id.order_bt_zhifu://支付：弹出配送者
			if(peiSongList.size() == 0){
				Toast.makeText(this, "请选择订单", Toast.LENGTH_LONG).show();
			}else{
				Intent peiSongIntent = new Intent(this, AddPeiSongActivity.class);
				peiSongIntent.putExtra("peisong", peiSongList);
				if(isZhifuBao){
					peiSongIntent.putExtra("payTye", 0);
				}else {
					peiSongIntent.putExtra("payTye", 1);
				}
				// Total travels as text, for example "0.0" right after a load, because it is
				// concatenated onto an empty string.
				peiSongIntent.putExtra("total", "" + this.Total);
				startActivityForResult(peiSongIntent,PEISONGTAG);
			}
			break;

		default:
			break;
		}
		
	}
	/*
	 *  弹出框：是否配送
	 */
	private void peiSongDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage("是否配送");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent peiSongIntent = new Intent(MyOrderActivity1.this, AddPeiSongActivity.class);
				peiSongIntent.putExtra("peisong", peiSongList);
				startActivityForResult(peiSongIntent,PEISONGTAG);
				
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getBaseContext(), "您取消了配送", Toast.LENGTH_LONG).show();
				// Reads index 0 without checking size, so peiSongList must hold at least one order
				// before this dialog is shown.
				MyOrderEntiy orderEntiy = peiSongList.get(0);
				Log.i("orderId", "" + orderEntiy.getId());
				
				String orderId = orderEntiy.getId();
				Product product = new Product();
				// Packs the order id, user id, house id and shop id into one underscore-separated
				// id for the payment callback, for example "12_5_3_7".
				product.setOrderId(orderId + "_" + spData.getUserId() + "_" + spData.getHouseId() + "_" + orderEntiy.getShopId());
				product.setSubject(orderId +"_" + orderEntiy.getName() + "_" + "店名_" + spData.getUserName()  + "_安卓");
				product.setBody(orderId + "_" + orderEntiy.getGoodsName() + "_" + "商品_" + spData.getUserName()   + "_安卓");
				product.setPrice("0.01");
				
				product.setCallBackUrl(DConfig.getUrl("goods/goodsOrderController/goodsOrderPayment.do"));
				product.setType(2);
				new PayUtil(MyOrderActivity1.this, mHandler)
				.pay(product);
				
			}
		});
		dialog.create();
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 (the delivery screen) and request code 2 both reload page 1 when they end
		// with RESULT_OK; any other result leaves the list as it is.
		if(requestCode == PEISONGTAG && resultCode == RESULT_OK){
			page = 1;
			SpringBoardrRequestSet(1);
		}else if(requestCode ==2 && resultCode == RESULT_OK){
			page = 1;
			SpringBoardrRequestSet(1);

		}
	}

	/**
	 *  获取订单信息
	 * ***/
	public void SpringBoardrRequestSet(int currentPage) {
        String newRequestUrl = DConfig.getUrl("goods/goodsOrderController/myGoodsOrders.do");
        RequestParam requestParam = new RequestParam();
        if(!type.equals("")){
        	requestParam.put("orderStatusCode", type);
        }
       
        requestParam.put("userId", spData.getUserId());
        Log.d("userId", spData.getUserId());
        
        AbHttpUtil.getInstance(this).post(newRequestUrl,requestParam,new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                lodingUtil.showAlertDialog();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
            	List<MyOrderEntiy>	list = new ArrayList<MyOrderEntiy>();
                try {
                    Log.d("Get1 请求返回JSON成功", content);

                    // Only status 0 changes anything. An empty body or any other status leaves
                    // mlist, the selection and the adapter untouched.
                    if(!TextUtils.isEmpty(content)){
                        JSONObject jsonObject = new JSONObject(content);
                       
                        int status = jsonObject.optInt("status");

                        if(status == 0){
                            JSONArray jsonArr =  jsonObject.optJSONArray("result");
                            // If "result" is missing, the empty temporary list still replaces
                            // mlist, so the screen is cleared.
                            if (jsonArr != null) {
                                for (int i = 0; i < jsonArr.length(); i++) {

                                    JSONObject jsonObj = jsonArr.optJSONObject(i);
                                    Log.d("Get1 请求返回JSON成功", jsonObj.toString());
                                    MyOrderEntiy newInfor = new MyOrderEntiy();

                                    newInfor.setId(jsonObj.optString("orderId"));
                                    newInfor.setInfo(jsonObj.optString("goodsIntro"));
                                    newInfor.setOrderStates(jsonObj.optString("orderStatus"));
                                    newInfor.setOrderStatesCode(jsonObj.optInt("orderStatusCode"));
                                    newInfor.setShopId(jsonObj.optString("shopId"));
                                    newInfor.setName(jsonObj.optString("shopName"));
                                    newInfor.setDater(jsonObj.optString("createTime"));
                                    JSONArray jsonArray = jsonObj.optJSONArray("goodsOrderDetailData");
                                    int j = 0;
                                    // Each detail row writes the same fields, so an order with
                                    // several goods ends up holding the last row's goods. Its
                                    // total is that row's quantity times its unit price, for
                                    // example 3 × 2.5 gives "7.5".
                                    for(j = 0;j < jsonArray.length();j++){
                                    	JSONObject  jsonObject1 = jsonArray.optJSONObject(j);
                                    	newInfor.setCode(jsonObject1.optInt("goodId"));
                                    	newInfor.setGoodsName(jsonObject1.optString("goodName"));
                                    	newInfor.setPicture(jsonObject1.optString("goodsImage"));
                                    	double price = jsonObject1.optDouble("goodPrice");//商品单价
                                    	int num = jsonObject1.optInt("productNum");//商品数量
                                    	newInfor.setNum(num+"");
                                    	newInfor.setTotal("" + num * price);
                                    }
                                    
                                    list.add(newInfor);
                                   
                                }
                            }
                            // Replacing the list invalidates earlier selections, so the selected
                            // orders, the checked flag and the total are reset together.
                            mlist.clear();
                            mlist.addAll(list);
                            //配送信息清空
                            peiSongList.clear();
                            checked = false;
                            setTotal(0.0);
                            TextView toatle = (TextView) findViewById(R.id.acticity_order_toatle);
                            toatle.setText("合计总价:￥" + getTotal());
                            // listData must be emptied before regrouping, because getData only
                            // adds to it.
                            listData.clear();
                            if(mlist.size() > 0){
                            	getData();
                            }else{
                            	Log.i("list::",  "" + listData.size());
                            	aAdapter = new CategoryAdapter(MyOrderActivity1.this, listData);
                            	listView.setAdapter(aAdapter);
                            	aAdapter.notifyDataSetChanged();

                            }
                        }
                        
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String content,Throwable error) {
                super.onFailure(statusCode, content, error);
                // Shows the throwable's message as a short toast.
                ToastUtil.showShort(MyOrderActivity1.this,
                        error.getMessage());
            }

            @Override
            public void onFinish() {
                lodingUtil.cancelAlertDialog();
                mAbPullToRefreshView.onHeaderRefreshComplete();
                mAbPullToRefreshView.onFooterRefreshComplete();
            }
        });

    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	public double getTotal() {
		return Total;
	}

	public void setTotal(double total) {
		Total = total;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	
	// 支付结果 Handler
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case 1://支付宝支付回调
				boolean Success = result.isPaySuccess();
				if (Success) {
					page = 1;
					SpringBoardrRequestSet(page);
				}

				break;

			default:
				break;
			}
		}
	};
	
}
