/*
 * Groups a flash-sale detail: a status code, shop object, image list and sale info object, each
 * read and written only through its accessors. The image getter returns the stored list itself and
 * the setter stores the given list, so changes made through either reference show in both; all
 * four are null until set.
 */
package com.calvemex.community.entity;

import java.util.ArrayList;

public class QiangGouDetaiEntity {
	/**
	 * 状态码
	 */
	private String code;
	
	/**
	 * 店铺信息
	 */
	private QiangGouDetailShop shop;
	
	
	/**
	 * 图片集合
	 */
	private ArrayList<QiangGouDetailImgUrls> imgUrls;
	
	/**
	 * 抢购信息
	 */
	private QiangGouDetailInfo info;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public QiangGouDetailShop getShop() {
		return shop;
	}

	public void setShop(QiangGouDetailShop shop) {
		this.shop = shop;
	}

	public ArrayList<QiangGouDetailImgUrls> getImgUrls() {
		return imgUrls;
	}

	public void setImgUrls(ArrayList<QiangGouDetailImgUrls> imgUrls) {
		this.imgUrls = imgUrls;
	}

	public QiangGouDetailInfo getInfo() {
		return info;
	}

	public void setInfo(QiangGouDetailInfo info) {
		this.info = info;
	}
	
	
	
}
