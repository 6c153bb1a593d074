/*
 * Lists the house's cameras from the server in a grid and, on a tap, connects to that camera's
 * video platform and opens live view. The tap stores the camera's connection fields. Worker
 * threads then fetch the line list, log in on the first line and walk the resource tree from the
 * root, always taking the first item, until a CameraInfo is found. Each worker posts a numbered
 * message to MsgHandler, which runs on the main thread and starts the next step. pResType,
 * pCtrlUnitId and pRegionId carry the current tree level from one reqResList call to the next.
 */
package com.calvemex.community.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.activity.adapter.VideoMonitorAdapter;
import com.calvemex.community.activity.camera.callbacks.MsgCallback;
import com.calvemex.community.activity.camera.consts.Constants;
import com.calvemex.community.activity.camera.data.TempData;
import com.calvemex.community.activity.camera.live.LiveActivity;
import com.calvemex.community.activity.camera.resource.ResourceControl;
import com.calvemex.community.activity.camera.util.UIUtil;
import com.calvemex.community.app.AllContants;
import com.calvemex.community.app.DConfig;
import com.calvemex.community.entity.IPCameraEntity;
import com.calvemex.community.net.RequestParam;
import com.calvemex.community.utils.LoadingWaitUtil;
import com.calvemex.community.utils.Logger;
import com.calvemex.community.utils.SharePreferenceUtil;
import com.calvemex.community.utils.StringUtils;
import com.calvemex.community.utils.ToastUtil;
import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.ControlUnitInfo;
import com.hikvision.vmsnetsdk.LineInfo;
import com.hikvision.vmsnetsdk.RegionInfo;
import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoMonitorActivity extends BaseActivity implements
		AdapterView.OnItemClickListener ,MsgCallback{

	private static final String TAG="VideoMonitorActivity";
	/**
	 * One wait dialog for both phases: the HTTP list load and the platform connection chain; each
	 * failure path and the final CameraInfo step cancel it.
	 */
	private LoadingWaitUtil lodingUtil;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	LinearLayout back_btn;
	@ViewInject(R.id.videoGridView)
	private GridView videoGridView;
	private VideoMonitorAdapter videoMonitorAdapter;
	
	/**
	 * The same list instance is handed to the adapter, so it is refilled in place rather than
	 * replaced.
	 */
	private List<IPCameraEntity> cameraList = new ArrayList<IPCameraEntity>();
	
	private ResourceControl rc;
	
	/**
	 * Level for the next reqResList: 1 sends pCtrlUnitId, 2 sends pRegionId, and any other value
	 * (3 here) sends id 0.
	 */
	private int pResType = 3;
	private int pCtrlUnitId ;
	private int pRegionId ;
	private String serverAddress;

	private String userName;
	private String password;
	private String cameraName;
	private String tel;

	/**
	 * Built with the no-argument Handler constructor while the activity is created on the main
	 * thread, so handleMessage runs there and may touch views.
	 */
	private MsgHandler handler = new MsgHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_monitor);
		lodingUtil = new LoadingWaitUtil(this);
		// Must run before title and back_btn are used; until then the injected fields are null.
		ViewUtils.inject(this);
		title.setText("小区监控");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoMonitorActivity.this.finish();
			}
		});
		videoMonitorAdapter = new VideoMonitorAdapter(this, cameraList);
		videoGridView.setAdapter(videoMonitorAdapter);
		videoGridView.setOnItemClickListener(this);
		
		getVideoMonitorList();
	}

	private void getVideoMonitorList() {
		// The house id saved under "DATA_MYHOUSE" selects whose cameras the server returns.
		SharePreferenceUtil sp = new SharePreferenceUtil(this,
				"DATA_MYHOUSE");
		RequestParam param = new RequestParam();
		param.put("houseId", Integer
				.toString(sp.getHouseId()));
		param.put("type", "0");

		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.post(DConfig.getUrl("camera/cameraController/list.do"),
				param, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
						lodingUtil.showAlertDialog();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						lodingUtil.cancelAlertDialog();
						showToast("failure");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish also cancels the dialog, so it closes on success as well as on
						// failure.
						lodingUtil.cancelAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Logger.d(TAG, content);
						JSONObject jsonObj;
						try {
							if (AllContants.IS_DEBUG) {
								Logger.i(
										"Get 请求返回成功" + "JSON值: ", content);
							}
							// An empty body leaves the current list and grid untouched.
							if (!StringUtils.isEmpty(content)) {
								// Clearing first keeps a repeated load from doubling the entries.
								if (cameraList != null
										&& cameraList.size() > 0) {
									cameraList.clear();
								}
								jsonObj = new JSONObject(content);
								// optInt gives 0 when "status" is absent, so a body with no status
								// is treated as success.
								int status = jsonObj.optInt("status");
								String message = jsonObj.optString("message");
								if (status == 0) {
									JSONArray optJSONArray = jsonObj
											.optJSONArray("result");
									// Missing fields become 0 or "" through the opt getters rather
									// than throwing.
									for (int j = 0; j < optJSONArray.length(); j++) {
										JSONObject optJSONObject = optJSONArray
												.optJSONObject(j);
										IPCameraEntity cameraEntity = new IPCameraEntity();
										cameraEntity
												.setCameraId(optJSONObject
														.optInt("cameraId"));
										cameraEntity
												.setHouseId(optJSONObject
														.optInt("houseId"));
										cameraEntity
												.setCameraName(optJSONObject
														.optString("cameraName"));
										cameraEntity
												.setCameraPosition(optJSONObject
														.optString("cameraPosition"));
										cameraEntity.setIp(optJSONObject
												.optString("ip"));
										cameraEntity.setUserName(optJSONObject
												.optString("userName"));
										cameraEntity
												.setUserPassword(optJSONObject
														.optString("userPassword"));
										cameraEntity.setPort(optJSONObject
												.optString("port"));
										cameraEntity.setImgUrl(optJSONObject
												.optString("img"));
										cameraEntity.setTel(optJSONObject
												.optString("tel"));
										cameraList.add(cameraEntity);
									}
									// The grid is refreshed once, after every entry has been
									// added.
									videoMonitorAdapter
											.refreshAdapter(cameraList);
								} else {
									ToastUtil.showShort(
											VideoMonitorActivity.this, message);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// These fields are read later by the worker threads in fetchLine, login and
		// gotoNextLevelList, so they must be set before fetchLine runs.
		IPCameraEntity cameraEntity = cameraList.get(position);
		serverAddress = "http://"+cameraEntity.getIp()+":"+cameraEntity.getPort();
		userName = cameraEntity.getUserName();
		password = cameraEntity.getUserPassword();
		cameraName = cameraEntity.getCameraName();
		tel = cameraEntity.getTel();
		pResType = 3; // 每个摄像头的平台都从根控制中心开始查找
		
		fetchLine();
	}
	
	/**
	 * 请求获取线路
	 */
	protected void fetchLine() {
		
		if(serverAddress.length() <= 0) {
			UIUtil.showToast(this, R.string.serveraddr_empty_tip);
			return;
		}

		Thread thd = new Thread(){
			@Override
			public void run() {
				// Message 26 shows the connecting dialog on the main thread before the blocking
				// SDK call starts.
				handler.sendEmptyMessage(26);
				List<LineInfo> lineInfoList = new ArrayList<LineInfo>();
				Log.i(Constants.LOG_TAG, "servAddr:"+serverAddress);
				// getLineList fills lineInfoList and reports success; message 20 carries the list
				// to onGetLineSuccess, and 21 falls into the failure group.
				boolean ret = VMSNetSDK.getInstance().getLineList(serverAddress, lineInfoList);
				if(ret) {
					Message msg = new Message();
					msg.what = 20;
					msg.obj = lineInfoList;
					handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(21);
				}
			}
		};
		thd.start();
	}
	
	private void onGetLineSuccess(List<Object> lineList) {
		// No lines ends the chain here without a message.
		if(lineList == null || lineList.isEmpty()) {
			return;
		}
		LineInfo lineInfo = (LineInfo) lineList.get(0);
		login(lineInfo);
	}
	
	private void login(final LineInfo lineInfo) {
		// Out-parameter: login fills it with the server's reply.
		final ServInfo servInfo = new ServInfo();
		if(serverAddress.length() <= 0) {
			UIUtil.showToast(this, R.string.serveraddr_empty_tip);
			return;
		}
		if(lineInfo == null) {
			UIUtil.showToast(this, R.string.line_unavailable);
			return;
		}

		Thread thd = new Thread(new Runnable()  {
			@Override
			public void run() {
				// An empty string is sent when Wi-Fi reports no MAC.
				String macAddress=getMac();
				boolean ret = VMSNetSDK.getInstance().login(serverAddress, userName, password, lineInfo.lineID, macAddress, servInfo);
				if(servInfo != null){
					Log.i(Constants.LOG_TAG, "login ret : "+ret);
					Log.i(Constants.LOG_TAG, "login response info[userID:"+servInfo.userID
							+",magInfo:"+servInfo.magInfo+",picServerInfo:"+servInfo.picServerInfo+",ptzProxyInfo:"+servInfo.ptzProxyInfo
							+",userCapability:"+servInfo.userCapability+",vmsList:"+servInfo.vmsList+",vtduInfo:"+servInfo.vtduInfo
							+",webAppList:"+servInfo.webAppList+"]");
				}
				if(ret) {
					// Stored before message 24 is sent, so the login data is in TempData before
					// the resource walk begins.
					TempData.getIns().setLoginData(servInfo);
					handler.sendEmptyMessage(24);
				}else{
					handler.sendEmptyMessage(25);
				}
			}
		});
		thd.start();
	}

	public void onLoginFailed() {
		lodingUtil.cancelAlertDialog();
		ToastUtil.showLong(this, "连接失败！");
	}
	
	public void onLoginSuccess() {
		reqResList();
	}

	private void reqResList() {
		// A fresh ResourceControl per level; its results reach this activity through onMsg.
		rc = new ResourceControl();
		rc.setCallback(this);
		Thread thd = new Thread(new Runnable()  {
			@Override
			public void run() {
				// For the root (pResType 3) the id stays 0.
				int pId = 0;
				// 1: 控制中心, 2: 区域
				if(1 == pResType){
					pId = pCtrlUnitId;
				}else if(2 == pResType){
					pId = pRegionId;
				}
				rc.reqResList(pResType , pId );
			}
		});
		thd.start();
	}

	@Override
	public void onMsg(int msgId, Object data) {
		// ResourceControl calls this from the worker thread, so the result is handed to the
		// handler to be handled on the main thread.
		Message msg = new Message();
		msg.what = msgId;
		msg.obj = data;
		handler.sendMessage(msg);
	}
	
	private void refreshResList(List<Object> data){
		if(data == null || data.isEmpty()){
			UIUtil.showToast(this, R.string.no_data_tip);
			return;
		}
		// Only the first item of each level is followed.
		gotoNextLevelList(data.get(0));
	}

	@SuppressLint("HandlerLeak")
	private final class MsgHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Resource results use the Constants names; the literal codes 20, 21 and 24 to 26
			// match those sent by fetchLine and login.
			switch (msg.what) {
			// 资源列表返回
			case Constants.Resource.CONTROL_UNIT_LIST:
			case Constants.Resource.CHILDREN_OF_CONTROL_UNIT:
			case Constants.Resource.CAMERAS_OF_REGION:
			{
				refreshResList((List<Object>)msg.obj); 
				break;
			}
			// 请求失败
			case Constants.Resource.CONTROL_UNIT_LIST_FAILED:
			case 2:
			case 3:
			case 4:
			case Constants.Resource.CHILDREN_OF_CONTROL_UNIT_FAILED:
			case 7:
			case 8:
			case Constants.Resource.CAMERAS_OF_REGION_FAILED:
			case 21:
			{
				lodingUtil.cancelAlertDialog();
				ToastUtil.showLong(VideoMonitorActivity.this, "连接失败！");
				break;
			}
			// 线路获取成功
			case 20:
			{
				List<Object> lineList = (List<Object>) msg.obj;
				onGetLineSuccess(lineList);
				break;
			}
			// 登录成功
			case 24:
			{
				onLoginSuccess();
				break;
			}
			// 登录失败
			case 25:
			{
				onLoginFailed();
				break;
			}
			// 请求开始
			case 26:
			{
				lodingUtil.showAlertDialog("正在连接监控……");
				break;
			}
			
			
			default:
				break;

			}
		}
	}
	
	/**
	 * Example walk: root returns ControlUnitInfo id 5, so pResType becomes 1 and the children of
	 * unit 5 are requested; if the first child is RegionInfo id 9, pResType becomes 2 and region 9
	 * is requested; a CameraInfo then opens LiveActivity.
	 */
	protected void gotoNextLevelList(Object info) {
		if(info instanceof CameraInfo){
			CameraInfo cameraInfo = (CameraInfo) info;
			Intent it = new Intent(this , LiveActivity.class);
			it.putExtra("camera_id", cameraInfo.cameraID);
			it.putExtra("camera_name", cameraName);
			it.putExtra("tel", tel);
			// LiveActivity is given only the id, name and tel as extras; the full CameraInfo is
			// stored in TempData before the start.
			TempData.getIns().setCameraInfo(cameraInfo);
			this.startActivity(it);
			lodingUtil.cancelAlertDialog();
			ToastUtil.showLong(this, "连接成功！");
			return;
		}else if(info instanceof ControlUnitInfo){
			pResType = 1;
			pCtrlUnitId = ((ControlUnitInfo) info).controlUnitID;
			
		}else if(info instanceof RegionInfo){
			pResType = 2;
			pRegionId = ((RegionInfo) info).regionID;
		}else{
			lodingUtil.cancelAlertDialog();
			ToastUtil.showLong(this, "连接失败！");
			return;
		}
		reqResList();
	}
	
	/**
	 * 获取MAC地址.
	 */
	protected String getMac(){
		// Reads the MAC of the current Wi-Fi connection for the login call.
		WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);  
		WifiInfo w = wm.getConnectionInfo();
		String mac = w.getMacAddress();
		if(mac == null){
			mac = "";
		}
		return mac;
	}
}
