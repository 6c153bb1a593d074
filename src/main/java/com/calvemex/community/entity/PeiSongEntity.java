/*
 * Serializable data holder for one delivery record of an order: its ids, title, delivery date and
 * time window, creation time, a status code and a comment flag.
 */
package com.calvemex.community.entity;

import java.io.Serializable;

/**
 * One delivery record of an order (goods or group buy).
 */
public class PeiSongEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * orderId and distributionId are strings here, unlike the numeric ids of MyPeiSongEntity.
	 */
	private String orderId;
	private String title;
	private String distributionId;
	private String sendDate;
	/**
	 * sendStartTime and sendEndTime are independent strings, and nothing checks their order.
	 */
	private String sendStartTime;
	private String sendEndTime;
	private String createTime;
	/**
	 * distributionStatus is 0 until set, and this class defines no set of values for it.
	 */
	private int distributionStatus;
	/**
	 * isComment is an int flag that is 0 until set.
	 */
	private int isComment;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDistributionId() {
		return distributionId;
	}

	public void setDistributionId(String distributionId) {
		this.distributionId = distributionId;
	}

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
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

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getDistributionStatus() {
		return distributionStatus;
	}

	public void setDistributionStatus(int distributionStatus) {
		this.distributionStatus = distributionStatus;
	}

	public int getIsComment() {
		return isComment;
	}

	public void setIsComment(int isComment) {
		this.isComment = isComment;
	}

}
