// Stand-in for the app's backend server (http://traffic-app.example), used by the tests and the start command.
// Lists (10 a page, pageIndex 1-based, 0 counts as 1): my accidents, my insurance claims, my violation reports, news;
// and the violation report upload (随手拍).
package stubserver;

import static stubserver.BackendServer.empty;
import static stubserver.BackendServer.list;
import static stubserver.BackendServer.now;
import static stubserver.BackendServer.obj;
import static stubserver.BackendServer.ok;
import static stubserver.BackendServer.on;
import static stubserver.BackendServer.page;
import static stubserver.BackendServer.s;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class QueryRoutes {
  private QueryRoutes() {}

  static void install() {
    // AccidentQueryBO {paging, Sorting, condition}; the accidents the token's user reported or is a party of (by phone),
    // newest first
    on("/m/accident/client_page", (r, p) -> {
      List<JsonObject> out = new ArrayList<>();
      for (Store.Case c : newestFirst()) if (involves(c, r.user)) out.add(c.info());
      return page(out, query(r));
    });

    // AccidentQueryBO; the claims of the token's user (a party by phone, or the reporter), newest first
    on("/m/insuranceClaim/client/page", (r, p) -> {
      List<JsonObject> out = new ArrayList<>();
      for (int i = Store.claims.size() - 1; i >= 0; i--) {
        JsonObject cl = Store.claims.get(i);
        Store.Case c = Store.accidents.get(s(cl, "accidentId"));
        if (c == null || !(s(r.user, "phone") != null && s(r.user, "phone").equals(s(cl, "phone")) || isReporter(c, r.user))) continue;
        JsonObject item = c.info();
        item.addProperty("accidentTypeName", Store.label(Store.ACCIDENT_EN, Store.ACCIDENT_CN, s(c.accident, "accidentType")));
        item.add("insuranceClaim", cl);
        out.add(item);
      }
      return page(out, query(r));
    });

    // multipart: parts "files" (up to 3 pictures), fields description, position, roadName, regionCode, regionName,
    // longitude, latitude, replied (and illegalCode if sent); a Violation of the token's user
    on("/m/violation/upload", (r, p) -> {
      Map<String, String> f = r.fields();
      List<String> urls = new ArrayList<>();
      for (BackendServer.Part part : r.files()) urls.add(Store.saveFile(part.filename, part.type, part.data));
      JsonObject lic = Store.licences.get(s(r.user, "id"));
      JsonObject v = obj("id", Store.id("W"), "identificationNo", s(lic, "identificationNo"),
          "identificationName", lic != null && s(lic, "identificationName") != null ? s(lic, "identificationName") : s(r.user, "name"),
          "illegalCode", f.get("illegalCode"));
      for (String k : new String[] {"regionCode", "regionName", "roadName", "position", "longitude", "latitude"}) {
        v.addProperty(k, f.get(k));
      }
      for (int i = 0; i < 3; i++) v.addProperty("imageUrl" + (i + 1), i < urls.size() ? urls.get(i) : null);
      v.add("reportUser", BackendServer.js(s(r.user, "userName")));
      v.add("reportName", BackendServer.js(s(r.user, "name")));
      v.addProperty("status", "Reported");
      v.addProperty("timestamp", now());
      v.addProperty("disable", "false");
      v.add("phonetic", null);
      v.addProperty("description", f.get("description"));
      v.addProperty("replied", empty(f.get("replied")) ? "false" : f.get("replied"));
      v.add("reply", null);
      Store.violations.put(s(v, "id"), v);
      JsonObject rep = ok(true);
      rep.addProperty("message", "上报成功");
      rep.addProperty("tag", s(v, "id"));
      return rep;
    });

    // AccidentQueryBO; the token's user's reports, newest first
    on("/m/violation/page", (r, p) -> {
      List<JsonObject> out = new ArrayList<>();
      for (JsonObject v : Store.violations.values()) if (s(r.user, "userName").equals(s(v, "reportUser"))) out.add(v);
      Collections.reverse(out);
      return page(out, query(r));
    });

    // TrafficNewsQueryBO {trafficNewsCondition, trafficNewsPaging, trafficNewsSorting}; all news, newest first
    on("/m/news/page", (r, p) -> {
      List<JsonObject> out = list(Store.news);
      Collections.reverse(out);
      return page(out, query(r));
    });
  }

  private static JsonObject query(BackendServer.Req r) {
    JsonElement e = r.json();
    return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
  }

  static List<Store.Case> newestFirst() {
    List<Store.Case> all = new ArrayList<>(Store.accidents.values());
    Collections.reverse(all);
    return all;
  }

  static boolean isReporter(Store.Case c, JsonObject user) {
    return s(user, "id").equals(c.ownerId) || s(user, "userName").equals(s(c.accident, "reportUser"));
  }

  static boolean involves(Store.Case c, JsonObject user) {
    if (isReporter(c, user)) return true;
    for (JsonObject l : list(c.litigants)) if (s(l, "phone") != null && s(l, "phone").equals(s(user, "phone"))) return true;
    return false;
  }
}
