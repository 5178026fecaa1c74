/*
 * Converts a gender index to its English name, and an English name to its Chinese label, using two
 * maps built once from parallel arrays during class initialisation.
 */
package cn.com.pelrara.securities.model.entity;

import java.util.HashMap;

public class Sex {
    /**
     * 性别
     */
    public static final String[] sexTypiesEn = {"Unknown", "Man", "Woman"};
    public static final String[] sexTypies = {"未知", "男", "女"};
    /**
     * Holds English names, not Chinese: parseIndex2Sex(1) returns "Man". It is declared after the
     * arrays so that init() sees them filled.
     */
    private static HashMap<Integer, String> sexTypeMap = init();
    public static HashMap<String, String> sexTypeEn2CnMap = initEn2Cn();

    private static HashMap<Integer, String> init() {
        HashMap<Integer, String> sexTypeMap = new HashMap<>();
        for (int i = 0; i < sexTypiesEn.length; i++) {
            sexTypeMap.put(i, sexTypiesEn[i]);
        }
        return sexTypeMap;
    }

    /**
     * Loops to sexTypiesEn.length, so sexTypies needs at least as many entries.
     */
    private static HashMap<String, String> initEn2Cn() {
        HashMap<String, String> sexTypeMap = new HashMap<>();
        for (int i = 0; i < sexTypiesEn.length; i++) {
            sexTypeMap.put(sexTypiesEn[i], sexTypies[i]);
        }
        return sexTypeMap;
    }

    /**
     * Any index outside 0 to 2 returns null.
     */
    public static String parseIndex2Sex(int sexIndex) {
        return sexTypeMap.get(sexIndex);
    }
}
