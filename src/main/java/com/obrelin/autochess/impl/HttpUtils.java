/*
 * Performs one blocking HTTP request per call and returns the response as an entity, a string or a
 * stream. There are two getEntity overloads: one takes name-value pairs, and the other takes a
 * pre-joined k=v&k=v string or a JSON body. Both set a 6000 ms connect and read timeout and
 * upper-case the method. Both return the entity only for status 200 and null otherwise.
 * getHttpString and getStream wrap getEntity and pass a null entity through as null, so a null
 * result means the request did not succeed.
 */
package com.obrelin.autochess.impl;

import android.text.TextUtils;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

    /**
     * Used for both the connection timeout and the socket read timeout, in milliseconds.
     */
    public final static int Time_out = 6000;

    /**
     * Reads the whole body into a String; a null entity gives null, not an empty string.
     */
    public static String entity2String(HttpEntity entity) throws Exception {
        String retSrc = null;
        if (null != entity) {
            retSrc = EntityUtils.toString(entity);
        }

        return retSrc;
    }

    public static HttpEntity getEntity(String url, ArrayList<BasicNameValuePair> params, String method) throws Exception {
        HttpEntity entity = null;
        // A new client is built on every call, so nothing is reused from one request to the next.
        org.apache.http.client.HttpClient client = new DefaultHttpClient();

        // 设置超时时间
        client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, Time_out);
        client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, Time_out);

        // A null or empty method returns null before any request is sent.
        if (TextUtils.isEmpty(method)) {
            return entity;
        }
        HttpUriRequest httpResquest = null;
        // Upper-casing lets callers pass get or post in any letter case.
        method = method.toUpperCase();
        if (TextUtils.equals("GET", method)) {

            // Builds url?k=v&k=v, each key and value URL-encoded as UTF-8. For [(a,1),(b,x y)] the
            // result is url?a=1&b=x+y.
            StringBuffer getUrl = new StringBuffer(url);
            if (params != null && params.size() > 0) {
                getUrl.append("?");

                for (BasicNameValuePair param : params) {
                    String key = param.getName();
                    String val = param.getValue();
                    getUrl.append(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(val, "UTF-8") + "&");
                }

                // Drops the trailing & that the loop leaves after the last pair.
                getUrl.deleteCharAt(getUrl.length() - 1);
            }
            System.out.println("get-url:" + getUrl.toString());
            httpResquest = new HttpGet(getUrl.toString());
        } else if (TextUtils.equals("POST", method)) {//POST

            httpResquest = new HttpPost(url);

            // Pairs become a UTF-8 form-encoded body; with no pairs the POST is sent without a
            // body.
            if (params != null && params.size() > 0) {

                // 对参数编码
                HttpEntity postEntity = new UrlEncodedFormEntity(params, "UTF-8");
                ((HttpPost) httpResquest).setEntity(postEntity);
            }

        }

        HttpResponse httpResponse = client.execute(httpResquest);

        // Only an exact 200 yields an entity; a 201 or 204 also returns null, which HttpClient
        // reports as a failure.
        if (httpResponse.getStatusLine().getStatusCode() == 200) {
            entity = httpResponse.getEntity();
        }
        return entity;
    }

    /**
     * Backs getStream; the returned stream reads straight from the response body, and the caller
     * reads and closes it.
     */
    private static InputStream toStream(HttpEntity entity) throws Exception {

        InputStream stream = null;
        if (null != entity) {
            stream = entity.getContent();

        }
        return stream;
    }

    public static String getHttpString(String url, ArrayList<BasicNameValuePair> params, String method) throws Exception {

        return entity2String(getEntity(url, params, method));
    }

    public static InputStream getStream(String url, ArrayList<BasicNameValuePair> params, String method) throws Exception {

        return toStream(getEntity(url, params, method));
    }

    /**
     * Used by HttpClient.postJson, which passes the method POST_JSON.
     */
    public static String getHttpString(String url, String params, String method) throws Exception {

        return entity2String(getEntity(url, params, method));
    }

    /**
     * Here params is a single string of k=v pairs joined by '&'. It is URL-encoded with the '=' and
     * '&' separators kept, so "a=1&b=x y" becomes "a=1&b=x+y".
     */
    public static HttpEntity getEntity(String url, String params, String method) throws Exception {
        HttpEntity entity = null;
        org.apache.http.client.HttpClient client = new DefaultHttpClient();

        // 设置超时时间
        client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, Time_out);
        client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, Time_out);

        if (TextUtils.isEmpty(method)) {
            return entity;
        }
        HttpUriRequest httpResquest = null;
        method = method.toUpperCase();
        if (TextUtils.equals("GET", method)) {

            // 对参数编码
            StringBuffer getUrl = new StringBuffer(url);
            if (params != null && params.length() > 0) {
                // Encoding the whole string escapes everything except the restored separators, so
                // an = or & inside a value is sent as a separator, not as data.
                getUrl.append("?" + URLEncoder.encode(params, "utf-8").replace("%3D", "=").replace("%26", "&"));
            }
            httpResquest = new HttpGet(getUrl.toString());
        } else if (TextUtils.equals("POST", method)) {//POST

            httpResquest = new HttpPost(url);

            if (params != null && params.length() > 0) {

                // Same encoding as the GET branch, but the string goes into the request body
                // instead of the query.
                StringEntity se = new StringEntity(URLEncoder.encode(params, "utf-8").replace("%3D", "=").replace("%26", "&"));

                ((HttpPost) httpResquest).setEntity(se);
            }

        }
        else if (TextUtils.equals("POST_JSON", method)){
            httpResquest = new HttpPost(url);
            // Declares a UTF-8 JSON body and asks for JSON back; the params string is sent as
            // given, without URL-encoding.
            httpResquest.addHeader("Content-type", "application/json; charset=utf-8");
            httpResquest.setHeader("Accept", "application/json");
            if (params != null && params.length() > 0) {

                StringEntity se = new StringEntity(params, "utf-8");

                ((HttpPost) httpResquest).setEntity(se);
            }
        }

        HttpResponse httpResponse = client.execute(httpResquest);

        if (httpResponse.getStatusLine().getStatusCode() == 200) {
            entity = httpResponse.getEntity();
        }
        return entity;
    }

}
