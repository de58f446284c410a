/*
 * Carries paging input, a 1-based page number and a page size, into the DAO find-page methods, and
 * carries the total row count and the page's rows back out.
 */
package cn.draridex.framework.dao;

import java.io.Serializable;
import java.util.List;

/**
 * 分页：页码（从1开始）、每页行数，查询后带回总行数和本页数据
 */
public class Page<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private int pageNo = 1;

	private int pageSize = 20;

	/**
	 * -1 means no count has been set yet.
	 */
	private long totalCount = -1;

	private List<T> result;

	public Page() {
	}

	public Page(int pageNo, int pageSize) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * 本页第一行的偏移（从0开始）
	 */
	public int getFirst() {
		// For example, pageNo 3 with pageSize 20 gives offset 40, and pageNo 1 gives 0.
		return (pageNo - 1) * pageSize;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	public List<T> getResult() {
		return result;
	}

	public void setResult(List<T> result) {
		this.result = result;
	}
}
