/*
 * Holds one parsed page of the feed: the list items built by StoryJsonAnaly.analyStoryData and the
 * paging metadata read from the response's _meta object.
 */
package com.elnerel.bluebox.shesaid.bean;

import com.elnerel.bluebox.common.bean._meta;

import java.util.ArrayList;

public class StoryData {
	ArrayList<StoryItem> storyItems;
	_meta meta;

	public ArrayList<StoryItem> getStoryItems() {
		return storyItems;
	}

	public void setStoryItems(ArrayList<StoryItem> storyItems) {
		this.storyItems = storyItems;
	}

	public _meta getMeta() {
		return meta;
	}

	public void setMeta(_meta meta) {
		this.meta = meta;
	}
	
}
