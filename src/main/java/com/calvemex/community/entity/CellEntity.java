/*
 * Data holder for one residential compound: its id, name, picture, address, description and
 * coordinates.
 */
package com.calvemex.community.entity;

/** 小区 */
public class CellEntity {
	private int houseId;
	private String houseName;
	private String imgUrl;
	private String houseAddress;
	/**
	 * lat and lng are strings and have setters only, so nothing reads them back through this
	 * class.
	 */
	private String lat;
	private String lng;
	private String houseIntro;

	public int getHouseId() {
		return houseId;
	}

	public void setHouseId(int houseId) {
		this.houseId = houseId;
	}

	public String getHouseName() {
		return houseName;
	}

	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getHouseAddress() {
		return houseAddress;
	}

	public void setHouseAddress(String houseAddress) {
		this.houseAddress = houseAddress;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getHouseIntro() {
		return houseIntro;
	}

	public void setHouseIntro(String houseIntro) {
		this.houseIntro = houseIntro;
	}
}
