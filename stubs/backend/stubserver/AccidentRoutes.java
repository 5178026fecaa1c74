// Stand-in for the app's backend server (http://traffic-app.example), used by the tests and the start command.
// The accident report flow: proof upload and acceptance, party check, assume, identification by the police,
// corrections, confirmation codes, confirm, report (opens the insurance claims), discard.
// The back office's decisions are the stub-only endpoints in StubRoutes.
package stubserver;

import static stubserver.BackendServer.empty;
import static stubserver.BackendServer.fail;
import static stubserver.BackendServer.list;
import static stubserver.BackendServer.newCode;
import static stubserver.BackendServer.now;
import static stubserver.BackendServer.obj;
import static stubserver.BackendServer.ok;
import static stubserver.BackendServer.on;
import static stubserver.BackendServer.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AccidentRoutes {
  private AccidentRoutes() {}

  /** Accident fields the parties may set; the rest (id, status, accepter, identifier, reporter, number...) are the server's. */
  static final List<String> ACCIDENT_FIELDS = Arrays.asList("accidentType", "timestamp", "vehicleCount", "position",
      "regionCode", "regionName", "description", "longitude", "latitude", "roadName", "weather", "consulted", "accidentSource");
  static final List<String> LITIGANT_FIELDS = Arrays.asList("name", "plateNo", "plateType", "licenseNo", "identificationNo",
      "insuranceId", "responsibleType", "litigantType", "illegalCode", "phone", "signature", "enableClaim");
  private static final Pattern LITIGANT_KEY = Pattern.compile("litigants\\[(\\d+)\\]\\.(\\w+)");
  private static final Pattern PLATE = Pattern.compile("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{4,5}[A-Z0-9\\u4e00-\\u9fa5]");

  static void install() {
    // multipart: parts "file" (<template name>.jpg, Audio.amr); fields id (absent for a new accident), accidentType,
    // timestamp, vehicleCount, position, roadName, regionCode, regionName, longitude, latitude, weather, accidentSource
    on("/m/accident/upload", (r, p) -> {
      Map<String, String> f = r.fields();
      Store.Case c = empty(f.get("id")) ? null : Store.accidents.get(f.get("id"));
      if (!empty(f.get("id")) && c == null) return fail("事故不存在", false);
      JsonObject given = new JsonObject();
      for (String k : ACCIDENT_FIELDS) if (!empty(f.get(k))) set(given, k, f.get(k));
      if (c == null) c = newCase(r.user);
      for (Map.Entry<String, JsonElement> e : given.entrySet()) c.accident.add(e.getKey(), e.getValue());
      addProofs(c, r.files());
      setStatus(c, "Accepting");
      JsonObject rep = ok(true);
      rep.addProperty("message", "证据上传成功");
      rep.addProperty("tag", c.id());
      return rep;
    });

    // Accepting while the back office has not decided; then Accepted, or Unaccepted with errors AccidentProof.<name>.<info>
    on("/m/accident/getAcceptResult/{}", (r, p) -> {
      Store.Case c = Store.accidents.get(p[0]);
      if (c == null) return dealFail("事故不存在");
      String st = s(c.accident, "status");
      return dealReply(c, st.equals("Accepting") || st.equals("Unaccepted") ? st : "Accepted");
    });

    // multipart parts "file" (<name>.jpg) replace the proofs of that name; back to Accepting
    on("/m/accident/updateProofs/{}", (r, p) -> {
      Store.Case c = Store.accidents.get(p[0]);
      if (c == null) return dealFail("事故不存在");
      addProofs(c, r.files());
      setStatus(c, "Accepting");
      return dealReply(c, "Accepting");
    });

    // JSON array [{plateNo, plateType, licenseNo, insuranceId, litigantType}]
    on("/m/accident/validatePolicy", (r, p) -> {
      JsonElement in = r.json();
      JsonArray errors = new JsonArray();
      for (JsonObject l : list(in.isJsonArray() ? in.getAsJsonArray() : new JsonArray())) {
        String type = s(l, "litigantType"), who = party(type), plate = Store.upper(s(l, "plateNo"));
        if (empty(plate) || !PLATE.matcher(plate).matches()) {
          errors.add(error("Litigant." + type + ".PlateNo", who + "车牌号码格式不正确"));
        } else if (!Arrays.asList(Store.PLATE_EN).contains(s(l, "plateType")) || "None".equals(s(l, "plateType"))) {
          errors.add(error("Litigant." + type + ".PlateType", who + "号牌种类不正确"));
        } else {
          for (JsonObject v : Store.vehicles.values()) {
            if (plate.equals(s(v, "plateNo")) && !empty(s(v, "plateType")) && !s(v, "plateType").equals(s(l, "plateType"))) {
              errors.add(error("Litigant." + type + ".PlateNo", who + "车牌号码与登记的号牌种类不符"));
              break;
            }
          }
        }
        if (!Store.insurerKnown(s(l, "insuranceId"))) errors.add(error("Litigant." + type + ".InsuranceId", who + "保险公司不存在"));
      }
      return obj("result", errors.size() == 0, "hasError", false, "message", errors.size() == 0 ? "" : "当事人信息校验未通过",
          "errors", errors, "totalCount", errors.size(), "tag", null);
    });

    // JSON AccidentInfoFromQuery; stores the parties (each gets an id and accidentId);
    // status Unconfirmed when consulted, else Identifing (waits for the police)
    on("/m/accident/assume", (r, p) -> {
      JsonObject in = r.jsonObj();
      JsonObject a = sub(in, "accident");
      Store.Case c = empty(s(a, "id")) ? null : Store.accidents.get(s(a, "id"));
      if (c == null && !empty(s(a, "id"))) return infoReply(null, true, "事故不存在");
      JsonArray errors = new JsonArray();
      List<JsonObject> given = list(in.has("litigants") && in.get("litigants").isJsonArray() ? in.getAsJsonArray("litigants") : null);
      for (JsonObject l : given) {
        String type = s(l, "litigantType");
        if (!Arrays.asList(Store.LITIGANT_EN).contains(type)) errors.add(error("Litigant." + type + ".LitigantType", "当事人类型不正确"));
        else if (empty(s(l, "phone"))) errors.add(error("Litigant." + type + ".Phone", party(type) + "手机号码为空"));
      }
      if (given.isEmpty() || errors.size() > 0) {
        JsonObject rep = infoReply(c, true, "当事人信息不完整");
        rep.add("errors", errors);
        return rep;
      }
      if (c == null) c = newCase(r.user);
      for (String k : ACCIDENT_FIELDS) if (a.has(k) && !a.get(k).isJsonNull()) c.accident.add(k, a.get(k));
      JsonArray kept = new JsonArray();
      for (JsonObject l : given) {
        JsonObject old = litigant(c, s(l, "id"), s(l, "litigantType"));
        JsonObject nl = old != null ? old : newLitigant(c);
        for (String k : LITIGANT_FIELDS) if (l.has(k) && !l.get(k).isJsonNull()) nl.add(k, l.get(k));
        kept.add(nl);
      }
      while (c.litigants.size() > 0) c.litigants.remove(0);
      c.litigants.addAll(kept);
      if (c.accident.get("vehicleCount").getAsInt() <= 0) c.accident.addProperty("vehicleCount", kept.size());
      setStatus(c, consulted(c) ? "Unconfirmed" : "Identifing");
      return infoReply(c, false, "");
    });

    on("/m/accident/client_get/{}", (r, p) -> {
      Store.Case c = Store.accidents.get(p[0]);
      JsonObject rep = c == null ? fail("事故不存在", null) : ok(c.info());
      if (c != null) {
        rep.addProperty("tag", c.id());
        rep.addProperty("totalCount", 1);
      }
      return rep;
    });

    // Identify (with the police message; the parties then carry responsibleType) or Unidentify (errors) once the
    // police decided; otherwise the current status (Identifing while waiting)
    on("/m/accident/getIdentifyResult/{}", (r, p) -> {
      Store.Case c = Store.accidents.get(p[0]);
      return c == null ? dealFail("事故不存在") : dealReply(c, s(c.accident, "status"));
    });

    // multipart: fields accident.<k>, litigants[i].<k> (proofs[i].<k> ignored), parts "file" <errorLocation>.jpg;
    // updates the accident and goes back to Identifing (Unconfirmed when consulted)
    on("/m/accident/assumeAll", (r, p) -> {
      Map<String, String> f = r.fields();
      Store.Case c = Store.accidents.get(f.get("accident.id"));
      if (c == null) return dealFail("事故不存在");
      for (String k : ACCIDENT_FIELDS) if (!empty(f.get("accident." + k))) set(c.accident, k, f.get("accident." + k));
      Map<Integer, JsonObject> given = new TreeMap<>();
      for (Map.Entry<String, String> e : f.entrySet()) {
        Matcher m = LITIGANT_KEY.matcher(e.getKey());
        if (!m.matches()) continue;
        int i = Integer.parseInt(m.group(1));
        if (!given.containsKey(i)) given.put(i, new JsonObject());
        if (!empty(e.getValue())) given.get(i).addProperty(m.group(2), e.getValue());
      }
      for (JsonObject l : given.values()) {
        JsonObject old = litigant(c, s(l, "id"), s(l, "litigantType"));
        if (old == null && !Arrays.asList(Store.LITIGANT_EN).contains(s(l, "litigantType"))) continue;
        JsonObject nl = old != null ? old : newLitigant(c);
        if (old == null) c.litigants.add(nl);
        for (String k : LITIGANT_FIELDS) {
          if (l.has(k)) {
            if (k.equals("enableClaim")) nl.addProperty(k, Boolean.parseBoolean(s(l, k)));
            else nl.add(k, l.get(k));
          }
        }
      }
      addProofs(c, r.files());
      setStatus(c, consulted(c) ? "Unconfirmed" : "Identifing");
      return dealReply(c, s(c.accident, "status"));
    });

    on("/m/accident/discard", (r, p) -> {
      Store.Case c = Store.accidents.remove(r.q("key"));
      if (c == null) return fail("事故不存在", false);
      for (JsonObject l : list(c.litigants)) Store.litigantCodes.remove(s(l, "id"));
      return ok(true);
    });

    // a code for one party, sent to that party's phone (read it with GET /stub/sms/{phone}); tpl 16015 or 13016
    on("/m/litigant/getVerificationCode/{}/{}", (r, p) -> {
      JsonObject l = litigantById(p[0]);
      if (l == null) return fail("当事人不存在", false);
      if (empty(s(l, "phone"))) return fail("当事人手机号码为空", false);
      String code = newCode();
      Store.litigantCodes.put(p[0], code);
      Store.sms.put(s(l, "phone"), code);
      System.out.println("backend stand-in: SMS to " + s(l, "phone") + " (litigant " + p[0] + "): " + code);
      JsonObject rep = ok(true);
      rep.addProperty("message", "验证码已发送");
      return rep;
    });

    on("/m/litigant/verifyMessageCode/{}/{}/{}", (r, p) -> ok(p[2].equals(Store.litigantCodes.get(p[0]))));

    // JSON AccidentInfoFromQuery with each party's authenticode, signature and responsibleType. Every party's code
    // must be the last one sent to it, except party Onself's when consulted (the app does not ask for it there).
    on("/m/accident/confirm", (r, p) -> {
      JsonObject in = r.jsonObj();
      List<JsonObject> given = list(in.has("litigants") && in.get("litigants").isJsonArray() ? in.getAsJsonArray("litigants") : null);
      String id = s(sub(in, "accident"), "id");
      if (empty(id) && !given.isEmpty()) id = s(given.get(0), "accidentId");
      Store.Case c = Store.accidents.get(id);
      if (c == null) return dealFail("事故不存在");
      boolean consulted = s(sub(in, "accident"), "consulted") != null ? BackendServer.bool(sub(in, "accident"), "consulted") : consulted(c);
      JsonArray errors = new JsonArray();
      for (JsonObject l : given) {
        JsonObject old = litigant(c, s(l, "id"), s(l, "litigantType"));
        String type = s(l, "litigantType"), code = s(l, "authenticode");
        if (old == null) {
          errors.add(error("Litigant." + type + ".Id", party(type) + "不是本事故的当事人"));
        } else if (!(consulted && "Onself".equals(s(old, "litigantType")) && empty(code))
            && (code == null || !code.equals(Store.litigantCodes.get(s(old, "id"))))) {
          errors.add(error("Litigant." + s(old, "litigantType") + ".Authenticode", party(s(old, "litigantType")) + "验证码错误"));
        }
      }
      if (given.isEmpty() || errors.size() > 0) {
        JsonObject rep = dealReply(c, s(c.accident, "status"));
        rep.addProperty("hasError", true);
        rep.addProperty("message", "确认失败");
        rep.add("errors", errors);
        return rep;
      }
      for (JsonObject l : given) {
        JsonObject old = litigant(c, s(l, "id"), s(l, "litigantType"));
        for (String k : new String[] {"responsibleType", "signature", "authenticode"}) {
          if (!empty(s(l, k))) old.addProperty(k, s(l, k));
        }
        Store.litigantCodes.remove(s(old, "id"));
      }
      c.accident.addProperty("consulted", consulted);
      if (!empty(s(sub(in, "accident"), "accidentSource"))) c.accident.addProperty("accidentSource", s(sub(in, "accident"), "accidentSource"));
      setStatus(c, "Confirmed");
      JsonObject rep = dealReply(c, "Confirmed");
      rep.addProperty("message", "事故确认成功");
      return rep;
    });

    // Confirmed -> Reported; opens one insurance claim for each party with an insurer
    on("/m/accident/report/{}", (r, p) -> {
      Store.Case c = Store.accidents.get(p[0]);
      if (c == null) return fail("事故不存在", false);
      String st = s(c.accident, "status");
      if (!st.equals("Confirmed") && !st.equals("Reported")) return fail("事故尚未确认，不能报案", false);
      c.accident.addProperty("status", "Reported");
      for (JsonObject l : list(c.litigants)) {
        if (empty(s(l, "insuranceId")) || claimOf(s(l, "id")) != null) continue;
        l.addProperty("enableClaim", true);
        Store.claims.add(obj("id", Store.id("C"), "claimNo", "BA" + s(c.accident, "accidentNo") + s(l, "litigantType").charAt(0),
            "accidentId", c.id(), "accidentNo", s(c.accident, "accidentNo"), "litigantId", s(l, "id"),
            "litigantType", s(l, "litigantType"), "name", s(l, "name"), "phone", s(l, "phone"), "plateNo", s(l, "plateNo"),
            "plateType", s(l, "plateType"), "insuranceId", s(l, "insuranceId"), "insuranceName", Store.insurerName(s(l, "insuranceId")),
            "responsibleType", s(l, "responsibleType"), "status", "Reported", "timestamp", now()));
      }
      JsonObject rep = ok(true);
      rep.addProperty("message", "报案成功");
      rep.addProperty("tag", c.id());
      return rep;
    });
  }

  // ---- helpers, also used by StubRoutes and QueryRoutes ----

  static Store.Case newCase(JsonObject user) {
    String id = Store.id("A");
    JsonObject a = obj("id", id, "accidentType", null, "timestamp", now(), "vehicleCount", 1, "position", null,
        "regionCode", null, "regionName", null, "description", null, "longitude", null, "latitude", null, "accepter", null,
        "acceptTime", null, "identifier", null, "identificationName", null, "identificationTime", null,
        "reportName", s(user, "name"), "reportUser", s(user, "userName"), "status", "Accepting", "roadName", null,
        "weather", null, "accidentNo", "JL" + now().substring(0, 10).replace("-", "") + id.substring(1), "consulted", false,
        "accidentSource", null);
    Store.Case c = new Store.Case(a);
    c.ownerId = s(user, "id");
    Store.accidents.put(id, c);
    return c;
  }

  static JsonObject newLitigant(Store.Case c) {
    JsonObject l = obj("id", Store.id("P"), "accidentId", c.id());
    for (String k : LITIGANT_FIELDS) if (!l.has(k)) l.add(k, k.equals("enableClaim") ? BackendServer.js(false) : null);
    l.add("authenticode", null);
    return l;
  }

  static void set(JsonObject a, String k, String v) {
    if (k.equals("vehicleCount")) a.addProperty(k, Integer.parseInt(v.trim()));
    else if (k.equals("consulted")) a.addProperty(k, Boolean.parseBoolean(v.trim()));
    else a.addProperty(k, v);
  }

  static void setStatus(Store.Case c, String status) {
    c.accident.addProperty("status", status);
    c.errors = new JsonArray();
    c.message = null;
  }

  static boolean consulted(Store.Case c) {
    return BackendServer.bool(c.accident, "consulted");
  }

  /** One Proof per uploaded part; a part replaces the proof of the same name. */
  static void addProofs(Store.Case c, List<BackendServer.Part> parts) {
    for (BackendServer.Part f : parts) {
      String file = f.filename.replaceAll(".*[/\\\\]", "");
      String name = file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file;
      for (int i = c.proofs.size() - 1; i >= 0; i--) {
        if (name.equals(s(c.proofs.get(i).getAsJsonObject(), "name"))) c.proofs.remove(i);
      }
      String type = Store.typeOf(file, f.type);
      boolean audio = type.startsWith("audio/") || name.equals("Audio");
      c.proofs.add(obj("id", Store.id("F"), "accidentId", c.id(), "proofType", Store.proofTypeOf(s(c.accident, "accidentType"), name),
          "name", name, "filePath", Store.saveFile(file, f.type, f.data), "fileType", audio ? "Audio" : "Picture", "deleted", false));
    }
  }

  static JsonObject litigant(Store.Case c, String id, String type) {
    for (JsonObject l : list(c.litigants)) if (id != null && id.equals(s(l, "id"))) return l;
    for (JsonObject l : list(c.litigants)) if (type != null && type.equals(s(l, "litigantType"))) return l;
    return null;
  }

  static JsonObject litigantById(String id) {
    for (Store.Case c : Store.accidents.values()) {
      for (JsonObject l : list(c.litigants)) if (id.equals(s(l, "id"))) return l;
    }
    return null;
  }

  static JsonObject claimOf(String litigantId) {
    for (JsonObject cl : Store.claims) if (litigantId.equals(s(cl, "litigantId"))) return cl;
    return null;
  }

  static String party(String litigantType) {
    String cn = Store.label(Store.LITIGANT_EN, Store.LITIGANT_CN, litigantType);
    return cn == null ? "当事人" : cn;
  }

  static JsonObject error(String name, String message) {
    return obj("name", name, "message", message);
  }

  static JsonObject sub(JsonObject o, String k) {
    return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : new JsonObject();
  }

  /** AccidentDealResultReply {hasError, result, message, tag, totalCount, id, status, errors}. */
  static JsonObject dealReply(Store.Case c, String status) {
    boolean decided = status.equals(s(c.accident, "status"));
    return obj("hasError", false, "result", status, "message", decided && c.message != null ? c.message : "",
        "tag", c.id(), "totalCount", 0, "id", c.id(), "status", status, "errors", decided ? c.errors : new JsonArray());
  }

  static JsonObject dealFail(String message) {
    return obj("hasError", true, "result", null, "message", message, "tag", null, "totalCount", 0, "id", null,
        "status", null, "errors", new JsonArray());
  }

  /** AccidentInfoReply {hasError, result, message, tag, totalCount, id, status, errors}. */
  static JsonObject infoReply(Store.Case c, boolean hasError, String message) {
    return obj("hasError", hasError, "result", c == null ? null : c.id(), "message", message,
        "tag", c == null ? null : c.id(), "totalCount", 0, "id", c == null ? null : c.id(),
        "status", c == null ? null : s(c.accident, "status"), "errors", new JsonArray());
  }
}
