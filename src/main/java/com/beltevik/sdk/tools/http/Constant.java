/*
 * Holds global SDK switches and the two server base addresses. A static block picks the addresses
 * when the class loads, based on ServerType, which starts at 0, and set system properties override
 * that choice. A later change to ServerType takes effect only after initUrl runs again. paseError
 * parses a reply and hands any errno to ErrorHandler.
 */
package com.beltevik.sdk.tools.http;

import com.beltevik.sdk.message.ErrorHandler;

import org.json.JSONObject;

/**
 * 服务器地址与 SDK 开关。
 * 地址可由系统属性 beltevik.host（账号服务器）和 beltevik.centerHost（用户中心服务器）指定。
 */
public class Constant {

    // 服务器类型：0 正式，1 沙箱，2 测试
    public static int ServerType = 0;
    // 是否跟随系统语言（setLanguage 后为 false）
    public static boolean ALLOWS_LANGUAGE = true;
    // 是否允许设置海外版（按 IP 判断时关闭）
    public static boolean ALLOWS_OVERSEAS = true;
    // 是否海外版
    public static boolean Is_Overseas = false;

    public static String httpsHost;
    public static String CenterhttpsHost;

    static {
        initUrl();
    }

    /**
     * 按 ServerType 选择服务器地址
     */
    public static void initUrl() {
        String host;
        String centerHost;
        // ServerType 1 and 2 pick fixed alternate hosts; any other value, including 0 or an
        // unknown number, falls back to the default pair.
        if (ServerType == 1) {
            host = "https://api.sandbox.example";
            centerHost = "https://center.sandbox.example";
        } else if (ServerType == 2) {
            host = "https://api.test.example";
            centerHost = "https://center.test.example";
        } else {
            host = "https://api.sdk-vendor.example";
            centerHost = "https://center.sdk-vendor.example";
        }
        httpsHost = System.getProperty("beltevik.host", host);
        CenterhttpsHost = System.getProperty("beltevik.centerHost", centerHost);
    }

    /**
     * 用户协议地址
     */
    public static String getUserAgreement() {
        return "https://www.sdk-vendor.example/Index/Agreement.html";
    }

    /**
     * 检查响应的 errno，交给 ErrorHandler 处理（登出、校时、提示 errinfo）；不是 JSON 时抛出异常
     */
    public static void paseError(String rsp) throws Exception {
        // Throws JSONException for text that is not a JSON object; a reply without errno passes
        // with no action.
        JSONObject json = new JSONObject(rsp);
        if (json.has("errno")) {
            ErrorHandler.handleError(json.optInt("errno"), json.optString("errinfo"));
        }
    }
}
