/*
 * Wraps one list entry that carries a Story or an Article. getType returns the int tag that tells
 * callers which of the two to read. The other object is left as it was set, which is null unless a
 * setter filled it.
 */
package com.elnerel.bluebox.shesaid.bean;

/**
 * 列表项：story 或 article
 */
public class StoryItem {
	String id;
	String referenceTable;
	String referenceId;
	int type;
	Story story;
	Article article;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * referenceTable and referenceId can be set but not read back here.
	 */
	public void setReferenceTable(String referenceTable) {
		this.referenceTable = referenceTable;
	}
	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public Story getStory() {
		return story;
	}
	public void setStory(Story story) {
		this.story = story;
	}
	public Article getArticle() {
		return article;
	}
	public void setArticle(Article article) {
		this.article = article;
	}
}
