/*
 * Serializable data holder for one community notice, with id, type, title, short intro, picture,
 * full content and time, all as strings.
 */
package com.calvemex.community.entity;

import java.io.Serializable;

/**
 * 小区通知 (news/newsController/list.do row); passed to the detail screen as extra "news".
 */
public class CellNoticeEntity implements Serializable {

	/**
	 * A fixed version id keeps a serialized notice readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String newsType;
	private String title;
	private String contentIntro;
	private String imgUrl;
	private String content;
	/**
	 * time is kept as the text received, and nothing here parses it.
	 */
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNewsType() {
		return newsType;
	}

	public void setNewsType(String newsType) {
		this.newsType = newsType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContentIntro() {
		return contentIntro;
	}

	public void setContentIntro(String contentIntro) {
		this.contentIntro = contentIntro;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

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
}
