package com.calvemex.community.entity;

import java.io.Serializable;

/**
 * A group-buy order (tuangouId is its order id, count the deliveries left) or a group buy to order (storeId is its shop).
 */
public class TuangouInfoEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tuangouId;
	private String tuangouTitle;
	private int num;
	private String orginalPrice;
	private String groupPrice;
	private String disCount;
	private String ordertime;
	private String orderStatus;
	private String smallPic;
	private String endTime;
	private int count;
	private int isEvaluate;
	private String storeId;

	public String getTuangouId() {
		return tuangouId;
	}

	public void setTuangouId(String tuangouId) {
		this.tuangouId = tuangouId;
	}

	public String getTuangouTitle() {
		return tuangouTitle;
	}

	public void setTuangouTitle(String tuangouTitle) {
		this.tuangouTitle = tuangouTitle;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getOrginalPrice() {
		return orginalPrice;
	}

	public void setOrginalPrice(String orginalPrice) {
		this.orginalPrice = orginalPrice;
	}

	public String getGroupPrice() {
		return groupPrice;
	}

	public void setGroupPrice(String groupPrice) {
		this.groupPrice = groupPrice;
	}

	public String getDisCount() {
		return disCount;
	}

	public void setDisCount(String disCount) {
		this.disCount = disCount;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getSmallPic() {
		return smallPic;
	}

	public void setSmallPic(String smallPic) {
		this.smallPic = smallPic;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getIsEvaluate() {
		return isEvaluate;
	}

	public void setIsEvaluate(int isEvaluate) {
		this.isEvaluate = isEvaluate;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

}
