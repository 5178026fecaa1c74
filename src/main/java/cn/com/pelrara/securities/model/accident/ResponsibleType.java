/*
 * Pairs English responsibility codes with Chinese labels by position, exposing the arrays, a
 * code-to-label map and a list view of each array.
 */
package cn.com.pelrara.securities.model.accident;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ResponsibleType {

    public static String[] responsibleType = {"全责", "主要责任", "次要责任", "同等责任", "无责任"};
    public static String[] responsibleTypeEn = {"Full", "Major", "Minor", "Same", "Not"};

    public static HashMap<String, String> responsibleTypeMap = init();
    /**
     * Arrays.asList gives a fixed-size view backed by the array: add or remove throws
     * UnsupportedOperationException, and changes to the array show through.
     */
    public static List<String> responsibleTypeList = Arrays.asList(responsibleType);
    public static List<String> responsibleTypeEnList = Arrays.asList(responsibleTypeEn);

    private static HashMap<String, String> init() {

        HashMap<String, String> responsibleTypeMap = new HashMap<String, String>();

        // The loop is bounded by the Chinese array but indexes both arrays. Each has five entries,
        // so i = 3 maps "Same" to "同等责任".
        for (int i = 0; i < responsibleType.length; i++) {
            responsibleTypeMap.put(responsibleTypeEn[i], responsibleType[i]);
        }
        return responsibleTypeMap;
    }
}
