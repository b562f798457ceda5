/*
 * Plain holder for one product class filter choice: its id, name, image address and a count. The
 * parser sets every field from one server entry, and the class adapter appends the count to the
 * name except when it equals -1.
 */
package com.elnerel.bluebox.goodthings.filter.bean;

/**
 * 筛选条件
 */

public class MallProductClassCriteria {
	String mallproductclassimage;
	String mallproductclassid;
	String mallproductclassname;
	int count;

	public String getMallproductclassimage() {
		return mallproductclassimage;
	}

	public void setMallproductclassimage(String mallproductclassimage) {
		this.mallproductclassimage = mallproductclassimage;
	}

	public String getMallproductclassid() {
		return mallproductclassid;
	}

	public void setMallproductclassid(String mallproductclassid) {
		this.mallproductclassid = mallproductclassid;
	}

	public String getMallproductclassname() {
		return mallproductclassname;
	}

	public void setMallproductclassname(String mallproductclassname) {
		this.mallproductclassname = mallproductclassname;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
