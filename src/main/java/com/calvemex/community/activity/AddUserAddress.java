/*
 * Creates or edits one delivery address for the current user and can delete it. When the intent
 * carries a MyAddress under address, intiView copies its fields into the form, keeps its id, shows
 * the delete button and retitles the page; without it the form starts empty and id stays null.
 * saveAddress picks edit.do or add.do depending on whether id is set, checks that every text field
 * is filled, and posts the fields with the user id and the default flag. deleteAddress posts only
 * id. Either request finishes the activity when the server answers with status 0.
 */
package com.calvemex.community.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.chat.ourtownchat.util.ToastUtil;
import com.calvemex.community.R;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.MyAddress;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;

import org.json.JSONObject;

public class AddUserAddress extends Activity implements View.OnClickListener {
	private CheckBox cbDefault;
	private Boolean isDefault=false;
	private EditText province,city,name,phone,address,district;
	private TextView tv_save;
	private LinearLayout backBtn;
	private LoadingWaitUtil lodingUtil;
	private SharePreferenceUtil spData;
	private MyAddress myAddress;
	/**
	 * Null for a new address; in edit mode it is set from the passed MyAddress, where it both
	 * selects edit.do and identifies the record to delete.
	 */
	private String id;
	private TextView tvTitle;
	private Button btnDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_user_address);
		spData = new SharePreferenceUtil(this,
				"DATA_MYHOUSE");
		lodingUtil=new LoadingWaitUtil(this);
		myAddress=(MyAddress) getIntent().getSerializableExtra("address");
		intiView();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void intiView() {
		cbDefault = (CheckBox) findViewById(R.id.cb_default);
		// Starts unchecked for a new address; edit mode overwrites it with myAddress.isDefault.
		cbDefault.setChecked(false);
		
		province = (EditText) findViewById(R.id.edt_province);
		city = (EditText) findViewById(R.id.edt_city);
		district=(EditText)findViewById(R.id.edt_distict);
		name = (EditText) findViewById(R.id.edt_name);
		phone = (EditText) findViewById(R.id.edt_phone);
		address = (EditText) findViewById(R.id.edt_address);
		tv_save=(TextView) findViewById(R.id.tv_save);
		tvTitle=(TextView) findViewById(R.id.tv_title);
		btnDelete=(Button) findViewById(R.id.btn_delete);
		// Hidden by default and given a click listener only in edit mode, so the btn_delete case
		// in onClick fires only when id has been set.
		btnDelete.setVisibility(View.INVISIBLE);
		if(myAddress!=null){
			province.setText(myAddress.getProvince());
			city.setText(myAddress.getCity());
			name.setText(myAddress.getName());
			district.setText(myAddress.getDistrict());
			phone.setText(myAddress.getTel());
			address.setText(myAddress.getAddress());
			cbDefault.setChecked(myAddress.isDefault);
			id=myAddress.getAddressId();
			btnDelete.setVisibility(View.VISIBLE);
			btnDelete.setOnClickListener(this);
			tvTitle.setText("编辑地址");
		}
		backBtn = (LinearLayout) findViewById(R.id.back_btn);
		tv_save.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.tv_save:
			saveAddress();
			break;
		case R.id.btn_delete:
			deleteAddress();
			break;
		}
	}
	private void saveAddress(){
		String url="";
		RequestParam rp=new RequestParam();
		// The URL is chosen and id and userId are added before validation; if a field is empty
		// these params are dropped and nothing is sent.
		if(StringUtils.isEmpty(id)){
			url=DConfig.getUrl("goods/goodsAcceptaddressUserController/add.do");
		}else {
			url=DConfig.getUrl("goods/goodsAcceptaddressUserController/edit.do");
			rp.put("id", id);
		}
		rp.put("userId", spData.getUserId());
		String name1=name.getText().toString().trim();
		String phone1=phone.getText().toString().trim();
		String address1=address.getText().toString().trim();
		String city1=city.getText().toString().trim();
		String pro=province.getText().toString().trim();
		String dist=district.getText().toString().trim();
		// Fields are checked in the order name, phone, address, province, city, district, and only
		// the first empty one is reported. For example, a form with no phone and no city shows
		// only the phone message.
		if(StringUtils.isEmpty(name1)){
			// This ToastUtil is the imported chat utility; the server messages below use the
			// community ToastUtil written out in full, since both share the simple name.
			ToastUtil.showToast(this, "姓名不能为空!");
		}else if(StringUtils.isEmpty(phone1)){
			ToastUtil.showToast(this, "联系方式不能为空");
		}else if(StringUtils.isEmpty(address1)){
			ToastUtil.showToast(this, "地址不能为空");
		}else if(StringUtils.isEmpty(pro)){
			ToastUtil.showToast(this, "省份不能为空");
		}else if(StringUtils.isEmpty(city1)){
			ToastUtil.showToast(this, "地市不能为空");
		}else if(StringUtils.isEmpty(dist)){
			ToastUtil.showToast(this, "区不能为空");
		}else {
			rp.put("province", pro);
			rp.put("city", city1);
			rp.put("district", dist);
			rp.put("phone", phone1);
			rp.put("acceptUserName", name1);
			rp.put("acceptAddress", address1);
			// The default checkbox is sent as status 1 when checked and 0 otherwise.
			rp.put("status",cbDefault.isChecked()?"1":"0");
			AbHttpUtil.getInstance(this).post(url, rp, new AbStringHttpResponseListener() {
				
				@Override
				public void onStart() {
					lodingUtil.showAlertDialog();
				}
				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						Log.d("Get1 请求返回JSON成功", content);
						// An empty reply leaves the form open without any message, and any parse
						// error is only printed.
						if(!TextUtils.isEmpty(content)){
							JSONObject jsonObject = new JSONObject(content);
							int status = jsonObject.optInt("status");
							String msg = jsonObject.optString("message");
							// Only status 0 closes the screen; any other value shows the server's
							// message as a long toast.
							if(status==0){
								finish();
							}
							else
								com.calvemex.community.utils.ToastUtil.showLong(AddUserAddress.this, msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					super.onFailure(statusCode, content, error);
					com.calvemex.community.utils.ToastUtil.showShort(AddUserAddress.this, error.getMessage());
				}
				@Override
				public void onFinish() {
					lodingUtil.cancelAlertDialog();
				}
			});
		}
		
	}
	
	/**
	 * Sends only id, which is set only in edit mode. Success closes the screen, while a transport
	 * failure just closes the dialog without a message.
	 */
	private void deleteAddress(){
		String url = DConfig.getUrl("goods/goodsAcceptaddressUserController/delete.do");
		RequestParam param=new RequestParam();
		param.put("id", id);
		AbHttpUtil.getInstance(this).post(url, param, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Log.d("Get1 请求返回JSON成功", content);
					if(!TextUtils.isEmpty(content)){
						JSONObject jsonObject = new JSONObject(content);
						int status = jsonObject.optInt("status");
						String msg = jsonObject.optString("message");
						if(status==0){
							finish();
						}
						else
							com.calvemex.community.utils.ToastUtil.showLong(AddUserAddress.this, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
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
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				lodingUtil.cancelAlertDialog();
			}
		});
	}


	
}
