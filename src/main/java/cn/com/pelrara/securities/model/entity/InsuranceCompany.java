/*
 * Keeps a single process-wide list of insurance companies in a static field. Both accessors return
 * that same mutable list, so whoever fills it once makes the companies visible to every caller.
 * The name lookup scans the list in order. There are no setters, so the fields are filled from
 * outside the class.
 */
package cn.com.pelrara.securities.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 保险公司，GET /Accident/insurances 的 result 项；全局共享一份列表
 */
public class InsuranceCompany {
    /**
     * The reference never changes but the contents do, and access is not synchronized.
     */
    private static final ArrayList<InsuranceCompany> mInstanceList = new ArrayList<InsuranceCompany>();

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** 共享列表，调用方在为空时填充 */
    public static ArrayList<InsuranceCompany> getInstanceList() {
        return mInstanceList;
    }

    /** 已填充的列表：与 getInstanceList 同一份，顺序一致 */
    public static List<InsuranceCompany> getInitedList() {
        return mInstanceList;
    }

    /** 按 id 取公司名称，未知 id 返回 null */
    public static String getInsuranceCpompanyName(String id) {
        for (InsuranceCompany item : mInstanceList) {
            // Entries without an id never match, a null id finds nothing, and with duplicate ids
            // the first entry wins.
            if (item.id != null && item.id.equals(id)) {
                return item.name;
            }
        }
        return null;
    }
}
