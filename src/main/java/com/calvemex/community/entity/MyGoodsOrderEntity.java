/*
 * Adds order fields, all strings, to the goods record, inheriting every goods field and its
 * serializability.
 */
package com.calvemex.community.entity;

/**
 * 我的物业订单实体
 */
public class MyGoodsOrderEntity extends GoodsEntity {

	private static final long serialVersionUID = 1L;
	
	public String orderId;
	public String orderStatus;
	public String orderStatusCode;
	public String productNum;
	public String totalprice;
	public String temp1;
	public String isComment;

}
