/*
 * Data holder for one compound camera: its name and position, the IP, port, user name and password
 * used to reach it, a picture and a phone number.
 */
package com.calvemex.community.entity;

/**
 * 小区监控摄像头
 */
public class IPCameraEntity {
	/**
	 * cameraId and houseId have setters only, so they are written but never read back through this
	 * class.
	 */
	private int cameraId;
	private int houseId;
	private String cameraName;
	private String cameraPosition;
	private String ip;
	private String userName;
	private String userPassword;
	/**
	 * port is a string, like ip and the credentials, and nothing here converts or checks these
	 * values.
	 */
	private String port;
	private String imgUrl;
	private String tel;

	public void setCameraId(int cameraId) {
		this.cameraId = cameraId;
	}

	public void setHouseId(int houseId) {
		this.houseId = houseId;
	}

	public String getCameraName() {
		return cameraName;
	}

	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}

	public String getCameraPosition() {
		return cameraPosition;
	}

	public void setCameraPosition(String cameraPosition) {
		this.cameraPosition = cameraPosition;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
