/*
 * Holds two type code constants, "Single" and "Multiple", plus a table of accident kinds that maps
 * each code to a Chinese label, built when the class loads from two index-aligned arrays. For
 * example, "Shunt" maps to "追尾", and an unknown code gives null.
 */
package cn.com.pelrara.securities.model.accident;

import java.util.HashMap;

/**
 * <b>功能描述：</b>事故类型 <br>
 */

public class AccidentType {
  public static final String ACCIDENT_TYPE_SINGLE = "Single";
  public static final String ACCIDENT_TYPE_MULTIPLE = "Multiple";

  /**
   * This static array shares the class name; inside this class AccidentType.length resolves to the
   * array, not to the class.
   */
  public static String[] AccidentType ={"个人事故","追尾","溜倒车",
                                        "逆行","开关门","违反信号灯",
                                        "未让规定让行","违反标志标线","撞固定物",
                                        "路边翻坠","路面侧翻","停放受损",
                                        "其他"};
  public static String[] AccidentTypeEn ={"Personal","Shunt","Sliding",
                                          "Retrograde","SwitchDoor","ViolationLights",
                                          "ViolationAvoid","ViolationSign","CollisionFixtures",
                                          "RoadsideRollover","RoadRollover","ParkingImpaired",
                                          "Other"};

  /**
   * Must stay below both arrays so the initializer sees them filled; the loop runs over the label
   * array, so the code array needs at least as many entries.
   */
  public static HashMap<String,String> AccidentTypeMap = initAccidentTypeMap();

  private static HashMap<String,String> initAccidentTypeMap(){
    HashMap<String,String> map = new HashMap<>();
    for(int i=0;i<AccidentType.length;++i){
      map.put(AccidentTypeEn[i],AccidentType[i]);
    }
    return map;
  }


}
