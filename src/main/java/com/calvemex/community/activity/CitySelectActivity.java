/*
 * Shows a city list with the located city and the saved city pinned as the first two rows, and
 * stores the tapped city's code and name in the "DATA_MYHOUSE" preferences. initViews builds those
 * two header entries and installs the side-bar jump, the item click and the search filter. It then
 * calls sendRequestCity, whose response replaces SourceDateList with all regions sorted by their
 * first letter. temp is the list handed to the adapter, rebuilt as the header rows followed by the
 * filtered or full SourceDateList, and item clicks index into it. With type 1 a pick returns
 * RESULT_OK to the caller; otherwise CellSelectActivity is opened.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.BaseApplication;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.CommonEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.pinyin.CharacterParser;
import com.calvemex.community.pinyin.PhoneModel;
import com.calvemex.community.pinyin.PinyinComparator;
import com.calvemex.community.pinyin.SideBar;
import com.calvemex.community.pinyin.SortAdapter;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.widget.ClearableEditText;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CitySelectActivity extends BaseActivity implements View.OnClickListener {

	private CharacterParser characterParser;
	/**
	 * Holds the fetched cities without the two header rows once the request succeeds. Before that,
	 * it holds just the two headers.
	 */
	private List<PhoneModel> SourceDateList;
	private PinyinComparator pinyinComparator;
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;

	private SortAdapter adapter;
	
	/**
	 * What the adapter currently shows. Positions from item clicks refer to this list.
	 */
	private List<PhoneModel> temp= new ArrayList<PhoneModel>();

	@ViewInject(R.id.editText)
	private ClearableEditText mClearEditText;
	
	/**
	 * ceCity is the located city and selectCity the city saved in preferences. Both use "#" as
	 * their sort letter, and sendRequestCity corrects their codes by matching districts.
	 */
	private PhoneModel ceCity,selectCity;
	private SharePreferenceUtil spData;
	private LoadingWaitUtil lodingUtil;
	
	private int type=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_select_activity);
		ViewUtils.inject(this);
		Logger.d("create", "---------cityselectactivity on create -------");
		lodingUtil=new LoadingWaitUtil(this);
		spData=new SharePreferenceUtil(this, "DATA_MYHOUSE");
		type=getIntent().getIntExtra("type", 0);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Logger.d("onResume", "---------cityselectactivity on resume -------");
	}

	private void initViews() {
		try {

			((TextView)this.findViewById(R.id.title)).setText("城市选择");
			
			characterParser = CharacterParser.getInstance();

			pinyinComparator = new PinyinComparator();

			sideBar = (SideBar) findViewById(R.id.sidrbar);
			dialog = (TextView) findViewById(R.id.dialog);
			sideBar.setTextView(dialog);

			// 设置右侧触摸监听
			sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

				@Override
				public void onTouchingLetterChanged(String s) {
					// 该字母首次出现的位置
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position);
					}

				}
			});

			sortListView = (ListView) findViewById(R.id.country_lvcountry);
			sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						String name = temp.get(position).getName();
						// The placeholder row used when the application has no located city cannot
						// be chosen.
						if("定位失败".equals(name)){
							return;
						}
						spData.setCityCode(temp.get(position).getCode());
						spData.setCityName(name.trim());
						Intent intent=new Intent();
						if(type==1){
							setResult(RESULT_OK,intent);
							finish();
						}else{
							intent.setClass(CitySelectActivity.this, CellSelectActivity.class);
							startActivity(intent);
							finish();
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception while saving or navigating also closes the screen.
						finish();
					}
				}
			});

			String city = BaseApplication.mInstance.city;
			String code = BaseApplication.mInstance.cityCode;
			if(StringUtils.isEmpty(city)){
				//定位失败
				 city ="定位失败";
			}
			// Integer.parseInt throws NumberFormatException when cityCode is null or not a number.
			// The catch at the end of initViews then skips everything below, including the
			// adapter, the search watcher and sendRequestCity.
			ceCity=new PhoneModel(Integer.parseInt(code), city, "#");
			//选择
			String cityName=spData.getCityName();
			if(TextUtils.isEmpty(cityName)){
				cityName="未选";
			}
			// "未选" is the placeholder name shown when no city has been saved yet.
			selectCity=new PhoneModel(spData.getCityCode(),cityName, "#");
			SourceDateList= new ArrayList<PhoneModel>();
			SourceDateList.add(ceCity);
			SourceDateList.add(selectCity);
			temp.addAll(SourceDateList);
			// The adapter starts on SourceDateList, which here has the same order as temp, so
			// click positions line up with temp.
			adapter = new SortAdapter(getBaseContext(),SourceDateList);
			sortListView.setAdapter(adapter);

			// 根据输入框输入值的改变来过滤搜索
			mClearEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					String filterStr = s.toString().trim();
					
					temp.clear();
					
					if (TextUtils.isEmpty(filterStr)) {
						// Before the request succeeds, SourceDateList still holds the two headers.
						// An empty filter at that point therefore lists them twice once they are
						// prepended below.
						temp.addAll(SourceDateList);
					}else{
						
						for (PhoneModel phoneModel : SourceDateList) {
							
							String name =  phoneModel.getName();
							if (name.indexOf(filterStr) != -1
									|| characterParser.getSelling(name).indexOf(
											filterStr.toString()) != -1) {
								temp.add(phoneModel);
							}
						}
					}
					
					// The headers are prepended in reverse order so that ceCity ends up first. A
					// filtered [A, B] becomes [selectCity, A, B], then [ceCity, selectCity, A, B].
					temp.add(0, selectCity);
					temp.add(0, ceCity);
					adapter.updateListView(temp);
				
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			sendRequestCity();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将城市列表转换为带首字母的排序数据
	 * 
	 * @param cityList
	 * @return
	 */
	private List<PhoneModel> filledData(List<CommonEntity> cityList) {
		List<PhoneModel> mSortList = new ArrayList<PhoneModel>();

		for (int i = 0; i < cityList.size(); i++) {
			PhoneModel sortModel = new PhoneModel();
			sortModel.setCode(cityList.get(i).getId());
			sortModel.setName(cityList.get(i).getName());
			// 汉字转换成拼音
			String sortString = characterParser.getSelling(cityList.get(i).getName()).substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Finishing without setResult reports RESULT_CANCELED, which CellSelectActivity
			// ignores.
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 发送请求获取城市列表
	 * 
	 */
	private void sendRequestCity() {
		// The request is sent with no parameters.
		RequestParam rq ;
		rq=new RequestParam();
		AbHttpUtil.getInstance(this).post(DConfig.getUrl("house/regionController/listAll.do"), rq,
				new AbStringHttpResponseListener() {
				
					@Override
					public void onStart() {
						super.onStart();
						lodingUtil.showAlertDialog();
					}
					
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							Logger.i("Get 请求返回成功JSON值: ", content);
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String message = jsonObj.optString("message");
								if(status==0){
									List<CommonEntity> cityList =new ArrayList<CommonEntity>();
									JSONArray optJSONArray = jsonObj.optJSONArray("result");
									for(int i=0;i<optJSONArray.length();i++){
										JSONObject optJSONObject = optJSONArray.optJSONObject(i);
										int regionId = optJSONObject.optInt("regionId");
										String district = optJSONObject.optString("district");
										
										// Header codes are resolved by prefix: a header named
										// "Hangzhou City" takes the regionId of district
										// "Hangzhou". A later matching district overwrites an
										// earlier one, and an empty district matches any name.
										if(ceCity.getName().trim().startsWith(district)){
											ceCity.setCode(regionId);
										}
										if(selectCity.getName().trim().startsWith(district)){
											selectCity.setCode(regionId);
										}
										CommonEntity ce=new CommonEntity(regionId, district, "");
										cityList.add(ce);
									}
									// SourceDateList is replaced here, so from now on the search
									// watcher filters the fetched cities, not the initial two
									// headers.
									SourceDateList=filledData(cityList);
									// 根据a-z进行排序
									Collections.sort(SourceDateList, pinyinComparator);
									// temp is rebuilt from scratch with the headers on top, which
									// discards any current filter result.
									temp.clear();
									temp.addAll(SourceDateList);
									temp.add(0, selectCity);
									temp.add(0, ceCity);
									adapter.updateListView(temp);
								}else{
									ToastUtil.showShort(CitySelectActivity.this, message);
								}
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// 响应失败后调用方法
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						ToastUtil.showShort(CitySelectActivity.this, error.getMessage());
						lodingUtil.cancelAlertDialog();
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
						lodingUtil.cancelAlertDialog();
					}
					
				});
	}

}
