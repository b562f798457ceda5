package com.elnerel.bluebox.goodthings.bean;

import com.elnerel.bluebox.common.bean.MallProductTag;

/**
 * 商品标签，与 MallProductTag 同一实体
 */
public class GoodsTag extends MallProductTag {
}
