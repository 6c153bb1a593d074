/*
 * Data holder for one access-control visitor record, with every field, including the times and
 * validity, kept as a string.
 */
package com.calvemex.community.entity;

/**
 * 门禁访客记录
 */
public class LLVisitRecordEntity {
	/**
	 * effecNumber is stored as given, and nothing here checks or parses it.
	 */
	private String effecNumber;
	private String visitorName;
	private String gender;
	private String purpose;
	/**
	 * startTime and endTime are text, so a caller must parse them before comparing.
	 */
	private String startTime;
	private String endTime;
	/**
	 * valid is a string, not a boolean, and holds whatever value the record carries.
	 */
	private String valid;

	public String getEffecNumber() {
		return effecNumber;
	}

	public void setEffecNumber(String effecNumber) {
		this.effecNumber = effecNumber;
	}

	public String getVisitorName() {
		return visitorName;
	}

	public void setVisitorName(String visitorName) {
		this.visitorName = visitorName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getValid() {
		return valid;
	}

	public void setValid(String valid) {
		this.valid = valid;
	}
}
