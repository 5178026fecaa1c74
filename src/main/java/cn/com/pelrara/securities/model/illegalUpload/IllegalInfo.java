package cn.com.pelrara.securities.model.illegalUpload;

/**
 * Plain holder for one illegal-upload type; every field is public and may be null.
 */
public class IllegalInfo {
	
	public String icon;//图标
	public String name;//类型名称
	public String value;//类型值
	public String text;//描述
	
}
