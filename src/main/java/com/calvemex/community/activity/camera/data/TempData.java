/*
 * Process-wide holder for the monitoring login result and the currently selected camera.
 */
package com.calvemex.community.activity.camera.data;

import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.ServInfo;

/**
 * 监控平台登录信息与当前摄像头
 */
public class TempData {
	/**
	 * A single eagerly created instance. Its fields are plain and unsynchronized, and each set
	 * replaces the earlier value.
	 */
	private static final TempData INS = new TempData();
	private ServInfo loginData;
	private CameraInfo cameraInfo;

	public static TempData getIns() {
		return INS;
	}

	public ServInfo getLoginData() {
		return loginData;
	}

	public void setLoginData(ServInfo loginData) {
		this.loginData = loginData;
	}

	/**
	 * Null until a camera has been set, and LiveActivity treats null as not playable.
	 */
	public CameraInfo getCameraInfo() {
		return cameraInfo;
	}

	public void setCameraInfo(CameraInfo cameraInfo) {
		this.cameraInfo = cameraInfo;
	}
}
