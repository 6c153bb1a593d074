/*
 * Holds one payment option's mark, display name and ID as private strings matching the keys of the
 * sample object, each read and written through its own getter and setter.
 */
package com.calvemex.community.entity;

public class PayTypeEntity {

	// {"mark":"","payName":"","payTypeId":""}
	private String mark;
	private String payName;
	private String payTypeId;

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getPayName() {
		return payName;
	}

	public void setPayName(String payName) {
		this.payName = payName;
	}

	public String getPayTypeId() {
		return payTypeId;
	}

	public void setPayTypeId(String payTypeId) {
		this.payTypeId = payTypeId;
	}

}
