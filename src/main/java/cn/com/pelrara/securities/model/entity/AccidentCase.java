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
            JSONObject a = array.getJSONObject(i).getJSONObject("accident");
            AccidentCase c = new AccidentCase();
            c.id = text(a, "id");
            c.accidentNo = text(a, "accidentNo");
            c.timestamp = text(a, "timestamp");
            c.position = text(a, "position");
            c.accidentType = text(a, "accidentType");
            c.status = text(a, "status");
            list.add(c);
        }
        return list;
    }

    private static String text(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }

    @Override
    public String toString() {
        return "AccidentCase{id='" + id + "', accidentNo='" + accidentNo + "', timestamp='" + timestamp
                + "', position='" + position + "', accidentType='" + accidentType + "', status='" + status + "'}";
    }
}
