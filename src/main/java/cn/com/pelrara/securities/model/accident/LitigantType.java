/*
 * Pairs the English litigant-type codes with their Chinese labels by array position, and builds a
 * code-to-label map once when the class loads.
 */
package cn.com.pelrara.securities.model.accident;

import java.util.HashMap;

public class LitigantType {

    public static String[] litigantTypeEn = {"Onself", "SecondMan", "ThreeMan"};
    public static String[] litigantType = {"本方", "乙方", "丙方"};
    /**
     * Must stay below both arrays: static fields initialize in order, so init would otherwise see
     * null arrays.
     */
    public static HashMap<String, String> litigantMap = init();

    private static HashMap<String, String> init() {

        HashMap<String, String> litigantMap = new HashMap<String, String>();

        for (int i = 0; i < litigantTypeEn.length; i++) {
            litigantMap.put(litigantTypeEn[i], litigantType[i]);
        }
        return litigantMap;
    }
}
