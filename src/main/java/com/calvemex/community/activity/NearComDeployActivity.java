/*
 * Lets a user compose a neighbourhood post of the category given in the "HOUSETYPE" extra, with a
 * grid for attaching photos. The category chooses the heading, title and hints, and the contact
 * field is prefilled from the stored phone. Tapping the empty grid cell opens a photo picker, and
 * tapping a photo opens a screen whose result goes through DoPicCapUtil.lookDeletePic. On submit
 * the fields are validated, each photo is Base64-encoded, and everything is posted to the add
 * endpoint. On status 0, DoPicCapUtil.deleteTemp is called for each photo path and a
 * SaleActivityEntity is returned with RESULT_OK; the list field is shared by the adapter, the
 * result handler and the upload loop.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.calvemex.community.app.Macro;
import com.calvemex.community.entity.PicEntity;
import com.calvemex.community.entity.SaleActivityEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.Base64Util;
import com.calvemex.community.utils.EditCheckUtil;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.calvemex.community.utils.imgload.BitmapUtil;
import com.calvemex.community.utils.imgload.DoPicCapUtil;
import com.calvemex.community.viewcomponent.HotTalkEditGridViewAdapter;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近信息发布页面
 * 
 */
public class NearComDeployActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.deploy_title)
	private TextView deploy_title;
	private Uri imageUri;
	private LoadingWaitUtil lodUtil;
	@ViewInject(R.id.nearTheme)
	private EditText nearTheme;
	@ViewInject(R.id.nearDetail)
	private EditText nearDetail;
	@ViewInject(R.id.contact_style)
	private EditText contactStyle;

	@ViewInject(R.id.deployBtn)
	private Button deployBtn;

	/**
	 * Grid items read by the adapter, replaced by picker results and walked on upload; an entry
	 * whose "url" is null is the add-photo cell.
	 */
	private List<PicEntity> list;

	private HotTalkEditGridViewAdapter editAdapter;
	private GridView mGridView;
	/**
	 * Position of the last tapped grid cell, so the request-code-4 result can be applied to that
	 * item by lookDeletePic; -1 until a cell is tapped.
	 */
	private int templeposition = -1;
	private SharePreferenceUtil spData;
	/**
	 * Post category from the HOUSETYPE extra (0 if absent); it picks the texts in initView and is
	 * sent as oprateType.
	 */
	private int houseType;

	private List<String> strList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_comdeploy_activity);
		ViewUtils.inject(this);
		// The DATA_MYHOUSE preferences supply the user id, cell code and phone used in the
		// request.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		lodUtil = new LoadingWaitUtil(this);
		// initData must run first because initView builds the grid adapter over list.
		initData();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		imageUri = Uri.parse("file:///mnt/sdcard/temp.jpg");
		list = new ArrayList<PicEntity>();
		// 用一个空地址的条目作为列表中的添加按钮
		PicEntity entity = new PicEntity();
		entity.map.put("url", null);
		list.add(entity);
	}

	private void initView() {
		deployBtn.setOnClickListener(this);
		houseType = getIntent().getIntExtra("HOUSETYPE", 0);
		// Types 2 to 8 each get their own heading, a title from Macro.houseType and hints; any
		// other value, including the default 0, keeps the layout's texts.
		switch (houseType) {
		case 2:
			deploy_title.setText(getString(R.string.deploy_qiuzhu));
			title.setText(Macro.houseType.get(houseType));
			nearTheme.setHint(R.string.nearHelpTheme);
			nearDetail.setHint(R.string.nearHelpDetail);
			break;
		case 3:
			deploy_title.setText(getString(R.string.deploy_zres));
			title.setText(Macro.houseType.get(houseType));
			nearTheme.setHint(R.string.nearESZRTheme);
			nearDetail.setHint(R.string.nearESZRDetail);
			break;

		case 4:
			deploy_title.setText(getString(R.string.deploy_qges));
			title.setText(Macro.houseType.get(houseType));
			nearTheme.setHint(R.string.nearESQGTheme);
			nearDetail.setHint(R.string.nearESQGDetail);
			break;
		case 5:
			deploy_title.setText(getString(R.string.deploy_cz));
			title.setText(Macro.houseType.get(houseType));
			nearTheme.setHint(R.string.nearCZTheme);
			nearDetail.setHint(R.string.nearCZDetail);
			break;
		case 6:
			deploy_title.setText(getString(R.string.deploy_qz));
			title.setText(Macro.houseType.get(houseType));
			nearTheme.setHint(R.string.nearQZTheme);
			nearDetail.setHint(R.string.nearQZDetail);
			break;
		case 7:
			deploy_title.setText(getString(R.string.deploy_cs));
			title.setText(Macro.houseType.get(houseType));
			nearTheme.setHint(R.string.nearCSTheme);
			nearDetail.setHint(R.string.nearCSDetail);
			break;
		case 8:
			deploy_title.setText(getString(R.string.deploy_qs));
			title.setText(Macro.houseType.get(houseType));
			nearTheme.setHint(R.string.nearQGTheme);
			nearDetail.setHint(R.string.nearQGDetail);
			break;
		default:
			break;
		}
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.editGridView);
		editAdapter = new HotTalkEditGridViewAdapter(this, list);
		mGridView.setAdapter(editAdapter);
		mGridView.setOnItemClickListener(this);
		// A stored phone equal to the literal string "null" is shown as an empty field.
		contactStyle.setText(spData.getMobilePhone().equals("null") ? ""
				: spData.getMobilePhone());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.deployBtn:
			sendRequestForAddDeploy();
			break;
		default:
			break;
		}
	}

	/**
	 * 点击吸附的gridview条目消息事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 用来判断是否选择照片的资源路径
		if (list.get(position).map.get("url") == null) {
			// The picker's chosen paths come back as an "imgUrls" list, handled in the RESULT_OK
			// branch of onActivityResult.
			Intent intent = new Intent(this, PhotoSelectorActivity.class);
			templeposition = position;
			intent.putExtra("tag", "1");
			intent.putExtra("mark", "1");
			startActivityForResult(intent, 1);
		} else {
			// An existing photo opens this screen with request code 4, whose result is passed to
			// lookDeletePic together with templeposition.
			Intent intent = new Intent(this, HotMenuActivity2.class);
			templeposition = position;
			intent.putExtra("mark", 1);
			startActivityForResult(intent, 4);
		}
	}

	/**
	 * onActivityResult判断是拍照返回结果还是相册列表返回的结果 区分开来给list赋值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child returns early, so neither the picked photos nor the code-4 handling
		// change list.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (resultCode) {
		case RESULT_OK:
			try {
				ArrayList<String> strs = data.getExtras().getStringArrayList(
						"imgUrls");
				// Picked paths replace the whole list rather than being appended; e.g. picking 3
				// photos leaves three url entries and no null-url entry, while an empty selection
				// restores the single placeholder.
				ArrayList<PicEntity> picked = new ArrayList<PicEntity>();
				if (strs.size() > 0) {
					for (int i = 0; i < strs.size(); i++) {
						PicEntity entity = new PicEntity();
						Logger.d("tag", "list picture path is "
								+ strs.get(i).toString());
						entity.map.put("url", strs.get(i).toString());
						picked.add(entity);
					}
				} else {
					PicEntity entity = new PicEntity();
					entity.map.put("url", null);
					picked.add(entity);
				}
				list.clear();
				list.addAll(picked);
				editAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

		// 图片关联
		switch (requestCode) {
		case 4:
			if (null != data) {
				// lookDeletePic returns the list that replaces the field, so the adapter is given
				// the new reference through setList.
				list = DoPicCapUtil.lookDeletePic(data, this, templeposition,
						list);
				editAdapter.setList(list);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 发起添加发现接口
	 */
	private void sendRequestForAddDeploy() {
		String theme = nearTheme.getEditableText().toString();
		String detail = nearDetail.getEditableText().toString();
		String tel = contactStyle.getEditableText().toString();

		if (StringUtils.isEmpty(theme)) {
			ToastUtil.showShort(NearComDeployActivity.this, nearTheme
					.getHint().toString());
			return;
		} else {
			// 非单字节字符按两个字符计算长度
			String temp = theme.replaceAll("[^\\x00-\\xff]", "**");
			// Each double-width character counts as two, e.g. 20 Chinese characters give 40 and
			// pass, while 21 give 42 and are rejected.
			if (temp.length() > 40) {
				ToastUtil.showShort(NearComDeployActivity.this, "主题过长!");
				return;
			}
		}

		if (StringUtils.isEmpty(detail)) {
			ToastUtil.showShort(NearComDeployActivity.this, nearDetail.getHint()
					.toString());
			return;
		} else {
			String temp = detail.replaceAll("[^\\x00-\\xff]", "**");
			// Same weighting with a limit of 100, so at most 50 Chinese characters.
			if (temp.length() > 100) {
				ToastUtil.showShort(NearComDeployActivity.this, "详情过长!");
				return;
			}
		}

		if (StringUtils.isEmpty(tel)) {
			ToastUtil.showShort(NearComDeployActivity.this, "请输入联系电话");
			return;
		}
		// The number is accepted if either the mobile or the landline check passes.
		if (!EditCheckUtil.isPhoneNumber(tel)
				&& !EditCheckUtil.isMachineNumber(tel)) {
			ToastUtil.showShort(NearComDeployActivity.this, "请输入有效的联系电话");
			return;
		}
		RequestParam rp = new RequestParam();
		rp.put("userId", spData.getUserId());
		rp.put("oprateType", String.valueOf(houseType));
		rp.put("theme", theme);
		rp.put("oprateDetail", detail);
		rp.put("telephone", tel);
		rp.put("houseId", String.valueOf(spData.getCellCode()));

		// Each photo path is loaded by BitmapUtil.getimage, Base64-encoded and prefixed with a
		// comma, and the leading comma is cut with substring(1); e.g. photos A and B give ",A,B"
		// and upload is sent as "A,B", and with no photos upload is an empty string.
		StringBuffer sbBuffer = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			String url = (String) list.get(i).map.get("url");
			// Skips the placeholder entry, whose url is null.
			if (StringUtils.isEmpty(url)) {
				continue;
			}
			sbBuffer.append(",");
			sbBuffer.append(Base64Util.converBitmap(BitmapUtil.getimage(url)));
		}
		if (!StringUtils.isEmpty(sbBuffer.toString())) {
			rp.put("upload", sbBuffer.toString().substring(1));
		} else {
			rp.put("upload", "");
		}

		AbHttpUtil.getInstance(this).post(
				DConfig.getUrl("operation/operationController/add.do"), rp,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
						// The waiting dialog shown here is closed in onFinish.
						lodUtil.showAlertDialog();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						lodUtil.cancelAlertDialog();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						showToast(error.getMessage());

					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								String msg = jsonObj.optString("message");
								// Status 0 means success; operationId, themt and createTime from
								// the response fill the entity handed back to the caller.
								if (status == 0) {
									SaleActivityEntity entity = new SaleActivityEntity();
									entity.setId(jsonObj
											.optString("operationId"));
									entity.setName(jsonObj
											.optString("themt"));
									entity.setTime(jsonObj
											.optString("createTime"));
									// Photo paths are passed to DoPicCapUtil.deleteTemp only after
									// a successful post.
									for (int i = 0; i < list.size(); i++) {
										String url = (String) list.get(i).map.get("url");
										if (StringUtils.isEmpty(url)) {
											continue;
										}
										DoPicCapUtil.deleteTemp(url);
									}
									Intent intent = new Intent();
									intent.putExtra("entity", entity);
									// NearCommonActivity reloads its list from page 1 when this
									// screen returns RESULT_OK.
									setResult(RESULT_OK, intent);
									finish();
								} else {
									// Any other status shows the server message and keeps the form
									// open.
									showToast(msg);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast(e.getMessage());
						}

					}
				});
	}

}
