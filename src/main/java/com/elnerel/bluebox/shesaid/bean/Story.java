/*
 * Holds one story as a plain bean, and StoryDetail extends it to add detail rows. Unlike Article,
 * it keeps likeCount, readCount, type and canComment as strings, so callers must parse them before
 * doing arithmetic or comparisons. canComment and baseWeather can be set but not read back through
 * this class. crmUser attaches a CrmUser record to the story.
 */
package com.elnerel.bluebox.shesaid.bean;

import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.jinji.bean.CrmUser;

/**
 * 故事（mallSaleHeader），详情类 StoryDetail、JinJiDetail 继承它
 */
public class Story {
	String id;
	String name;
	String describe;
	String displayDate;
	/**
	 * Counts are text, so a value such as "12" must be parsed before it can be incremented.
	 */
	String likeCount;
	String readCount;
	String type;
	String canComment;
	String baseWeather;
	Cover cover;
	CrmUser crmUser;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getDisplayDate() {
		return displayDate;
	}
	public void setDisplayDate(String displayDate) {
		this.displayDate = displayDate;
	}
	public String getLikeCount() {
		return likeCount;
	}
	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}
	public String getReadCount() {
		return readCount;
	}
	public void setReadCount(String readCount) {
		this.readCount = readCount;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setCanComment(String canComment) {
		this.canComment = canComment;
	}
	public void setBaseWeather(String baseWeather) {
		this.baseWeather = baseWeather;
	}
	public Cover getCover() {
		return cover;
	}
	public void setCover(Cover cover) {
		this.cover = cover;
	}
	public CrmUser getCrmUser() {
		return crmUser;
	}
	public void setCrmUser(CrmUser crmUser) {
		this.crmUser = crmUser;
	}
}
