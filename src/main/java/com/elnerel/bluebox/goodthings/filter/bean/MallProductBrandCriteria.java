/*
 * Plain holder for one brand filter choice: its id, display name, logo address and a count. The
 * parser fills all four fields from each server entry, and the brand list adapter shows the count
 * after the name unless it is -1.
 */
package com.elnerel.bluebox.goodthings.filter.bean;

/**
 * 筛选条件
 */

public class MallProductBrandCriteria {
	String mallproductbrandlogo;
	String mallproductbrandid;
	String mallproductbrandname;
	int count;

	public String getMallproductbrandlogo() {
		return mallproductbrandlogo;
	}

	public void setMallproductbrandlogo(String mallproductbrandlogo) {
		this.mallproductbrandlogo = mallproductbrandlogo;
	}

	public String getMallproductbrandid() {
		return mallproductbrandid;
	}

	public void setMallproductbrandid(String mallproductbrandid) {
		this.mallproductbrandid = mallproductbrandid;
	}

	public String getMallproductbrandname() {
		return mallproductbrandname;
	}

	public void setMallproductbrandname(String mallproductbrandname) {
		this.mallproductbrandname = mallproductbrandname;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
