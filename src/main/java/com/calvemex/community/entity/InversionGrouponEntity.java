/*
 * Describes one reverse group-buy offer from a merchant: its ID and name, the shop price and
 * group-buy price, target and current participant counts, end time, phone and remark. Every
 * property is a private string behind a plain getter/setter pair with no checks, so prices and
 * counts must be parsed before any comparison or arithmetic. The fixed version ID lets serialized
 * instances be read back as long as it stays unchanged.
 */
package com.calvemex.community.entity;

import java.io.Serializable;

/**
 * 反向团购 商家信息的实体类
 * 
 */
public class InversionGrouponEntity implements Serializable {

	private static final long serialVersionUID = -4021368893132155845L;
	/*
	 * {"revGroupBuyId":"","revGroupBuyName":"","shopPrice":"","revGroupBuyPrice"
	 * :"" ,"revGroupBuyNum":"","endTime":"","telephone":"","remark":"}
	 */
	private String revGroupBuyId;
	private String revGroupBuyName;
	/**
	 * Shop price and group-buy price are separate strings; nothing here keeps the group-buy price
	 * below the shop price.
	 */
	private String shopPrice;
	private String revGroupBuyPrice;
	/**
	 * Target and current counts are both strings, so judging whether the target is reached needs
	 * both parsed as numbers.
	 */
	private String revGroupBuyNum;
	private String endTime;
	private String telephone;
	private String remark;
	/**
	 * Not among the keys in the sample object above; it is carried the same way as the other
	 * fields.
	 */
	private String currentNum;

	public String getRevGroupBuyId() {
		return revGroupBuyId;
	}

	public void setRevGroupBuyId(String revGroupBuyId) {
		this.revGroupBuyId = revGroupBuyId;
	}

	public String getRevGroupBuyName() {
		return revGroupBuyName;
	}

	public void setRevGroupBuyName(String revGroupBuyName) {
		this.revGroupBuyName = revGroupBuyName;
	}

	public String getShopPrice() {
		return shopPrice;
	}

	public void setShopPrice(String shopPrice) {
		this.shopPrice = shopPrice;
	}

	public String getRevGroupBuyPrice() {
		return revGroupBuyPrice;
	}

	public void setRevGroupBuyPrice(String revGroupBuyPrice) {
		this.revGroupBuyPrice = revGroupBuyPrice;
	}

	public String getRevGroupBuyNum() {
		return revGroupBuyNum;
	}

	public void setRevGroupBuyNum(String revGroupBuyNum) {
		this.revGroupBuyNum = revGroupBuyNum;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCurrentNum() {
		return currentNum;
	}

	public void setCurrentNum(String currentNum) {
		this.currentNum = currentNum;
	}

}
