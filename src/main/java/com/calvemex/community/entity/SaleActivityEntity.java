package com.calvemex.community.entity;

import java.io.Serializable;

/** 邻里圈帖子：id、主题、时间、详情、图片 */
public class SaleActivityEntity implements Serializable {
	private String id;
	private String name;
	private String time;
	private String oprateDetail;
	private String icon;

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getOprateDetail() {
		return oprateDetail;
	}

	public void setOprateDetail(String oprateDetail) {
		this.oprateDetail = oprateDetail;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
