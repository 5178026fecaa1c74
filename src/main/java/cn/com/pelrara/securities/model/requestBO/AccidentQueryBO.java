/*
 * Request object for an accident query that groups paging, sorting and condition parts, each
 * stored and returned as a plain reference with no checks.
 */
package cn.com.pelrara.securities.model.requestBO;

/**
 * 查询交通事故请求业务对象
 * @Description: 查询交通事故
 */
public class AccidentQueryBO {
	
	private AccidentQueryPaging paging;
	
	/**
	 * Named with a capital S, so setSorting can assign it without this.
	 */
	private AccidentQuerySorting Sorting;
	
	private AccidentQueryCondition condition;

	public AccidentQueryPaging getPaging() {
		return paging;
	}

	public AccidentQuerySorting getSorting() {
		return Sorting;
	}
	
	public AccidentQueryCondition getCondition() {
		return condition;
	}

	public void setPaging(AccidentQueryPaging paging) {
		this.paging = paging;
	}

	public void setSorting(AccidentQuerySorting sorting) {
		Sorting = sorting;
	}

	public void setCondition(AccidentQueryCondition condition) {
		this.condition = condition;
	}

}
