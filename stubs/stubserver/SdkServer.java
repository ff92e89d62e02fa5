/*
 * Stand-in for the SDK's own account and pay server (the one LoginAPI and HttpImpl post to),
 * which can't be had. JDK only. Keeps accounts, tokens, sms codes, orders and roles in memory.
 *
 * Requests come as LoginAPI.getHttpParams writes them: form fields game, sign and data;
 * data is the AES hex of the Gson map (getGoogleHttpParams: plain JSON), sign is rebuilt here.
 * Answers: {"code":200,"data":{...}} or {"code":n,"message":"..."}; code 400: login no longer valid.
 * Sms codes are printed on stdout.
 *
 * Run:  javac -d /tmp/server-out stubs/stubserver/*.java && java -cp /tmp/server-out stubserver.SdkServer [port]
 * Tests: SdkServer s = SdkServer.start(18080); ... s.lastCode(phone); ... s.stop();
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SdkServer {

    /** The game id and key of the SDK's settings (yooxun_game_id, yooxun_game_key). */
    static final String GAME = "10086";
    static final String KEY = "b7e1c2d94f3a8e6051d2c7a9f4e8b3d6";

    static final int SMS_WAIT = 60;                          // seconds, answered as data.time
    static final long CODE_LIFE = 10 * 60 * 1000L;
    static final long TOKEN_LIFE = 7 * 24 * 3600 * 1000L;

    // What the server tells the SDK (/api and login answers)
    private final String title = "Raldator";
    private final String serviceAccount = "raldator_service";
    private final String servicePhone = "0800-000-000";
    private final List<String> line = Arrays.asList("@raldator");
    private final List<String> facebook = Arrays.asList("fb.me/raldator");
    private final List<String> email = Arrays.asList("service@raldator.example");
    private final String protocol = "登入即表示您同意《服務條款》與《隱私政策》。";
    private final String notice = "<b>公告</b><br>伺服器維護時間：每週二 02:00-04:00";
    private int version = 0;
    private int force = 0;
    private String edition = "";
    private String download = "";

    private static final String[][] GIFTS = {
            // id, name, info, content
            {"1", "新手禮包", "新手專屬", "金幣 x1000、體力藥水 x5"},
            {"2", "每日禮包", "每日可領", "金幣 x200"},
            {"3", "社群禮包", "關注粉絲專頁", "鑽石 x50"},
    };

    private static class Account {
        String uid, name, pass, phone, nick, third;
        boolean guest;
        String cardName, cardNo;
        int vip, yz;
        String yztime = "";
        final Map<String, Map<String, String>> roles = new LinkedHashMap<>();
        final Map<String, String> giftCodes = new HashMap<>();
    }

    private static class Order {
        String id, uid, money, product, cpOrder, server, tradeNo;
        int state;
    }

    private final HttpServer http;
    private final int port;
    private final Map<String, Account> accounts = new LinkedHashMap<>();   // by uid
    private final Map<String, Object[]> tokens = new HashMap<>();           // token -> {uid, expiry}
    private final Map<String, Object[]> codes = new HashMap<>();            // type:phone -> {code, expiry}
    private final Map<String, String> lastCodes = new HashMap<>();          // phone -> code
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Random random = new Random();
    private int nextUid = 100001;
    private int nextOrder = 1;

    private SdkServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = http.getAddress().getPort();
        http.createContext("/", this::handle);
    }

    public static SdkServer start(int port) throws IOException {
        SdkServer s = new SdkServer(port);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last sms code made for this phone number (any type), or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** The newest game release that login answers announce (version 0: none). */
    public synchronized void setRelease(int version, int force, String edition, String download) {
        this.version = version;
        this.force = force;
        this.edition = edition;
        this.download = download;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("SdkServer on http://127.0.0.1:" + port);
    }

    // ------------------------------------------------------------------ http

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + port);
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        try {
            if ("POST".equals(ex.getRequestMethod())) {
                Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                body = Json.write(api(path, base, form));
            } else {
                type = "text/html; charset=utf-8";
                body = page(path, parseForm(ex.getRequestURI().getRawQuery()));
                if (body == null) {
                    status = 404;
                    body = html("404", "沒有這個頁面");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = Json.write(fail(500, "伺服器錯誤"));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    // ------------------------------------------------------------------ requests

    private Map<String, Object> api(String path, String base, Map<String, String> form) {
        String game = form.get("game");
        String raw = form.get("data");
        if (!GAME.equals(game)) return fail(300, "未知的遊戲 " + game);
        if (raw == null) return fail(401, "請求資料錯誤");
        Map<String, String> data;
        try {
            if (raw.trim().startsWith("{")) {
                data = Json.readFlat(raw);
            } else {
                String plain = decrypt(raw, md5(KEY), md5(GAME).substring(8, 24));
                if (plain == null) return fail(401, "請求資料錯誤");
                data = Json.readFlat(plain);
            }
        } catch (IllegalArgumentException e) {
            return fail(401, "請求資料錯誤");
        }
        // The sign's action is the path, or the whole address for the notify url callbacks.
        if (!signOk(form.get("sign"), data, game, path) && !signOk(form.get("sign"), data, game, base + path)) {
            return fail(401, "簽名錯誤");
        }
        synchronized (this) {
            return dispatch(path, base, data);
        }
    }

    private static boolean signOk(String sign, Map<String, String> data, String game, String action) {
        final boolean up;
        try {
            up = Integer.parseInt(data.get("rand")) % 2 == 0;
        } catch (NumberFormatException e) {
            return false;
        }
        Map<String, String> map = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return up ? a.compareTo(b) : b.compareTo(a);
            }
        });
        map.putAll(data);
        map.put("key", KEY);
        map.put("game", game);
        map.put("action", action);
        StringBuilder sb = new StringBuilder();
        for (String v : map.values()) sb.append(v);
        String b64 = Base64.getEncoder().encodeToString(sb.toString().getBytes(StandardCharsets.UTF_8));
        return md5(b64).equalsIgnoreCase(sign);
    }

    private Map<String, Object> dispatch(String path, String base, Map<String, String> d) {
        switch (path) {
            case "/api": {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("url", base);
                m.put("name", title + "@" + serviceAccount + "@" + servicePhone);
                m.put("line", line);
                m.put("facebook", facebook);
                m.put("email", email);
                m.put("protocol", protocol);
                return ok(m);
            }
            case "/register": {
                String user = d.get("user"), pass = d.get("pass");
                if (empty(user) || empty(pass)) return fail(300, "賬號和密碼不能為空");
                if (!pass.equals(d.get("verify"))) return fail(300, "兩次輸入的密碼不一致");
                if (byName(user) != null || byPhone(user) != null) return fail(300, "該賬號已被註冊");
                Account a = newAccount(user);
                a.pass = pass;
                return login(a, d);
            }
            case "/login": {
                String user = d.get("user");
                Account a = byName(user);
                if (a == null) a = byPhone(user);
                if (a == null || a.pass == null || !a.pass.equals(d.get("pass"))) return fail(300, "賬號或密碼錯誤");
                return login(a, d);
            }
            case "/token": {
                Account a = session(d);
                if (a == null) return expired();
                return login(a, d);
            }
            case "/tourist": {
                Account a = newAccount(null);
                a.name = a.nick = "guest" + a.uid;
                a.guest = true;
                return login(a, d);
            }
            case "/loginthird": {
                String type = d.get("login_type"), openid = d.get("openid_login_type");
                if (empty(type) || empty(openid)) return fail(300, "第三方登錄資料不全");
                String third = type + ":" + openid;
                Account a = null;
                for (Account x : accounts.values()) if (third.equals(x.third)) a = x;
                if (a == null) {
                    a = newAccount(null);
                    a.name = a.nick = type + "_" + a.uid;
                    a.third = third;
                }
                return login(a, d);
            }
            case "/sms":
                return sms(d);
            case "/mobile": {
                String phone = d.get("user");
                if (empty(phone)) return fail(300, "請輸入手機號碼");
                if (!useCode("login", phone, d.get("code"))) return fail(300, "驗證碼錯誤或已過期");
                Account a = byPhone(phone);
                if (a == null) {
                    a = newAccount(phone);
                    a.phone = phone;
                }
                return login(a, d);
            }
            case "/resets": {
                String user = d.get("user");
                Account a = byPhone(user);
                if (a == null) a = byName(user);
                if (a == null) return fail(300, "賬號不存在");
                if (a.phone == null) return fail(300, "該賬號未綁定手機");
                if (empty(d.get("pass"))) return fail(300, "密碼不能為空");
                if (!useCode("reset", a.phone, d.get("code"))) return fail(300, "驗證碼錯誤或已過期");
                a.pass = d.get("pass");
                return ok(new LinkedHashMap<String, Object>());
            }
            case "/bind": {
                Account me = session(d);
                if (me == null) return expired();
                String phone = d.get("user");
                Account other = byPhone(phone);
                if (other != null && other != me) return fail(300, "該手機號已綁定其他賬號");
                if (!useCode("bind", phone, d.get("code"))) return fail(300, "驗證碼錯誤或已過期");
                me.phone = phone;
                return ok(new LinkedHashMap<String, Object>());
            }
            case "/card": {
                Account me = session(d);
                if (me == null) return expired();
                if (empty(d.get("name")) || empty(d.get("card"))) return fail(300, "姓名和身份證號不能為空");
                me.cardName = d.get("name");
                me.cardNo = d.get("card");
                return ok(new LinkedHashMap<String, Object>());
            }
            case "/package": {
                Account me = session(d);
                if (me == null) return expired();
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("vip", me.vip);
                user.put("yz", me.yz);
                user.put("yztime", me.yztime);
                List<Object> list = new ArrayList<>();
                for (String[] g : GIFTS) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", g[0]);
                    m.put("name", g[1]);
                    m.put("info", g[2]);
                    list.add(m);
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("user", user);
                m.put("gift", list);
                return ok(m);
            }
            case "/gift": {
                Account me = session(d);
                if (me == null) return expired();
                String[] gift = null;
                for (String[] g : GIFTS) if (g[0].equals(d.get("id"))) gift = g;
                if (gift == null) return fail(300, "禮包不存在");
                String code = me.giftCodes.get(gift[0]);
                if (code == null) {
                    code = "G" + me.uid + gift[0] + Integer.toHexString(0x10000 + random.nextInt(0xf0000)).toUpperCase();
                    me.giftCodes.put(gift[0], code);
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("content", gift[3]);
                m.put("explain", "在遊戲設定中輸入兌換碼領取「" + gift[1] + "」");
                m.put("code", code);
                return ok(m);
            }
            case "/website": {
                Account me = session(d);
                if (me == null) return expired();
                String url = base + "/user.html?uid=" + me.uid;
                if (!empty(d.get("type"))) url += "&type=" + enc(d.get("type"));
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("url", url);
                return ok(m);
            }
            case "/pay": {
                Account me = session(d);
                if (me == null) return expired();
                Map<String, Object> m = new LinkedHashMap<>();
                if (me.cardNo == null) {
                    m.put("auth", 2);
                    return ok(m);
                }
                Order o = new Order();
                o.id = String.format("R%d%06d", System.currentTimeMillis() / 1000, nextOrder++);
                o.uid = me.uid;
                o.money = d.get("money");
                o.product = d.get("changeid");
                o.cpOrder = d.get("order");
                o.server = d.get("server");
                orders.put(o.id, o);
                m.put("auth", 0);
                m.put("order", o.id);
                m.put("notify_url", base);
                return ok(m);
            }
            case "/pay/order":
                return order(d, d.get("order"), false);
            case "/callbacks/gopay/type/orders.html":
            case "/callback/gopay/type/orders.html":
                return order(d, d.get("orderno"), true);
            case "/role": {
                Account me = session(d);
                if (me == null) return expired();
                Map<String, String> role = new LinkedHashMap<>();
                for (String k : new String[]{"name", "server", "level", "gid", "area"}) role.put(k, d.get(k));
                me.roles.put(d.get("gid") + "@" + d.get("server"), role);
                return ok(new LinkedHashMap<String, Object>());
            }
            default:
                return fail(404, "未知的請求 " + path);
        }
    }

    private Map<String, Object> sms(Map<String, String> d) {
        String phone = d.get("user"), type = d.get("type");
        if (empty(phone)) return fail(300, "請輸入手機號碼");
        String target = phone;
        if ("verify".equals(type)) {
            Account a = byPhone(phone);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("type", a == null ? "register" : a.pass != null ? "pwd" : "code");
            return ok(m);
        } else if ("reset".equals(type)) {
            Account a = byPhone(phone);
            if (a == null) a = byName(phone);
            if (a == null) return fail(300, "賬號不存在");
            if (a.phone == null) return fail(300, "該賬號未綁定手機");
            target = a.phone;
        } else if ("bind".equals(type)) {
            Account me = session(d);
            if (me == null) return expired();
            Account other = byPhone(phone);
            if (other != null && other != me) return fail(300, "該手機號已綁定其他賬號");
        } else if (!"login".equals(type)) {
            return fail(300, "未知的驗證碼類型");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(type + ":" + target, new Object[]{code, System.currentTimeMillis() + CODE_LIFE});
        lastCodes.put(target, code);
        System.out.println("[sms] +" + d.get("sms_area") + " " + target + " " + type + " code " + code);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("time", SMS_WAIT);
        return ok(m);
    }

    private Map<String, Object> order(Map<String, String> d, String id, boolean paid) {
        Account me = session(d);
        if (me == null) return expired();
        Order o = id == null ? null : orders.get(id);
        if (o == null || !o.uid.equals(me.uid)) return fail(300, "訂單不存在");
        if (paid) {
            o.state = 1;
            o.tradeNo = d.get("trade_no");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("order", o.id);
        m.put("state", o.state);
        return ok(m);
    }

    /** A login answer, as LoginAPI.JsonLogin reads it. */
    private Map<String, Object> login(Account a, Map<String, String> d) {
        String device = d.get("device") == null ? "" : d.get("device");
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = hex(b);
        tokens.put(token, new Object[]{a.uid, System.currentTimeMillis() + TOKEN_LIFE});
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", a.uid);
        info.put("token", token);
        info.put("nick", a.nick);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", a.uid);
        m.put("nick", a.nick);
        m.put("token", encrypt(token, reverse(md5(GAME + device)), reverse(md5(KEY)).substring(12, 28)));
        m.put("notice", notice);
        m.put("tips", "歡迎回來，" + a.nick);
        m.put("vip", a.vip);
        m.put("yz", a.yz);
        m.put("yztime", a.yztime);
        m.put("edition", edition);
        m.put("version", version);
        m.put("force", force);
        m.put("download", download);
        m.put("auth", a.guest && a.phone == null ? 1 : 0);
        m.put("info", info);
        return ok(m);
    }

    /** The account of the request's uid and token, or null when the token is unknown or old. */
    private Account session(Map<String, String> d) {
        String token = d.get("token");
        Object[] s = token == null ? null : tokens.get(token);
        if (s == null) return null;
        if ((Long) s[1] < System.currentTimeMillis()) {
            tokens.remove(token);
            return null;
        }
        return s[0].equals(d.get("uid")) ? accounts.get(d.get("uid")) : null;
    }

    private boolean useCode(String type, String phone, String code) {
        Object[] c = codes.get(type + ":" + phone);
        if (c == null || code == null || !c[0].equals(code) || (Long) c[1] < System.currentTimeMillis()) return false;
        codes.remove(type + ":" + phone);
        return true;
    }

    private Account newAccount(String name) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.name = name;
        a.nick = name;
        accounts.put(a.uid, a);
        return a;
    }

    private Account byName(String name) {
        if (empty(name)) return null;
        for (Account a : accounts.values()) if (name.equals(a.name)) return a;
        return null;
    }

    private Account byPhone(String phone) {
        if (empty(phone)) return null;
        for (Account a : accounts.values()) if (phone.equals(a.phone)) return a;
        return null;
    }

    private static Map<String, Object> ok(Map<String, Object> data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 200);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> fail(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        return m;
    }

    private static Map<String, Object> expired() {
        return fail(400, "登錄已失效，請重新登錄");
    }

    // ------------------------------------------------------------------ pages

    private synchronized String page(String path, Map<String, String> q) {
        switch (path) {
            case "/service.html":
                return html("服務條款", "使用本遊戲服務即表示您同意遵守本條款。客服：" + servicePhone);
            case "/registerProtocol.html":
                return html("用戶註冊協議", protocol);
            case "/policy.html":
                return html("隱私政策", "我們只為提供遊戲服務而使用您的資料。");
            case "/user.html": {
                Account a = accounts.get(q.get("uid"));
                if (a == null) return html("用戶中心", "用戶不存在");
                return html("用戶中心", "帳號：" + esc(a.nick) + "<br>UID：" + a.uid
                        + "<br>手機：" + (a.phone == null
                        ? "未綁定 <a href=\"javascript:androidObject.bindphone('')\">綁定手機</a>" : esc(a.phone))
                        + "<br>實名：" + (a.cardNo == null ? "未認證" : "已認證")
                        + (q.get("type") == null ? "" : "<br>" + esc(q.get("type"))));
            }
            default:
                return null;
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + body + "</p></body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ crypto, as the SDK's ApiCrypter and MD5Util

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String encrypt(String text, String key, String iv) {
        try {
            return hex(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    static String decrypt(String hex, String key, String iv) {
        try {
            byte[] b = new byte[hex.length() / 2];
            for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(b), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return c;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static String reverse(String s) {
        return new StringBuilder(s).reverse().toString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }
}
