/*
 * Serializable data holder for one delivery of a goods order. It joins the goods details (name,
 * picture, intro, count, unit price), the shop, the order's id and status, and the delivery's own
 * id, status, date, time window, creation time and comment flag.
 */
package com.calvemex.community.entity;

import java.io.Serializable;

/**
 * A delivery of a goods order; distributionStatus 1 not sent, 2 on the way, 3 delivered, 4 cancelled; orderStatus is the order's status code.
 */
public class MyPeiSongEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * goodsNum and goodsPrice are kept separately and never multiplied here, so a caller computes
	 * any total; for example, 3 at 2.5 gives 7.5.
	 */
	private int goodsNum;
	private double goodsPrice;
	private String sendDate;
	/**
	 * isComment is an int flag that is 0 until set, and this class gives its values no meaning.
	 */
	private int isComment;
	/**
	 * Nothing here rejects a value outside the listed statuses, and the field is 0 until set.
	 */
	private int distributionStatus;
	private String goodsIntro;
	/**
	 * The time window is two strings kept beside sendDate, with no check that the start comes
	 * before the end.
	 */
	private String sendStartTime;
	private String sendEndTime;
	private String goodsName;
	private String goodsImage;
	private int distributionId;
	private String shopName;
	/**
	 * orderId is a long while shopId and goodsId are strings, so ids compared across types need
	 * converting.
	 */
	private long orderId;
	private String createTime;
	/**
	 * orderStatus holds the status code as a string, not as an int like distributionStatus.
	 */
	private String orderStatus;
	private String shopId;
	private String goodsId;

	public int getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(int goodsNum) {
		this.goodsNum = goodsNum;
	}

	public double getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(double goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public int getIsComment() {
		return isComment;
	}

	public void setIsComment(int isComment) {
		this.isComment = isComment;
	}

	public int getDistributionStatus() {
		return distributionStatus;
	}

	public void setDistributionStatus(int distributionStatus) {
		this.distributionStatus = distributionStatus;
	}

	public String getGoodsIntro() {
		return goodsIntro;
	}

	public void setGoodsIntro(String goodsIntro) {
		this.goodsIntro = goodsIntro;
	}

	public String getSendStartTime() {
		return sendStartTime;
	}

	public void setSendStartTime(String sendStartTime) {
		this.sendStartTime = sendStartTime;
	}

	public String getSendEndTime() {
		return sendEndTime;
	}

	public void setSendEndTime(String sendEndTime) {
		this.sendEndTime = sendEndTime;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsImage() {
		return goodsImage;
	}

	public void setGoodsImage(String goodsImage) {
		this.goodsImage = goodsImage;
	}

	public int getDistributionId() {
		return distributionId;
	}

	public void setDistributionId(int distributionId) {
		this.distributionId = distributionId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

}
