/*
 * Data holder for the shop behind a panic-buy offer. It holds ids, a name, a category and category
 * list, and address parts from province down to street number. It also keeps two phone numbers,
 * coordinates, a description, a logo, a website, a star level and a flag.
 */
package com.calvemex.community.entity;

/** 抢购所属商家 */
public class QiangGouDetailShop {
	private int shopId;
	private int houseId;
	private String shopName;
	private int category;
	private String categoryList;
	/**
	 * shopAddress is held apart from province, city, district, street and streetNum, and nothing
	 * here builds it from them.
	 */
	private String shopAddress;
	private String telephone;
	private String telephone2;
	/**
	 * lng and lat are strings, so a map caller must parse them.
	 */
	private String lng;
	private String lat;
	private String city;
	/**
	 * cityCode is an int, while city is text.
	 */
	private int cityCode;
	private String province;
	private String district;
	private String street;
	private String streetNum;
	private String shopDesc;
	private String logoPath;
	private String website;
	/**
	 * starLevel is a whole number, unlike the float star of an order.
	 */
	private int starLevel;
	private int flag;

	/**
	 * Only shopName, shopAddress and telephone have getters, so every other field is write-only
	 * through this class.
	 */
	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public void setHouseId(int houseId) {
		this.houseId = houseId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setCategoryList(String categoryList) {
		this.categoryList = categoryList;
	}

	public String getShopAddress() {
		return shopAddress;
	}

	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setTelephone2(String telephone2) {
		this.telephone2 = telephone2;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCityCode(int cityCode) {
		this.cityCode = cityCode;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setStreetNum(String streetNum) {
		this.streetNum = streetNum;
	}

	public void setShopDesc(String shopDesc) {
		this.shopDesc = shopDesc;
	}

	public void setLogoPath(String logoPath) {
		this.logoPath = logoPath;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setStarLevel(int starLevel) {
		this.starLevel = starLevel;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
