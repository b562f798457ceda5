package com.elnerel.bluebox.goodthings.bean;

import com.elnerel.bluebox.common.bean.MallProductBrand;

/**
 * 好物首页的品牌，与 MallProductBrand 同一实体
 */
public class ModuleProductBrand extends MallProductBrand {
}
