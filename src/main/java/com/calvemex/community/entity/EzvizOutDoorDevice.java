/*
 * Serializable data holder for one outdoor intercom unit: its name, its number and the serial of
 * the indoor unit it belongs to.
 */
package com.calvemex.community.entity;

import java.io.Serializable;

/**
 * 门口机（室外对讲设备）
 */
public class EzvizOutDoorDevice implements Serializable {
	private String deviceName;
	/**
	 * deviceNo has a setter but no getter.
	 */
	private String deviceNo;
	/** 所属室内机序列号 */
	private String indoorDeviceSerial;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}

	public String getIndoorDeviceSerial() {
		return indoorDeviceSerial;
	}

	public void setIndoorDeviceSerial(String indoorDeviceSerial) {
		this.indoorDeviceSerial = indoorDeviceSerial;
	}
}
