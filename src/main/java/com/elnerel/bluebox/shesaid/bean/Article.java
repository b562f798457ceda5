/*
 * Holds one article as a plain bean: ids, text, a display date kept as a string, int like and read
 * counts, and two Cover objects, one for the picture and one for the video.
 */
package com.elnerel.bluebox.shesaid.bean;

import com.elnerel.bluebox.common.bean.Cover;

/**
 * 文章（crmArticle）
 */
public class Article {
	String id;
	String baseUserId;
	String name;
	String describe;
	String externalUrl;
	String displayDate;
	/**
	 * likeCount and readCount are ints here, while Story keeps its counts as strings, so the two
	 * types can't share count-handling code.
	 */
	int likeCount;
	int readCount;
	Cover cover;
	/**
	 * The video reuses the Cover type that also describes the picture.
	 */
	Cover video;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setBaseUserId(String baseUserId) {
		this.baseUserId = baseUserId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public String getExternalUrl() {
		return externalUrl;
	}
	public void setExternalUrl(String externalUrl) {
		this.externalUrl = externalUrl;
	}
	public String getDisplayDate() {
		return displayDate;
	}
	public void setDisplayDate(String displayDate) {
		this.displayDate = displayDate;
	}
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}
	public Cover getCover() {
		return cover;
	}
	public void setCover(Cover cover) {
		this.cover = cover;
	}
	public Cover getVideo() {
		return video;
	}
	public void setVideo(Cover video) {
		this.video = video;
	}
}
