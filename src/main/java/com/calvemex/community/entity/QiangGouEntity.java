/*
 * A panic-buy offer extended with a list of detail image URLs, which the setter stores as the list
 * given.
 */
package com.calvemex.community.entity;

import java.util.ArrayList;

/** 抢购列表项：抢购信息加详情图片 */
public class QiangGouEntity extends QiangGouDetailInfo {
	private ArrayList<String> imgUrls;

	public ArrayList<String> getImgUrls() {
		return imgUrls;
	}

	public void setImgUrls(ArrayList<String> imgUrls) {
		this.imgUrls = imgUrls;
	}
}
