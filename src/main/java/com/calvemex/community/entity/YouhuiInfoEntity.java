package com.calvemex.community.entity;

import java.io.Serializable;

/** 优惠券 */
public class YouhuiInfoEntity implements Serializable {
	private String youhuiId;
	private String youhuiName;
	private String address;
	private String imgPath;
	private String createTime;
	private String endTime;

	public String getYouhuiId() {
		return youhuiId;
	}

	public void setYouhuiId(String youhuiId) {
		this.youhuiId = youhuiId;
	}

	public String getYouhuiName() {
		return youhuiName;
	}

	public void setYouhuiName(String youhuiName) {
		this.youhuiName = youhuiName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
