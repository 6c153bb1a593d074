/*
 * Data holder for one delivery tracking line, with its text, a time string and a boolean state.
 */
package com.calvemex.community.entity;

/**
 * One tracking line of a delivery.
 */
public class GroupWlEntity {

	private String content;
	private String time;
	/**
	 * state stays false until it is set.
	 */
	private boolean state;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean getState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

}
