/*
 * Tests HttpClient's asynchronous get, post and postJson and the synchronous
 * HttpUtils.getHttpString against a local JDK HttpServer that echoes what it received. call()
 * fires one request and then polls until its callback stores a result. Each assert then compares
 * one echoed string that shows the method, raw query, body and Content-type, and through them how
 * the parameters were encoded.
 */
package com.obrelin.autochess.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // echoes "METHOD query|body|content-type"; /missing answers 404
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            in.transferTo(body);
            // getRawQuery keeps the percent-encoding as sent; a request without a query prints
            // null, as does an absent Content-type header.
            String reply = ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + "|" + body.toString("UTF-8")
                    + "|" + ex.getRequestHeaders().getFirst("Content-type");
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs one request through HttpClient and waits for its callback on the main looper. */
    private String call(java.util.function.Consumer<HttpClient.HttpCallBack> request) throws Exception {
        // A one-element array lets the anonymous callback store its result; null means no answer
        // yet.
        final String[] result = new String[1];
        request.accept(new HttpClient.HttpCallBack() {
            @Override
            public void onSuccess(String body) {
                result[0] = body;
            }

            @Override
            public void onFailed(int code, String message) {
                result[0] = "failed " + code;
            }
        });
        // At most 200 rounds of 20 ms, about 4 s; the callback is delivered on the main looper, so
        // each round idles it, and null is returned on timeout.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void getPostAndPostJsonReachTheServer() throws Exception {
        ArrayList<BasicNameValuePair> params = new ArrayList<>(Arrays.asList(
                new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "2")));
        HttpClient client = new HttpClient();
        assertEquals("GET a=1&b=2||null", call(cb -> client.get(base + "/q", params, cb)));
        assertEquals("POST null|a=1&b=2|application/x-www-form-urlencoded; charset=UTF-8",
                call(cb -> client.post(base + "/p", params, cb)));
        assertEquals("POST null|{\"k\":\"值\"}|application/json; charset=utf-8",
                call(cb -> client.postJson(base + "/j", "{\"k\":\"值\"}", cb)));
        // The server's 404 reaches onFailed with code 999, not with the HTTP status.
        assertEquals("failed 999", call(cb -> client.get(base + "/missing", params, cb)));
    }

    @Test
    public void paramValuesAreEncodedAndSeparatorsKept() throws Exception {
        ArrayList<BasicNameValuePair> params = new ArrayList<>(Arrays.asList(
                new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "x y&c=值")));
        // The whole value is form-encoded: space to +, & to %26, = to %3D and 值 to its UTF-8
        // bytes, so it cannot split into a new parameter.
        assertEquals("GET a=1&b=x+y%26c%3D%E5%80%BC||null", call(cb -> new HttpClient().get(base + "/q", params, cb)));
        // getHttpString takes a ready query string: & and = stay separators and only the space is
        // encoded, in the URL for GET and in the body for POST.
        assertEquals("GET a=1&b=x+y||null", HttpUtils.getHttpString(base + "/q", "a=1&b=x y", "GET"));
        assertTrue(HttpUtils.getHttpString(base + "/p", "a=1&b=x y", "POST").startsWith("POST null|a=1&b=x+y|"));
    }
}
