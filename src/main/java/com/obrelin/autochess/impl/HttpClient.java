/*
 * Runs HTTP requests off the UI thread and reports the response body through a callback. get, post
 * and postJson each build a fresh HttpAsyncTask that holds the parameters, the callback and the
 * method name, then start it on the shared thread pool with the URL as its only argument. The task
 * calls HttpUtils.getHttpString in the background. Back on the UI thread, a non-empty body goes to
 * onSuccess and anything else goes to onFailed with ELSE_ERROR.
 */
package com.obrelin.autochess.impl;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HttpClient {

    /**
     * The only code ever passed to onFailed; the real HTTP status is not forwarded.
     */
    public static final int ELSE_ERROR = 999;

    protected class HttpAsyncTask extends AsyncTask<String, Void, String> {

        private ArrayList<BasicNameValuePair> paramsList;
        private String paramsStr;

        private HttpCallBack callBack;
        private String method;

        /**
         * Set by doInBackground when the request throws, and read by onPostExecute, which
         * AsyncTask runs afterwards on the UI thread.
         */
        private String error= null;
        private String unknown_error = "unknown_error";

        public HttpAsyncTask(ArrayList<BasicNameValuePair> paramsList, HttpCallBack callBack, String method) {
            this.paramsList = paramsList;
            paramsStr = null;
            this.callBack = callBack;
            this.method = method;
        }

        public HttpAsyncTask(String paramsStr, HttpCallBack callBack, String method) {
            this.paramsList = null;
            this.paramsStr = paramsStr;
            this.callBack = callBack;
            this.method = method;
        }

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            String resultString = null;
            try {
                // A non-null string selects the string overload of getHttpString, the only
                // overload with a POST_JSON branch.
                if (paramsStr != null) {
                    resultString = HttpUtils.getHttpString(url, paramsStr, method);
                } else {
                    resultString = HttpUtils.getHttpString(url, paramsList, method);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                error = ex.toString();
            }
            return resultString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (callBack == null) {
                return;
            }
            // A null body and an empty body both count as failure. For example, a 404 makes
            // getEntity return null without throwing, so error stays null and the message is
            // unknown_error.
            if (TextUtils.isEmpty(result)) {
                if (error != null) {
                    callBack.onFailed(ELSE_ERROR, error);
                } else {
                    callBack.onFailed(ELSE_ERROR, unknown_error);
                }
            } else {
                callBack.onSuccess(result);
            }
            error = null;
        }


    }

    public interface HttpCallBack {
        void onSuccess(String result);

        void onFailed(int code, String message);
    }

    public void get(String url, ArrayList<BasicNameValuePair> params, HttpCallBack callBack) {
        HttpAsyncTask task = new HttpAsyncTask(params, callBack, "GET");
        // THREAD_POOL_EXECUTOR lets several requests run at once instead of queuing on AsyncTask's
        // default serial executor; it needs API 11, which matches the TargetApi annotation.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    public void post(String url, ArrayList<BasicNameValuePair> params, HttpCallBack callBack) {
        HttpAsyncTask task = new HttpAsyncTask(params, callBack, "POST");
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    public void postJson(String url, String json, HttpCallBack callBack) {
        HttpAsyncTask task = new HttpAsyncTask(json, callBack, "POST_JSON");
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }
}
