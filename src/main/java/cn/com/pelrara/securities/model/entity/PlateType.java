/*
 * Maps licence plate types between three forms: an int index, a Chinese label and an English key.
 * The parallel arrays plateTypies and plateTypiesEn are read once during class initialisation to
 * fill plateTypeMap (index to Chinese) and plateTypeEn2CNMap (English to Chinese).
 * parseIndex2PlateType and parsePlateType2Index both look up through plateTypeMap, one in each
 * direction. A lazily created, shared list of PlateTypeInfo entries is handed out through
 * getPlateTypeList.
 */
package cn.com.pelrara.securities.model.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*车牌类型*/
public class PlateType {
    /**
     * Each index constant equals the position of its label in plateTypies and plateTypiesEn, e.g.
     * CAR_INDEX 2 matches CAR and "Car". A new type needs this constant plus an entry at the same
     * position in both arrays.
     */
    public static final int NONE_INDEX = 0;
    public static final int LAGER_CAR_INDEX = 1;
    public static final int CAR_INDEX = 2;
    public static final int EMBASSY_CAR_INDEX = 3;
    public static final int CONSULATE_CAR_INDEX = 4;
    public static final int SPECIAL_CAR_INDEX = 5;
    public static final int FOREIGN_CAR_INDEX = 6;
    public static final int MOTORCYCLE_INDEX = 7;
    public static final int LIGHT_MOTORCYCLE_INDEX = 8;
    public static final int EMBASSY_MOTORCYCLE_INDEX = 9;
    public static final int CONSULATE_MOTORCYCLE_INDEX = 10;
    public static final int OVERSEA_MOTORCYCLE_INDEX = 11;
    public static final int FOREIGN_MOTORCYCLE_INDEX = 12;
    public static final int AGRICULTURE_TRUCK_INDEX = 13;
    public static final int TRACTOR_INDEX = 14;
    public static final int TRAILER_INDEX = 15;
    public static final int TRAINNING_CAR_INDEX = 16;
    public static final int TRAINNING_MOTORCYCLE_INDEX = 17;
    public static final int TEST_CAR_INDEX = 18;
    public static final int TEST_MOTORCYCLE_INDEX = 19;
    public static final int TEMPORARY_ADMISSION_CAR_INDEX = 20;
    public static final int TEMPORARY_ADMISSION_MOTORCYCLE_INDEX = 21;
    public static final int TEMPORARY_CAR_INDEX = 22;
    public static final int POLICE_CAR_INDEX = 23;
    public static final int POLICE_MOTORRCYCLE_INDEX = 24;
    public static final int FARM_PLATE_INDEX = 25;

    /**
     * These Chinese labels are the values of both lookup maps, and parsePlateType2Index matches
     * them with exact equals.
     */
    public static final String NONE = "未定义";
    public static final String LAGER_CAR = "大型汽车";
    public static final String CAR = "小型汽车";
    public static final String EMBASSY_CAR = "使馆汽车";
    public static final String CONSULATE_CAR = "领馆汽车";
    public static final String SPECIAL_CAR = "港澳出入境车";
    public static final String FOREIGN_CAR = "外籍汽车";
    public static final String MOTORCYCLE = "摩托车";
    public static final String LIGHT_MOTORCYCLE = "轻便摩托车";
    public static final String EMBASSY_MOTORCYCLE = "使馆摩托车";
    public static final String CONSULATE_MOTORCYCLE = "领馆摩托车";
    public static final String OVERSEA_MOTORCYCLE = "境外摩托车";
    public static final String FOREIGN_MOTORCYCLE = "外籍摩托车";
    public static final String AGRICULTURE_TRUCK = "农用运输车";
    public static final String TRACTOR = "拖拉机";
    public static final String TRAILER = "拖挂车";
    public static final String TRAINNING_CAR = "教练汽车";
    public static final String TRAINNING_MOTORCYCLE = "教练摩托车";
    public static final String TEST_CAR = "试验汽车";
    public static final String TEST_MOTORCYCLE = "试验摩托车";
    public static final String TEMPORARY_ADMISSION_CAR = "临时入境汽车";
    public static final String TEMPORARY_ADMISSION_MOTORCYCLE = "临时入境摩托车";
    public static final String TEMPORARY_CAR = "临时行驶车";
    public static final String POLICE_CAR = "警用汽车";
    public static final String POLICE_MOTORCYCLE = "警用摩托车";
    public static final String FARM_PLATE = "原农机号牌";


    /**
     * Must stay declared above plateTypeMap and plateTypeEn2CNMap, because static fields
     * initialise in text order and init() and initEn2CN() would otherwise find this array null.
     * Both maps are filled from it only once, so later edits to the array do not reach them.
     */
    public static String[] plateTypies = {
            NONE, LAGER_CAR, CAR, EMBASSY_CAR, CONSULATE_CAR, SPECIAL_CAR, FOREIGN_CAR, MOTORCYCLE,
            LIGHT_MOTORCYCLE, EMBASSY_MOTORCYCLE, CONSULATE_MOTORCYCLE, OVERSEA_MOTORCYCLE,
            FOREIGN_MOTORCYCLE, AGRICULTURE_TRUCK, TRACTOR, TRAILER, TRAINNING_CAR,
            TRAINNING_MOTORCYCLE, TEST_CAR, TEST_MOTORCYCLE, TEMPORARY_ADMISSION_CAR,
            TEMPORARY_ADMISSION_MOTORCYCLE, TEMPORARY_CAR, POLICE_CAR, POLICE_MOTORCYCLE, FARM_PLATE
    };

    /**
     * Must hold as many entries as plateTypies, in the same order. initEn2CN uses plateTypies'
     * length as its loop bound, so a shorter array throws ArrayIndexOutOfBoundsException during
     * class initialisation.
     */
    public static String[] plateTypiesEn = {
            "None", "LargeCar", "Car", "EmbassyCar", "ConsulateCar", "SpecialCar",
            "ForeignCar", "Motorcycle",
            "LightMotorcycle", "EmbassyMotorcycle", "ConsulateMotorcycle", "OverseaMotorcycle",
            "ForeignMotorcycle", "AgricultureTruck", "Tractor", "Trailer", "TrainingCar",
            "TrainingMotorcycle", "TestCar", "TestMotorcycle", "TemporaryAdmissionCar",
            "TemporaryAdmissionMotorcycle", "TemporaryCar", "PoliceCar", "PoliceMotorcycle", "FarmPlate"
    };
    public static HashMap<Integer, String> plateTypeMap = init();
    public static HashMap<String, String> plateTypeEn2CNMap = initEn2CN();

    /**
     * Keys each English name to the Chinese label at the same position, e.g. "Motorcycle" to
     * MOTORCYCLE; an unknown English key gets null from the map.
     */
    private static HashMap<String, String> initEn2CN() {
        HashMap<String, String> plateTypeMap = new HashMap<>();
        for (int i = 0; i < plateTypies.length; i++) {
            plateTypeMap.put(plateTypiesEn[i], plateTypies[i]);
        }
        return plateTypeMap;
    }

    /**
     * Keys are the array positions 0 to 25, so they line up with the *_INDEX constants.
     */
    private static HashMap<Integer, String> init() {
        HashMap<Integer, String> plateTypeMap = new HashMap<>();
        for (int i = 0; i < plateTypies.length; i++) {
            plateTypeMap.put(i, plateTypies[i]);
        }
        return plateTypeMap;
    }

    /**
     * Returns null for any index without an entry, such as -1 or 26; 7 gives MOTORCYCLE.
     */
    public static String parseIndex2PlateType(int typeIndex) {
        return plateTypeMap.get(typeIndex);
    }

    /**
     * Scans every map entry with equals, so the cost grows with the number of types. The labels
     * are distinct, so the first match is the only one, e.g. CAR gives 2. A null or unknown label
     * returns -1.
     */
    public static int parsePlateType2Index(String plateType) {
        for (Map.Entry<Integer, String> entry : plateTypeMap.entrySet()) {
            if (entry.getValue().equals(plateType)) {
                return entry.getKey();
            }
        }
        return -1;
    }


    /**
     * This is a non-static inner class, so creating one needs an enclosing PlateType instance,
     * written as outer.new PlateTypeInfo().
     */
    public class PlateTypeInfo {
        public String name;
        public String text;//中文描述
        public String value;//en描述
        public String icon;//png文件名
    }

    private static volatile ArrayList<PlateTypeInfo> mPlateTypeList;

    /**
     * Synchronized so that only one list is created when several threads call at once. Every
     * caller then gets and shares that same mutable list, which starts empty.
     */
    public static synchronized ArrayList<PlateTypeInfo> getPlateTypeList() {
        if (mPlateTypeList == null) {
            mPlateTypeList = new ArrayList<>();
        }
        return mPlateTypeList;
    }
}
