/*
 * Data holder for one of the user's panic-buy purchases: its id, thumbnail path, title, end time,
 * code and use flag.
 */
package com.calvemex.community.entity;

/** 我的抢购 */
public class MyBuyEntity {
	private int id;
	private String smallPicPath;
	private String title;
	/**
	 * endTime is a long, so it can be compared without parsing any string.
	 */
	private long endTime;
	private String panicCode;
	/**
	 * useFlag is a raw int, and this class gives its values no meaning.
	 */
	private int useFlag;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSmallPicPath() {
		return smallPicPath;
	}

	public void setSmallPicPath(String smallPicPath) {
		this.smallPicPath = smallPicPath;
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

	public int getUseFlag() {
		return useFlag;
	}

	public void setUseFlag(int useFlag) {
		this.useFlag = useFlag;
	}
}
