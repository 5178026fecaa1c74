// Stand-in for the app's backend server (http://traffic-app.example), used by the tests and the start command.
// Accounts: OAuth tokens (password and third-party), register, SMS codes, password and user-name changes,
// the current user, user update, avatar upload, driving licence.
package stubserver;

import static stubserver.BackendServer.empty;
import static stubserver.BackendServer.fail;
import static stubserver.BackendServer.newCode;
import static stubserver.BackendServer.newToken;
import static stubserver.BackendServer.obj;
import static stubserver.BackendServer.ok;
import static stubserver.BackendServer.on;
import static stubserver.BackendServer.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

final class AccountRoutes {
  private AccountRoutes() {}

  static void install() {
    // form: client_id, client_secret, grant_type=password, username, password, optional deviceToken
    on("/oauth/token", (r, p) -> {
      if (!"password".equals(r.param("grant_type"))) {
        return new BackendServer.Resp(400, obj("error", "unsupported_grant_type",
            "error_description", "Unsupported grant type: " + r.param("grant_type")));
      }
      JsonObject u = Store.userByName(r.param("username"));
      if (u == null || r.param("password") == null || !r.param("password").equals(s(u, "password"))) {
        return new BackendServer.Resp(400, obj("error", "invalid_grant", "error_description", "Bad credentials"));
      }
      if (!empty(r.param("deviceToken"))) u.addProperty("deviceToken", r.param("deviceToken"));
      return tokenReply(u);
    });

    // ?openid&access_token&client_id&client_secret&userType; a linked openid logs in, an unknown one gets a new user id
    on("/oauth2/{}/token", (r, p) -> {
      String openid = r.q("openid");
      if (empty(openid)) return new BackendServer.Resp(400, obj("error", "invalid_request", "error_description", "openid missing"));
      String key = p[0] + ":" + openid;
      String uid = Store.thirdLinks.get(key);
      if (uid != null && Store.users.containsKey(uid)) {
        JsonObject t = tokenReply(Store.users.get(uid));
        t.addProperty("expires_in", String.valueOf(t.get("expires_in").getAsInt()));
        t.add("user", Store.users.get(uid));
        t.addProperty("isNewUser", false);
        return t;
      }
      String newId = null;
      for (Map.Entry<String, String> e : Store.pendingThird.entrySet()) if (e.getValue().equals(key)) newId = e.getKey();
      if (newId == null) {
        newId = Store.id("T");
        Store.pendingThird.put(newId, key);
      }
      String userType = empty(r.q("userType")) ? "Police" : r.q("userType");
      return obj("access_token", null, "token_type", "bearer", "refresh_token", null, "expires_in", null, "scope", null,
          "user", obj("id", newId, "userName", null, "name", null, "sex", "Unknown", "phone", null, "password", null,
              "photo", null, "userType", userType), "isNewUser", true);
    });

    on("/oauth2/revoke-token", (r, p) -> {
      boolean revoked = false;
      for (String t : r.tokens()) revoked |= Store.tokens.remove(t) != null;
      return ok(revoked);
    });

    // User JSON {user:{id?,userType,userName,phone,password,...}, authenticode, vehicles:[...], driverlicense:{...}}
    on("/appuser/register", (r, p) -> {
      JsonObject body = r.jsonObj();
      JsonObject info = body.has("user") && body.get("user").isJsonObject() ? body.getAsJsonObject("user") : new JsonObject();
      String userName = s(info, "userName"), phone = empty(s(info, "phone")) ? userName : s(info, "phone");
      if (empty(userName) || empty(s(info, "password"))) return fail("用户名或密码为空", false);
      if (Store.userByName(userName) != null) return fail("该手机号已注册", false);
      String code = Store.sms.get(phone);
      if (code == null || !code.equals(s(body, "authenticode"))) return fail("验证码错误", false);
      String id = s(info, "id");
      String link = id == null ? null : Store.pendingThird.remove(id);
      if (id != null && (link == null || Store.users.containsKey(id))) id = null;
      JsonArray vs = body.has("vehicles") && body.get("vehicles").isJsonArray() ? body.getAsJsonArray("vehicles") : new JsonArray();
      JsonObject lic = body.has("driverlicense") && body.get("driverlicense").isJsonObject() ? body.getAsJsonObject("driverlicense") : null;
      JsonObject u = Store.createUser(id, info, vs, lic);
      if (link != null) Store.thirdLinks.put(link, s(u, "id"));
      ChatAccounts.ensure(s(u, "userName"), s(u, "password"));
      JsonObject rep = ok(true);
      rep.addProperty("message", "注册成功");
      rep.addProperty("tag", s(u, "id"));
      return rep;
    });

    on("/appuser/existsByName/{}", (r, p) -> ok(Store.userByName(p[0]) != null));

    // sends a new code to the phone; read it with GET /stub/sms/{phone}
    on("/message/send/{}", (r, p) -> {
      if (!p[0].matches("1\\d{10}")) return fail("手机号码格式不正确", false);
      String code = newCode();
      Store.sms.put(p[0], code);
      // No text message is sent from here: the code is only printed to standard output and kept in
      // Store.sms, while the real backend delivers it to the phone by SMS.
      System.out.println("backend stand-in: SMS to " + p[0] + ": " + code);
      return ok(true);
    });

    on("/message/verif/{}/{}", (r, p) -> ok(p[1].equals(Store.sms.get(p[0]))));

    // form: username, password, authenticode (the last code sent to that phone)
    on("/appuser/change/password", (r, p) -> {
      JsonObject u = Store.userByName(r.param("username"));
      if (u == null) return fail("用户不存在", false);
      String code = Store.sms.get(s(u, "phone"));
      if (code == null) code = Store.sms.get(s(u, "userName"));
      if (code == null || !code.equals(r.param("authenticode"))) return fail("验证码错误", false);
      if (empty(r.param("password"))) return fail("密码不能为空", false);
      String old = s(u, "password");
      u.addProperty("password", r.param("password"));
      ChatAccounts.changePassword(s(u, "userName"), old, r.param("password"));
      return ok(true);
    });

    on("/m/appuser/current", (r, p) -> Store.fullUser(r.user));

    // ?id&username&code: the code is the last one sent to the new user name (a phone number)
    on("/m/appuser/changeUserName", (r, p) -> {
      JsonObject u = empty(r.q("id")) ? r.user : Store.users.get(r.q("id"));
      String name = r.q("username");
      if (u == null) return fail("用户不存在", false);
      if (empty(name)) return fail("用户名不能为空", false);
      if (Store.userByName(name) != null) return fail("该手机号已注册", false);
      if (Store.sms.get(name) == null || !Store.sms.get(name).equals(r.q("code"))) return fail("验证码错误", false);
      u.addProperty("userName", name);
      u.addProperty("phone", name);
      ChatAccounts.ensure(name, s(u, "password"));
      return ok(true);
    });

    // UserInfo JSON; name, sex, phone and photo are taken (user name and password have their own endpoints)
    on("/m/appuser/update", (r, p) -> {
      JsonObject in = r.jsonObj();
      String id = s(in, "id");
      if (id != null && !id.equals(s(r.user, "id"))) return fail("只能修改本人信息", false);
      for (String k : new String[] {"name", "sex", "phone", "photo"}) {
        if (in.has(k) && !in.get(k).isJsonNull()) r.user.add(k, in.get(k));
      }
      return ok(true);
    });

    // multipart part "file" (avatar.jpg); result = the photo URL
    on("/m/appuser/upload/{}", (r, p) -> {
      JsonObject u = Store.users.get(p[0]);
      if (u == null) return fail("用户不存在", null);
      if (r.files().isEmpty()) return fail("没有上传文件", null);
      BackendServer.Part f = r.files().get(0);
      String url = Store.saveFile(f.filename, f.type, f.data);
      u.addProperty("photo", url);
      return ok(url);
    });

    // UserDriverLicense JSON; saved for appUserId (default: the token's user)
    on("/m/userdriverlicense/save", (r, p) -> {
      JsonObject in = r.jsonObj();
      String uid = empty(s(in, "appUserId")) ? s(r.user, "id") : s(in, "appUserId");
      if (!Store.users.containsKey(uid)) return fail("用户不存在", false);
      JsonObject rep = ok(true);
      rep.addProperty("tag", s(Store.saveLicence(uid, in), "id"));
      return rep;
    });
  }

  static JsonObject tokenReply(JsonObject u) {
    String token = newToken();
    Store.tokens.put(token, s(u, "id"));
    return obj("access_token", token, "token_type", "bearer", "refresh_token", newToken(), "expires_in", 43199,
        "scope", "read write");
  }
}
