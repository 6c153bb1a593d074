/*
 * Holds an image's own int ID, the flash-sale ID it belongs to, and its URL; both IDs read 0 until
 * set, which looks the same as a real ID of 0.
 */
package com.calvemex.community.entity;

public class QiangGouDetailImgUrls {

	/**
	 * 抢购详情图像id
	 */
	private int id;
	
	/**
	 * 抢购id
	 */
	private int panicBuyId;
	
	/**
	 * 抢购图像
	 */
	private String imgUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPanicBuyId() {
		return panicBuyId;
	}

	public void setPanicBuyId(int panicBuyId) {
		this.panicBuyId = panicBuyId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	
	
	
	
}
