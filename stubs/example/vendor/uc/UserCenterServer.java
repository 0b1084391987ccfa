// Stand-in for the vendor's user-centre server (outside code that can't be had): HTTP on 127.0.0.1:80 and HTTPS on
// 127.0.0.1:443 for uc.vendor.example and qpuc.vendor.example (same data). Every answer is computed from the request
// and the in-memory state: accounts, tokens, bound phones, SMS codes, ret codes, role data, orders, devices seen.
package example.vendor.uc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UserCenterServer {

    /** The key string that SGHttpLoginManager.init passes to AES.decrypt, as written there. */
    private static final String INIT_KEY = "AES_RESPONSE_KEY_PLACEHOLDER";
    /** App config: server-side constants (help contact, float-menu buttons). */
    private static final String HELP_CONTACT = "客服邮箱：service@uc.vendor.example";
    private static final String FLOAT_CONFIG = "1234";
    /** The app key issued to the game (its SG_APPKEY); init refuses any other. */
    private static final String APP_KEY = "elberexpets";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static boolean started;
    private static int nextMid = 10001;
    private static final Map<String, Account> accounts = new HashMap<String, Account>();
    /** "mobile|slot" → the code sent; a slot is the SMS type (phone-change codes share slot "o"). */
    private static final Map<String, String> codes = new HashMap<String, String>();
    /** "mobile|slot" keys whose code passed authSms. */
    private static final Set<String> verified = new HashSet<String>();
    private static final Map<String, String> lastCodes = new HashMap<String, String>();
    private static final Map<String, Account> retCodes = new HashMap<String, Account>();
    private static final Map<String, JSONObject> roles = new HashMap<String, JSONObject>();
    private static final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
    private static final Set<String> devices = new HashSet<String>();

    private static class Account {
        String username, pwd, mid, token, mobile = "";
    }

    /** Binds HTTP (80) and, when -Dtls.keystore is set, HTTPS (443) on 127.0.0.1; later calls do nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            HttpHandler handler = new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    try {
                        serve(ex);
                    } catch (Exception e) {
                        e.printStackTrace();
                        reply(ex, 500, "text/plain;charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
                    } finally {
                        ex.close();
                    }
                }
            };
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", handler);
            String keystore = System.getProperty("tls.keystore");
            if (keystore != null) {
                char[] pass = "changeit".toCharArray();
                KeyStore store = KeyStore.getInstance("PKCS12");
                InputStream in = new FileInputStream(keystore);
                store.load(in, pass);
                in.close();
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(store, pass);
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(kmf.getKeyManagers(), null, null);
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ctx));
                https.createContext("/", handler);
                https.start();
            }
            http.start();
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("user-centre stand-in failed to start", e);
        }
    }

    /** The last SMS code sent to that phone, null when none. */
    public static synchronized String lastSmsCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** JSON text of the order kept under that id (app_order_id from order_log, sdk_order_id from events), or null. */
    public static synchronized String order(String id) {
        JSONObject o = orders.get(id);
        return o == null ? null : o.toString();
    }

    /** JSON text of the role data last reported for that mid, or null. */
    public static synchronized String role(String mid) {
        JSONObject r = roles.get(mid);
        return r == null ? null : r.toString();
    }

    /** Forgets every account, code, device, role and order (mids keep counting). */
    public static synchronized void reset() {
        accounts.clear();
        codes.clear();
        verified.clear();
        lastCodes.clear();
        retCodes.clear();
        roles.clear();
        orders.clear();
        devices.clear();
    }

    private static synchronized void serve(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        Map<String, String> p = body(new String(readAll(ex.getRequestBody()), "UTF-8").trim());
        String s = query.get("s");
        JSONObject answer;
        if ("/api.php".equals(path) && "sns/index".equals(s) && "GET".equals(ex.getRequestMethod())) {
            // sns_url points here: the forum page that SGForumActivity loads.
            reply(ex, 200, "text/html;charset=utf-8", page("游戏论坛", "欢迎来到游戏论坛"));
            return;
        } else if ("/api.php".equals(path)) {
            answer = api(s, p, host);
        } else {
            p.putAll(query);
            answer = orderRoute(path, p);
        }
        System.out.println("[uc] " + ex.getRequestMethod() + " " + path + (s == null ? "" : "?s=" + s)
                + " -> " + answer.optInt("code"));
        if ("index/sInit".equals(s)) {
            reply(ex, 200, "application/octet-stream", encrypt(answer.toString()));
        } else if ("custom/index".equals(s)) {
            reply(ex, 200, "text/html;charset=utf-8", page("联系客服",
                    answer.optInt("code") == 2000 ? HELP_CONTACT : answer.optString("codemsg")));
        } else if (answer.optInt("code") == 404) {
            reply(ex, 404, "application/json;charset=utf-8", answer.toString().getBytes("UTF-8"));
        } else {
            reply(ex, 200, "application/json;charset=utf-8", answer.toString().getBytes("UTF-8"));
        }
    }

    /** The signed SDK requests on /api.php, routed on their "s" parameter. */
    private static JSONObject api(String s, Map<String, String> p, String host) throws Exception {
        if (s == null || !sign(p).equals(p.get("sig"))) {
            return fail(4001, "签名错误");
        }
        String mobile = p.get("mobile");
        String code = p.get("verify_code");
        Account a;
        if (s.equals("index/sInit")) {
            if (!APP_KEY.equals(p.get("appkey"))) {
                return fail(4009, "appkey无效");
            }
            return ok().put("helpdata", new JSONObject().put("contact", HELP_CONTACT))
                    .put("sns_url", "http://" + host + "/api.php?s=sns/index")
                    .put("wx_pay_url", "http://" + host + "/pay/wxPay.php");
        } else if (s.equals("index/sInitIcon")) {
            return ok().put("functiondata", new JSONObject().put("config", FLOAT_CONFIG));
        } else if (s.equals("index/isRegistered")) {
            return devices.contains(p.get("imei")) ? ok() : fail(2001, "新用户");
        } else if (s.equals("index/userReg") || s.equals("index/vLogin")) {
            String name = p.get("username");
            if (find(name) != null) {
                return fail(4004, "账号已存在");
            }
            // Phone register (type "1"): the user name is the phone, whose register code passed authSms.
            boolean byPhone = s.equals("index/userReg") && "1".equals(p.get("type"));
            if (byPhone && !verified.remove(name + "|4")) {
                return fail(4005, "验证码错误");
            }
            a = new Account();
            a.username = name;
            a.pwd = p.get("pwd");
            a.mid = String.valueOf(nextMid++);
            a.mobile = byPhone ? name : "";
            accounts.put(name, a);
            devices.add(p.get("imei"));
            return login(a);
        } else if (s.equals("index/getUser")) {
            a = find(p.get("username"));
            if (a == null) {
                return fail(4002, "账号不存在");
            }
            return a.pwd.equals(p.get("pwd")) ? login(a) : fail(4003, "密码错误");
        } else if (s.equals("index/uPwd")) {
            a = find(p.get("username"));
            if (a == null) {
                return fail(4002, "账号不存在");
            }
            if (!a.pwd.equals(p.get("pwd"))) {
                return fail(4003, "密码错误");
            }
            a.pwd = p.get("new_pwd");
            return okMid(a);
        } else if (s.equals("index/getSms")) {
            // Type "0": bind a phone; "1": unbind the bound phone; "2": find the password by the bound phone.
            a = find(p.get("username"));
            if (a == null) {
                return fail(4002, "账号不存在");
            }
            if ("0".equals(p.get("type"))) {
                if (!a.mobile.isEmpty()) {
                    return fail(4006, "该账号已绑定手机");
                }
                if (find(mobile) != null) {
                    return fail(4006, "该手机号已被绑定");
                }
            } else if (!a.mobile.equals(mobile)) {
                return fail(4007, "手机号与绑定的不一致");
            }
            return sms(mobile, p.get("type"), p.get("type"));
        } else if (s.equals("index/getRegSms")) {
            return find(mobile) != null ? fail(4006, "该手机号已注册") : sms(mobile, p.get("type"), p.get("type"));
        } else if (s.equals("index/getoSms")) {
            // Phone-change codes, checked by authOldMobile / authNewMobile (which send no type).
            return sms(mobile, p.get("type"), "o");
        } else if (s.equals("index/authSms")) {
            String key = mobile + "|" + slot(p.get("type"));
            if (code == null || code.isEmpty() || !code.equals(codes.get(key))) {
                return fail(4005, "验证码错误");
            }
            verified.add(key);
            return ok();
        } else if (s.equals("index/bMobile")) {
            a = find(p.get("username"));
            if (a == null) {
                return fail(4002, "账号不存在");
            }
            if (!a.mobile.isEmpty()) {
                return fail(4006, "该账号已绑定手机");
            }
            if (find(mobile) != null) {
                return fail(4006, "该手机号已被绑定");
            }
            if (!use(mobile, "0", code)) {
                return fail(4005, "验证码错误");
            }
            a.mobile = mobile;
            return okMid(a);
        } else if (s.equals("index/unbMobile")) {
            a = find(p.get("username"));
            if (a == null) {
                return fail(4002, "账号不存在");
            }
            if (!a.mobile.equals(mobile)) {
                return fail(4007, "手机号与绑定的不一致");
            }
            if (!use(mobile, "1", code)) {
                return fail(4005, "验证码错误");
            }
            a.mobile = "";
            return okMid(a);
        } else if (s.equals("index/fPwd")) {
            a = find(p.get("username"));
            if (a == null) {
                return fail(4002, "账号不存在");
            }
            if (!a.mobile.equals(mobile)) {
                return fail(4007, "手机号与绑定的不一致");
            }
            if (!use(mobile, "2", code)) {
                return fail(4005, "验证码错误");
            }
            a.pwd = p.get("pwd");
            return ok();
        } else if (s.equals("index/authOldMobile")) {
            a = bound(mobile);
            if (a == null) {
                return fail(4007, "该手机号未绑定账号");
            }
            if (!use(mobile, "o", code)) {
                return fail(4005, "验证码错误");
            }
            String ret = hex(8);
            retCodes.put(ret, a);
            return ok().put("data", new JSONObject().put("retcode", ret));
        } else if (s.equals("index/authNewMobile")) {
            a = retCodes.get(p.get("ret_code"));
            if (a == null) {
                return fail(4008, "请先验证原手机号");
            }
            if (find(mobile) != null) {
                return fail(4006, "该手机号已被绑定");
            }
            if (!use(mobile, "o", code)) {
                return fail(4005, "验证码错误");
            }
            retCodes.remove(p.get("ret_code"));
            a.mobile = mobile;
            return ok();
        } else if (s.equals("ixdeRia/sCallback")) {
            a = byMid(p.get("mid"));
            if (a == null) {
                return fail(4002, "账号不存在");
            }
            roles.put(a.mid, new JSONObject().put("area", p.get("area")).put("gameid", p.get("gameid"))
                    .put("nickname", p.get("nickname")).put("vip", p.get("vip")));
            System.out.println("[uc] role of " + a.mid + ": " + roles.get(a.mid));
            return ok();
        } else if (s.equals("sns/index")) {
            a = find(p.get("username"));
            if (a == null) {
                return fail(4002, "账号不存在");
            }
            return a.pwd.equals(p.get("pwd")) ? ok() : fail(4003, "密码错误");
        } else if (s.equals("index/sAdv")) {
            System.out.println("[uc] ad event " + p.get("type") + ": " + p.get("data"));
            return ok();
        } else if (s.equals("custom/index")) {
            return ok();
        }
        return fail(404, "接口不存在");
    }

    /** Order log, order events, pay notify and the pay services; orders are kept by their id. */
    private static JSONObject orderRoute(String path, Map<String, String> p) throws Exception {
        boolean event = path.equals("/sdk/order/event.php") || path.equals("/sdk/order/notify.php");
        if (!event && !path.equals("/sdk/pay/order_log.php")
                && !path.equals("/pay/aliPay.php") && !path.equals("/pay/wxPay.php")) {
            return fail(404, "接口不存在");
        }
        String id = p.get(event ? "sdk_order_id" : "app_order_id");
        if (id == null || id.isEmpty()) {
            return fail(4010, "订单号为空");
        }
        JSONObject o = orders.get(id);
        if (o == null && path.endsWith("notify.php")) {
            return fail(4011, "订单不存在");
        }
        if (o == null) {
            o = new JSONObject().put("statuses", new JSONArray());
            orders.put(id, o);
        }
        for (Map.Entry<String, String> e : p.entrySet()) {
            o.put(e.getKey(), e.getValue());
        }
        if (path.endsWith("event.php")) {
            o.getJSONArray("statuses").put(p.get("status"));
        } else if (path.endsWith("notify.php")) {
            o.put("notified", true);
        } else if (path.startsWith("/pay/")) {
            o.put("pay_service", path.substring(5));
        }
        System.out.println("[uc] order " + id + ": " + o);
        return ok().put("order_id", id);
    }

    /** Sends a fresh 6-digit code to the phone: kept under its slot, printed, readable by lastSmsCode. */
    private static JSONObject sms(String mobile, String type, String slot) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(mobile + "|" + slot, code);
        verified.remove(mobile + "|" + slot);
        lastCodes.put(mobile, code);
        System.out.println("[uc] SMS to " + mobile + " (type " + type + "): " + code);
        return ok();
    }

    /** The find-by-account screen verifies the find-password code (sent as type "2") as type "3". */
    private static String slot(String type) {
        return "3".equals(type) ? "2" : type;
    }

    /** Checks and spends the code of that phone and slot. */
    private static boolean use(String mobile, String slot, String code) {
        String key = mobile + "|" + slot;
        if (code == null || code.isEmpty() || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        verified.remove(key);
        return true;
    }

    /** The account with that user name, else the one with that phone bound. */
    private static Account find(String nameOrMobile) {
        Account a = accounts.get(nameOrMobile);
        return a != null ? a : bound(nameOrMobile);
    }

    private static Account bound(String mobile) {
        for (Account a : accounts.values()) {
            if (mobile != null && !mobile.isEmpty() && mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    private static Account byMid(String mid) {
        for (Account a : accounts.values()) {
            if (a.mid.equals(mid)) {
                return a;
            }
        }
        return null;
    }

    private static JSONObject login(Account a) throws Exception {
        a.token = hex(16);
        return ok().put("data", new JSONObject().put("mid", a.mid).put("token", a.token)
                .put("username", a.username).put("mobile", a.mobile));
    }

    private static JSONObject okMid(Account a) throws Exception {
        return ok().put("data", new JSONObject().put("mid", a.mid));
    }

    private static JSONObject ok() {
        return fail(2000, "成功");
    }

    private static JSONObject fail(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("codemsg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lower-case hex MD5 of "k1=v1&k2=v2…" over the fields but "sig", sorted by key. */
    private static String sign(Map<String, String> p) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("sig")) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** AES/ECB/PKCS5Padding with the key bytes zero-padded (or cut) to 16, 24 or 32, as AES.decrypt undoes. */
    private static byte[] encrypt(String text) throws Exception {
        byte[] key = INIT_KEY.getBytes("UTF-8");
        int size = key.length <= 16 ? 16 : (key.length <= 24 ? 24 : 32);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, size), "AES"));
        return cipher.doFinal(text.getBytes("UTF-8"));
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** Sorted fields of a JSON body (null as "") or of form fields. */
    private static Map<String, String> body(String text) throws Exception {
        if (!text.startsWith("{")) {
            return form(text);
        }
        JSONObject o = new JSONObject(text);
        Map<String, String> p = new TreeMap<String, String>();
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String k = keys.next();
            p.put(k, o.isNull(k) ? "" : String.valueOf(o.get(k)));
        }
        return p;
    }

    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> p = new TreeMap<String, String>();
        if (text != null) {
            for (String pair : text.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return p;
    }

    private static byte[] page(String title, String text) throws Exception {
        return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + text + "</p></body></html>").getBytes("UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }
}
