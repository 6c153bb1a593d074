/*
 * Carries one service reservation: the booked service and its time window, the assigned service
 * person, contact and address details, status as both text and numeric code, rating, operator, and
 * display and comment flags. Every property is a private field behind a plain getter/setter pair
 * with no checks, so the text status and numeric status code can disagree unless callers set both
 * together. It is serializable with a fixed version ID, so stored instances read back while that
 * ID is unchanged.
 */
package com.calvemex.community.entity;

import java.io.Serializable;

public class PreServiceEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String reservId;
	/** 服务ID */
	private String serviceId;
	/** 预约时间 */
	private String serviceTime;
	/** 服务类型 */
	private String serviceName;
	/** 服务开始时间 */
	private String serviceStartTime;
	/** 服务结束时间 */
	private String serviceEndTime;
	/** 预约服务人员ID */
	private String servicePersonId;
	/** 服务人员名字 */
	private String servicePersonName;
	/**
	 * Price, phone and remark for the service person are strings, so the price must be parsed
	 * before any arithmetic.
	 */
	private String servicePersonPrice;
	private String servicePersonPhone;
	private String servicePersonMark;
	/** 客评等级 */
	private double serviceLevel;
	/** 服务地址 */
	private String serviceAddr;
	/** 联系人姓名 */
	private String contacter;
	/** 联系人手机号 */
	private String contactTel;
	/** 备注信息 */
	private String serviceInfo;
	/** 预约服务状态 */
	private String serviceStatu;
	/** 预约服务状态对应的code */
	private int serviceStatuCode;
	/** 是否显示 */
	private boolean isShow;
	private String serviceHead;
	/** 操作人 */
	private String operator;
	/** 操作人电话 */
	private String operatePhone;
	/** 服务内容 */
	private String serviceContent;
	// 0 不可评论，1可以评论
	private String useAble;
	/**
	 * Explicitly starts at 0 on each new instance, the same value an int field gets by default;
	 * only its own accessors touch it here.
	 */
	private int flag = 0;

	public String getServiceHead() {
		return serviceHead;
	}

	public void setServiceHead(String serviceHead) {
		this.serviceHead = serviceHead;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getReservId() {
		return reservId;
	}

	public void setReservId(String reservId) {
		this.reservId = reservId;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}

	public String getServicePersonMark() {
		return servicePersonMark;
	}

	public void setServicePersonMark(String servicePersonMark) {
		this.servicePersonMark = servicePersonMark;
	}

	public String getServiceContent() {
		return serviceContent;
	}

	public void setServiceContent(String serviceContent) {
		this.serviceContent = serviceContent;
	}

	public String getServicePersonPrice() {
		return servicePersonPrice;
	}

	public void setServicePersonPrice(String servicePersonPrice) {
		this.servicePersonPrice = servicePersonPrice;
	}

	public String getServicePersonPhone() {
		return servicePersonPhone;
	}

	public void setServicePersonPhone(String servicePersonPhone) {
		this.servicePersonPhone = servicePersonPhone;
	}

	/**
	 * A double that reads 0.0 until set, so an unrated reservation cannot be told apart from one
	 * rated 0.0.
	 */
	public double getServiceLevel() {
		return serviceLevel;
	}

	public void setServiceLevel(double serviceLevel) {
		this.serviceLevel = serviceLevel;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * Start and end times are independent strings; nothing here checks that the end follows the
	 * start or that either is in a parseable form.
	 */
	public String getServiceStartTime() {
		return serviceStartTime;
	}

	public String getServiceEndTime() {
		return serviceEndTime;
	}

	public void setServiceStartTime(String serviceStartTime) {
		this.serviceStartTime = serviceStartTime;
	}

	public void setServiceEndTime(String serviceEndTime) {
		this.serviceEndTime = serviceEndTime;
	}

	public String getServicePersonId() {
		return servicePersonId;
	}

	public void setServicePersonId(String servicePersonId) {
		this.servicePersonId = servicePersonId;
	}

	public String getServicePersonName() {
		return servicePersonName;
	}

	public void setServicePersonName(String servicePersonName) {
		this.servicePersonName = servicePersonName;
	}

	public String getServiceAddr() {
		return serviceAddr;
	}

	public void setServiceAddr(String serviceAddr) {
		this.serviceAddr = serviceAddr;
	}

	public String getContacter() {
		return contacter;
	}

	public void setContacter(String contacter) {
		this.contacter = contacter;
	}

	public String getContactTel() {
		return contactTel;
	}

	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}

	public String getServiceInfo() {
		return serviceInfo;
	}

	public void setServiceInfo(String serviceInfo) {
		this.serviceInfo = serviceInfo;
	}

	/**
	 * Returns the status text only; the numeric code is set separately, so the two match only if
	 * the caller set both.
	 */
	public String getServiceStatu() {
		return serviceStatu;
	}

	/**
	 * Before setServiceStatuCode is called this returns 0, which looks the same as a status
	 * actually coded 0.
	 */
	public int getServiceStatuCode() {
		return serviceStatuCode;
	}

	public void setServiceStatuCode(int serviceStatuCode) {
		this.serviceStatuCode = serviceStatuCode;
	}

	public void setServiceStatu(String serviceStatu) {
		this.serviceStatu = serviceStatu;
	}

	/**
	 * Accessors are named isShow and setShow, so bean-style tools see the property as show; it is
	 * false until set.
	 */
	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	/**
	 * 获取 操作人
	 * 
	 * @return 返回 operator
	 */
	public String getOperator() {
		return operator;
	}

	/**
	 * 设置 操作人
	 * 
	 * @param operator
	 *            对operator赋值
	 */
	public void setOperator(String operator) {
		this.operator = operator;
	}

	/**
	 * 获取 操作人电话
	 * 
	 * @return 返回 operatePhone
	 */
	public String getOperatePhone() {
		return operatePhone;
	}

	/**
	 * 设置 操作人电话
	 * 
	 * @param operatePhone
	 *            对operatePhone赋值
	 */
	public void setOperatePhone(String operatePhone) {
		this.operatePhone = operatePhone;
	}

	/**
	 * 获取 0 不可评论，1可以评论
	 * 
	 * @return 返回 useAble
	 */
	public String getUseAble() {
		// Returned as text, so callers compare against the strings "0" and "1", not ints; null
		// until set.
		return useAble;
	}

	/**
	 * 设置 0 不可评论，1可以评论
	 * 
	 * @param useAble
	 *            对useAble赋值
	 */
	public void setUseAble(String useAble) {
		this.useAble = useAble;
	}

}
