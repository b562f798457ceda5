/*
 * Paging metadata of a list response: total items, page count, current page and page size.
 */
package com.elnerel.bluebox.common.bean;

/**
 * 分页信息
 */
public class _meta {
	/**
	 * The int fields stay 0 until a setter assigns them.
	 */
	int totalCount;
	int pageCount;
	int currentPage;
	int perPage;

	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	public void setPerPage(int perPage) {
		this.perPage = perPage;
	}
}
