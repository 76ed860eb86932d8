/*
 * Runs an in-memory HTTP JSON service on the loopback address, shared as a single instance per
 * class loader, with its request threads marked daemon. Each endpoint is wrapped by handler, which
 * reads the whole request body, sends the returned JSON with status 200, and turns any thrown
 * exception into status 400 with code 400. A token from login must be sent in the "token" header
 * to init and upload, and tokens are held for as long as the server runs. Uploads are appended
 * under a lock on their list, and uploads() hands back a copy so callers can read it while more
 * requests arrive.
 */
package com.weltazo.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.weltazo.constant.SdkConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the analytics server that com.weltazo talks to (SdkConfig's URLs), which cannot be had.
 * A plain JDK HTTP server on 127.0.0.1 and a free port, keeping everything in memory:
 * /v1/login gives a token to any non-empty access_key/secret_key pair, /v1/init opens a session
 * (session_id, server_time in ms) for a valid token, /v1/location answers the caller's IP with the
 * country/province/city of the first matching prefix added through addPlace (error 1003 otherwise),
 * /v1/upload checks the token, decodes the body by its "encode" header (0 plain, 1 gzip, 2 base64)
 * and stores it in {@link #uploads()} for tests and the example.
 * start() also points SdkConfig at it through the system property SdkConfig.HOST_PROPERTY.
 */
public class AnalyticsServer {
    private static AnalyticsServer running;

    /** One received upload: the encode it came with and the decoded PostDateModel JSON. */
    public static class Upload {
        public final int encode;
        public final JSONObject body;

        Upload(int encode, JSONObject body) {
            this.encode = encode;
            this.body = body;
        }

        /** The event JSON strings of "data", parsed. */
        public List<JSONObject> events() {
            List<JSONObject> events = new ArrayList<JSONObject>();
            JSONArray data = body.getJSONArray("data");
            for (int i = 0; data != null && i < data.size(); i++) {
                events.add(JSON.parseObject(data.getString(i)));
            }
            return events;
        }
    }

    private final HttpServer server;
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private final Map<String, String[]> places = new ConcurrentHashMap<String, String[]>();
    private final List<Upload> uploads = new ArrayList<Upload>();

    private AnalyticsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "analytics-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/v1/login", handler(this::login));
        server.createContext("/v1/init", handler(this::init));
        server.createContext("/v1/location", handler(this::location));
        server.createContext("/v1/upload", handler(this::upload));
        server.start();
    }

    /** Starts the server once per class loader and points SdkConfig's host at it. */
    public static synchronized AnalyticsServer start() throws IOException {
        if (running == null) {
            running = new AnalyticsServer();
        }
        System.setProperty(SdkConfig.HOST_PROPERTY, "http://127.0.0.1:" + running.server.getAddress().getPort());
        return running;
    }

    /** Callers whose IP starts with ipPrefix are located at this place. */
    public void addPlace(String ipPrefix, String country, String province, String city) {
        places.put(ipPrefix, new String[]{country, province, city});
    }

    public void removePlace(String ipPrefix) {
        places.remove(ipPrefix);
    }

    public List<Upload> uploads() {
        synchronized (uploads) {
            return new ArrayList<Upload>(uploads);
        }
    }

    /** All events received so far, in order. */
    public List<JSONObject> events() {
        List<JSONObject> events = new ArrayList<JSONObject>();
        for (Upload upload : uploads()) {
            events.addAll(upload.events());
        }
        return events;
    }

    public void clear() {
        synchronized (uploads) {
            uploads.clear();
        }
    }

    private interface Answer {
        JSONObject answer(HttpExchange exchange, byte[] body) throws IOException;
    }

    private HttpHandler handler(Answer answer) {
        return exchange -> {
            byte[] reply;
            int status = 200;
            try {
                reply = answer.answer(exchange, readAll(exchange.getRequestBody())).toJSONString()
                        .getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                status = 400;
                reply = result(400, "bad request: " + e).toJSONString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        };
    }

    private JSONObject login(HttpExchange exchange, byte[] body) {
        JSONObject request = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        String accessKey = request.getString("access_key");
        String secretKey = request.getString("secret_key");
        if (accessKey == null || accessKey.isEmpty() || secretKey == null || secretKey.isEmpty()) {
            return result(1001, "access_key 或 secret_key 为空");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, accessKey);
        JSONObject data = new JSONObject();
        data.put("token", token);
        data.put("expire", System.currentTimeMillis() + 24 * 3600 * 1000L);
        return result(0, "ok").fluentPut("data", data);
    }

    private JSONObject init(HttpExchange exchange, byte[] body) {
        String token = exchange.getRequestHeaders().getFirst("token");
        if (token == null || !tokens.containsKey(token)) {
            return result(1002, "token 无效");
        }
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, token);
        JSONObject data = new JSONObject();
        data.put("session_id", sessionId);
        data.put("server_time", System.currentTimeMillis());
        return result(0, "ok").fluentPut("data", data);
    }

    private JSONObject location(HttpExchange exchange, byte[] body) {
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        String[] place = null;
        for (Map.Entry<String, String[]> entry : places.entrySet()) {
            if (ip.startsWith(entry.getKey())) {
                place = entry.getValue();
            }
        }
        if (place == null) {
            return result(1003, "无法定位 " + ip);
        }
        JSONObject data = new JSONObject();
        data.put("country", place[0]);
        data.put("province", place[1]);
        data.put("city", place[2]);
        data.put("IP", ip);
        return result(0, "ok").fluentPut("data", data);
    }

    private JSONObject upload(HttpExchange exchange, byte[] body) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("token");
        if (token == null || !tokens.containsKey(token)) {
            return result(1002, "token 无效");
        }
        String encodeHeader = exchange.getRequestHeaders().getFirst("encode");
        int encode = encodeHeader == null ? 0 : Integer.parseInt(encodeHeader);
        if (encode == 1) {
            body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
        } else if (encode == 2) {
            body = Base64.getDecoder().decode(body);
        }
        JSONObject model = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        synchronized (uploads) {
            uploads.add(new Upload(encode, model));
        }
        System.out.println("analytics server <- " + model.getJSONArray("data").size() + " event(s): "
                + model.getJSONArray("data"));
        return result(0, "ok");
    }

    private static JSONObject result(int code, String msg) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", msg);
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
