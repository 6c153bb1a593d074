/*
 * Serializable delivery address with province, city, district, street line, recipient name and
 * phone, and a flag that marks the default one.
 */
package com.calvemex.community.entity;

import java.io.Serializable;

/**
 * A delivery address of the user; isDefault marks the default one.
 */
public class MyAddress implements Serializable {

	/**
	 * A fixed version id keeps stored or passed addresses compatible while the fields stay the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	private String addressId;
	private String address;
	private String province;
	private String city;
	private String district;
	private String name;
	private String tel;
	/**
	 * isDefault is public and has a setter but no getter, so readers use the field directly. It
	 * starts false.
	 */
	public boolean isDefault;

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

}
