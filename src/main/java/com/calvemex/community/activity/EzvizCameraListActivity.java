/*
 * Shows a list of door intercom devices in a ListView and opens PreviewActivity for the one
 * tapped. The list arrives in the launching Intent's serializable extra, or later in a handler
 * message with what 2. Both paths go through bindData, which builds a fresh adapter, sets the
 * empty view, dismisses the loading dialog and configures the app key.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.activity.adapter.EzvizOutDoorDeviceAdapter;
import com.calvemex.community.app.EzvizContants;
import com.calvemex.community.entity.EzvizOutDoorDevice;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ezviz.EzvizUtils;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * Description: 门禁对讲设备显示界面
 * </p>
 *
 */
public class EzvizCameraListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	@ViewInject(R.id.back_btn)
	LinearLayout back_btn;
	@ViewInject(R.id.cameraListView)
	private ListView listOurdoor;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.tv_empty)
	private TextView tvEmpty;
	private String appKey = EzvizContants.getInstance().APP_KEY;
	private final String TAG = getClass().getSimpleName();
	private LoadingWaitUtil loadingUtil;

	public final static String DEVICE_LIST = "deviceList";
	private List<EzvizOutDoorDevice> listDevice = new ArrayList<EzvizOutDoorDevice>();
	private EzvizOutDoorDeviceAdapter adapter;
	private String deviceSerial;
	private SharePreferenceUtil spData;
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ezviz_camera_list);
		// initListener and bindData use the @ViewInject fields, so injection has to run before
		// either of them.
		ViewUtils.inject(this);
		loadingUtil = new LoadingWaitUtil(this);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");

		initListener();

		Intent intent = getIntent();
		if (intent != null) {
			// The extra replaces the empty list from the field initializer, and
			// getSerializableExtra returns null when the key is absent.
			listDevice = (List<EzvizOutDoorDevice>) intent
					.getSerializableExtra(DEVICE_LIST);
			String msg = intent.getStringExtra("msg");
			// The custom text replaces the layout's empty-view text only when it is non-empty.
			if (!StringUtils.isEmpty(msg)) {
				tvEmpty.setText(msg);
			}
			bindData();
		}

	}

	private void initListener() {
		title.setText("门禁对讲");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);

		listOurdoor.setOnItemClickListener(this);

		listDevice.clear();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}

	}

	private void getDeviceList() {
		// The handler is passed along so a reply can be posted back to this activity, where a what
		// 2 message rebinds the list.
		EzvizUtils.getInstance().getOutDoorCamera(deviceSerial, handler);
	}

	// 1: request the device list again; 2: device list received in msg.obj
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				getDeviceList();
				break;
			case 2:
				// The field is pointed at a new list rather than updated in place, so bindData has
				// to build a new adapter that holds the new reference.
				listDevice = (List<EzvizOutDoorDevice>) msg.obj;
				bindData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 绑定门禁列表
	 */
	private void bindData() {
		adapter = new EzvizOutDoorDeviceAdapter(this, listDevice);
		// The ListView shows tvEmpty instead of the list whenever the adapter reports no items.
		listOurdoor.setEmptyView(tvEmpty);
		listOurdoor.setAdapter(adapter);
		loadingUtil.cancelAlertDialog();
		EzvizUtils.getInstance().configAppKey(appKey);
	}

	public void onImageItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(EzvizCameraListActivity.this,
				PreviewActivity.class);
		// Position indexes listDevice directly, which matches the rows because the adapter was
		// built from this same list.
		intent.putExtra("deviceName", listDevice.get(position).getDeviceName());
		intent.putExtra(PreviewActivity.SERIAL, listDevice.get(position).getIndoorDeviceSerial());
		
		startActivity(intent);
	}
}
