/*
 * Holds only the default accident-source string constant; the class has no instances or state.
 */
package cn.com.pelrara.securities.model.entity;

/**
 * 事故来源
 */
public class AccidentSource {
    public static final String DEFAULT_DATASOURCE = "Mobile";
}
