// Stand-in for the app's backend server (http://traffic-app.example), used by the tests and the start command.
// In-memory data and the seed: dictionaries, insurers, proof templates, news, add-ons, app version, one demo user.
package stubserver;

import static stubserver.BackendServer.BASE;
import static stubserver.BackendServer.empty;
import static stubserver.BackendServer.js;
import static stubserver.BackendServer.obj;
import static stubserver.BackendServer.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Holds all server data in memory: static maps and arrays that the route classes read and write
 * directly, plus lookup helpers for users, vehicles, insurers, labels and proof types. New ids are
 * the prefix plus a shared counter, so the first id("V") after a reset is "V1". Uploaded bytes go
 * into files under a fresh name, and the returned URL is BASE + "/files/" + that name. reset()
 * holds LOCK while it clears every collection and the counter, seeds the fixed data again, and
 * then calls ChatAccounts.restore() so the seed users get their seed passwords back on the chat
 * server.
 */
final class Store {
  static final Object LOCK = new Object();

  static final Map<String, JsonObject> users = new LinkedHashMap<>(); // id -> UserInfo
  static final Map<String, JsonObject> licences = new HashMap<>(); // user id -> UserDriverLicense
  static final Map<String, JsonObject> vehicles = new LinkedHashMap<>(); // id -> UserVehicle
  static final Map<String, String> tokens = new HashMap<>(); // token -> user id
  static final Map<String, String> sms = new HashMap<>(); // phone -> last code sent
  static final Map<String, String> litigantCodes = new HashMap<>(); // litigant id -> last code sent
  static final Map<String, String> thirdLinks = new HashMap<>(); // "type:openid" -> user id
  static final Map<String, String> pendingThird = new HashMap<>(); // new third-party user id -> "type:openid"
  static final Map<String, Case> accidents = new LinkedHashMap<>();
  static final List<JsonObject> claims = new ArrayList<>();
  static final Map<String, JsonObject> violations = new LinkedHashMap<>();
  static final List<JsonObject> bugs = new ArrayList<>();
  static final Map<String, StoredFile> files = new HashMap<>();
  static final Map<String, JsonArray> dictionaries = new HashMap<>(); // kind -> [{name,text,value,icon,tag}]
  static final Map<String, JsonObject> vehicleRecords = new HashMap<>(); // plateNo/plateType -> {point,surveillances,inspectionDate}
  static final JsonArray insurers = new JsonArray(), templates = new JsonArray(), news = new JsonArray(),
      addons = new JsonArray();
  static JsonObject version;
  private static int counter;

  static final String[] PLATE_CN = {"未定义", "大型汽车", "小型汽车", "使馆汽车", "领馆汽车", "港澳出入境车", "外籍汽车", "摩托车",
      "轻便摩托车", "使馆摩托车", "领馆摩托车", "境外摩托车", "外籍摩托车", "农用运输车", "拖拉机", "拖挂车", "教练汽车", "教练摩托车",
      "试验汽车", "试验摩托车", "临时入境汽车", "临时入境摩托车", "临时行驶车", "警用汽车", "警用摩托车", "原农机号牌"};
  static final String[] PLATE_EN = {"None", "LargeCar", "Car", "EmbassyCar", "ConsulateCar", "SpecialCar", "ForeignCar",
      "Motorcycle", "LightMotorcycle", "EmbassyMotorcycle", "ConsulateMotorcycle", "OverseaMotorcycle", "ForeignMotorcycle",
      "AgricultureTruck", "Tractor", "Trailer", "TrainingCar", "TrainingMotorcycle", "TestCar", "TestMotorcycle",
      "TemporaryAdmissionCar", "TemporaryAdmissionMotorcycle", "TemporaryCar", "PoliceCar", "PoliceMotorcycle", "FarmPlate"};
  static final String[] ACCIDENT_CN = {"个人事故", "追尾", "溜倒车", "逆行", "开关门", "违反信号灯", "未让规定让行", "违反标志标线",
      "撞固定物", "路边翻坠", "路面侧翻", "停放受损", "其他"};
  static final String[] ACCIDENT_EN = {"Personal", "Shunt", "Sliding", "Retrograde", "SwitchDoor", "ViolationLights",
      "ViolationAvoid", "ViolationSign", "CollisionFixtures", "RoadsideRollover", "RoadRollover", "ParkingImpaired", "Other"};
  static final String[] PROOF_EN = {"AnteroLateral", "PosteriorLateral", "CollidingParts", "VehiclePanorama",
      "Certificate", "BankIdentification", "VIN", "Identification", "Other", "Audio"};
  static final String[] PROOF_CN = {"侧前方", "侧后方", "碰撞部位", "车辆全景", "行驶证与驾驶证", "身份证银行卡", "车架号", "身份证正反面",
      "其它现场图片", "录音"};
  static final String[] LITIGANT_EN = {"Onself", "SecondMan", "ThreeMan"};
  static final String[] LITIGANT_CN = {"本方", "乙方", "丙方"};
  static final String[] RESPONSIBLE_EN = {"Full", "Major", "Minor", "Same", "Not"};

  static final byte[] PNG = Base64.getDecoder().decode(
      "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

  static final class StoredFile {
    final String type;
    final byte[] data;

    StoredFile(String type, byte[] data) {
      this.type = type;
      this.data = data;
    }
  }

  /** One accident: what client_get returns ({accident, proofs, litigants}) plus the back office's decision. */
  static final class Case {
    final JsonObject accident;
    final JsonArray proofs = new JsonArray(), litigants = new JsonArray();
    String ownerId, message;
    JsonArray errors = new JsonArray();

    Case(JsonObject accident) {
      this.accident = accident;
    }

    JsonObject info() {
      return obj("accident", accident, "proofs", proofs, "litigants", litigants);
    }

    String id() {
      return s(accident, "id");
    }
  }

  static String id(String prefix) {
    return prefix + (++counter);
  }

  static String label(String[] en, String[] cn, String key) {
    for (int i = 0; i < en.length; i++) if (en[i].equals(key)) return cn[i];
    return null;
  }

  // ---- files ----

  static String typeOf(String name, String declared) {
    String n = name == null ? "" : name.toLowerCase();
    if (n.endsWith(".amr")) return "audio/amr";
    if (n.endsWith(".png")) return "image/png";
    if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
    if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
    if (declared != null && !declared.startsWith("application/octet-stream") && !declared.isEmpty()) return declared;
    if (n.endsWith(".bmp")) return "image/bmp";
    return "application/octet-stream";
  }

  /** Keeps the bytes under a fresh name and returns the URL that serves them. */
  static String saveFile(String originalName, String declaredType, byte[] data) {
    String base = originalName == null || originalName.isEmpty() ? "file" : originalName.replaceAll("[^A-Za-z0-9._-]", "_");
    return saveFileAs(id("f") + "_" + base, typeOf(originalName, declaredType), data);
  }

  static String saveFileAs(String name, String type, byte[] data) {
    files.put(name, new StoredFile(type, data));
    return BASE + "/files/" + name;
  }

  // ---- users ----

  static JsonObject userByToken(List<String> candidates) {
    for (String t : candidates) {
      String uid = tokens.get(t);
      if (uid != null && users.containsKey(uid)) return users.get(uid);
    }
    return null;
  }

  static JsonObject userByName(String userName) {
    for (JsonObject u : users.values()) if (userName != null && userName.equals(s(u, "userName"))) return u;
    return null;
  }

  static List<JsonObject> vehiclesOf(String userId) {
    List<JsonObject> out = new ArrayList<>();
    for (JsonObject v : vehicles.values()) if (userId.equals(s(v, "appUserId"))) out.add(v);
    return out;
  }

  /** The bare User the app reads from /m/appuser/current: {user, driverlicense, vehicles}. */
  static JsonObject fullUser(JsonObject u) {
    String id = s(u, "id");
    return obj("user", u, "driverlicense", licences.get(id), "vehicles", js(vehiclesOf(id)));
  }

  /** Makes v the only preferred vehicle of its owner. */
  static void prefer(JsonObject v) {
    for (JsonObject o : vehiclesOf(s(v, "appUserId"))) o.addProperty("preferenced", o == v);
  }

  static JsonObject addVehicle(String userId, JsonObject in) {
    JsonObject v = obj("id", id("V"), "appUserId", userId, "plateNo", upper(s(in, "plateNo")),
        "plateType", s(in, "plateType"), "identificationCode", s(in, "identificationCode"),
        "insuranceId", s(in, "insuranceId"), "preferenced", false);
    vehicles.put(s(v, "id"), v);
    if (vehiclesOf(userId).size() == 1 || BackendServer.bool(in, "preferenced")) prefer(v);
    return v;
  }

  static JsonObject saveLicence(String userId, JsonObject in) {
    JsonObject l = licences.get(userId);
    if (l == null) l = obj("id", id("L"), "appUserId", userId);
    for (String k : new String[] {"chipCode", "archiveNo", "identificationName", "identificationNo"}) {
      if (in.has(k)) l.add(k, in.get(k));
    }
    licences.put(userId, l);
    return l;
  }

  /** Creates a user with its licence and vehicles (the first one preferred unless another says so). */
  static JsonObject createUser(String id, JsonObject info, JsonArray vs, JsonObject licence) {
    String userName = s(info, "userName");
    String name = s(info, "name");
    if (empty(name) && licence != null) name = s(licence, "identificationName");
    JsonObject u = obj("id", id == null ? id("U") : id, "userName", userName, "name", name,
        "sex", empty(s(info, "sex")) ? "Unknown" : s(info, "sex"), "phone", empty(s(info, "phone")) ? userName : s(info, "phone"),
        "password", s(info, "password"), "photo", s(info, "photo"), "userType", empty(s(info, "userType")) ? "Police" : s(info, "userType"));
    users.put(s(u, "id"), u);
    if (licence != null) saveLicence(s(u, "id"), licence);
    for (JsonObject v : BackendServer.list(vs)) addVehicle(s(u, "id"), v);
    return u;
  }

  static String upper(String v) {
    return v == null ? null : v.trim().toUpperCase();
  }

  static boolean insurerKnown(String id) {
    for (JsonObject i : BackendServer.list(insurers)) if (s(i, "id").equals(id)) return true;
    return false;
  }

  static String insurerName(String id) {
    for (JsonObject i : BackendServer.list(insurers)) if (s(i, "id").equals(id)) return s(i, "name");
    return null;
  }

  /** The proofType of an uploaded part: the template whose name matches, "<proofType>_<party>" of a dynamic one, or Other. */
  static String proofTypeOf(String accidentType, String proofName) {
    if ("Audio".equals(proofName)) return "Audio";
    String prefix = proofName.contains("_") ? proofName.substring(0, proofName.lastIndexOf('_')) : null;
    String found = null;
    for (JsonObject t : BackendServer.list(templates)) {
      if (accidentType != null && !accidentType.equals(s(t, "accidentType"))) continue;
      if (proofName.equals(s(t, "name"))) return s(t, "proofType");
      if (prefix != null && prefix.equals(s(t, "name"))) found = s(t, "proofType");
    }
    if (found != null) return found;
    for (String p : PROOF_EN) if (p.equals(proofName) || p.equals(prefix)) return p;
    return "Other";
  }

  // ---- seed ----

  /** Set by /stub/fail: requests whose path starts with failPath fail (mode "drop": no reply; else an error reply). */
  static volatile String failPath, failMode;

  static void reset() {
    synchronized (LOCK) {
      failPath = null;
      for (Map<?, ?> m : new Map<?, ?>[] {users, licences, vehicles, tokens, sms, litigantCodes, thirdLinks, pendingThird,
          accidents, violations, files, dictionaries, vehicleRecords}) {
        m.clear();
      }
      claims.clear();
      bugs.clear();
      for (JsonArray a : new JsonArray[] {insurers, templates, news, addons}) {
        while (a.size() > 0) a.remove(0);
      }
      counter = 0;
      seed();
      ChatAccounts.restore();
    }
  }

  private static void seed() {
    String icon = saveFileAs("icon.png", "image/png", PNG);
    String[] ins = {"中国人民财产保险", "中国平安财产保险", "中国太平洋财产保险", "中华联合财产保险", "中国大地财产保险", "阳光财产保险",
        "天安财产保险", "永安财产保险"};
    for (int i = 0; i < ins.length; i++) insurers.add(obj("id", String.valueOf(i + 1), "name", ins[i]));

    JsonArray plates = new JsonArray();
    for (int i = 1; i < PLATE_EN.length; i++) {
      plates.add(obj("name", PLATE_EN[i], "text", PLATE_CN[i], "value", String.format("%02d", i), "icon", icon, "tag", null));
    }
    dictionaries.put("PlateType", plates);
    JsonArray types = new JsonArray();
    for (int i = 0; i < ACCIDENT_EN.length; i++) {
      types.add(obj("name", ACCIDENT_EN[i], "text", ACCIDENT_CN[i], "value", String.valueOf(i), "icon", icon,
          "tag", i == 0 ? "Single" : "Multiple"));
    }
    dictionaries.put("AccidentType", types);
    String[][] illegal = {{"IllegalParking", "违法停车", "1039"}, {"RunRedLight", "闯红灯", "1625"},
        {"Retrograde", "逆向行驶", "1301"}, {"IllegalLaneChange", "违法变道", "1208"}, {"NotYieldPedestrian", "不礼让行人", "1357"},
        {"Other", "其他", "9999"}};
    JsonArray kinds = new JsonArray();
    for (String[] k : illegal) kinds.add(obj("icon", icon, "name", k[0], "value", k[2], "text", k[1], "tag", null));
    dictionaries.put("IllegalType", kinds);

    // Proof templates. Every template name is a ProofTypeEn key; multi-vehicle types have dynamic (per vehicle) ones,
    // which the app splits into "<name>_Onself" / "<name>_SecondMan".
    for (String p : PROOF_EN) saveFileAs("template_" + p + ".png", "image/png", PNG);
    for (String type : ACCIDENT_EN) {
      if (type.equals("Personal")) {
        template(type, "AnteroLateral", true, false, 1);
        template(type, "PosteriorLateral", true, false, 2);
        template(type, "CollidingParts", true, false, 3);
        template(type, "VehiclePanorama", false, false, 4);
        template(type, "Certificate", false, false, 5);
      } else {
        template(type, "AnteroLateral", true, false, 1);
        template(type, "PosteriorLateral", true, false, 2);
        template(type, "CollidingParts", true, true, 3);
        template(type, "Certificate", false, true, 4);
      }
    }

    String[][] ns = {{"冬季道路结冰安全出行提示", "近期全省普降大雪，部分路段结冰，请广大驾驶人减速慢行，保持安全车距。"},
        {"轻微交通事故快处快赔指南", "发生无人员伤亡的轻微事故，可使用本应用拍照取证、在线定责，快速撤离现场。"},
        {"元旦假期交通管理措施", "元旦期间，高速公路小型客车不免费通行，请合理安排出行时间。"}};
    for (int i = 0; i < ns.length; i++) {
      news.add(obj("id", "N" + (i + 1), "title", ns[i][0], "content", ns[i][1], "author", "交通事故快处", "source", "交通事故快处",
          "imageUrl", icon, "timestamp", "2026-12-" + (10 + i) + " 09:00:00"));
    }
    String[][] xs = {{"违章查询", "查询本人车辆的交通违法记录"}, {"驾驶证业务", "换证、补证、审验预约"}, {"车辆年检", "机动车检验预约与提醒"}};
    for (int i = 0; i < xs.length; i++) {
      String page = "<html><head><meta charset=\"utf-8\"><title>" + xs[i][0] + "</title></head><body><h1>" + xs[i][0]
          + "</h1><p>" + xs[i][1] + "</p></body></html>";
      addons.add(obj("id", "X" + (i + 1), "name", xs[i][0], "description", xs[i][1],
          "address", saveFileAs("addon_" + (i + 1) + ".html", "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8))));
    }
    version = obj("version", "1.0", "address", saveFileAs("securities-1.0.apk", "application/vnd.android.package-archive", apk()),
        "updateTime", "2026-12-01 10:00:00", "owner", "交通事故快处", "comment", "首个版本");

    JsonArray vs = new JsonArray();
    vs.add(obj("plateNo", "吉A12345", "plateType", "Car", "identificationCode", "220102199001011234", "insuranceId", "1",
        "preferenced", true));
    createUser(null, obj("userName", "13800000000", "password", "123456", "name", "张三", "sex", "Man",
        "phone", "13800000000", "photo", saveFileAs("avatar_demo.png", "image/png", PNG), "userType", "Police"), vs,
        obj("chipCode", "220102199001011234", "archiveNo", "220100123456", "identificationName", "张三",
            "identificationNo", "220102199001011234"));
    vehicleRecords.put("吉A12345/Car", obj("point", 3, "surveillances", 2, "inspectionDate", "2027-06-30"));
  }

  private static void template(String type, String proofType, boolean required, boolean dynamics, int sort) {
    templates.add(obj("id", type + "_" + proofType, "accidentType", type, "proofType", proofType, "name", proofType,
        "decription", label(PROOF_EN, PROOF_CN, proofType), "required", required,
        "templateUrl", BASE + "/files/template_" + proofType + ".png", "dynamics", dynamics,
        "vehicleCount", 0, "vehicleIndex", 0, "sort", sort));
  }

  private static byte[] apk() {
    try {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      try (ZipOutputStream z = new ZipOutputStream(b)) {
        z.putNextEntry(new ZipEntry("README.txt"));
        z.write("Stand-in download of the app, version 1.0.".getBytes(StandardCharsets.UTF_8));
        z.closeEntry();
      }
      return b.toByteArray();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
