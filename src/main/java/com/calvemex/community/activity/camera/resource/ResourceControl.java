/*
 * Fetches one level of the monitoring resource tree through the VMSNetSDK singleton, using the
 * session of the stored login, and passes the list to the registered callback. The message id
 * tells the caller which level arrived and whether it succeeded.
 */
package com.calvemex.community.activity.camera.resource;

import com.calvemex.community.activity.camera.callbacks.MsgCallback;
import com.calvemex.community.activity.camera.consts.Constants;
import com.calvemex.community.activity.camera.data.TempData;
import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.ControlUnitInfo;
import com.hikvision.vmsnetsdk.RegionInfo;
import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * 逐级获取监控资源：3 根控制中心，1 控制中心下的区域与摄像头，2 区域下的摄像头。在工作线程中调用，结果经回调返回。
 */
public class ResourceControl {
	private MsgCallback callback;

	public void setCallback(MsgCallback callback) {
		this.callback = callback;
	}

	public void reqResList(int resType, int parentId) {
		ServInfo login = TempData.getIns().getLoginData();
		// With no stored login, every SDK call below gets a null session.
		String session = login == null ? null : login.sessionID;
		VMSNetSDK sdk = VMSNetSDK.getInstance();
		List<Object> data = new ArrayList<Object>();
		// A resType other than 3, 1 or 2 sends no message at all.
		if (resType == 3) {
			List<ControlUnitInfo> units = new ArrayList<ControlUnitInfo>();
			// Root units are requested with parent 0, so parentId is ignored in this case.
			boolean ok = sdk.getControlUnitList(session, 0, units);
			data.addAll(units);
			send(ok ? Constants.Resource.CONTROL_UNIT_LIST : Constants.Resource.CONTROL_UNIT_LIST_FAILED, data);
		} else if (resType == 1) {
			List<ControlUnitInfo> units = new ArrayList<ControlUnitInfo>();
			List<RegionInfo> regions = new ArrayList<RegionInfo>();
			// The && short-circuits: if the unit query fails, regions are never requested, and the
			// failure message carries whatever the unit list holds.
			boolean ok = sdk.getControlUnitList(session, parentId, units)
					&& sdk.getRegionListFromCtrlUnit(session, parentId, regions);
			data.addAll(units);
			data.addAll(regions);
			send(ok ? Constants.Resource.CHILDREN_OF_CONTROL_UNIT : Constants.Resource.CHILDREN_OF_CONTROL_UNIT_FAILED, data);
		} else if (resType == 2) {
			List<CameraInfo> cameras = new ArrayList<CameraInfo>();
			boolean ok = sdk.getCameraListFromRegion(session, parentId, cameras);
			data.addAll(cameras);
			send(ok ? Constants.Resource.CAMERAS_OF_REGION : Constants.Resource.CAMERAS_OF_REGION_FAILED, data);
		}
	}

	/**
	 * Drops the message when no callback is set, and runs the callback on the caller's thread.
	 */
	private void send(int msgId, Object data) {
		if (callback != null) {
			callback.onMsg(msgId, data);
		}
	}
}
