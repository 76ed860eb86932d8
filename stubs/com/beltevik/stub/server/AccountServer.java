/*
 * Each request goes through handle, which records its path and answers /server/ts and /dict/client
 * without a signature; any exception becomes a 500 reply. All other paths go to signed, which
 * checks the X-AC headers, hands out keys on /keys/v3, and refuses timestamps more than ten
 * minutes from its skewed clock. It then merges the body and query parameters, records the device
 * headers and lets route answer. Signed answers go back sealed with the app's key in the len/res
 * envelope. Request handling and the public store methods all synchronize on the server, so tests
 * can read and change the store while requests are being served.
 */
package com.beltevik.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrelin.wb.util.LYSDKLayoutTool;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor's account server (Constant.httpsHost and Constant.CenterhttpsHost),
 * which cannot be had. A plain server on 127.0.0.1 and a free port (JDK com.sun.net.httpserver)
 * with an in-memory store: accounts, passwords, codes it "sends" (printed and kept, see
 * lastCode), tokens and sessions, per-user settings (age, real-name state, phone, deletion
 * pending, activation needed, devices, pay password, security question), unpaid orders and the pack config. It
 * answers every endpoint the SDK reaches (login, registration, password reset, real name, play
 * time, user centre, orders) and speaks the protocol of
 * usercenter/helper/HttpUtils through the LYSDKLayoutTool stand-in: checks X-AC-SIGN, opens
 * encrypted JSON bodies and answers in the {"len","res"} envelope. The activation whitelist
 * always refuses.
 * start() sets the system properties beltevik.host and beltevik.centerHost to its address.
 */
public class AccountServer {

    private static final String TAG = "[AccountServer] ";
    private static AccountServer sServer;

    /** One account of the store; tests and the example may change the settings. */
    public static class Account {
        public String uid;
        public String name;
        public String password;
        public String phone = "";
        public String email = "";
        public String pid;
        public boolean guest;
        public int age = 30;
        public boolean verified;
        public String realname = "";
        public String idcard = "";
        public boolean cancelPending;
        /** When the pending deletion was requested (epoch ms), as /account/canceled/info answers it. */
        public long cancelRequestTime;
        public boolean needActivation;
        /** A minor's allowed hours [minorMorningTime, minorNightTime) and sync period (s) of /account/remain/play. */
        public int minorMorningTime = 8;
        public int minorNightTime = 22;
        public int minorSyncTime = 60;
        public String payPassword;
        /** Balance in cents. */
        public int money;
        public final Map<String, JSONObject> devices = new HashMap<>();
        public long minorLeftTime = 3600;
        public long guestLeftTime = 3600;
        /** Security question and its answer (none by default). */
        public String question;
        public String answer;
    }

    /** Pack config: the common_config of /Oauth/Pack/detail, one value per key. */
    public final JSONObject commonConfig = new JSONObject(true);
    /** Pack config: the activationMethod of /Oauth/Pack/detail (code 2: code form; code 1: msg is the activation page). */
    public final JSONObject activationMethod = new JSONObject(true);
    /** Pack config: the one-key login key (pnvs_key) of /Oauth/Pack/detail; empty means none. */
    public volatile String pnvsKey = "";
    /** The server clock runs this many ms away from this machine's clock. */
    public volatile long clockSkew;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> keys = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final List<JSONObject> orders = new ArrayList<>();
    /** The device headers of the request being answered. */
    private JSONObject device;

    private AccountServer() throws IOException {
        commonConfig.put("force_realname", 0);
        commonConfig.put("need_bind_phone", 0);
        commonConfig.put("time_limit_guest", 1);
        commonConfig.put("time_limit_minor", 1);
        commonConfig.put("guest_pay", 0);
        commonConfig.put("ip_detection", 0);
        commonConfig.put("guest_login", 1);
        activationMethod.put("activationMethodCode", 2);
        activationMethod.put("title", "账号激活");
        activationMethod.put("msg", "账号 *** 需要激活码才能进入游戏&code&http://bbs.forum.example");
        activationMethod.put("cancel_info", "未激活，无法进入游戏");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        // Started from a daemon thread, the dispatcher thread is a daemon too and never keeps the
        // JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the server once and points the SDK's hosts at it. */
    public static synchronized AccountServer start() {
        if (sServer == null) {
            try {
                sServer = new AccountServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.out.println(TAG + "listening on " + sServer.host());
        }
        System.setProperty("beltevik.host", sServer.host());
        System.setProperty("beltevik.centerHost", sServer.host());
        return sServer;
    }

    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The last code "sent" to a phone number or e-mail address (or of an image code's verifyToken), or null. */
    public synchronized String lastCode(String to) {
        return codes.get(to);
    }

    /** Paths served so far, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The orders created so far (/V201601/Order/game), in order; each keeps its channel and notify_uri. */
    public synchronized List<JSONObject> orders() {
        return new ArrayList<>(orders);
    }

    /** Registers an account as the register endpoints do, and returns it. */
    public synchronized Account register(String name, String password) {
        Account a = new Account();
        a.uid = String.valueOf(100000 + accounts.size() + 1);
        a.name = name;
        a.password = password;
        accounts.put(a.uid, a);
        return a;
    }

    /**
     * Puts an order of the account in the game appId into the store, as the order endpoint does
     * (status 2: paid), for tests and the example; the stand-in itself takes no payment.
     */
    public synchronized JSONObject addOrder(Account a, String appId, String productName, int amount, int status) {
        JSONObject o = new JSONObject(true);
        o.put("id", orders.size() + 1);
        o.put("uid", a.uid);
        o.put("outTradeNo", "T" + now() + (orders.size() + 1));
        o.put("productName", productName);
        o.put("amount", amount);
        o.put("status", status);
        o.put("gameName", appId);
        o.put("createTime", now() / 1000);
        o.put("finishTime", status == 2 ? now() / 1000 : 0);
        o.put("payMethod", "alipay");
        o.put("orderType", "game");
        orders.add(o);
        return o;
    }

    /** Ends every session: the tokens given so far are refused from now on. */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    public synchronized Account find(String principal) {
        for (Account a : accounts.values()) {
            if (principal.equals(a.name) || principal.equals(a.phone) || principal.equals(a.email)
                    || principal.equals(a.pid)) {
                return a;
            }
        }
        return null;
    }

    private long now() {
        return System.currentTimeMillis() + clockSkew;
    }

    /* ------------------------------------------------------------------ transport */

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = read(ex.getRequestBody());
            synchronized (this) {
                requests.add(path);
                if ("/server/ts".equals(path)) {
                    reply(ex, 200, ok(new JSONObject().fluentPut("ts", now())).toJSONString());
                } else if ("/dict/client".equals(path)) {
                    reply(ex, 200, ok(new JSONObject().fluentPut("i18n", Dict.i18n())).toJSONString());
                } else {
                    signed(ex, path, body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, err(500, String.valueOf(e)).toJSONString());
        } finally {
            ex.close();
        }
    }

    private void signed(HttpExchange ex, String path, String body) throws IOException {
        String appId = ex.getRequestHeaders().getFirst("X-AC-APP-ID");
        String nonce = ex.getRequestHeaders().getFirst("X-AC-NONCE");
        String ts = ex.getRequestHeaders().getFirst("X-AC-TIMESTAMP");
        String sign = ex.getRequestHeaders().getFirst("X-AC-SIGN");
        if (appId == null || nonce == null || ts == null || sign == null) {
            reply(ex, 401, err(401, "缺少签名").toJSONString());
            return;
        }
        boolean keyRequest = "/keys/v3".equals(path);
        byte[] key = LYSDKLayoutTool.keyOf(keyRequest ? appId : keys.get(appId));
        boolean json = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/json");
        String apiVer = ex.getRequestHeaders().getFirst("X-AC-API-VER");
        String sdkVer = ex.getRequestHeaders().getFirst("X-AC-SDK-VER");
        String signed = json ? body : null;
        boolean good = (keyRequest || keys.containsKey(appId))
                && LYSDKLayoutTool.sign(key, signed, appId, apiVer, sdkVer, nonce, ts).equals(sign);
        // A client that still holds its key may ask for it again, signed with that key.
        if (!good && keyRequest && keys.containsKey(appId)) {
            good = LYSDKLayoutTool.sign(LYSDKLayoutTool.keyOf(keys.get(appId)), signed, appId, apiVer, sdkVer, nonce, ts).equals(sign);
        }
        if (!good) {
            reply(ex, 401, err(401, "签名错误").toJSONString());
            return;
        }
        if (keyRequest) {
            reply(ex, 200, keyReply(appId).toJSONString());
            return;
        }
        JSONObject answer;
        if (Math.abs(Long.parseLong(ts) - now()) > 10 * 60 * 1000L) {
            answer = err(109, "时间不同步");
        } else {
            JSONObject params = new JSONObject();
            if (json) {
                String plain = LYSDKLayoutTool.open(key, URLDecoder.decode(body, "UTF-8"), 0);
                if (plain.isEmpty()) {
                    reply(ex, 400, err(400, "解密失败").toJSONString());
                    return;
                }
                params = JSON.parseObject(plain);
            } else {
                for (String pair : body.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) {
                        params.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                    }
                }
            }
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) {
                        params.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                    }
                }
            }
            device = new JSONObject(true);
            device.put("deviceId", ex.getRequestHeaders().getFirst("X-AC-DEVICE-ID"));
            device.put("deviceName", ex.getRequestHeaders().getFirst("X-AC-DEVICE-NAME"));
            device.put("sysVersion", ex.getRequestHeaders().getFirst("X-AC-SYS-VER"));
            device.put("lastIp", ex.getRemoteAddress().getAddress().getHostAddress());
            device.put("lastLocation", "");
            device.put("lastActiveTime", now() / 1000);
            System.out.println(TAG + ex.getRequestMethod() + " " + path + " " + params);
            answer = route(path, appId, params);
        }
        byte[] plain = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        JSONObject envelope = new JSONObject();
        envelope.put("len", plain.length);
        envelope.put("res", LYSDKLayoutTool.seal(key, plain));
        reply(ex, 200, envelope.toJSONString());
    }

    /** /keys/v3: one key per app id, made on the first request and kept; sent as Base64 of its text. */
    private JSONObject keyReply(String appId) {
        String key = keys.get(appId);
        if (key == null) {
            key = hex(16);
            keys.put(appId, key);
        }
        JSONObject o = new JSONObject();
        o.put("res", LYSDKLayoutTool.encode(key.getBytes(StandardCharsets.UTF_8)));
        o.put("len", key.length());
        return o;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject ok(Object data) {
        JSONObject o = new JSONObject(true);
        o.put("errno", 200);
        o.put("errinfo", "success");
        o.put("data", data == null ? "" : data);
        return o;
    }

    private static JSONObject err(int errno, String info) {
        JSONObject o = new JSONObject(true);
        o.put("errno", errno);
        o.put("errinfo", info);
        o.put("data", "");
        return o;
    }

    /**
     * The reply shape of the user-centre calls: NetworkUtils.isReturnSuc reads code and msg (a
     * missing code counts as success there), some callers read errno first.
     */
    private static JSONObject center(int code, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        o.put("errno", code);
        o.put("errinfo", msg);
        o.put("data", data == null ? "" : data);
        return o;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private String sendCode(String to) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(to, code);
        System.out.println(TAG + "code to " + to + ": " + code);
        return code;
    }

    /** A code is good once: it is forgotten when checked right. */
    private boolean checkCode(String to, String code) {
        if (peekCode(to, code)) {
            codes.remove(to);
            return true;
        }
        return false;
    }

    /** Checks a code and keeps it for the step that uses it. */
    private boolean peekCode(String to, String code) {
        return to != null && code != null && code.equals(codes.get(to));
    }

    private Account byToken(Object token) {
        String uid = token == null ? null : tokens.get(token.toString());
        return uid == null ? null : accounts.get(uid);
    }

    private JSONObject session(Account a) {
        if (device != null && device.getString("deviceId") != null) {
            JSONObject d = (JSONObject) device.clone();
            d.put("id", a.devices.containsKey(d.getString("deviceId"))
                    ? a.devices.get(d.getString("deviceId")).get("id") : a.devices.size() + 1);
            d.put("uid", a.uid);
            a.devices.put(d.getString("deviceId"), d);
        }
        String token = hex(16);
        tokens.put(token, a.uid);
        JSONObject data = new JSONObject(true);
        data.put("access_token", token);
        data.put("app_session", hex(16));
        data.put("uid", a.uid);
        data.put("username", a.name);
        return data;
    }

    private JSONObject userDetail(Account a) {
        JSONObject u = new JSONObject(true);
        u.put("id", a.uid);
        u.put("uid", a.uid);
        u.put("name", a.name);
        u.put("nickname", a.name);
        u.put("phone", a.phone);
        u.put("email", a.email);
        u.put("verify", a.verified ? "1" : "0");
        u.put("age", a.age);
        u.put("isUpgrade", a.guest ? 0 : 1);
        u.put("userType", a.guest ? "GUEST" : "NORMAL");
        return u;
    }

    /* ------------------------------------------------------------------ endpoints */

    private JSONObject route(String path, String appId, JSONObject p) {
        switch (path) {
            case "/Oauth/Pack/detail":
                return packDetail();
            case "/v2/oauth/token":
                return oauthToken(p);
            case "/v2/oauth/session": {
                Account a = byToken(p.get("access_token"));
                if (a == null) {
                    return err(302, "登录已失效，请重新登录");
                }
                if (a.cancelPending) {
                    return err(334, "账号注销中");
                }
                JSONObject data = new JSONObject();
                data.put("app_session", hex(16));
                return ok(data);
            }
            case "/api/user/newquickReg": {
                String pid = p.getString("pid");
                if (pid == null || pid.isEmpty()) {
                    return err(400, "缺少设备标识");
                }
                Account a = find(pid);
                if (a == null) {
                    a = register("guest" + hex(4), null);
                    a.pid = pid;
                    a.guest = true;
                }
                JSONObject data = new JSONObject();
                data.put("is_visitor", a.guest ? 1 : 0);
                data.put("username", a.name);
                return ok(data);
            }
            case "/Oauth/User/detail": {
                Account a = byToken(p.get("access_token"));
                return a == null ? err(303, "登录已失效") : ok(userDetail(a));
            }
            case "/nppa/authentication/query": {
                Account a = byToken(p.get("accessToken"));
                if (a == null) {
                    return err(303, "登录已失效");
                }
                return a.verified ? ok(null) : err(1001, "");
            }
            case "/nppa/authentication": {
                // Real-name submission: a name of 2 or more characters and a valid 18-digit ID
                // number; the age follows from the birth date in it.
                Account a = byToken(p.containsKey("accessToken") ? p.get("accessToken") : p.get("access_token"));
                String name = p.getString("name");
                String id = p.getString("idNum");
                if (a == null) {
                    return err(303, "登录已失效");
                }
                int age = idAge(id);
                if (name == null || name.trim().length() < 2 || age < 0) {
                    return err(1002, "姓名或身份证号不正确");
                }
                a.realname = name.trim();
                a.idcard = id.toUpperCase();
                a.age = age;
                a.verified = true;
                return ok(new JSONObject().fluentPut("age", age));
            }
            case "/account/remain/play": {
                Account a = byToken(p.get("access_token"));
                if (a == null) {
                    return err(303, "登录已失效");
                }
                JSONObject data = new JSONObject(true);
                data.put("clacTime", a.minorLeftTime);
                data.put("leftTime", a.minorLeftTime);
                data.put("morningTime", a.minorMorningTime);
                data.put("nightTime", a.minorNightTime);
                data.put("syncTime", a.minorSyncTime);
                data.put("tipsTime", 600);
                data.put("is_holiday", 0);
                return ok(data);
            }
            case "/account/remain/play/guest": {
                Account a = byToken(p.get("access_token"));
                if (a == null) {
                    return err(303, "登录已失效");
                }
                JSONObject data = new JSONObject(true);
                data.put("leftTime", a.guestLeftTime);
                data.put("tipsTime", 600);
                data.put("syncTime", 60);
                return ok(data);
            }
            case "/account/sync/play":
            case "/account/sync/play/guest": {
                Account a = byToken(p.get("access_token"));
                if (a == null) {
                    return err(303, "登录已失效");
                }
                long left = p.getLongValue("leftTime");
                if (path.endsWith("guest")) {
                    a.guestLeftTime = Math.max(0, Math.min(a.guestLeftTime, left));
                } else {
                    a.minorLeftTime = Math.max(0, Math.min(a.minorLeftTime, left));
                }
                return ok(new JSONObject().fluentPut("server_time", now() / 1000));
            }
            case "/nppa/idle": {
                Account a = byToken(p.get("accessToken"));
                return a == null ? err(303, "登录已失效") : ok(new JSONObject().fluentPut("interval", 60));
            }
            case "/V201601/Sms/login": {
                String mobile = p.getString("mobile");
                if (mobile == null || !mobile.matches("1\\d{10}")) {
                    return err(311, "手机号格式不正确");
                }
                if (p.getBooleanValue("mobile_check") && find(mobile) != null) {
                    return err(312, "手机号已注册");
                }
                sendCode(mobile);
                return ok(null);
            }
            case "/account/code/sms": {
                String phone = p.getString("phone");
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return center(312, "手机号格式不正确", null);
                }
                if ("BIND_PHONE".equals(p.getString("purpose")) && find(phone) != null) {
                    return center(311, "手机号已被使用", null);
                }
                sendCode(phone);
                return center(200, "success", null);
            }
            case "/security/bindMobile.do": {
                Account a = byToken(p.get("accessToken"));
                String phone = p.getString("phoneNum");
                if (a == null) {
                    return center(303, "登录已失效", null);
                }
                if (!checkCode(phone, p.getString("mobileCode"))) {
                    return center(320, "验证码错误", null);
                }
                Account other = find(phone);
                if (other != null && other != a) {
                    return center(313, "手机号已被使用", null);
                }
                a.phone = phone;
                return center(200, "success", null);
            }
            case "/account/updatePassword.do": {
                Account a = byToken(p.get("accessToken"));
                String password = p.getString("password");
                if (a == null) {
                    return center(303, "登录已失效", null);
                }
                if (password == null || password.length() < 6 || password.length() > 16) {
                    return center(321, "密码为6-16位", null);
                }
                a.password = password;
                return center(200, "success", null);
            }
            case "/security/securityHome.do": {
                Account a = byToken(p.get("accessToken"));
                if (a == null) {
                    return center(303, "登录已失效", null);
                }
                JSONObject data = new JSONObject(true);
                data.put("bindEmail", a.email.isEmpty() ? 0 : 1);
                data.put("bindMobile", a.phone.isEmpty() ? 0 : 1);
                data.put("bindQuestion", 0);
                return center(200, "success", data);
            }
            case "/security/verifyMobile.do":
            case "/security/verifyEmail.do": {
                Account a = byToken(p.get("accessToken"));
                if (a == null) {
                    return center(303, "登录已失效", null);
                }
                // Nothing bound: no data, which the pages read as "not bound".
                String bound = path.endsWith("verifyMobile.do") ? a.phone : a.email;
                JSONObject reply = center(200, "success", new JSONObject().fluentPut("mobile", a.phone).fluentPut("email", a.email));
                if (bound.isEmpty()) {
                    reply.remove("data");
                }
                return reply;
            }
            case "/security/getMaskRealname.do": {
                Account a = byToken(p.get("accessToken"));
                if (a == null) {
                    return center(303, "登录已失效", null);
                }
                JSONObject data = new JSONObject(true);
                data.put("verify", a.verified ? 1 : 0);
                data.put("realname", a.verified ? "*" + a.realname.substring(1) : "");
                data.put("idcard", a.verified ? a.idcard.substring(0, 4) + "**********" + a.idcard.substring(14) : "");
                return center(200, "success", data);
            }
            case "/api/verifyUsername": {
                String name = p.getString("username");
                Account a = name == null ? null : find(name);
                return a == null || a.guest ? center(404, "账号不存在", null) : center(200, "success", null);
            }
            case "/api/getQuestionByUsername":
            case "/api/resetpwdByquestion": {
                String name = p.getString("username");
                Account a = name == null ? null : find(name);
                if (a == null || a.question == null) {
                    return center(404, "该账号未设置密保问题", null);
                }
                if (path.endsWith("getQuestionByUsername")) {
                    return center(200, "success", a.question);
                }
                String password = p.getString("password");
                if (!a.answer.equals(p.getString("answer"))) {
                    return center(325, "密保答案错误", null);
                }
                if (password == null || password.length() < 6 || password.length() > 16) {
                    return center(321, "密码为6-16位", null);
                }
                a.password = password;
                return center(200, "success", null);
            }
            case "/V201601/Sms/resetpwd":
            case "/api/sendMailCode": {
                String to = p.containsKey("mobile") ? p.getString("mobile") : p.getString("email");
                Account a = to == null ? null : find(to);
                if (a == null || a.guest) {
                    return center(404, "账号不存在", null);
                }
                sendCode(to);
                return center(200, "success", null);
            }
            case "/V201601/Sms/resetpwdCodeCheck":
            case "/api/verifyMailCode": {
                String to = p.containsKey("mobile") ? p.getString("mobile") : p.getString("email");
                return peekCode(to, p.getString("code")) ? center(200, "success", null) : center(320, "验证码错误", null);
            }
            case "/V201601/User/resetpwd":
            case "/api/resetpwdByEmail": {
                String to = p.containsKey("mobile") ? p.getString("mobile") : p.getString("email");
                String password = p.getString("password");
                Account a = to == null ? null : find(to);
                if (a == null) {
                    return center(404, "账号不存在", null);
                }
                if (password == null || password.length() < 6 || password.length() > 16) {
                    return center(321, "密码为6-16位", null);
                }
                if (!checkCode(to, p.getString("code"))) {
                    return center(320, "验证码错误", null);
                }
                a.password = password;
                return center(200, "success", null);
            }
            case "/account/code/img": {
                // An image code: the digits drawn into a PNG, kept under its verifyToken.
                String token = hex(8);
                String digits = String.valueOf(1000 + random.nextInt(9000));
                codes.put(token, digits);
                System.out.println(TAG + "image code " + token + ": " + digits);
                JSONObject data = new JSONObject(true);
                try {
                    data.put("image", java.util.Base64.getEncoder().encodeToString(Captcha.png(digits)));
                } catch (IOException e) {
                    return err(500, "图片生成失败");
                }
                data.put("verifyToken", token);
                return ok(data);
            }
            case "/v2/register/email-code":
            case "/v2/account/guest/email-code": {
                String email = p.getString("email");
                if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return err(312, "邮箱格式不正确");
                }
                if (!checkCode(p.getString("verifyToken"), p.getString("verifyCode"))) {
                    return err(320, "图形验证码错误");
                }
                if (find(email) != null) {
                    return err(311, "邮箱已被使用");
                }
                sendCode(email);
                return ok(null);
            }
            case "/register/email": {
                String email = p.getString("email");
                String password = p.getString("password");
                if (email == null || find(email) != null) {
                    return err(311, "邮箱已被使用");
                }
                if (password == null || password.length() < 6 || password.length() > 16) {
                    return err(321, "密码为6-16位");
                }
                if (!checkCode(email, p.getString("code"))) {
                    return err(320, "验证码错误");
                }
                register(email, password).email = email;
                return ok(null);
            }
            case "/account/guest/email": {
                // Guest upgrade by e-mail: the guest keeps its uid and becomes a normal account.
                Account a = byToken(p.get("access_token"));
                String email = p.getString("email");
                String password = p.getString("password");
                if (a == null) {
                    return err(303, "登录已失效");
                }
                if (!a.guest) {
                    return err(322, "账号已升级");
                }
                if (password == null || password.length() < 6 || password.length() > 16) {
                    return err(321, "密码为6-16位");
                }
                if (email == null || find(email) != null) {
                    return err(311, "邮箱已被使用");
                }
                if (!checkCode(email, p.getString("code"))) {
                    return err(320, "验证码错误");
                }
                a.guest = false;
                a.email = email;
                a.name = email;
                a.password = password;
                return ok(null);
            }
            case "/api/oauth/sms_code_send": {
                String phone = p.getString("phone");
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return err(312, "手机号格式不正确");
                }
                if (find(phone) != null) {
                    return err(311, "手机号已被使用");
                }
                sendCode(phone);
                return ok(null);
            }
            case "/api/user/bindPhone": {
                // Guest upgrade by phone; "sign" carries {"username","password"} in the store encoding.
                Account a = byToken(p.get("access_token"));
                String phone = p.getString("phone");
                if (a == null) {
                    return err(303, "登录已失效");
                }
                if (phone == null || find(phone) != null) {
                    return err(311, "手机号已被使用");
                }
                if (!checkCode(phone, p.getString("code"))) {
                    return err(320, "验证码错误");
                }
                JSONObject sign = null;
                try {
                    sign = JSON.parseObject(LYSDKLayoutTool.decode(String.valueOf(p.get("sign")), 0));
                } catch (Exception e) {
                    // no name or password given: the phone alone names the account
                }
                a.guest = false;
                a.phone = phone;
                a.name = sign != null && sign.getString("username") != null && !sign.getString("username").isEmpty()
                        ? sign.getString("username") : phone;
                if (sign != null && sign.getString("password") != null && !sign.getString("password").isEmpty()) {
                    a.password = sign.getString("password");
                }
                return ok(null);
            }
            case "/device/list": {
                Account a = byToken(p.get("accessToken"));
                return a == null ? err(303, "登录已失效") : ok(new com.alibaba.fastjson.JSONArray(new ArrayList<Object>(a.devices.values())));
            }
            case "/account/accountHome.do":
            case "/account/payHome.do":
            case "/account/getAccountInformation.do": {
                Account a = byToken(p.get("accessToken"));
                if (a == null) {
                    return center(303, "登录已失效", null);
                }
                JSONObject data = new JSONObject(true);
                data.put("money", String.valueOf(a.money));
                data.put("payPassword", a.payPassword == null ? 0 : 1);
                data.put("username", a.name);
                data.put("nickname", a.name);
                data.put("avatarPath", "");
                return center(200, "success", data);
            }
            case "/account/getOrder.do": {
                Account a = byToken(p.get("accessToken"));
                com.alibaba.fastjson.JSONArray list = new com.alibaba.fastjson.JSONArray();
                for (JSONObject o : orders) {
                    if (a != null && a.uid.equals(o.getString("uid")) && o.getString("gameName").equals(p.getString("appId"))) {
                        JSONObject item = new JSONObject(true);
                        for (String k : new String[]{"id", "createTime", "productName", "amount", "status"}) {
                            item.put(k, o.get(k));
                        }
                        list.add(item);
                    }
                }
                return center(a == null ? 303 : 200, a == null ? "登录已失效" : "success", list);
            }
            case "/account/OrderInformation.do": {
                Account a = byToken(p.get("accessToken"));
                for (JSONObject o : orders) {
                    if (a != null && a.uid.equals(o.getString("uid")) && o.getString("id").equals(p.getString("orderId"))) {
                        return center(200, "success", o);
                    }
                }
                return center(404, "订单不存在", null);
            }
            case "/V201601/Order/game": {
                // An order is created and stays unpaid: there is no pay channel behind the stand-in.
                Account a = byToken(p.get("access_token"));
                if (a == null) {
                    return err(303, "登录已失效");
                }
                int amount;
                try {
                    amount = new java.math.BigDecimal(String.valueOf(p.get("amount"))).intValue();
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                if (amount <= 0 || p.getString("app_order_id") == null) {
                    return err(401, "订单参数错误");
                }
                JSONObject o = new JSONObject(true);
                o.put("id", orders.size() + 1);
                o.put("uid", a.uid);
                o.put("outTradeNo", "T" + now() + (orders.size() + 1));
                o.put("appOrderId", p.getString("app_order_id"));
                o.put("productName", p.getString("product_name"));
                o.put("amount", amount);
                o.put("status", 1);
                o.put("gameName", appId);
                o.put("createTime", now() / 1000);
                o.put("finishTime", 0);
                o.put("payMethod", p.getString("channel"));
                o.put("notifyUri", p.getString("notify_uri"));
                o.put("orderType", "game");
                orders.add(o);
                JSONObject data = new JSONObject(true);
                data.put("out_trade_no", o.getString("outTradeNo"));
                data.put("pay_info", "");
                return ok(data);
            }
            case "/account/updatePayPassword.do":
            case "/verificationController/verifyPayPassword.do":
            case "/verificationController/verificationPassword.do":
            case "/verificationController/isPasswordReset.do": {
                Account a = byToken(p.get("accessToken"));
                if (a == null) {
                    return center(303, "登录已失效", null);
                }
                if (path.endsWith("isPasswordReset.do")) {
                    // 100: the account has no password yet, the page sets one.
                    return a.password == null ? center(100, "", null) : center(200, "success", null);
                }
                if (path.endsWith("updatePayPassword.do")) {
                    String pay = p.getString("payPassword");
                    if (pay == null || !pay.matches("\\d{6}")) {
                        return center(321, "支付密码为6位数字", null);
                    }
                    a.payPassword = pay;
                    return center(200, "success", null);
                }
                boolean right = path.endsWith("verifyPayPassword.do")
                        ? a.payPassword != null && a.payPassword.equals(p.getString("payPassword"))
                        : a.password != null && a.password.equals(p.getString("password"));
                return right ? center(200, "success", null) : center(323, "密码错误", null);
            }
            case "/security/smsPayCode.do":
            case "/verificationController/verifyPayMobileCode.do": {
                Account a = byToken(p.get("accessToken"));
                if (a == null) {
                    return center(303, "登录已失效", null);
                }
                if (a.phone.isEmpty()) {
                    return center(324, "请先绑定手机号", null);
                }
                if (path.endsWith("smsPayCode.do")) {
                    sendCode(a.phone);
                    return center(200, "success", null);
                }
                return checkCode(a.phone, p.getString("mobileCode")) ? center(200, "success", null) : center(320, "验证码错误", null);
            }
            case "/security/smsCode.do":
            case "/security/sendEmail.do":
            case "/security/sendBindEmail.do": {
                Account a = byToken(p.get("accessToken"));
                String to = path.startsWith("/security/smsCode") ? p.getString("phoneNum") : p.getString("email");
                if (a == null) {
                    return center(303, "登录已失效", null);
                }
                Account other = to == null ? null : find(to);
                if (to == null || to.isEmpty() || (other != null && other != a)) {
                    return center(311, "已被其他账号使用", null);
                }
                sendCode(to);
                return center(200, "success", null);
            }
            case "/verificationController/verifyMobileCode.do":
            case "/verificationController/verifyEmailCode.do":
            case "/security/bindEmail.do": {
                Account a = byToken(p.get("accessToken"));
                boolean phone = path.endsWith("verifyMobileCode.do");
                String to = phone ? p.getString("phoneNum") : p.getString("email");
                if (a == null) {
                    return center(303, "登录已失效", null);
                }
                if (!checkCode(to, phone ? p.getString("mobileCode") : p.getString("emailCode"))) {
                    return center(320, "验证码错误", null);
                }
                if (path.endsWith("bindEmail.do")) {
                    a.email = to;
                }
                return center(200, "success", null);
            }
            case "/account/whitelist":
                // The activation whitelist never lets anyone in.
                return err(802, "激活码无效");
            case "/account/canceled/info": {
                String type = p.getString("type");
                String principal = p.getString("principal");
                Account a = "token".equals(type) ? byToken(principal) : (principal == null ? null : find(principal));
                if (a == null || !a.cancelPending) {
                    return err(404, "");
                }
                JSONObject data = new JSONObject();
                data.put("uid", a.uid);
                // When the deletion was requested; LogoutInfo reads epoch ms.
                data.put("cancelTimeUtc", a.cancelRequestTime);
                return ok(data);
            }
            case "/account/recover": {
                Account a = accounts.get(p.getString("uid"));
                if (a == null) {
                    return err(404, "账号不存在");
                }
                a.cancelPending = false;
                return ok(new JSONObject().fluentPut("recover", true));
            }
            default:
                return err(404, "未知接口 " + path);
        }
    }

    /** Age from an 18-digit ID number (checksum of GB 11643), or -1 when it is not valid. */
    private int idAge(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return -1;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
            return -1;
        }
        try {
            java.time.LocalDate birth = java.time.LocalDate.parse(id.substring(6, 14),
                    java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
            java.time.LocalDate today = java.time.Instant.ofEpochMilli(now())
                    .atZone(java.time.ZoneId.systemDefault()).toLocalDate();
            int age = java.time.Period.between(birth, today).getYears();
            return birth.isAfter(today) ? -1 : age;
        } catch (Exception e) {
            return -1;
        }
    }

    private JSONObject packDetail() {
        JSONObject data = new JSONObject(true);
        data.put("bbs", "http://bbs.forum.example");
        data.put("common_config", commonConfig);
        data.put("mainland_ip", true);
        data.put("pnvs_key", pnvsKey);
        data.put("server_time", now() / 1000);
        data.put("realtime", now() / 1000);
        data.put("activationMethod", activationMethod);
        return ok(data);
    }

    /** /v2/oauth/token: user, email and phone (password or code) and guest (device pid). */
    private JSONObject oauthToken(JSONObject p) {
        String type = p.getString("type");
        String principal = p.getString("principal");
        String identity = p.getString("identity");
        if (principal == null || principal.isEmpty() || identity == null || identity.isEmpty()) {
            return err(301, "账号或密码不能为空");
        }
        Account a = find(principal);
        if ("guest".equals(type)) {
            if (a == null || !a.guest || !principal.equals(a.pid)) {
                return err(301, "游客账号不存在");
            }
        } else if ("phone".equals(type)) {
            if (!checkCode(principal, identity)) {
                return err(301, "验证码错误");
            }
            if (a == null) {
                // A phone that logs in with its code for the first time gets an account.
                a = register(principal, null);
                a.phone = principal;
            }
        } else {
            if (a == null && p.getBooleanValue("autoRegister")) {
                a = register(principal, identity);
                if ("email".equals(type)) {
                    a.email = principal;
                }
            }
            if (a == null) {
                return err(301, "账号不存在");
            }
            if (a.password == null || !a.password.equals(identity)) {
                return err(301, "账号或密码错误");
            }
        }
        if (a.cancelPending) {
            return err(334, "账号注销中");
        }
        if (a.needActivation) {
            return err(801, "账号需要激活");
        }
        return ok(session(a));
    }
}
