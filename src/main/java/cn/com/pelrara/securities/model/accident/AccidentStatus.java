/*
 * Translates accident status codes to Chinese labels through two index-aligned arrays and a map
 * built from them once when the class loads. For example, "Accepted" maps to "已受理", and an unknown
 * code gives null.
 */
package cn.com.pelrara.securities.model.accident;

import java.util.HashMap;

public class AccidentStatus {
  public static final String[] accidentStatus=new String[]{"报警","未受理","已受理","责任认定","未鉴定","已鉴定","未确认","已确认","已报案"};
  public static final String[] accidentStatusEn=new String[]{"Accepting","Unaccepted","Accepted","Identifing","Unidentify","Identify","Unconfirmed","Confirmed","Reported"};

  /**
   * Declared after both arrays so initMap reads them filled; the arrays must keep the same length
   * and order.
   */
  public static final HashMap<String,String> accidentStatusEn2CnMap = initMap();

  private static HashMap<String, String> initMap() {
    HashMap<String, String> accidentStatusMap = new HashMap<>();
    for (int i = 0; i < accidentStatusEn.length; ++i) {
      accidentStatusMap.put(accidentStatusEn[i], accidentStatus[i]);
    }
    return accidentStatusMap;
  }
}
