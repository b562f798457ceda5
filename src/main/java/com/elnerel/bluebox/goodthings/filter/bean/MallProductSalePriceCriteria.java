/*
 * Holds the low and high sale price bounds of the price filter as doubles; nothing here checks
 * that low is below high.
 */
package com.elnerel.bluebox.goodthings.filter.bean;

/**
 * 筛选条件
 */

public class MallProductSalePriceCriteria {
	double salepricelow;
	double salepricehigh;

	public double getSalepricelow() {
		return salepricelow;
	}

	public void setSalepricelow(double salepricelow) {
		this.salepricelow = salepricelow;
	}

	public double getSalepricehigh() {
		return salepricehigh;
	}

	public void setSalepricehigh(double salepricehigh) {
		this.salepricehigh = salepricehigh;
	}
}
