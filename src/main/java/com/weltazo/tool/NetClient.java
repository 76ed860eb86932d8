/*
 * Builds the request bodies for the data server and sends them through HttpUtil2, so every network
 * result reaches the caller's NetListener on the main thread. login posts the stored key pair, and
 * fetchLocation is a plain GET. init and upload add token and session_id headers taken from
 * GamerCenter state; these are left out while that state is null. upload encodes the JSON as gzip,
 * Base64 or raw text according to SdkConfig.encode, and tells the server which one through an
 * encode header.
 */
package com.weltazo.tool;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.weltazo.constant.SdkConfig;
import com.weltazo.inf.NetListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

/**
 * 数据服务器接口：登录、初始化会话、定位、上传数据
 */
public class NetClient {
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** 用 GamerCenter 的 access_key / secret_key 登录，data 为 token */
    public static void login(NetListener listener) {
        JSONObject body = new JSONObject();
        body.put("access_key", GamerCenter.access_key);
        body.put("secret_key", GamerCenter.secret_key);
        body.put("appId", Gamer.gameAppId);
        HttpUtil2.post(SdkConfig.getLoginUrl(), null, JSON_TYPE, body.toJSONString().getBytes(UTF_8), listener);
    }

    /** 登录之后取 session_id 和服务器时间 */
    public static void init(NetListener listener) {
        JSONObject body = new JSONObject();
        body.put("appId", Gamer.gameAppId);
        // Without a stored context the deviceId key is still put, with a null value; fastjson's
        // toJSONString leaves null-valued keys out by default.
        body.put("deviceId", GamerCenter.context == null ? null : DeviceUtil.getIMEI(GamerCenter.context));
        HttpUtil2.post(SdkConfig.getInitUrl(), authHeaders(), JSON_TYPE, body.toJSONString().getBytes(UTF_8), listener);
    }

    /** 按请求方的 IP 取国家、省、市 */
    public static void fetchLocation(NetListener listener) {
        HttpUtil2.get(SdkConfig.getLocationUrl(), listener);
    }

    /** 上传一批数据，按 SdkConfig.encode 编码 */
    public static void upload(String json, NetListener listener) {
        HashMap<String, String> headers = authHeaders();
        // encode is read once, so the header, the body transformation and the content type all use
        // the same value.
        int encode = SdkConfig.encode;
        headers.put("encode", String.valueOf(encode));
        byte[] body = json.getBytes(UTF_8);
        try {
            // 1 gzips the UTF-8 bytes, 2 Base64-encodes them on one line with no line breaks, and
            // any other value sends them unchanged. Closing the gzip stream before toByteArray is
            // what writes the gzip trailer into out.
            if (encode == 1) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(out);
                gzip.write(body);
                gzip.close();
                body = out.toByteArray();
            } else if (encode == 2) {
                body = Base64.encode(body, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            // An encoding error is reported straight to the listener on the calling thread, not
            // through the main looper, and nothing is sent.
            listener.onFailure(SdkConfig.getUploadUrl(), e);
            return;
        }
        // Only encode 0 is labelled JSON. Every other value, including an unknown one whose body
        // went out unchanged, is sent as octet-stream.
        HttpUtil2.post(SdkConfig.getUploadUrl(), headers, encode == 0 ? JSON_TYPE : "application/octet-stream", body, listener);
    }

    /**
     * Returns a new mutable map on each call so upload can add its encode header. A missing token
     * model or session leaves a null value, which HttpUtil2.post skips.
     */
    private static HashMap<String, String> authHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("token", GamerCenter.tokenModel == null ? null : GamerCenter.tokenModel.getToken());
        headers.put("session_id", GamerCenter.session);
        return headers;
    }
}
