package com.calvemex.community.entity;

import java.io.Serializable;

/** 商户 */
public class SpringBoardrEntity implements Serializable {
	private String id;
	private String name;
	private String shopAddress;
	private String pictare;
	private String phone;
	private String flag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShopAddress() {
		return shopAddress;
	}

	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}

	public String getPictare() {
		return pictare;
	}

	public void setPictare(String pictare) {
		this.pictare = pictare;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
