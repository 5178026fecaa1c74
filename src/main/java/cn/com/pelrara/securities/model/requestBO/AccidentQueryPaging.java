/*
 * Paging condition with setters only; both values are 0 until set.
 */
package cn.com.pelrara.securities.model.requestBO;

/**
 * 分页参数（页号从 1 开始）
 */
public class AccidentQueryPaging {
	private int pageSize;
	private int pageIndex;

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
}
