/*
 * Plain holder for one comment: its id and text, like count, whether the current user liked it,
 * reply count and author. Every field is kept as a string except the CrmUser.
 */
package com.elnerel.bluebox.common.bean;

import com.elnerel.bluebox.jinji.bean.CrmUser;

/**
 * 评论
 */
public class CommentDetails {
	String id;
	String comment;
	String likeCount;
	/**
	 * Kept as a string, not a boolean, so callers compare its text.
	 */
	String isCurrentUserLike;
	String subCommentCount;
	CrmUser crmUser;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getLikeCount() {
		return likeCount;
	}
	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}
	public String getIsCurrentUserLike() {
		return isCurrentUserLike;
	}
	public void setIsCurrentUserLike(String isCurrentUserLike) {
		this.isCurrentUserLike = isCurrentUserLike;
	}
	public void setSubCommentCount(String subCommentCount) {
		this.subCommentCount = subCommentCount;
	}
	public CrmUser getCrmUser() {
		return crmUser;
	}
	public void setCrmUser(CrmUser crmUser) {
		this.crmUser = crmUser;
	}
}
