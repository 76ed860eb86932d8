/*
 * Sends HTTP requests through one shared OkHttpClient and hands the result string to an
 * IHttpCallback on the SDK activity's UI thread. Signed requests carry a fresh nonce, an offset
 * timestamp and a signature from LYSDKLayoutTool.getSign in a fixed set of X-AC headers. For JSON
 * bodies, getJsonValue encrypts the map, and that one string is both the body and a signing input.
 * Replies go through PostDecryptionFinal, which decrypts a JSON envelope, or PostStringFinal,
 * which passes the body on unchanged. getInstance creates the shared client, so it must run before
 * any request.
 */
package com.beltevik.sdk.usercenter.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.obrelin.wb.util.LYSDKLayoutTool;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.util.BaseUtil;
import com.beltevik.util.DeviceUtil;
import com.beltevik.util.DeviceIdUtil;
import com.beltevik.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    private static final String TAG = "HttpUtils";
    /**
     * Shared by every request method. It stays null until getInstance first runs, so every request
     * method depends on getInstance having been called.
     */
    static OkHttpClient okHttpClient;
    /**
     * Created once, on the first getInstance call, and returned by every later call.
     */
    static HttpUtils httpUtils = null;


    public static HttpUtils getInstance(Context activity) {
        // Being offline only shows a toast; the instance is still returned and later requests are
        // still sent.
        if(!DeviceUtil.isConnect(activity)){
            BaseUtil.showToastNotSame(activity, SdkTextProvider.getServiceFailedText(), 0);
        }
        if (httpUtils == null){
             httpUtils= new HttpUtils();
            okHttpClient = new OkHttpClient();
        }
        return httpUtils;
    }


    // get请求，获取字符串
    public void doGet(String url, Map<String, Object> map, final IHttpCallback callback, boolean... rawResult) {
        // A fresh nonce and timestamp are made for each call. Both feed the signature and are also
        // sent as X-AC-NONCE and X-AC-TIMESTAMP, so the header values are the same ones that were
        // signed.
        String nonce = DeviceUtil.getRandomString(12);
        // The local clock in milliseconds plus IlongSDK's offsetTime; for example, a clock reading
        // of 1700 and an offset of -200 give "1500".
        String timestamp = String.valueOf(System.currentTimeMillis() + IlongSDK.getInstance().offsetTime);
        String appid = IlongSDK.getInstance().getAppId();
        // The body argument is null, so the query parameters are not among the values passed to
        // getSign.
        String sign = LYSDKLayoutTool.getSign(null, appid, "v3", "5.6.5.1", nonce, timestamp);
        // The map's parameters go into the query string; one that the url already names takes the
        // map's value. Null values are left out, as in the form body.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        // A null map leaves the URL exactly as given.
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry.getValue() != null) {
                    urlBuilder.setQueryParameter(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        // The API and SDK version values in these headers are the same literals passed to getSign.
        // The six signed methods each repeat them, so a change has to be made in all six and in
        // their getSign calls.
        Request request = newHeader()
                .addHeader("X-AC-APP-ID",appid)
                .addHeader("X-AC-API-VER", "v3")
                .addHeader("X-AC-SDK-VER", "5.6.5.1")
                .addHeader("X-AC-ENC-VER", "v3")
                .addHeader("X-AC-ENC-KID", "YD1229")
                .addHeader("X-AC-TIMESTAMP", timestamp)
                .addHeader("X-AC-NONCE", nonce)
                .addHeader("X-AC-SIGN", sign)
                .addHeader("X-AC-DEVICE-NAME",getDeviceName())
                .addHeader("X-AC-DEVICE-ID", DeviceIdUtil.getDeviceId(IlongSDK.getActivity()))
                .addHeader("X-AC-SYS-VER",DeviceUtil.getOSVersion())
                .url(urlBuilder.build())
                .get()
                .build();
        // Any extra argument, true or false, selects the raw path; with no extra argument the
        // reply is decrypted.
        if(rawResult.length>0){
            PostStringFinal(callback, request);
        }else {
            PostDecryptionFinal(callback, request);
        }
    }

    // get请求，获取字符串
    public void doGetNull(String url, final IHttpCallback callback) {
        // Only the language header from newHeader is sent, with no signature headers, and the
        // reply body comes back unchanged.
        PostStringFinal(callback,newHeader()
                .url(url)
                .get()
                .build());
    }

    // post请求，通过键值对
    public void doPost(String url, Map<String, Object> map, final IHttpCallback callback) {
        // The map is dereferenced for this log line, so it must not be null.
        LogUtil.info(TAG, "doPost：" + "url: " + url + map.toString());
        String nonce = DeviceUtil.getRandomString(12);
        String timestamp = String.valueOf(System.currentTimeMillis() + IlongSDK.getInstance().offsetTime);
        String appid = IlongSDK.getInstance().getAppId();
        // As in doGet, the body is not passed to getSign.
        String sign = LYSDKLayoutTool.getSign(null, appid,"v3","5.6.5.1", nonce, timestamp);
        // Files and null values are left out of this form body; see getParamsStr.
        String format = getParamsStr(map);
        // The form string is sent as a URL-encoded UTF-8 body, and the reply goes through the
        // decrypting path.
        PostDecryptionFinal(callback, newHeader()
                .addHeader("X-AC-APP-ID", appid)
                .addHeader("X-AC-API-VER", "v3")
                .addHeader("X-AC-SDK-VER", "5.6.5.1")
                .addHeader("X-AC-ENC-VER", "v3")
                .addHeader("X-AC-ENC-KID", "YD1229")
                .addHeader("X-AC-TIMESTAMP", timestamp)
                .addHeader("X-AC-NONCE", nonce)
                .addHeader("X-AC-SIGN", sign)
                .addHeader("X-AC-DEVICE-NAME",getDeviceName())
                .addHeader("X-AC-DEVICE-ID", DeviceIdUtil.getDeviceId(IlongSDK.getActivity()))
                .addHeader("X-AC-SYS-VER",DeviceUtil.getOSVersion())
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), format))
                .build());
    }

    // post请求，通过JSONObject键值对
    public void doPostJSON(String url, Map<String, Object> map, final IHttpCallback callback) {
        LogUtil.info(TAG, "request：" + "url: " + url + "params:" + map.toString());
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        String nonce = DeviceUtil.getRandomString(12);
        String timestamp = String.valueOf(System.currentTimeMillis() + IlongSDK.getInstance().offsetTime);
        String appid = IlongSDK.getInstance().getAppId();
        // The encrypted, URL-encoded map is both the request body and the first getSign input, so
        // the body and its signature are built from one string.
        String lastStr = getJsonValue(map);
        String sign = LYSDKLayoutTool.getSign(lastStr, appid, "v3", "5.6.5.1", nonce, timestamp);
        // The JSON media type labels a body that is the encoded encrypted string rather than the
        // plain JSON text.
        PostDecryptionFinal(callback, newHeader()
                .addHeader("X-AC-APP-ID", appid)
                .addHeader("X-AC-API-VER", "v3")
                .addHeader("X-AC-SDK-VER", "5.6.5.1")
                .addHeader("X-AC-ENC-VER", "v3")
                .addHeader("X-AC-ENC-KID", "YD1229")
                .addHeader("X-AC-TIMESTAMP", timestamp)
                .addHeader("X-AC-NONCE", nonce)
                .addHeader("X-AC-SIGN", sign)
                .addHeader("X-AC-DEVICE-NAME",getDeviceName())
                .addHeader("X-AC-DEVICE-ID", DeviceIdUtil.getDeviceId(IlongSDK.getActivity()))
                .addHeader("X-AC-SYS-VER",DeviceUtil.getOSVersion())
                .url(url)
                .post(RequestBody.create(mediaType, lastStr))
                .build());
    }

    // delete请求，通过JSONObject键值对
    public void doDelete(String url, Map<String, Object> map, final IHttpCallback callback) {
        LogUtil.info(TAG, "request：" + "url: " + url + map.toString());
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        String nonce = DeviceUtil.getRandomString(12);
        String timestamp = String.valueOf(System.currentTimeMillis() + IlongSDK.getInstance().offsetTime);
        String appid = IlongSDK.getInstance().getAppId();
        // Body and signature are built as in doPostJSON; the string is sent as the body of a
        // DELETE.
        String lastStr = getJsonValue(map);
        String sign = LYSDKLayoutTool.getSign(lastStr, appid, "v3", "5.6.5.1", nonce, timestamp);
        PostDecryptionFinal(callback, newHeader()
                .addHeader("X-AC-APP-ID", appid)
                .addHeader("X-AC-API-VER", "v3")
                .addHeader("X-AC-SDK-VER", "5.6.5.1")
                .addHeader("X-AC-ENC-VER", "v3")
                .addHeader("X-AC-ENC-KID", "YD1229")
                .addHeader("X-AC-TIMESTAMP", timestamp)
                .addHeader("X-AC-NONCE", nonce)
                .addHeader("X-AC-SIGN", sign)
                .addHeader("X-AC-DEVICE-NAME",getDeviceName())
                .addHeader("X-AC-DEVICE-ID", DeviceIdUtil.getDeviceId(IlongSDK.getActivity()))
                .addHeader("X-AC-SYS-VER",DeviceUtil.getOSVersion())
                .url(url)
                .delete(RequestBody.create(mediaType, lastStr))
                .build());
    }

    /**
     * Sends a DELETE with the parameters in the URL and no body or signature headers; the reply is
     * still decrypted.
     */
    public void doDeletebyUrl(String baseurl, Map<String, Object> map, final IHttpCallback iHttpCallback) {
        LogUtil.info(TAG, "request：" + "url: " + baseurl + map.toString());
        StringBuilder urlSb = new StringBuilder(baseurl);
        // An empty map adds no '?', so the request goes to baseurl unchanged.
        if(!map.isEmpty()){
            urlSb.append("?");
        }
        // Keys are appended as they are and values URL-encoded. For example {a=1, b="x y"} gives
        // baseurl?a=1&b=x%20y&, ending in '&', in HashMap order for a HashMap.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            urlSb.append(entry.getKey())
                    .append("=")
                    .append(Uri.encode(String.valueOf(entry.getValue())))
                    .append("&");
        }
        LogUtil.info(TAG, "fullUrl："+urlSb);
        // Only X-AC-LANG is set on this request.
        PostDecryptionFinal(iHttpCallback,newHeader()
                .url(urlSb.toString())
                .delete()
                .build());
    }



    // patch请求，通过JSONObject键值对
    public void doPatchJSON(String url, Map<String, Object> map, final IHttpCallback callback) {
        LogUtil.info(TAG, "request：" + "url: " + url + "params:" + map.toString());
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        String nonce = DeviceUtil.getRandomString(12);
        String timestamp = String.valueOf(System.currentTimeMillis() + IlongSDK.getInstance().offsetTime);
        String appid = IlongSDK.getInstance().getAppId();
        // Body and signature are built as in doPostJSON; the string is sent with PATCH.
        String lastStr = getJsonValue(map);
        String sign = LYSDKLayoutTool.getSign(lastStr, appid, "v3", "5.6.5.1", nonce, timestamp);
        PostDecryptionFinal(callback, newHeader()
                .addHeader("X-AC-APP-ID", appid)
                .addHeader("X-AC-API-VER", "v3")
                .addHeader("X-AC-SDK-VER", "5.6.5.1")
                .addHeader("X-AC-ENC-VER", "v3")
                .addHeader("X-AC-ENC-KID", "YD1229")
                .addHeader("X-AC-TIMESTAMP", timestamp)
                .addHeader("X-AC-NONCE", nonce)
                .addHeader("X-AC-SIGN", sign)
                .addHeader("X-AC-DEVICE-NAME",getDeviceName())
                .addHeader("X-AC-DEVICE-ID", DeviceIdUtil.getDeviceId(IlongSDK.getActivity()))
                .addHeader("X-AC-SYS-VER",DeviceUtil.getOSVersion())
                .url(url)
                .patch(RequestBody.create(mediaType, lastStr))
                .build());
    }




    // post请求，通过键值对 , 上传文件
    public void doPostFile(String url, Map<String, Object> map, final IHttpCallback callback) {
        LogUtil.info(TAG, "request：" + "url: " + url + "params:" + map.toString());
        // With no activity the method returns at once, and the callback is never called.
        if (IlongSDK.getActivity() == null) {
            return;
        }

        //创建MultipartBody.Builder，用于添加请求的数据
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM); //表单类型
        // Every entry that is not a File becomes a plain text part.
        Map<String, Object> mapStr = getParamsStrMap(map);
        if (mapStr != null) {
            for (String key : mapStr.keySet()) {
                // Values that are not Files are sent as their text, e.g. 3 or true.
                builder.addFormDataPart(key, map.get(key).toString());  //添加普通参数
            }
        }
        // Each File becomes a part named by its map key, carrying the file's own name and an
        // image/png type whatever the file holds.
        Map<String, File> mapFile = getParamsFile(map);
        if (mapFile != null) {
            for (String key : mapFile.keySet()) {
                File file = mapFile.get(key);
                builder.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse("image/png"), file));
            }
        }
        MultipartBody multipartBody = builder.build();
        String nonce = DeviceUtil.getRandomString(12);
        String timestamp = String.valueOf(System.currentTimeMillis() + IlongSDK.getInstance().offsetTime);
        String appid = IlongSDK.getInstance().getAppId();
        // getSign again receives null as the body, so neither the text parts nor the files are
        // part of the signature.
        String sign = LYSDKLayoutTool.getSign(null, appid, "v3", "5.6.5.1", nonce, timestamp);
        PostDecryptionFinal(callback, newHeader()
                .addHeader("X-AC-APP-ID", appid)
                .addHeader("X-AC-API-VER", "v3")
                .addHeader("X-AC-SDK-VER", "5.6.5.1")
                .addHeader("X-AC-ENC-VER", "v3")
                .addHeader("X-AC-ENC-KID", "YD1229")
                .addHeader("X-AC-TIMESTAMP", timestamp)
                .addHeader("X-AC-NONCE", nonce)
                .addHeader("X-AC-SIGN", sign)
                .addHeader("X-AC-DEVICE-NAME",getDeviceName())
                .addHeader("X-AC-DEVICE-ID", DeviceIdUtil.getDeviceId(IlongSDK.getActivity()))
                .addHeader("X-AC-SYS-VER",DeviceUtil.getOSVersion())
                .url(url)
                .post(multipartBody)
                .build());
    }

    // 获取form参数拼接
    private String getParamsStr(Map<String, Object> map) {
        StringBuilder buf = new StringBuilder();
        // index counts the pairs already written, so '&' goes only between them. For {a=1, f=File,
        // b="x y"} in that order the result is "a=1&b=x+y": keys as they are, values URL-encoded.
        int index = 0;
        for (Object key : map.keySet()) {
            if (map.get(key) instanceof File) {
                continue;
            }
            if (map.get(key) == null) {
                // A null value is left out; the other pairs are still sent.
                continue;
            }
            if (index > 0) {
                buf.append("&");
            }
            try {
                // URLEncoder turns a space into '+', whereas the Uri.encode used in doDeletebyUrl
                // gives %20.
                String encodeValue = URLEncoder.encode(map.get(key).toString(), "utf-8");
                buf.append(String.format("%s=%s", key, encodeValue));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            index++;
        }
        return buf.toString();
    }

    private Map<String,Object> getParamsStrMap(Map<String, Object> map){
        // Copies every entry except Files, null values included, into a new HashMap.
        Map<String,Object> resultMap=new HashMap<>();
        for (String key : map.keySet()) {
            if (map.get(key) instanceof File) {
                continue;
            }
            resultMap.put(key,map.get(key));
        }
        return resultMap;
    }

    // 将Map的键值对转为JSONObject并加密
    private String getJsonValue(Map<String, Object> map) {
        com.alibaba.fastjson.JSONObject resultJson = new com.alibaba.fastjson.JSONObject();
        try{
            // Entries are copied one at a time; keys cannot repeat because they come from a Map.
            for (Map.Entry<String, Object> mapinfo : map.entrySet()) {
                resultJson.put(mapinfo.getKey(), mapinfo.getValue());
            }
        }catch (com.alibaba.fastjson.JSONException e) {
            e.printStackTrace();
        }
        // The JSON text's bytes, in the platform default charset, are encrypted, and the encrypted
        // string is then URL-encoded.
        String encrypted = LYSDKLayoutTool.encrypt(resultJson.toString().getBytes());
        try {
            return URLEncoder.encode(encrypted,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If URL-encoding fails, an empty string becomes both the body and the signing input.
            return "";
        }
    }

    // 获取file参数，如果为File类型则添加到Map中
    private Map<String, File> getParamsFile(Map<String, Object> map) {
        // Returns a new map that is empty, not null, when the map has no File values.
        Map<String, File> mapFile = new HashMap<>();
        for (String key : map.keySet()) {
            if (map.get(key) instanceof File) {
                mapFile.put(key, (File) map.get(key));
            }
        }
        return mapFile;
    }
    // 返回解密好的函数
    private void PostDecryptionFinal(final IHttpCallback callback, Request request){
        // enqueue runs the call on OkHttp's own threads, so every result is posted back to the
        // callback through runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                LogUtil.error(TAG, "onFailure：: " + e);
                // With no activity the failure is only logged, and the callback never hears of it.
                if (IlongSDK.getActivity() != null) {
                    IlongSDK.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(e);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody resbody = response.body();
                // A response without a body is reported through onFail with a fixed message.
                if (resbody == null){
                    IlongSDK.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(new IOException("result body is null"));
                        }
                    });
                }else {
                    // The body is read before the activity check, so it is consumed even when the
                    // result is then dropped.
                    final String result = resbody.string();
                    if (IlongSDK.getActivity() == null) {
                        return;
                    }
                    try {
                        if (DeviceUtil.isJSON(result)){
                            // The reply must be an object with "len" and "res". org.json's
                            // getString throws JSONException for a missing key, and the catch
                            // below turns that into onFail.
                            JSONObject object = new JSONObject(result);
                            String lengthInfo = object.getString("len");
                            String cryptString = object.getString("res");
                            // Empty values fail with a fixed message and are never passed to
                            // decrypt.
                            if(TextUtils.isEmpty(lengthInfo) || TextUtils.isEmpty(cryptString)){
                                IlongSDK.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFail(new IOException("http result json is eror"));
                                    }
                                });
                                return;
                            }
                            // The "len" text is parsed as a decimal int and passed to decrypt
                            // together with the "res" text.
                            int intLength = Integer.parseInt(lengthInfo);
                            String lastString = LYSDKLayoutTool.decrypt(cryptString,intLength);
                            // Logs the request URL together with the decrypted text.
                            LogUtil.info(TAG,  request.url().toString() + "\n"
                                    + " result::" + lastString);
                            IlongSDK.getActivity().runOnUiThread(new Runnable() {
                                 @Override
                                 public void run() {
                                     // onResponse receives the decrypted string, not the envelope.
                                     callback.onResponse(lastString);
                                 }
                             });
                        }else {
                            // A body that DeviceUtil.isJSON rejects is reported as a failure with
                            // a fixed message.
                            IlongSDK.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFail(new IOException("服务器响应数据不是Json格式"));
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        IlongSDK.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The JSON error's message and cause are wrapped in an
                                // IOException, the only exception type onFail accepts.
                                callback.onFail(new IOException(e.getMessage(),e.getCause()));
                            }
                        });
                    }

                }
            }
        });
    }
    // 返回未解密的函数
    private void PostStringFinal(final IHttpCallback callback, Request request){
        // Dispatches like PostDecryptionFinal, but the body reaches onResponse unchanged.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                LogUtil.error(TAG, "onFailure：" + e);
                if (IlongSDK.getActivity() != null) {
                    IlongSDK.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(e);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody resbody = response.body();
                if (resbody == null){
                    IlongSDK.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(new IOException("result body is null"));
                        }
                    });
                }else {
                    final String result = resbody.string();
                    // The full raw body is logged before the activity check.
                    LogUtil.info(TAG, "response：" + "response.body(): " + result);
                    // With no activity the read body is dropped and no callback is called.
                    if (IlongSDK.getActivity() == null) {
                        return;
                    }
                    IlongSDK.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                }
            }
        });
    }
    /**
     * Build.MODEL is URL-encoded for use as a header value; for example, "Pixel 7" becomes
     * "Pixel+7". An empty model or any exception gives "unknown".
     */
    private String getDeviceName(){
        try {
            String name = Build.MODEL;
            if(!TextUtils.isEmpty(name)){
                return URLEncoder.encode(name,"UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "unknown";
    }


    /**
     * Base builder for every request in this class, so each one carries X-AC-LANG from
     * BaseUtil.getLang().
     */
    private Request.Builder newHeader(){
        return new Request.Builder()
                .addHeader("X-AC-LANG", BaseUtil.getLang());
    }
}
