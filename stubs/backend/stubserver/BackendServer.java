// Stand-in for the app's backend server (http://traffic-app.example), used by the tests and the start command.
// Core: start, routing, body parsing (JSON, urlencoded, multipart), token auth, stored files.
// Areas: AccountRoutes, HomeRoutes, AccidentRoutes, QueryRoutes; stub-only endpoints (/stub/...) in StubRoutes.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
  static final String HOST = "traffic-app.example";
  static final String BASE = "http://" + HOST;
  static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
  static final SecureRandom RANDOM = new SecureRandom();

  interface Route {
    Object handle(Req r, String[] p) throws Exception;
  }

  private static final Map<Pattern, Route> ROUTES = new LinkedHashMap<>();
  private static BackendServer instance;

  static {
    Store.reset();
    AccountRoutes.install();
    HomeRoutes.install();
    AccidentRoutes.install();
    QueryRoutes.install();
    StubRoutes.install();
  }

  private final HttpServer server;

  /**
   * Starts the server once (binds traffic-app.example:80 as the JVM resolves it); later calls return it. When the
   * address is already served by this stand-in loaded by another class loader (e.g. another Robolectric sandbox),
   * the instance returned only forwards reset() to it over HTTP.
   */
  public static synchronized BackendServer start() {
    if (instance == null) {
      try {
        instance = new BackendServer();
      } catch (BindException e) {
        if (call("GET", "/stub/bugs") != 200) throw new UncheckedIOException(e);
        instance = new BackendServer(null);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return instance;
  }

  /** Clears every stored record back to the seed data. */
  public static synchronized void reset() {
    if (instance != null && instance.server == null) {
      if (call("POST", "/stub/reset") != 200) throw new IllegalStateException("backend stand-in did not reset");
    } else {
      Store.reset();
    }
  }

  private static int call(String method, String path) {
    try {
      HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
      c.setRequestMethod(method);
      c.setConnectTimeout(3000);
      c.setReadTimeout(10000);
      int code = c.getResponseCode();
      InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
      if (in != null) readAll(in);
      return code;
    } catch (IOException e) {
      return -1;
    }
  }

  private BackendServer(Void remote) {
    server = null;
  }

  private BackendServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 64);
    ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
      Thread t = new Thread(r, "backend-stub");
      t.setDaemon(true);
      return t;
    });
    server.setExecutor(pool);
    server.createContext("/", this::handle);
    server.start();
    ChatAccounts.ensure("imuser", "imuser");
    synchronized (Store.LOCK) {
      for (JsonObject u : Store.users.values()) {
        ChatAccounts.ensure(s(u, "userName"), s(u, "password"));
      }
    }
  }

  static void on(String path, Route route) {
    StringBuilder re = new StringBuilder();
    String[] bits = path.split("\\{\\}", -1);
    for (int i = 0; i < bits.length; i++) {
      if (i > 0) re.append("([^/]+)");
      if (!bits[i].isEmpty()) re.append(Pattern.quote(bits[i]));
    }
    ROUTES.put(Pattern.compile(re.toString()), route);
  }

  private void handle(HttpExchange ex) {
    try {
      Resp out;
      String fail = Store.failPath;
      try {
        if (fail != null && ex.getRequestURI().getPath().startsWith(fail)) {
          if ("drop".equals(Store.failMode)) return; // closed below with no reply
          out = new Resp(200, obj("hasError", true, "message", "服务器繁忙，请稍后重试"));
        } else {
          out = toResp(dispatch(new Req(ex)));
        }
      } catch (JsonSyntaxException | IllegalStateException | NumberFormatException | UnsupportedOperationException e) {
        out = new Resp(400, obj("hasError", true, "message", "请求数据格式错误: " + e.getMessage()));
      } catch (Exception e) {
        e.printStackTrace();
        out = new Resp(500, obj("hasError", true, "message", String.valueOf(e)));
      }
      ex.getResponseHeaders().set("Content-Type", out.type);
      ex.sendResponseHeaders(out.status, out.data.length == 0 ? -1 : out.data.length);
      ex.getResponseBody().write(out.data);
    } catch (IOException e) {
      System.err.println("backend stand-in: " + e);
    } finally {
      ex.close();
    }
  }

  private Object dispatch(Req r) throws Exception {
    if (r.path.startsWith("/files/")) {
      synchronized (Store.LOCK) {
        Store.StoredFile f = Store.files.get(r.path.substring(7));
        return f == null ? new Resp(404, obj("error", "Not Found")) : new Resp(200, f.type, f.data);
      }
    }
    for (Map.Entry<Pattern, Route> e : ROUTES.entrySet()) {
      Matcher m = e.getKey().matcher(r.path);
      if (!m.matches()) continue;
      String[] p = new String[m.groupCount()];
      for (int i = 0; i < p.length; i++) p[i] = m.group(i + 1);
      synchronized (Store.LOCK) {
        r.user = Store.userByToken(r.tokens());
        if (r.path.startsWith("/m/") && r.user == null) {
          return new Resp(401, obj("error", "unauthorized", "error_description", "Full authentication is required to access this resource"));
        }
        return e.getValue().handle(r, p);
      }
    }
    return new Resp(404, obj("error", "Not Found", "path", r.path));
  }

  private static Resp toResp(Object o) {
    if (o instanceof Resp) return (Resp) o;
    if (o instanceof String) return new Resp(200, "text/plain;charset=UTF-8", ((String) o).getBytes(StandardCharsets.UTF_8));
    return new Resp(200, (JsonElement) o);
  }

  /** A reply with its own status and type. */
  static final class Resp {
    final int status;
    final String type;
    final byte[] data;

    Resp(int status, String type, byte[] data) {
      this.status = status;
      this.type = type;
      this.data = data;
    }

    Resp(int status, JsonElement json) {
      this(status, "application/json;charset=UTF-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }
  }

  /** One part of a multipart body. */
  static final class Part {
    String name, filename, type;
    byte[] data;

    String text() {
      return new String(data, StandardCharsets.UTF_8);
    }
  }

  /** One request: decoded path and query, raw body, and the body parsed on demand as the endpoint needs. */
  static final class Req {
    final HttpExchange ex;
    final String method, path;
    final Map<String, String> query;
    final byte[] body;
    JsonObject user;
    private List<Part> parts;
    private Map<String, String> fields;

    Req(HttpExchange ex) throws IOException {
      this.ex = ex;
      method = ex.getRequestMethod();
      URI u = ex.getRequestURI();
      // "//attachment/upload" parses as an authority: take the raw request target up to the query instead
      String raw = u.getScheme() != null ? u.getRawPath() : u.toString().replaceFirst("[?#].*$", "");
      String p = decode(raw, false).replaceAll("/{2,}", "/");
      path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
      query = parseForm(u.getRawQuery());
      body = readAll(ex.getRequestBody());
    }

    List<String> headers(String name) {
      List<String> v = ex.getRequestHeaders().get(name);
      return v == null ? Collections.<String>emptyList() : v;
    }

    /** Every token candidate: Authorization (Bearer) and x-auth-token headers, any number of each. */
    List<String> tokens() {
      List<String> out = new ArrayList<>();
      for (String h : headers("Authorization")) {
        for (String v : h.split(",")) {
          v = v.trim();
          if (v.regionMatches(true, 0, "Bearer ", 0, 7)) v = v.substring(7).trim();
          if (!v.isEmpty()) out.add(v);
        }
      }
      for (String h : headers("x-auth-token")) {
        for (String v : h.split(",")) if (!v.trim().isEmpty()) out.add(v.trim());
      }
      return out;
    }

    String q(String k) {
      return query.get(k);
    }

    String text() {
      return new String(body, StandardCharsets.UTF_8).trim();
    }

    JsonElement json() {
      String t = text();
      return t.isEmpty() ? JsonNull.INSTANCE : new JsonParser().parse(t);
    }

    JsonObject jsonObj() {
      JsonElement e = json();
      if (!e.isJsonObject()) throw new IllegalStateException("JSON object expected");
      return e.getAsJsonObject();
    }

    boolean isMultipart() {
      return body.length > 2 && body[0] == '-' && body[1] == '-';
    }

    List<Part> parts() {
      if (parts == null) parts = isMultipart() ? multipart(body, headers("Content-Type")) : new ArrayList<Part>();
      return parts;
    }

    List<Part> files() {
      List<Part> out = new ArrayList<>();
      for (Part p : parts()) if (p.filename != null) out.add(p);
      return out;
    }

    /** Text fields of the body, whatever its form: multipart, a JSON object, or urlencoded. */
    Map<String, String> fields() {
      if (fields != null) return fields;
      fields = new LinkedHashMap<>();
      String t = text();
      if (isMultipart()) {
        for (Part p : parts()) if (p.filename == null && !fields.containsKey(p.name)) fields.put(p.name, p.text());
      } else if (t.startsWith("{")) {
        for (Map.Entry<String, JsonElement> e : jsonObj().entrySet()) {
          if (e.getValue().isJsonPrimitive()) fields.put(e.getKey(), e.getValue().getAsString());
        }
      } else {
        fields.putAll(parseForm(new String(body, StandardCharsets.ISO_8859_1)));
      }
      return fields;
    }

    /** A parameter from the query string, else from the body fields. */
    String param(String k) {
      String v = query.get(k);
      return v != null ? v : fields().get(k);
    }
  }

  // ---- parsing helpers ----

  static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    return out.toByteArray();
  }

  /** Percent-decodes as UTF-8; raw bytes that arrived as ISO-8859-1 chars are taken as UTF-8 too. */
  static String decode(String s, boolean plus) {
    if (s == null) return null;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    for (int i = 0; i < s.length(); ) {
      int c = s.codePointAt(i);
      if (c == '%' && i + 2 < s.length()) {
        try {
          b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
          i += 3;
          continue;
        } catch (NumberFormatException ignored) {
          // a lone '%' stays as it is
        }
      }
      if (plus && c == '+') b.write(' ');
      else if (c < 256) b.write(c);
      else {
        byte[] u = new String(Character.toChars(c)).getBytes(StandardCharsets.UTF_8);
        b.write(u, 0, u.length);
      }
      i += Character.charCount(c);
    }
    return new String(b.toByteArray(), StandardCharsets.UTF_8);
  }

  static Map<String, String> parseForm(String s) {
    Map<String, String> m = new LinkedHashMap<>();
    if (s == null || s.isEmpty()) return m;
    for (String kv : s.split("&")) {
      if (kv.isEmpty()) continue;
      int eq = kv.indexOf('=');
      String k = decode(eq < 0 ? kv : kv.substring(0, eq), true);
      if (!m.containsKey(k)) m.put(k, eq < 0 ? "" : decode(kv.substring(eq + 1), true));
    }
    return m;
  }

  private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";,]+)\"?", Pattern.CASE_INSENSITIVE);
  private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
  private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

  /** multipart/form-data: boundary from any Content-Type header, else from the body's first line. */
  static List<Part> multipart(byte[] body, List<String> contentTypes) {
    String boundary = null;
    for (String ct : contentTypes) {
      Matcher m = BOUNDARY.matcher(ct);
      if (m.find()) boundary = m.group(1).trim();
    }
    byte[] crlf = {'\r', '\n'};
    if (boundary == null || indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0) < 0) {
      int e = indexOf(body, crlf, 0);
      if (e < 3) return new ArrayList<>();
      boundary = new String(body, 2, e - 2, StandardCharsets.ISO_8859_1).trim();
    }
    byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    List<Part> parts = new ArrayList<>();
    int pos = indexOf(body, delim, 0);
    while (pos >= 0) {
      int start = pos + delim.length;
      if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
      if (start + 1 < body.length && body[start] == '\r') start += 2;
      int next = indexOf(body, delim, start);
      if (next < 0) break;
      int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
      int hEnd = indexOf(body, new byte[] {'\r', '\n', '\r', '\n'}, start);
      if (hEnd >= 0 && hEnd <= end) {
        Part p = new Part();
        for (String line : new String(body, start, hEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
          int c = line.indexOf(':');
          if (c < 0) continue;
          String h = line.substring(0, c).trim().toLowerCase(), v = line.substring(c + 1).trim();
          if (h.equals("content-disposition")) {
            Matcher m = NAME.matcher(v);
            if (m.find()) p.name = m.group(1);
            m = FILENAME.matcher(v);
            if (m.find()) p.filename = m.group(1);
          } else if (h.equals("content-type")) {
            p.type = v;
          }
        }
        p.data = Arrays.copyOfRange(body, hEnd + 4, Math.max(hEnd + 4, end));
        parts.add(p);
      }
      pos = next;
    }
    return parts;
  }

  static int indexOf(byte[] a, byte[] b, int from) {
    outer:
    for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
      for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
      return i;
    }
    return -1;
  }

  // ---- JSON and reply helpers ----

  static JsonElement js(Object v) {
    if (v == null) return JsonNull.INSTANCE;
    if (v instanceof JsonElement) return (JsonElement) v;
    if (v instanceof String) return new JsonPrimitive((String) v);
    if (v instanceof Number) return new JsonPrimitive((Number) v);
    if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
    if (v instanceof Collection) {
      JsonArray a = new JsonArray();
      for (Object o : (Collection<?>) v) a.add(js(o));
      return a;
    }
    return GSON.toJsonTree(v);
  }

  static JsonObject obj(Object... kv) {
    JsonObject o = new JsonObject();
    for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], js(kv[i + 1]));
    return o;
  }

  /** HttpReply {hasError, result, message, tag, totalCount}. */
  static JsonObject reply(boolean hasError, Object result, String message) {
    return obj("hasError", hasError, "result", result, "message", message, "tag", null, "totalCount", 0);
  }

  static JsonObject ok(Object result) {
    return reply(false, result, "");
  }

  static JsonObject fail(String message, Object result) {
    return reply(true, result, message);
  }

  /** The string value of a member; null when absent, JSON null, or the text "null". */
  static String s(JsonObject o, String k) {
    if (o == null) return null;
    JsonElement e = o.get(k);
    if (e == null || e.isJsonNull()) return null;
    String v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
    return "null".equals(v) ? null : v;
  }

  static boolean bool(JsonObject o, String k) {
    return "true".equalsIgnoreCase(s(o, k));
  }

  static boolean empty(String v) {
    return v == null || v.trim().isEmpty() || "null".equals(v);
  }

  static String now() {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
  }

  static String newCode() {
    return String.format("%06d", RANDOM.nextInt(1000000));
  }

  static String newToken() {
    return java.util.UUID.randomUUID().toString();
  }

  static List<JsonObject> list(JsonArray a) {
    List<JsonObject> out = new ArrayList<>();
    if (a != null) for (JsonElement e : a) if (e.isJsonObject()) out.add(e.getAsJsonObject());
    return out;
  }

  /**
   * One page of a list query. Paging keys are read from "paging" or "trafficNewsPaging": pageSize (default 10) and
   * pageIndex (1-based; 0 counts as 1). Returns an HttpReply with result = the page and totalCount = all items.
   */
  static JsonObject page(List<? extends JsonElement> all, JsonObject query) {
    JsonObject paging = null;
    if (query != null) {
      for (String k : new String[] {"paging", "trafficNewsPaging"}) {
        if (query.get(k) != null && query.get(k).isJsonObject()) paging = query.getAsJsonObject(k);
      }
    }
    int size = 10, index = 1;
    try {
      if (s(paging, "pageSize") != null) size = Math.max(1, Integer.parseInt(s(paging, "pageSize")));
      if (s(paging, "pageIndex") != null) index = Math.max(1, Integer.parseInt(s(paging, "pageIndex")));
    } catch (NumberFormatException ignored) {
      // keep the defaults
    }
    JsonArray result = new JsonArray();
    for (int i = (index - 1) * size; i < Math.min(all.size(), index * size); i++) result.add(all.get(i));
    JsonObject r = ok(result);
    r.addProperty("totalCount", all.size());
    return r;
  }
}
