/*
 * Serializable public-field record for one goods listing, shop details included; every value, the
 * price among them, is a string, so numeric use needs parsing.
 */
package com.calvemex.community.entity;

import java.io.Serializable;

/**
 * 商品列表实体
 */
public class GoodsEntity implements Serializable {

	public static final long serialVersionUID = 1L;
	
	public String goodsImage;
	public String goodsImages;
	public String goodsName;
	public String goodsPrice;
	public String goodsUnit;
	public String shopId;
	public String goodsId;
	public String goodsIntro;
	/** 创建时间 */
	public String createTime;
	/** 店面地址 */
	public String shopAddress;
	/** 联系电话 */
	public String shopPhone;
	/** 联系电话2 */
	public String shopPhone2;
	
}
