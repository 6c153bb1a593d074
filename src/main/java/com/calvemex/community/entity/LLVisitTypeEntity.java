/*
 * Describes a house's visit type with its remaining and effective counts, house ID and type ID,
 * all public strings also reachable through getter/setter pairs.
 */
package com.calvemex.community.entity;

/**
 * <p>Title: 龙狮云端门禁</p>
 * <p>Description: 返回房屋属性</p>
 *
 */
public class LLVisitTypeEntity {

	public String visitType; //访问类型
	public String last; //访问根据访问类型判断 ,等同于effecNumber -1
	
	/**
	 * Held as a string like last; nothing here keeps the two in step, so whoever sets one must set
	 * the other.
	 */
	public String effecNumber; 
	
	public String houseId;

	public String visitTypeId;

	
	public String getVisitType() {
		return visitType;
	}
	public void setVisitType(String visitType) {
		this.visitType = visitType;
	}
	public String getLast() {
		return last;
	}
	public void setLast(String last) {
		this.last = last;
	}
	public String getEffecNumber() {
		return effecNumber;
	}
	public void setEffecNumber(String effecNumber) {
		this.effecNumber = effecNumber;
	}
	public String getHouseId() {
		return houseId;
	}
	public void setHouseId(String houseId) {
		this.houseId = houseId;
	}
	public String getVisitTypeId() {
		return visitTypeId;
	}
	public void setVisitTypeId(String visitTypeId) {
		this.visitTypeId = visitTypeId;
	}
	
	
}
