package com.calvemex.community.entity;

/**
 * 子账号：姓名和手机号
 */
public class SubAcountEntity {
	private String name;
	private String phone;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
