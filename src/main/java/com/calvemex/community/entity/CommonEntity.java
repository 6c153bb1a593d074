/*
 * Serializable menu item that is built either empty for the setters, or by constructors that fill
 * the id, name, image and, optionally, a link.
 */
package com.calvemex.community.entity;

import java.io.Serializable;

/** 菜单项：id、名称、图片（drawable名或服务器图片）、链接 */
public class CommonEntity implements Serializable {
	private int id;
	private String name;
	private String imgUrl;
	/**
	 * url has no setter and can only be set through the four-argument constructor.
	 */
	private String url;

	public CommonEntity() {
	}

	/**
	 * Delegates with a null url, so items built this way return null from getUrl.
	 */
	public CommonEntity(int id, String name, String imgUrl) {
		this(id, name, imgUrl, null);
	}

	public CommonEntity(int id, String name, String imgUrl, String url) {
		this.id = id;
		this.name = name;
		this.imgUrl = imgUrl;
		this.url = url;
	}

	public int getId() {
		return id;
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

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getUrl() {
		return url;
	}
}
