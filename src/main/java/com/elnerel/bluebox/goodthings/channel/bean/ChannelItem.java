package com.elnerel.bluebox.goodthings.channel.bean;

import com.elnerel.bluebox.common.bean.MallProductTag;

/**
 * 频道，与 MallProductTag 同一实体
 */
public class ChannelItem extends MallProductTag {
}
