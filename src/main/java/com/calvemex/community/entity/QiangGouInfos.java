package com.calvemex.community.entity;

/**
 * One of the user's panic-buy tickets; userFlag 1 = verified.
 */
public class QiangGouInfos {

	private int id;
	private String pictureUrl;
	private String title;
	private long endTime;
	private String panicCode;
	private int userFlag;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getPanicCode() {
		return panicCode;
	}

	public void setPanicCode(String panicCode) {
		this.panicCode = panicCode;
	}

	public int getUserFlag() {
		return userFlag;
	}

	public void setUserFlag(int userFlag) {
		this.userFlag = userFlag;
	}

}
