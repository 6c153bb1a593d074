/*
 * Serializable data holder for one listed goods order, with picture, total, date, status text and
 * code, star rating, info, shop id, goods name, quantity and a code.
 */
package com.calvemex.community.entity;

import java.io.Serializable;

/**
 * A goods order as listed: id is the server's orderId, name the shop, code the goods id, total num * price.
 */
public class MyOrderEntiy implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String picture;
	private String name;
	/**
	 * total is a string and is never computed from num here, so whoever fills the entity supplies
	 * the text.
	 */
	private String total;
	private String dater;
	private String orderStates;
	/**
	 * The status is held twice, as display text and as an int code, and nothing here keeps the two
	 * in step.
	 */
	private int orderStatesCode;
	private float star;
	private String info;
	private String shopId;
	private String goodsName;
	private String num;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getDater() {
		return dater;
	}

	public void setDater(String dater) {
		this.dater = dater;
	}

	public String getOrderStates() {
		return orderStates;
	}

	public void setOrderStates(String orderStates) {
		this.orderStates = orderStates;
	}

	public int getOrderStatesCode() {
		return orderStatesCode;
	}

	public void setOrderStatesCode(int orderStatesCode) {
		this.orderStatesCode = orderStatesCode;
	}

	public float getStar() {
		return star;
	}

	public void setStar(float star) {
		this.star = star;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	/**
	 * code is declared below the other accessors but is an ordinary field, null until setCode
	 * runs.
	 */
	private String code;

	public String getCode() {
		return code;
	}

	/**
	 * Takes an int and stores its decimal text, so setCode(42) makes getCode() return "42". There
	 * is no string setter.
	 */
	public void setCode(int code) {
		this.code = String.valueOf(code);
	}

}
