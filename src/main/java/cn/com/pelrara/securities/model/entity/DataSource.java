/*
 * Holds only the default data-source string constant used for version queries; the class has no
 * state.
 */
package cn.com.pelrara.securities.model.entity;

/**
 * 数据来源（版本查询用）
 */
public class DataSource {
    public static final String DEFAULT_DATASOURCE = "Android";
}
