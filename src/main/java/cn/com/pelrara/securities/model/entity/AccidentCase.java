/*
 * Turns an accident query's JSON result array into flat list rows. For each element only the
 * nested "accident" object is read, and its six string fields are copied, with JSON null or a
 * missing key kept as Java null. The returned list keeps the array's order.
 */
package cn.com.pelrara.securities.model.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 事故列表中的一行：取自事故查询结果每一项的 accident 部分
 */
public class AccidentCase {
    public String id;
    public String accidentNo;
    public String timestamp;
    public String position;
    public String accidentType;
    public String status;

    /** Builds one case per element of the query's result array ({accident, proofs, litigants}). */
    public static ArrayList<AccidentCase> getAccidentArray(JSONArray array) throws JSONException {
        ArrayList<AccidentCase> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws JSONException if an element has no "accident" object, so one
            // bad element aborts the whole list.
            JSONObject accident = array.getJSONObject(i).getJSONObject("accident");
            AccidentCase accidentCase = new AccidentCase();
            accidentCase.id = text(accident, "id");
            accidentCase.accidentNo = text(accident, "accidentNo");
            accidentCase.timestamp = text(accident, "timestamp");
            accidentCase.position = text(accident, "position");
            accidentCase.accidentType = text(accident, "accidentType");
            accidentCase.status = text(accident, "status");
            list.add(accidentCase);
        }
        return list;
    }

    /**
     * isNull is true for a missing key and for JSON null, and both give null; any other value goes
     * through optString, so a number 5 becomes "5".
     */
    private static String text(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }

    @Override
    public String toString() {
        return "AccidentCase{id='" + id + "', accidentNo='" + accidentNo + "', timestamp='" + timestamp
                + "', position='" + position + "', accidentType='" + accidentType + "', status='" + status + "'}";
    }
}
