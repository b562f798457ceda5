/*
 * Extends the common MallProduct with an original price and SKU stock, both strings. It reuses the
 * parent's simple name, so code that needs both must qualify one of them.
 */
package com.elnerel.bluebox.jinji.bean;

/**
 * 锦集里的商品
 */
public class MallProduct extends com.elnerel.bluebox.common.bean.MallProduct {
	String originalPrice;
	String mallProductSkuStock;

	public String getOriginalPrice() {
		return originalPrice;
	}
	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}
	public String getMallProductSkuStock() {
		return mallProductSkuStock;
	}
	public void setMallProductSkuStock(String mallProductSkuStock) {
		this.mallProductSkuStock = mallProductSkuStock;
	}
}
