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
      for (Store.Case c : Store.accidents.values()) a.add(c.info());
      return a;
    });

    // GET /stub/accident/{id}: the stored {accident, proofs, litigants}
    on("/stub/accident/{}", (r, p) -> {
      Store.Case c = Store.accidents.get(p[0]);
      return c == null ? notFound("accident") : c.info();
    });

    // POST /stub/accident/{id}/accept [message=...]: the proofs are accepted (status Accepted)
    on("/stub/accident/{}/accept", (r, p) -> {
      Store.Case c = Store.accidents.get(p[0]);
      if (c == null) return notFound("accident");
      if (!Arrays.asList("Accepting", "Unaccepted", "Accepted").contains(s(c.accident, "status"))) return conflict(c);
      AccidentRoutes.setStatus(c, "Accepted");
      c.accident.addProperty("acceptTime", now());
      c.message = r.param("message");
      return c.info();
    });

    // POST /stub/accident/{id}/reject proofs=<name>,<name>... [message=...]: status Unaccepted with
    // errors AccidentProof.<name>.Unclear (name = the proof/template name, e.g. CollidingParts_SecondMan)
    on("/stub/accident/{}/reject", (r, p) -> {
      Store.Case c = Store.accidents.get(p[0]);
      if (c == null) return notFound("accident");
      if (!Arrays.asList("Accepting", "Unaccepted", "Accepted").contains(s(c.accident, "status"))) return conflict(c);
      if (empty(r.param("proofs"))) return bad("proofs missing");
      AccidentRoutes.setStatus(c, "Unaccepted");
      for (String name : r.param("proofs").split(",")) {
        String n = "AccidentProof." + name.trim() + ".Unclear";
        c.errors.add(AccidentRoutes.error(n, describe(n)));
      }
      c.message = r.param("message");
      return c.info();
    });

    // POST /stub/accident/{id}/identify Onself=<Full|Major|Minor|Same|Not> SecondMan=... ThreeMan=...
    // [message=<police message>]: status Identify, each named party's responsibleType set
    on("/stub/accident/{}/identify", (r, p) -> {
      Store.Case c = Store.accidents.get(p[0]);
      if (c == null) return notFound("accident");
      if (!Arrays.asList("Identifing", "Identify", "Unidentify").contains(s(c.accident, "status"))) return conflict(c);
      List<String> allowed = Arrays.asList(Store.RESPONSIBLE_EN);
      for (JsonObject l : list(c.litigants)) {
        String v = r.param(s(l, "litigantType"));
        if (v == null) v = s(l, "responsibleType");
        if (!allowed.contains(v)) return bad("responsibleType of " + s(l, "litigantType") + " must be one of " + allowed);
      }
      for (JsonObject l : list(c.litigants)) {
        String v = r.param(s(l, "litigantType"));
        if (v != null) l.addProperty("responsibleType", v);
      }
      AccidentRoutes.setStatus(c, "Identify");
      c.accident.addProperty("identificationTime", now());
      c.message = r.param("message");
      return c.info();
    });

    // POST /stub/accident/{id}/unidentify errors=<name>,<name>... [message=...]: status Unidentify with those errors
    // (names "<type>.<location>.<info>", e.g. Litigant.SecondMan.PlateNo or AccidentProof.CollidingParts_Onself.Unclear)
    on("/stub/accident/{}/unidentify", (r, p) -> {
      Store.Case c = Store.accidents.get(p[0]);
      if (c == null) return notFound("accident");
      if (!Arrays.asList("Identifing", "Identify", "Unidentify").contains(s(c.accident, "status"))) return conflict(c);
      JsonArray errors = new JsonArray();
      if (!empty(r.param("errors"))) {
        for (String n : r.param("errors").split(",")) errors.add(AccidentRoutes.error(n.trim(), describe(n.trim())));
      }
      if (errors.size() == 0) return bad("errors missing");
      AccidentRoutes.setStatus(c, "Unidentify");
      c.errors = errors;
      c.message = r.param("message");
      return c.info();
    });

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

    // POST /stub/fail path=<prefix> [mode=drop]: later requests whose path starts with the prefix get no reply (drop:
    // the connection is closed) or the reply {hasError: true, message}; without a path every request is served again
    on("/stub/fail", (r, p) -> {
      Store.failMode = r.param("mode");
      Store.failPath = empty(r.param("path")) ? null : r.param("path");
      return obj("path", String.valueOf(Store.failPath), "mode", String.valueOf(Store.failMode));
    });

    // POST /stub/version [version] [comment]: the AppVersion /home/getversion offers
    on("/stub/version", (r, p) -> {
      for (String k : new String[] {"version", "comment"}) {
        if (r.param(k) != null) Store.version.addProperty(k, r.param(k));
      }
      return Store.version;
    });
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
