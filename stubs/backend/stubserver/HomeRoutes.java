// Stand-in for the app's backend server (http://traffic-app.example), used by the tests and the start command.
// Vehicles, dictionaries, insurers, proof templates, home score, add-ons, app version, bug reports, IM attachments.
package stubserver;

import static stubserver.BackendServer.empty;
import static stubserver.BackendServer.fail;
import static stubserver.BackendServer.js;
import static stubserver.BackendServer.list;
import static stubserver.BackendServer.obj;
import static stubserver.BackendServer.ok;
import static stubserver.BackendServer.on;
import static stubserver.BackendServer.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

final class HomeRoutes {
  private HomeRoutes() {}

  static void install() {
    on("/m/uservehicle/getByUid/{}", (r, p) -> ok(js(Store.vehiclesOf(p[0]))));

    // UserVehicle JSON; appUserId defaults to the token's user; preferenced:true (or the first vehicle) becomes the default
    on("/m/uservehicle/insert", (r, p) -> {
      JsonObject in = r.jsonObj();
      String uid = empty(s(in, "appUserId")) ? s(r.user, "id") : s(in, "appUserId");
      String err = checkVehicle(in, uid, null);
      if (err != null) return fail(err, false);
      JsonObject rep = ok(true);
      rep.addProperty("tag", s(Store.addVehicle(uid, in), "id"));
      return rep;
    });

    // UserVehicle JSON with id; every field is taken; preferenced:true unsets the owner's other vehicles
    on("/m/uservehicle/update", (r, p) -> {
      JsonObject in = r.jsonObj();
      JsonObject v = Store.vehicles.get(s(in, "id"));
      if (v == null) return fail("车辆不存在", false);
      if (!s(v, "appUserId").equals(s(r.user, "id"))) return fail("只能修改本人车辆", false);
      String err = checkVehicle(in, s(v, "appUserId"), s(v, "id"));
      if (err != null) return fail(err, false);
      for (String k : new String[] {"plateNo", "plateType", "identificationCode", "insuranceId"}) {
        if (in.has(k)) v.add(k, k.equals("plateNo") ? js(Store.upper(s(in, k))) : in.get(k));
      }
      if (BackendServer.bool(in, "preferenced")) Store.prefer(v);
      return ok(true);
    });

    on("/m/uservehicle/deleteById/{}", (r, p) -> {
      JsonObject v = Store.vehicles.get(p[0]);
      if (v == null) return fail("车辆不存在", false);
      if (!s(v, "appUserId").equals(s(r.user, "id"))) return fail("只能删除本人车辆", false);
      Store.vehicles.remove(p[0]);
      java.util.List<JsonObject> rest = Store.vehiclesOf(s(v, "appUserId"));
      if (BackendServer.bool(v, "preferenced") && !rest.isEmpty()) Store.prefer(rest.get(0));
      return ok(true);
    });

    // VehicleShareInfo of a vehicle (the text of its QR code is the vehicle id) and its owner
    on("/m/uservehicle/getLitigant/{}", (r, p) -> {
      JsonObject v = Store.vehicles.get(p[0]);
      if (v == null) return fail("车辆不存在", null);
      JsonObject u = Store.users.get(s(v, "appUserId"));
      JsonObject l = Store.licences.get(s(v, "appUserId"));
      String idNo = l != null && s(l, "identificationNo") != null ? s(l, "identificationNo") : s(v, "identificationCode");
      return ok(obj("identificationNo", idNo, "name", l != null && s(l, "identificationName") != null ? s(l, "identificationName") : s(u, "name"),
          "plateNo", s(v, "plateNo"), "plateType", s(v, "plateType"), "licenseNo", l == null ? null : s(l, "chipCode"),
          "phone", s(u, "phone"), "insuranceId", s(v, "insuranceId")));
    });

    on("/Accident/insurances", (r, p) -> {
      JsonObject rep = ok(Store.insurers);
      rep.addProperty("totalCount", Store.insurers.size());
      return rep;
    });

    // the three dictionary URL styles; each answers a bare array of {name,text,value,icon,tag} for ?kind=
    BackendServer.Route dict = (r, p) -> {
      JsonArray a = Store.dictionaries.get(r.q("kind"));
      return a == null ? new JsonArray() : a;
    };
    on("/dictitem/getByKind", dict);
    on("/dictitem/getByKind.json", dict);
    on("/dictitem/getItemListByKind.json", dict);

    on("/m/prooftemplate/all", (r, p) -> {
      JsonObject rep = ok(Store.templates);
      rep.addProperty("totalCount", Store.templates.size());
      return rep;
    });

    // bare {point, checkDate, surveillances}: the plate's record (points, camera records, next inspection date)
    // plus the accidents stored for that plate. A plate is known by its number and its type: the second segment is
    // the type's index in PlateType.plateTypiesEn, and another value is refused.
    on("/m/traffic/inquiryhome/{}/{}", (r, p) -> {
      String plate = Store.upper(p[0]);
      if (!p[1].matches("\\d+") || Integer.parseInt(p[1]) >= Store.PLATE_EN.length) {
        return new BackendServer.Resp(400, obj("error", "Bad Request", "message", "unknown plate type " + p[1]));
      }
      String type = Store.PLATE_EN[Integer.parseInt(p[1])];
      JsonObject rec = Store.vehicleRecords.get(plate + "/" + type);
      int point = rec == null ? 0 : rec.get("point").getAsInt();
      int surveillances = rec == null ? 0 : rec.get("surveillances").getAsInt();
      for (Store.Case c : Store.accidents.values()) {
        for (JsonObject l : list(c.litigants)) {
          if (plate.equals(Store.upper(s(l, "plateNo"))) && type.equals(s(l, "plateType"))) surveillances++;
        }
      }
      long days = 0;
      if (rec != null && s(rec, "inspectionDate") != null) {
        days = Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(s(rec, "inspectionDate"))));
      }
      return obj("point", point, "checkDate", days, "surveillances", surveillances);
    });

    on("/m/xtras/all", (r, p) -> {
      JsonObject rep = ok(Store.addons);
      rep.addProperty("totalCount", Store.addons.size());
      return rep;
    });

    on("/home/getversion/{}", (r, p) -> ok(Store.version));

    // BugSack JSON, or an array of them; read back with GET /stub/bugs
    on("/m/bugsack/insert", (r, p) -> {
      JsonElement in = r.json();
      JsonArray all = in.isJsonArray() ? in.getAsJsonArray() : new JsonArray();
      if (in.isJsonObject()) all.add(in);
      for (JsonObject b : list(all)) {
        b.addProperty("id", Store.id("B"));
        Store.bugs.add(b);
      }
      return ok(true);
    });

    // multipart part "file" (chat image or audio), no token; result = the stored file URL
    on("/attachment/upload", (r, p) -> {
      if (r.files().isEmpty()) return fail("没有上传文件", null);
      BackendServer.Part f = r.files().get(0);
      return ok(Store.saveFile(f.filename, f.type, f.data));
    });
  }

  private static String checkVehicle(JsonObject in, String uid, String selfId) {
    String plate = Store.upper(s(in, "plateNo"));
    if (empty(plate)) return "车牌号码不能为空";
    if (!empty(s(in, "plateType")) && !Arrays.asList(Store.PLATE_EN).contains(s(in, "plateType"))) return "号牌种类不正确";
    if (!empty(s(in, "insuranceId")) && !Store.insurerKnown(s(in, "insuranceId"))) return "保险公司不存在";
    for (JsonObject v : Store.vehiclesOf(uid)) {
      if (plate.equals(s(v, "plateNo")) && !s(v, "id").equals(selfId)) return "该车辆已添加";
    }
    return null;
  }
}
