/*
 * Carries one fee record as nine string properties, each read and written through a plain
 * getter/setter pair with no validation or conversion, so it can be serialized as a whole.
 */
package com.calvemex.community.entity;

import java.io.Serializable;

public class FeeInfoEntity implements Serializable {

	/**
	 * All values, including amounts, years and counts, are kept as strings, so any arithmetic or
	 * comparison needs the caller to parse them first; each field is null until its setter runs.
	 */
	private String activityFlag;
	private String costId;
	private String num;
	private String houseName;
	private String payYear;
	private String payFee;
	private String payStatus;
	private String baseNum;
	private String readNun;
	
	public String getActivityFlag() {
		return activityFlag;
	}
	public void setActivityFlag(String activityFlag) {
		this.activityFlag = activityFlag;
	}
	public String getCostId() {
		return costId;
	}
	public void setCostId(String costId) {
		this.costId = costId;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getHouseName() {
		return houseName;
	}
	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}
	public String getPayYear() {
		return payYear;
	}
	public void setPayYear(String payYear) {
		this.payYear = payYear;
	}
	public String getPayFee() {
		return payFee;
	}
	public void setPayFee(String payFee) {
		this.payFee = payFee;
	}
	public String getPayStatus() {
		return payStatus;
	}
	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}
	public String getBaseNum() {
		return baseNum;
	}
	public void setBaseNum(String baseNum) {
		this.baseNum = baseNum;
	}
	/**
	 * Bean-style tools that derive property names from accessors will see this property as
	 * readNun, matching the field's spelling.
	 */
	public String getReadNun() {
		return readNun;
	}
	public void setReadNun(String readNun) {
		this.readNun = readNun;
	}
	
	
}
