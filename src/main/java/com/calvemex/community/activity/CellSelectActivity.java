/*
 * Lists the houses (CellEntity items) of the city saved in the "DATA_MYHOUSE" preferences, lets
 * the user narrow them by typing, and saves the tapped house's id and name back to those
 * preferences. onCreate wires the views and calls sendRequestCell, whose response fills cellList.
 * filterData copies the matching subset of cellList into tempList, which is what the adapter shows
 * and what onItemClick indexes. The back button opens CitySelectActivity for a result, and a
 * RESULT_OK answer reloads the title and refetches the list. After a pick, the screen returns
 * RESULT_OK to its caller when started with type 1, and otherwise opens MainActivity.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.app.AllContants;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.CellEntity;
import com.calvemex.community.pinyin.CharacterParser;
import com.calvemex.community.utils.ListUtils;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.viewcomponent.CellSelectAdapter;
import com.calvemex.community.widget.ClearableEditText;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择小区与界面
 */
public class CellSelectActivity extends BaseActivity implements View.OnClickListener , AdapterView.OnItemClickListener{


	@ViewInject(R.id.back_btn)
	private LinearLayout back_btn;

	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.editText)
	private ClearableEditText mClearEditText;

	@ViewInject(R.id.cellGridView)
	private ListView cellGridView;

	private LoadingWaitUtil lodingUtil;
	private CellSelectAdapter csAdapter;
	/**
	 * Full result of the requests so far. onSuccess only appends to it, so it must be cleared
	 * before a refetch, as onActivityResult does.
	 */
	List<CellEntity> cellList = new ArrayList<CellEntity>();
	/**
	 * Subset of cellList currently handed to the adapter. onItemClick reads positions from it, so
	 * it has to match what is displayed.
	 */
	List<CellEntity> tempList = new ArrayList<CellEntity>();
	private SharePreferenceUtil spData;
	private String name = "";
	private int code = 0;
	private CharacterParser characterParser;
	/**
	 * Request code for the city picker opened from the back button, checked again in
	 * onActivityResult.
	 */
	private static final int CITYNUN=0;
	/**
	 * Launch mode from the "type" extra: 1 makes a pick return RESULT_OK to the caller, and any
	 * other value opens MainActivity instead.
	 */
	private int type=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cell_select_activity);
		ViewUtils.inject(this);
		lodingUtil=new LoadingWaitUtil(this);
		spData = new SharePreferenceUtil(this,
				"DATA_MYHOUSE");
		ViewUtils.inject(this);
		initListener();
		sendRequestCell();
	}

	private void initListener() {
		name = spData.getCityName();
		code = spData.getCityCode();
		type = getIntent().getIntExtra("type", 0);
		title.setText(name);
		back_btn.setOnClickListener(this);
		csAdapter = new CellSelectAdapter(this, cellList, screenWidth);
		cellGridView.setAdapter(csAdapter);
		characterParser = CharacterParser.getInstance();
		//设置条目点击事件
		cellGridView.setOnItemClickListener(this);
		//添加输入框监听事件
		mClearEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//根据输入框输入值的改变来过滤搜索
				filterData(s.toString().trim());
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			Intent intent = new Intent(this,CitySelectActivity.class);
			intent.putExtra("type", 1);
			// The picker writes the new city into the shared preferences itself and only reports
			// RESULT_OK. Finishing it without a result arrives here as RESULT_CANCELED and leaves
			// this list unchanged.
			startActivityForResult(intent, CITYNUN);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//刷新当前activity界面，相当于第一次进入一样
		if (resultCode == RESULT_OK && requestCode == CITYNUN){
			name = spData.getCityName();
			title.setText(name);
			if(ListUtils.isNotEmpty(cellList)){
				// Needed because onSuccess appends to cellList rather than replacing it. Without
				// this, the previous city's houses would stay in the list.
				cellList.clear();
			}
			sendRequestCell();
		}
	}
	
	
	/**
	 * 发送请求获取小区列表数
	 * 
	 */
	private void sendRequestCell() {
		int cityCode = spData.getCityCode();
		AbRequestParams rq;
		rq = new AbRequestParams();
		// The region id is read from preferences at call time, so a city chosen in the picker is
		// used by the next request.
		rq.put("regionId", String.valueOf(cityCode));
		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("house/houseController/find.do"), rq,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
						lodingUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						// Empties the shown list first, so a non-zero status or a parse error
						// leaves an empty list rather than a stale one.
						tempList.clear();
						csAdapter.refreshAdapter(tempList);
						try {
							if (AllContants.IS_DEBUG)
								Log.i("Get 请求返回成功JSON值: ", content);
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String message = jsonObj.optString("message");
								if (status == 0) {
									JSONArray optJSONArray = jsonObj
											.optJSONArray("result");

									for (int j = 0; j < optJSONArray.length(); j++) {
										JSONObject optJSONObject = optJSONArray
												.optJSONObject(j);
										CellEntity ce = new CellEntity();

										ce.setHouseId(optJSONObject
												.optInt("houseId"));
										ce.setHouseName(optJSONObject
												.optString("houseName"));
										// The image URL is DConfig.F_PHOTO_URL with the server's
										// imagePath appended. A missing imagePath yields just the
										// prefix, because optString returns an empty string.
										ce.setImgUrl(DConfig.F_PHOTO_URL+optJSONObject
												.optString("imagePath"));
										ce.setHouseAddress(optJSONObject
												.optString("houseAddress"));
										ce.setLat(optJSONObject.optString("lat"));
										ce.setLng(optJSONObject.optString("lng"));
										ce.setHouseIntro(optJSONObject
												.optString("houseIntro"));
										cellList.add(ce);
									}
									
									// Text already in the search box is not reapplied here. The
									// whole cellList is shown until the text changes again.
									tempList.addAll(cellList);
									csAdapter.refreshAdapter(tempList);
									
								} else
									ToastUtil.showShort(CellSelectActivity.this,
											message);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// 响应失败后调用方法
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						ToastUtil.showShort(CellSelectActivity.this, error.getMessage());
					}

					@Override
					public void onFinish() {
						super.onFinish();
						lodingUtil.cancelAlertDialog();
					}

				});
	}
	

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		tempList.clear();
		if (TextUtils.isEmpty(filterStr)) {
			tempList.addAll(cellList);
		} else {
			for (CellEntity cellEntity : cellList) {
				String name = cellEntity.getHouseName();
				// Matches when the typed text occurs in the house name or in
				// characterParser.getSelling's form of it. Both checks are case-sensitive
				// substring tests, so "ab" does not match a converted name containing "AB".
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).indexOf(
								filterStr.toString()) != -1) {
					tempList.add(cellEntity);
				}
			}

		}
		csAdapter.refreshAdapter(tempList);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name;
		int code;
		// Position refers to tempList, the filtered list, not cellList. If the filter leaves items
		// B and D, position 1 selects D.
		name=tempList.get(position).getHouseName();
		code=tempList.get(position).getHouseId();
		
		spData.setCellCode(code);
		spData.setCellName(name);
		
		Intent intent=new Intent();
		if(type==1){
			// The calling screen checks RESULT_OK before reloading.
			setResult(RESULT_OK);
			finish();
		}else{
			// CLEAR_TOP returns to an existing MainActivity in the task and removes the activities
			// above it, instead of stacking another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
