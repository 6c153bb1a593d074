/*
 * Serializable data holder for one message entry that pairs the posting user (the parent fields)
 * with a reply (the child fields). Each side has an id, name, icon, text, time and image list, and
 * the entry also carries comment, reply, house and shop ids.
 */
package com.calvemex.community.entity;

import java.io.Serializable;
import java.util.ArrayList;

/** 我型我秀消息：发消息人（parent）及回复（child） */
public class MessageInfoEntity implements Serializable {
	/**
	 * Only commentId, parentId and parentName have getters, so every other field is write-only
	 * through this class.
	 */
	private String commentId;
	private String parentId;
	private String parentName;
	private String parentIcon;
	private String houseId;
	private String parentContent;
	private String parentTime;
	/**
	 * The setter stores the caller's list itself, so later changes to that list show up here. The
	 * field stays null until it is set.
	 */
	private ArrayList<String> parentImg;
	private String replyId;
	private String fromShopId;
	private String childId;
	private String childName;
	private String childIcon;
	private String childContent;
	private ArrayList<String> childImg;
	/**
	 * Times are strings, like all the ids, and nothing here parses them.
	 */
	private String childTime;
	/**
	 * toShopId and fromShopId are set independently of each other, and nothing here checks them.
	 */
	private String toShopId;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public void setParentIcon(String parentIcon) {
		this.parentIcon = parentIcon;
	}

	public void setHouseId(String houseId) {
		this.houseId = houseId;
	}

	public void setParentContent(String parentContent) {
		this.parentContent = parentContent;
	}

	public void setParentTime(String parentTime) {
		this.parentTime = parentTime;
	}

	public void setParentImg(ArrayList<String> parentImg) {
		this.parentImg = parentImg;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public void setFromShopId(String fromShopId) {
		this.fromShopId = fromShopId;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public void setChildIcon(String childIcon) {
		this.childIcon = childIcon;
	}

	public void setChildContent(String childContent) {
		this.childContent = childContent;
	}

	public void setChildImg(ArrayList<String> childImg) {
		this.childImg = childImg;
	}

	public void setChildTime(String childTime) {
		this.childTime = childTime;
	}

	public void setToShopId(String toShopId) {
		this.toShopId = toShopId;
	}
}
