package com.elnerel.bluebox.goodthings.bean;

import com.elnerel.bluebox.common.bean.Cover;

/**
 * 好物首页的商品
 */
public class ModuleProduct {
	String id;
	String name;
	String salePrice;
	String originalPrice;
	String mallProductSkuStock;
	Cover cover;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getSalePrice() { return salePrice; }
	public void setSalePrice(String salePrice) { this.salePrice = salePrice; }
	public String getOriginalPrice() { return originalPrice; }
	public void setOriginalPrice(String originalPrice) { this.originalPrice = originalPrice; }
	public String getMallProductSkuStock() { return mallProductSkuStock; }
	public void setMallProductSkuStock(String mallProductSkuStock) { this.mallProductSkuStock = mallProductSkuStock; }
	public Cover getCover() { return cover; }
	public void setCover(Cover cover) { this.cover = cover; }
}
