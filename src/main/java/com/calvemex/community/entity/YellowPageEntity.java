package com.calvemex.community.entity;

import java.io.Serializable;

/** 黄页（电话簿/商家）条目 */
public class YellowPageEntity implements Serializable {
	private int id;
	private String name;
	private String phoneNumber;
	private String initial;
	private String pinyin;
	private String iconUrl;
	private String address;
	private String images;
	private String info;
	private String distance;

	public YellowPageEntity() {
	}

	public YellowPageEntity(int id, String name, String number, String initial, String pinyin,
			String iconUrl, String address, String images, String info) {
		this.id = id;
		this.name = name;
		this.phoneNumber = number;
		this.initial = initial;
		this.pinyin = pinyin;
		this.iconUrl = iconUrl;
		this.address = address;
		this.images = images;
		this.info = info;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
