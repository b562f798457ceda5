/*
 * Holds one page of channel entries together with its _meta block; both are set and read through
 * plain accessors with no checks, so either may be null.
 */
package com.elnerel.bluebox.goodthings.channel.bean;

import com.elnerel.bluebox.common.bean._meta;

import java.util.ArrayList;

public class Channel {
	_meta meta;
	ArrayList<ChannelItem> channelItems;

	public _meta getMeta() {
		return meta;
	}
	public void setMeta(_meta meta) {
		this.meta = meta;
	}
	public ArrayList<ChannelItem> getChannelItems() {
		return channelItems;
	}
	public void setChannelItems(ArrayList<ChannelItem> channelItems) {
		this.channelItems = channelItems;
	}
}
