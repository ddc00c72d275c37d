// Stand-in of the app's backend for local runs and tests: API, asset host and WeChat OAuth on one
// com.sun.net.httpserver server, routed by path only, with all state in memory.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The app's backend stand-in. Paths under /gcapi/ are the API (Retrofit and OkHttp calls alike),
 * /sns/... is WeChat's OAuth, anything else is the asset host (POST / uploads, GET /key serves).
 */
public class StubServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String JSON = "application/json; charset=utf-8";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> settings = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> wxTokens = new ConcurrentHashMap<>();
    private final AtomicLong userIds = new AtomicLong(100000);
    private final SecureRandom random = new SecureRandom();
    /** Feedback, complaints, letters and event logs, as received. */
    final List<JsonObject> records = Collections.synchronizedList(new ArrayList<>());
    final Quizzes quizzes;
    final Moods moods;
    final Ai ai;

    static final class User {
        String id, account = "", nickName, headUrl, brief = "", uniqueId, loginType, thirdId;
        boolean online;

        JsonObject json(Req r) {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("account", account);
            o.addProperty("nickName", nickName);
            o.addProperty("headUrl", r.url(headUrl));
            o.addProperty("brief", brief);
            o.addProperty("uniqueId", uniqueId);
            return o;
        }
    }

    /** One request, with what every handler needs. */
    static final class Req {
        final String method, path, host;
        final Map<String, String> query;
        final Headers headers;
        final byte[] body;

        Req(String method, String path, Map<String, String> query, Headers headers, byte[] body, String host) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.host = host;
        }

        String q(String name) {
            return query.getOrDefault(name, "");
        }

        String header(String name) {
            String v = headers.getFirst(name);
            return v == null ? "" : v.trim();
        }

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        /** An asset key as a URL on this server, as the caller reached it; full URLs pass as they are. */
        String url(String key) {
            return key == null || key.isEmpty() || key.startsWith("http") ? key : "http://" + host + "/" + key;
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub/server/settings.properties")) {
            if (in == null) {
                throw new IOException("settings.properties not on the class path");
            }
            Properties p = new Properties();
            p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
            p.stringPropertyNames().forEach(k -> settings.put(k, p.getProperty(k)));
        }
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        quizzes = new Quizzes();
        moods = new Moods(this);
        ai = new Ai(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.log("started " + s.url());
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stub server: " + e.getMessage(), e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Every line the server has logged so far (requests, SMS codes, stored records). */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** Changes a value of settings.properties for this server (config flags, latest version). */
    public void setSetting(String key, String value) {
        settings.put(key, value);
        log("SETTING " + key + "=" + value);
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8087);
        System.out.println(s.url());
        Thread.currentThread().join();
    }

    void log(String line) {
        log.add(line);
        System.out.println("[stub] " + line);
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String line = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String host = ex.getRequestHeaders().getFirst("Host");
            Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                    query(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders(), body,
                    host == null ? "127.0.0.1:" + http.getAddress().getPort() : host);
            reply = route(r);
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, "500", "服务器错误: " + e);
        }
        log(line + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    static Reply json(int status, JsonElement o) {
        return new Reply(status, JSON, GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    /** Retrofit envelope: code is a string, the message goes under msg and message. */
    static Reply ok(JsonElement data) {
        return envelope("1", "success", data);
    }

    static Reply ok(String data) {
        return ok(data == null ? JsonNull.INSTANCE : new JsonPrimitive(data));
    }

    static Reply fail(String code, String msg) {
        return envelope(code, msg, JsonNull.INSTANCE);
    }

    private static Reply envelope(String code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("message", msg);
        o.add("data", data);
        return json(200, o);
    }

    /** OkHttp envelope (ApiResponse): code is an int, data an object. */
    static Reply apiOk(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("msg", "success");
        o.add("data", data);
        return json(200, o);
    }

    /** No data at all: the app's Gson can't put a JSON null into ApiResponse's JsonObject field. */
    static Reply apiFail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", msg);
        return json(200, o);
    }

    /** The error body the app's Retrofit interceptor turns into ApiException(code, error). */
    static Reply error(int status, String code, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("error", error);
        o.addProperty("requestId", UUID.randomUUID().toString().replace("-", ""));
        return json(status, o);
    }

    static Reply unauthorized() {
        return error(401, "401", "未登录");
    }

    // ---- routing ----

    private Reply route(Req r) throws IOException {
        if (r.path.startsWith("/sns/")) {
            return wechat(r);
        }
        if (!r.path.startsWith("/gcapi/")) {
            return asset(r);
        }
        String api = r.path.substring("/gcapi/".length());
        Reply reply = switch (api) {
            case "app/cfg/init" -> config();
            case "upgrade/check" -> upgrade(r);
            case "log/app/event" -> record(r, "EVENT", null, ok(new JsonObject()));
            case "feedback/post" -> record(r, "FEEDBACK", null, apiOk(new JsonObject()));
            case "file/signature" -> apiOk(signature(r, "upload/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/"));
            case "shiyan/login/sms/verify/code" -> sms(r);
            case "shiyan/login/phone" -> loginPhone(r);
            case "shiyan/user/phone/perfect" -> perfect(r);
            case "shiyan/user/mine/info" -> mine(r);
            case "shiyan/user/mine/update" -> update(r);
            case "shiyan/user/logout", "shiyan/user/cancel" -> logout(r, api.endsWith("cancel"));
            case "shiyan/user/file/signature" -> user(r) == null ? unauthorized()
                    : ok(signature(r, r.q("dirPref").isEmpty() ? "upload/"
                            : r.q("dirPref").endsWith("/") ? r.q("dirPref") : r.q("dirPref") + "/"));
            default -> null;
        };
        if (reply == null && api.startsWith("shiyan/login/third/")) {
            reply = loginThird(r, api.substring("shiyan/login/third/".length()));
        }
        if (reply == null && api.startsWith("quce/")) {
            reply = quizzes.route(r, api);
        }
        if (reply == null && api.startsWith("shiyan/mood/")) {
            reply = moods.route(r, api);
        }
        if (reply == null && (api.startsWith("ai/") || api.equals("shiyan/mood/issue/face/recognize"))) {
            reply = ai.route(r, api);
        }
        return reply != null ? reply : error(404, "404", "接口不存在: " + r.path);
    }

    /** Keeps a posted form (feedback, complaint, letter, event) in {@link #records}, logs it, answers reply. */
    Reply record(Req r, String kind, User u, Reply reply) {
        JsonObject o = r.json();
        o.addProperty("kind", kind);
        if (u != null) {
            o.addProperty("byUser", u.id);
        }
        records.add(o);
        log(kind + " " + GSON.toJson(o));
        return reply;
    }

    // ---- config ----

    String setting(String key) {
        return settings.getOrDefault(key, "");
    }

    private Reply config() {
        JsonObject d = new JsonObject();
        for (String k : new String[]{"reward_ad_show", "allow_skip_reward", "show_reward_analysis",
                "reward_ad_code", "is_upload_oaid"}) {
            d.addProperty(k, setting(k));
        }
        return ok(d);
    }

    private Reply upgrade(Req r) {
        String latest = setting("latest_version");
        JsonObject info = new JsonObject();
        info.addProperty("appVersion", latest);
        info.addProperty("platform", "android");
        info.addProperty("isEnable", Integer.parseInt(setting("latest_is_enable").isEmpty() ? "1" : setting("latest_is_enable")));
        info.addProperty("isForceUpgrade", Integer.parseInt(setting("latest_is_force_upgrade").isEmpty() ? "0" : setting("latest_is_force_upgrade")));
        info.addProperty("upgradeBrief", setting("latest_upgrade_brief"));
        info.addProperty("packageUrl", setting("latest_package_url"));
        JsonObject d = new JsonObject();
        d.addProperty("upgrade", compareVersions(latest, r.q("version")) > 0);
        d.add("newInfo", info);
        return ok(d);
    }

    /** Compares dotted versions number by number ("2.1.10" > "2.1.5"); missing parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(num(i < x.length ? x[i] : ""), num(i < y.length ? y[i] : ""));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int num(String s) {
        String d = s.replaceAll("\\D", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    // ---- users ----

    /** The logged-in user the token header names, or null. The token is the user id. */
    synchronized User user(Req r) {
        User u = users.get(r.header("token"));
        return u != null && u.online ? u : null;
    }

    private Reply sms(Req r) {
        String phone = r.q("phone");
        if (!phone.matches("1\\d{10}")) {
            return fail("4001", "手机号格式错误");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(phone, code);
        log("SMS " + phone + " " + code);
        return ok((String) null);
    }

    /** Checks and uses up the SMS code sent to phone. */
    private boolean checkCode(String phone, String code) {
        return !code.isEmpty() && smsCodes.remove(phone, code);
    }

    private synchronized Reply loginPhone(Req r) {
        JsonObject f = r.json();
        String phone = str(f, "phone"), code = str(f, "verifyCode");
        if (!checkCode(phone, code)) {
            return fail("4006", "验证码错误");
        }
        User u = users.values().stream().filter(x -> x.account.equals(phone)).findFirst().orElse(null);
        if (u == null) {
            u = newUser("识颜用户" + phone.substring(phone.length() - 4), null);
            u.account = phone;
        }
        u.online = true;
        log("LOGIN phone " + phone + " -> " + u.id);
        return ok(u.json(r));
    }

    private synchronized Reply loginThird(Req r, String type) {
        JsonObject f = r.json();
        String thirdId = str(f, "thirdId");
        if (!type.equals("wx") && !type.equals("qq") || thirdId.isEmpty()) {
            return fail("4001", "参数错误");
        }
        User u = users.values().stream().filter(x -> type.equals(x.loginType) && thirdId.equals(x.thirdId))
                .findFirst().orElse(null);
        if (u == null) {
            String nick = str(f, "nickname");
            u = newUser(nick.isEmpty() ? "识颜用户" + thirdId.substring(Math.max(0, thirdId.length() - 4)) : nick,
                    str(f, "headUrl").isEmpty() ? null : str(f, "headUrl"));
            u.loginType = type;
            u.thirdId = thirdId;
        }
        u.online = true;
        log("LOGIN " + type + " " + thirdId + " -> " + u.id);
        return ok(u.json(r));
    }

    private User newUser(String nickName, String headUrl) {
        User u = new User();
        u.id = String.valueOf(userIds.incrementAndGet());
        u.uniqueId = "SY" + u.id;
        u.nickName = nickName;
        u.headUrl = headUrl != null ? headUrl : "img/head-" + u.id + ".png";
        users.put(u.id, u);
        return u;
    }

    private synchronized Reply perfect(Req r) {
        User u = user(r);
        if (u == null) {
            return unauthorized();
        }
        JsonObject f = r.json();
        String phone = str(f, "phone");
        if (!checkCode(phone, str(f, "verifyCode"))) {
            return fail("4006", "验证码错误");
        }
        if (users.values().stream().anyMatch(x -> x != u && x.account.equals(phone))) {
            return fail("4010", "该手机号已绑定");
        }
        u.account = phone;
        log("BIND " + u.id + " " + phone);
        return ok((String) null);
    }

    private Reply mine(Req r) {
        User u = user(r);
        return u == null ? unauthorized() : ok(u.json(r));
    }

    private synchronized Reply update(Req r) {
        User u = user(r);
        if (u == null) {
            return unauthorized();
        }
        JsonObject f = r.json();
        String nick = str(f, "nickname");
        if (nick.isBlank()) {
            return fail("4001", "昵称不能为空");
        }
        u.nickName = nick;
        u.brief = str(f, "brief");
        if (!str(f, "headUrl").isEmpty()) {
            u.headUrl = str(f, "headUrl");
        }
        log("UPDATE " + u.id + " " + GSON.toJson(f));
        return ok((String) null);
    }

    private synchronized Reply logout(Req r, boolean cancel) {
        User u = user(r);
        if (u == null) {
            return unauthorized();
        }
        u.online = false;
        if (cancel) {
            users.remove(u.id);
        }
        log((cancel ? "CANCEL " : "LOGOUT ") + u.id);
        return ok((String) null);
    }

    /** A whole number from text such as "12" or "12.0"; 0 when there is none. */
    static long number(String s) {
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    // ---- WeChat OAuth ----

    private Reply wechat(Req r) {
        String openid;
        switch (r.path) {
            case "/sns/oauth2/access_token":
                if (r.q("code").isEmpty()) {
                    return wxError(40029, "invalid code");
                }
                // Any non-empty code is accepted, any number of times, and the openid is derived
                // from the code's SHA-1, so the same code always gives the same user. WeChat's
                // access_token call also needs appid, secret and grant_type, and takes each code
                // only once, shortly after it is issued.
                openid = "o" + sha1(r.q("code")).substring(0, 27);
                break;
            case "/sns/oauth2/refresh_token":
                // appid and grant_type are neither read nor checked here, unlike WeChat's
                // refresh_token call.
                openid = wxTokens.get("r:" + r.q("refresh_token"));
                if (openid == null) {
                    return wxError(40030, "invalid refresh_token");
                }
                break;
            case "/sns/userinfo":
                openid = wxTokens.get("a:" + r.q("access_token"));
                if (openid == null || !openid.equals(r.q("openid"))) {
                    return wxError(40001, "invalid credential, access_token is invalid or not latest");
                }
                // WeChat's userinfo reply also carries province, city, country and privilege,
                // which this stub leaves out.
                JsonObject u = new JsonObject();
                u.addProperty("openid", openid);
                u.addProperty("nickname", "微信用户" + openid.substring(openid.length() - 4));
                u.addProperty("sex", 0);
                u.addProperty("headimgurl", r.url("img/wx-" + openid + ".png"));
                u.addProperty("unionid", "u" + openid);
                return json(200, u);
            default:
                return wxError(40066, "invalid url");
        }
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        // Tokens kept here never expire, although expires_in says 7200 seconds; WeChat's access
        // tokens stop working after that time.
        wxTokens.put("a:" + access, openid);
        wxTokens.put("r:" + refresh, openid);
        JsonObject t = new JsonObject();
        t.addProperty("access_token", access);
        t.addProperty("expires_in", 7200);
        t.addProperty("refresh_token", refresh);
        t.addProperty("openid", openid);
        t.addProperty("scope", "snsapi_userinfo");
        t.addProperty("unionid", "u" + openid);
        log("WX token " + openid);
        return json(200, t);
    }

    private static Reply wxError(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        return json(200, o);
    }

    static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- asset host ----

    private JsonObject signature(Req r, String dir) {
        long expire = System.currentTimeMillis() / 1000 + 1800;
        // expiration is given in epoch seconds here, while an OSS post policy expects an ISO 8601
        // UTC time.
        String policy = Base64.getEncoder().encodeToString(("{\"expiration\":\"" + expire
                + "\",\"conditions\":[[\"starts-with\",\"$key\",\"" + dir + "\"]]}").getBytes(StandardCharsets.UTF_8));
        JsonObject d = new JsonObject();
        d.addProperty("dir", dir);
        d.addProperty("policy", policy);
        // This is not an OSS signature, which is the Base64 of an HMAC-SHA1 of the policy keyed by
        // the access key secret. Here it is the Base64 of the policy's hex SHA-1, with no key.
        d.addProperty("signature", Base64.getEncoder().encodeToString(sha1(policy).getBytes(StandardCharsets.UTF_8)));
        d.addProperty("accessid", "STUBACCESSKEY");
        d.addProperty("host", "http://" + r.host);
        d.addProperty("expire", String.valueOf(expire));
        return d;
    }

    private Reply asset(Req r) throws IOException {
        // Every method but POST is treated as a read, so a PUT or DELETE is served like a GET; OSS
        // treats those as a write and a delete.
        if (r.method.equals("POST")) {
            return upload(r);
        }
        String key = r.path.substring(1);
        byte[] data = file(key);
        if (data == null) {
            // OSS reports a missing key as a 404 with an XML error whose Code is NoSuchKey; here
            // the body is plain text.
            return new Reply(404, "text/plain; charset=utf-8", ("NoSuchKey " + key).getBytes(StandardCharsets.UTF_8));
        }
        String process = r.q("x-oss-process");
        if (process.isEmpty()) {
            // The type is sniffed from the bytes (PNG, JPEG, otherwise octet-stream), while OSS
            // returns the Content-Type stored with the object.
            return new Reply(200, imageType(data), data);
        }
        BufferedImage img = decode(data);
        if (img == null) {
            return error(400, "400", "不是图片");
        }
        if (process.equals("image/info")) {
            JsonObject o = new JsonObject();
            // OSS's image/info also returns FileSize and Format; only the two sizes are sent here.
            o.add("ImageHeight", value(img.getHeight()));
            o.add("ImageWidth", value(img.getWidth()));
            return json(200, o);
        }
        if (process.startsWith("image/resize")) {
            // Anything not sniffed as PNG is written back as JPEG, with transparency flattened
            // onto white, whereas OSS keeps the source format unless told otherwise.
            byte[] out = encode(resize(img, process), imageType(data).equals("image/png") ? "png" : "jpg");
            return new Reply(200, imageType(out), out);
        }
        // Every other OSS image action, such as crop, rotate, format or watermark, is rejected
        // here.
        return error(400, "400", "不支持的处理: " + process);
    }

    private static JsonObject value(int v) {
        JsonObject o = new JsonObject();
        o.addProperty("value", String.valueOf(v));
        return o;
    }

    /** image/resize,h_150,w_..,m_lfit: fits into the given box keeping the ratio, never enlarging. */
    static BufferedImage resize(BufferedImage img, String process) {
        // m_ and every resize option except w_ and h_ are ignored, so each call acts as lfit
        // without enlarging; OSS also has modes such as fill, pad and fixed, and options such as
        // l_ and p_.
        Matcher w = Pattern.compile("w_(\\d+)").matcher(process), h = Pattern.compile("h_(\\d+)").matcher(process);
        double sw = w.find() ? Double.parseDouble(w.group(1)) / img.getWidth() : Double.MAX_VALUE;
        double sh = h.find() ? Double.parseDouble(h.group(1)) / img.getHeight() : Double.MAX_VALUE;
        double s = Math.min(1, Math.min(sw, sh));
        return Ai.scale(img, Math.max(1, (int) Math.round(img.getWidth() * s)), Math.max(1, (int) Math.round(img.getHeight() * s)));
    }

    private Reply upload(Req r) {
        Map<String, byte[]> parts = multipart(r.body, r.header("Content-Type"));
        String key = text(parts.get("key")).replaceFirst("^/+", "");
        byte[] file = parts.get("file");
        if (key.isEmpty() || file == null) {
            return error(400, "400", "缺少 key 或 file");
        }
        // This only checks that policy, signature and OSSAccessKeyId are present; OSS verifies the
        // signature and rejects an expired policy or a key outside the policy's starts-with
        // prefix.
        if (text(parts.get("policy")).isEmpty() || text(parts.get("signature")).isEmpty()
                || text(parts.get("OSSAccessKeyId")).isEmpty()) {
            return error(403, "403", "签名无效");
        }
        files.put(key, file);
        log("UPLOAD " + key + " " + file.length + " bytes");
        // OSS answers a successful PostObject with 204 unless success_action_status asks for
        // another code; this stub always sends 200 with an empty body.
        return new Reply(200, "text/plain; charset=utf-8", new byte[0]);
    }

    private static String text(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8).trim();
    }

    static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) {
            return parts;
        }
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int headEnd = indexOf(body, blank, start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            Matcher m = name.matcher(new String(body, start, headEnd - start, StandardCharsets.UTF_8));
            if (m.find()) {
                parts.put(m.group(1), Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2)));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A stored file, or for keys under img/ a placeholder made from the name (see {@link Ai#placeholder}). */
    byte[] file(String key) {
        byte[] b = files.get(key);
        // A missing PNG under img/ is drawn on the fly and stored, where OSS would answer 404
        // NoSuchKey.
        if (b == null && key.startsWith("img/") && key.endsWith(".png")) {
            b = encode(Ai.placeholder(key.substring(4, key.length() - 4)), "png");
            files.put(key, b);
        }
        return b;
    }

    /** The stored image a URL points at (by its path, whatever the host), or null. */
    BufferedImage image(String url) {
        try {
            String path = URI.create(url.trim()).getPath();
            byte[] b = path == null || path.length() < 2 ? null : file(path.substring(1));
            return b == null ? null : decode(b);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Writes a new PNG into the store and returns its URL as the caller sees this server. */
    String save(Req r, String name, BufferedImage img) {
        String key = "ai/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + name + "_"
                + UUID.randomUUID().toString().replace("-", "").substring(0, 12) + ".png";
        files.put(key, encode(img, "png"));
        log("WROTE " + key);
        return r.url(key);
    }

    static BufferedImage decode(byte[] b) {
        try {
            return ImageIO.read(new ByteArrayInputStream(b));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static byte[] encode(BufferedImage img, String format) {
        try {
            BufferedImage out = img;
            if (format.equals("jpg") && img.getType() != BufferedImage.TYPE_INT_RGB) {
                out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
                out.createGraphics().drawImage(img, 0, 0, Color.WHITE, null);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(out, format, bytes);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }
}
