/*
 * Public-field news record; the sample's addTime key has no matching field here.
 */
package com.calvemex.community.entity;

/**
 * 社区资讯实体对象，包含未读资讯、已读资讯、关注资讯、资讯列表四项
 * 
 */
public class NewsEntity {

	// 公告
	// {"newsId":"3","title":"3","addTime":"1426514691000","contentIntro":""}

	public String newsId;
	public String title;
	public String contentIntro;
	public int newsType;
	public String content;

}
