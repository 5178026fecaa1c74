/*
 * Maps English terminal type names to Chinese labels by pairing the two arrays position by
 * position.
 */
package cn.com.pelrara.securities.model.bug;

import java.util.HashMap;

public class TerminalType {
    public static final String[] terminalTypiesEn = {"Android", "IOS", "WP", "Client", "Server"};
    public static final String[] terminalTypies = {"安卓", "苹果", "微软", "客户端", "服务端"};
    /**
     * Built during class initialization; the arrays are declared above it, so they are already set
     * when initEn2Cn reads them.
     */
    public static HashMap<String, String> terminalTypeEn2CnMap = initEn2Cn();

    private static HashMap<String, String> initEn2Cn() {
        HashMap<String, String> terminalTypeMap = new HashMap<>();
        for (int i = 0; i < terminalTypiesEn.length; i++) {
            terminalTypeMap.put(terminalTypiesEn[i], terminalTypies[i]);
        }
        return terminalTypeMap;
    }
}
