// Stand-in for the app's backend server (http://traffic-app.example), used by the tests and the start command.
// Stub-only endpoints under /stub/: what a person (the police, the back office) or a phone does on the real system,
// and read-outs of stored effects the app can't show. No token needed. Parameters come from the query string,
// or from a JSON object / form body; every endpoint answers JSON except /stub/sms.
package stubserver;

import static stubserver.BackendServer.empty;
import static stubserver.BackendServer.js;
import static stubserver.BackendServer.list;
import static stubserver.BackendServer.now;
import static stubserver.BackendServer.obj;
import static stubserver.BackendServer.on;
import static stubserver.BackendServer.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

final class StubRoutes {
  private StubRoutes() {}

  static void install() {
    // GET /stub/sms/{phone}: text/plain, the last code sent to that phone (register, password, user name,
    // and the parties' confirmation codes); 404 when none was sent
    on("/stub/sms/{}", (r, p) -> {
      String code = Store.sms.get(p[0]);
      return code != null ? code : new BackendServer.Resp(404, "text/plain;charset=UTF-8", new byte[0]);
    });

    // POST /stub/reset: all data back to the seed
    on("/stub/reset", (r, p) -> {
      Store.reset();
      return obj("reset", true);
    });

    // GET /stub/bugs: every stored BugSack (with the id given to it)
    on("/stub/bugs", (r, p) -> js(Store.bugs));

    // GET /stub/user/{userName}: the stored User {user (with password), driverlicense, vehicles}
    on("/stub/user/{}", (r, p) -> {
      JsonObject u = Store.userByName(p[0]);
      return u == null ? notFound("user") : Store.fullUser(u);
    });

    // GET /stub/accidents: every stored accident (as /stub/accident/{id})
    on("/stub/accidents", (r, p) -> {
      JsonArray a = new JsonArray();
      for (Store.Case c : Store.accidents.values()) a.add(dump(c));
      return a;
    });

    // GET /stub/accident/{id}: {accident, proofs, litigants, errors, message, ownerId, codes {litigantId: code}, claims}
    on("/stub/accident/{}", (r, p) -> {
      Store.Case c = Store.accidents.get(p[0]);
      return c == null ? notFound("accident") : dump(c);
    });

    // POST /stub/accident/{id}/accept [police=<name>]: the proofs are accepted (status Accepted)
    on("/stub/accident/{}/accept", (r, p) -> {
      Store.Case c = Store.accidents.get(p[0]);
      if (c == null) return notFound("accident");
      if (!Arrays.asList("Accepting", "Unaccepted", "Accepted").contains(s(c.accident, "status"))) return conflict(c);
      AccidentRoutes.setStatus(c, "Accepted");
      c.accident.addProperty("accepter", empty(r.param("police")) ? "交警值班员" : r.param("police"));
      c.accident.addProperty("acceptTime", now());
      c.message = r.param("message");
      return dump(c);
    });

    // POST /stub/accident/{id}/reject proofs=<name>,<name>... [info=Unclear] [message=...]: status Unaccepted with
    // errors AccidentProof.<name>.<info> (name = the proof/template name, e.g. CollidingParts_SecondMan)
    on("/stub/accident/{}/reject", (r, p) -> {
      Store.Case c = Store.accidents.get(p[0]);
      if (c == null) return notFound("accident");
      if (!Arrays.asList("Accepting", "Unaccepted", "Accepted").contains(s(c.accident, "status"))) return conflict(c);
      if (empty(r.param("proofs"))) return bad("proofs missing");
      AccidentRoutes.setStatus(c, "Unaccepted");
      String info = empty(r.param("info")) ? "Unclear" : r.param("info");
      for (String name : r.param("proofs").split(",")) {
        String n = "AccidentProof." + name.trim() + "." + info;
        c.errors.add(AccidentRoutes.error(n, describe(n)));
      }
      c.message = empty(r.param("message")) ? "证据照片不符合要求，请重新拍摄" : r.param("message");
      return dump(c);
    });

    // POST /stub/accident/{id}/identify Onself=<Full|Major|Minor|Same|Not> SecondMan=... ThreeMan=... (or
    // <litigantId>=...) [message=<police message>] [police=<name>]: status Identify, each party's responsibleType set
    on("/stub/accident/{}/identify", (r, p) -> {
      Store.Case c = Store.accidents.get(p[0]);
      if (c == null) return notFound("accident");
      if (!Arrays.asList("Identifing", "Identify", "Unidentify").contains(s(c.accident, "status"))) return conflict(c);
      List<String> allowed = Arrays.asList(Store.RESPONSIBLE_EN);
      for (JsonObject l : list(c.litigants)) {
        String v = r.param(s(l, "litigantType"));
        if (v == null) v = r.param(s(l, "id"));
        if (v == null) v = s(l, "responsibleType");
        if (!allowed.contains(v)) return bad("responsibleType of " + s(l, "litigantType") + " must be one of " + allowed);
      }
      for (JsonObject l : list(c.litigants)) {
        String v = r.param(s(l, "litigantType"));
        if (v == null) v = r.param(s(l, "id"));
        if (v != null) l.addProperty("responsibleType", v);
      }
      AccidentRoutes.setStatus(c, "Identify");
      String police = empty(r.param("police")) ? "交警值班员" : r.param("police");
      c.accident.addProperty("identifier", "imuser");
      c.accident.addProperty("identificationName", police);
      c.accident.addProperty("identificationTime", now());
      c.message = empty(r.param("message")) ? "经交警远程认定，事故责任已划分，请各方确认。" : r.param("message");
      return dump(c);
    });

    // POST /stub/accident/{id}/unidentify errors=<name>,<name>... [message=...], or a JSON body
    // {"errors":[{"name","message"}], "message"}: status Unidentify with those errors (names "<type>.<location>.<info>",
    // e.g. Litigant.SecondMan.PlateNo or AccidentProof.CollidingParts_Onself.Unclear)
    on("/stub/accident/{}/unidentify", (r, p) -> {
      Store.Case c = Store.accidents.get(p[0]);
      if (c == null) return notFound("accident");
      if (!Arrays.asList("Identifing", "Identify", "Unidentify").contains(s(c.accident, "status"))) return conflict(c);
      JsonArray errors = new JsonArray();
      JsonElement body = r.text().startsWith("{") ? r.json() : null;
      if (body != null && body.getAsJsonObject().has("errors") && body.getAsJsonObject().get("errors").isJsonArray()) {
        for (JsonObject e : list(body.getAsJsonObject().getAsJsonArray("errors"))) {
          errors.add(AccidentRoutes.error(s(e, "name"), empty(s(e, "message")) ? describe(s(e, "name")) : s(e, "message")));
        }
      } else if (!empty(r.param("errors"))) {
        for (String n : r.param("errors").split(",")) errors.add(AccidentRoutes.error(n.trim(), describe(n.trim())));
      }
      if (errors.size() == 0) return bad("errors missing");
      AccidentRoutes.setStatus(c, "Unidentify");
      c.errors = errors;
      c.message = empty(r.param("message")) ? "事故信息有误，请按提示修改后重新提交" : r.param("message");
      return dump(c);
    });

    // GET /stub/claims: every insurance claim opened by /m/accident/report
    on("/stub/claims", (r, p) -> js(Store.claims));

    // GET /stub/violations: every violation report
    on("/stub/violations", (r, p) -> js(Store.violations.values()));

    // POST /stub/violation/{id}/reply reply=<text>: the back office answers a report (reply set, replied "true",
    // status "Replied")
    on("/stub/violation/{}/reply", (r, p) -> {
      JsonObject v = Store.violations.get(p[0]);
      if (v == null) return notFound("violation");
      if (empty(r.param("reply"))) return bad("reply missing");
      v.addProperty("reply", r.param("reply"));
      v.addProperty("replied", "true");
      v.addProperty("status", "Replied");
      return v;
    });

    // POST /stub/version [version] [address] [updateTime] [owner] [comment]: the AppVersion /home/getversion offers
    // (address keeps the served .apk unless given)
    on("/stub/version", (r, p) -> {
      for (String k : new String[] {"version", "address", "updateTime", "owner", "comment"}) {
        if (r.param(k) != null) Store.version.addProperty(k, r.param(k));
      }
      return Store.version;
    });
  }

  static JsonObject dump(Store.Case c) {
    JsonObject d = c.info();
    d.add("errors", c.errors);
    d.addProperty("message", c.message);
    d.addProperty("ownerId", c.ownerId);
    JsonObject codes = new JsonObject();
    JsonArray claims = new JsonArray();
    for (JsonObject l : list(c.litigants)) {
      codes.addProperty(s(l, "id"), Store.litigantCodes.get(s(l, "id")));
      if (AccidentRoutes.claimOf(s(l, "id")) != null) claims.add(AccidentRoutes.claimOf(s(l, "id")));
    }
    d.add("codes", codes);
    d.add("claims", claims);
    return d;
  }

  /** A Chinese message for an error name "<type>.<location>.<info>". */
  static String describe(String name) {
    String[] n = name.split("\\.");
    if (n.length < 2) return name;
    if (n[0].equals("AccidentProof")) {
      String loc = n[1], party = "";
      if (loc.contains("_")) {
        party = AccidentRoutes.party(loc.substring(loc.lastIndexOf('_') + 1));
        loc = loc.substring(0, loc.lastIndexOf('_'));
      }
      String label = Store.label(Store.PROOF_EN, Store.PROOF_CN, loc);
      return party + (label == null ? n[1] : label) + "照片不清晰，请重新拍摄";
    }
    String who = AccidentRoutes.party(n[1]), info = n.length > 2 ? n[2] : "";
    if (info.equals("PlateNo")) return who + "车牌号码有误";
    if (info.equals("Authenticode")) return who + "验证码错误";
    return who + "信息有误(" + info + ")";
  }

  private static BackendServer.Resp notFound(String what) {
    return new BackendServer.Resp(404, obj("error", what + " not found"));
  }

  private static BackendServer.Resp bad(String message) {
    return new BackendServer.Resp(400, obj("error", message));
  }

  private static BackendServer.Resp conflict(Store.Case c) {
    return new BackendServer.Resp(409, obj("error", "not possible in status " + s(c.accident, "status")));
  }
}
