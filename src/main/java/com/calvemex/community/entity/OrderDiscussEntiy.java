/*
 * Data holder for one shop comment, keeping its text, date and stars as strings.
 */
package com.calvemex.community.entity;

/**
 * One comment on a shop: text, date, stars as text.
 */
public class OrderDiscussEntiy {

	private String remark;
	private String times;
	/**
	 * star is text, so a caller must parse it before using it as a number.
	 */
	private String star;

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

}
