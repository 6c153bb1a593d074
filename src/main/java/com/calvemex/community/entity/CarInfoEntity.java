/*
 * Plain data holder for one car record, with its owner's name and phone, license number, type and
 * color, and the driver's and vehicle license images kept as strings.
 */
package com.calvemex.community.entity;

/**
 * 车辆信息
 */
public class CarInfoEntity {
	private int carId;
	/**
	 * userId has a setter but no getter, so it is never read back through this class.
	 */
	private int userId;
	private String userName;
	private String mobilePhone;
	private String licenseNum;
	private String driverLicenseImg;
	private String runLicenseImg;
	private String carType;
	private String licenseColor;
	/**
	 * Starts empty rather than null, unlike the other strings, so callers can read it without a
	 * null check.
	 */
	private String last_inspectionDate = "";

	public int getCarId() {
		return carId;
	}

	public void setCarId(int carId) {
		this.carId = carId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getLicenseNum() {
		return licenseNum;
	}

	public void setLicenseNum(String licenseNum) {
		this.licenseNum = licenseNum;
	}

	public String getDriverLicenseImg() {
		return driverLicenseImg;
	}

	public void setDriverLicenseImg(String driverLicenseImg) {
		this.driverLicenseImg = driverLicenseImg;
	}

	public String getRunLicenseImg() {
		return runLicenseImg;
	}

	public void setRunLicenseImg(String runLicenseImg) {
		this.runLicenseImg = runLicenseImg;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getLicenseColor() {
		return licenseColor;
	}

	public void setLicenseColor(String licenseColor) {
		this.licenseColor = licenseColor;
	}

	public String getLast_inspectionDate() {
		return last_inspectionDate;
	}

	public void setLast_inspectionDate(String last_inspectionDate) {
		this.last_inspectionDate = last_inspectionDate;
	}
}
