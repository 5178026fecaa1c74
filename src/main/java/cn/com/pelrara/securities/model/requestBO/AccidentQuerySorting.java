/*
 * Sorting part of a query: the field list and the mode are free strings, stored and returned
 * without checks.
 */
package cn.com.pelrara.securities.model.requestBO;

/**
 * 查询交通事故请求排序对象
 * @Description: 查询交通事故请求排序对象
 */
public class AccidentQuerySorting {
	
	private String fields;
	
	private String mode;

	public String getFields() {
		return fields;
	}

	public String getMode() {
		return mode;
	}

	public void setFields(String fields) {
		this.fields = fields;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

}
