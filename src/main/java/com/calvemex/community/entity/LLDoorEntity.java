/*
 * Pairs an SDK key with a door name; the fields are public and also exposed through getter/setter
 * pairs, so both paths touch the same values.
 */
package com.calvemex.community.entity;

/**
 * <p>
 * Title: 龙狮云端门禁
 * </p>
 * <p>
 * Description:需要的属性
 * </p>
 * 
 */
public class LLDoorEntity {

	public String sdkKey;
	public String doorName;

	public String getSdkKey() {
		return sdkKey;
	}

	public void setSdkKey(String sdkKey) {
		this.sdkKey = sdkKey;
	}

	public String getDoorName() {
		return doorName;
	}

	public void setDoorName(String doorName) {
		this.doorName = doorName;
	}

}
