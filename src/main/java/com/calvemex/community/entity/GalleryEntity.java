/*
 * Public-field record for one picture: its ID, owner ID, name, URL and numeric type.
 */
package com.calvemex.community.entity;

public class GalleryEntity {

	
	public String id;
	public String objId;
	public String picName;
	public String picUrl;
	public int picType;// 1：条形，2：微信图片
}
