/*
 * Wraps the SDK's request helper so each GET, PATCH and POST call reports back through one
 * SdkJsonReqHandler. Callers get the shared instance from newHttpsIntance, then pick a method by
 * verb and body format. Each method hands the URL and params to HttpUtils, which is built from the
 * SDK's current activity rather than any Context passed in. Every response string first goes to
 * Constant.paseError (optional on two methods), then to ReqYes with the original params. An
 * exception from that step, or a transport IOException, becomes ReqNo carrying a NetException
 * whose message is a localized failure text.
 */
package com.beltevik.sdk.tools.http;

import android.content.Context;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.message.LocalizedStrings;
import com.beltevik.sdk.usercenter.helper.HttpUtils;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;

import java.io.IOException;
import java.util.Map;

public class HttpUtil {
    public static final String TAG = "HttpUtil";

    /**
     * Shared instance, created on the first newHttpsIntance call and reused after that.
     */
    private static HttpUtil httpsInstance;

    /**
     * The context argument is not read, and every call after the first returns the same instance.
     */
    public static HttpUtil newHttpsIntance(Context context) {
        if (httpsInstance == null) {
            httpsInstance = new HttpUtil();
        }
        return httpsInstance;
    }

    public void httpsGet(String httpUrl, final Map<String, Object> params,
                         final SdkJsonReqHandler responseHandler) {
        HttpUtils.getInstance(IlongSDK.getActivity()).doGet(httpUrl, params, new IHttpCallback() {
            @Override
            public void onResponse(String rsp) {
                // The try also covers ReqYes, so an exception thrown inside the caller's own
                // handler is caught here and followed by ReqNo for the same request.
                try {
                    Constant.paseError(rsp);
                    responseHandler.ReqYes(params, rsp);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Wrapping the text in a Throwable cause makes NetException.getMessage return
                    // exactly requestFailed.
                    responseHandler.ReqNo(params, new NetException(new Throwable(LocalizedStrings.requestFailed)));
                }
            }

            @Override
            public void onFail(IOException e) {
                // onFail receives transport IOExceptions, so in that case the caller sees
                // netDisconnect rather than requestFailed.
                responseHandler.ReqNo(params, new NetException(new Throwable(LocalizedStrings.netDisconnect)));
                e.printStackTrace();
            }
        });
    }

    public void httpsPatchJSON(final String httpUrl, final Map params, final boolean isShowError,
                               final SdkJsonReqHandler responseHandler) {
        HttpUtils.getInstance(IlongSDK.getActivity()).doPatchJSON(httpUrl, params, new IHttpCallback() {
            @Override
            public void onResponse(String rsp) {
                try {
                    // With isShowError false, the raw response reaches ReqYes unchecked, and only
                    // an exception from ReqYes itself then leads to ReqNo.
                    if (isShowError)
                        Constant.paseError(rsp);
                    responseHandler.ReqYes(params, rsp);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseHandler.ReqNo(params, new NetException(new Throwable(LocalizedStrings.requestFailed)));
                }
            }

            @Override
            public void onFail(IOException e) {
                responseHandler.ReqNo(params, new NetException(new Throwable(LocalizedStrings.netDisconnect)));
                e.printStackTrace();
            }
        });
    }

    public void httpsPost(final Context context, final String httpUrl, final Map params,
                          final SdkJsonReqHandler responseHandler) {
        HttpUtils.getInstance(IlongSDK.getActivity()).doPost(httpUrl, params, new IHttpCallback() {
            @Override
            public void onResponse(String rsp) {
                try {
                    Constant.paseError(rsp);
                    responseHandler.ReqYes(params, rsp);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseHandler.ReqNo(params, new NetException(new Throwable(LocalizedStrings.requestFailed)));
                }
            }

            @Override
            public void onFail(IOException e) {
                responseHandler.ReqNo(params, new NetException(new Throwable(LocalizedStrings.netDisconnect)));
                e.printStackTrace();
            }
        });
    }

    public void httpsPostJSON(final Context context, final String httpUrl, final Map params,
                              final SdkJsonReqHandler responseHandler) {
        HttpUtils.getInstance(IlongSDK.getActivity()).doPostJSON(httpUrl, params, new IHttpCallback() {
            @Override
            public void onResponse(String rsp) {
                try {
                    Constant.paseError(rsp);
                    responseHandler.ReqYes(params, rsp);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseHandler.ReqNo(params, new NetException(new Throwable(LocalizedStrings.requestFailed)));
                }
            }

            @Override
            public void onFail(IOException e) {
                responseHandler.ReqNo(params, new NetException(new Throwable(LocalizedStrings.netDisconnect)));
                e.printStackTrace();
            }
        });
    }

    /**
     * Same as the four-argument overload, except that passing paseError as false skips the
     * Constant.paseError check before ReqYes.
     */
    public void httpsPostJSON(final Context context, final String httpUrl, final Map params, final boolean paseError,
                              final SdkJsonReqHandler responseHandler) {
        HttpUtils.getInstance(IlongSDK.getActivity()).doPostJSON(httpUrl, params, new IHttpCallback() {
            @Override
            public void onResponse(String rsp) {
                try {
                    if (paseError)
                        Constant.paseError(rsp);
                    responseHandler.ReqYes(params, rsp);
                } catch (Exception e) {
                    e.printStackTrace();
                    responseHandler.ReqNo(params, new NetException(new Throwable(LocalizedStrings.requestFailed)));
                }
            }

            @Override
            public void onFail(IOException e) {
                responseHandler.ReqNo(params, new NetException(new Throwable(LocalizedStrings.netDisconnect)));
                e.printStackTrace();
            }
        });
    }

    /**
     * Private, so instances come only from newHttpsIntance.
     */
    private HttpUtil() {
    }
}
