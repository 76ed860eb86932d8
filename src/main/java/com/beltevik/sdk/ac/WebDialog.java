/*
 * Hosts a WebView in a dialog fragment that loads the "url" argument under the "title" argument
 * and keeps all link navigation inside itself. showWebDialog creates the fragment with those
 * arguments. onCreateView then applies the SDK language, wires the header and calls initWebView,
 * which sets the clients, the settings and the "bind" JavaScript object before loading the page.
 * Pages can close the dialog or ask for a download prompt through that object, and JavaScript
 * alert and confirm appear as native dialogs. An image pick requested through fileChose or
 * fileChose5 keeps the page's callback in a field until onActivityResult answers it once.
 */
package com.beltevik.sdk.ac;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.dialog.LYBaseDialog;
import com.beltevik.sdk.i.ILongCallBack;
import com.beltevik.sdk.usercenter.widget.LoadingDialogHelper;
import com.beltevik.util.LanguageUtil;
import com.beltevik.util.LogUtil;

public class WebDialog extends BaseDialogFragment implements WebCall {
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to decide which of the
     * two stored callbacks to answer.
     */
    public final static int FILECHOOSER_RESULTCODE = 1;

    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    /**
     * Page callbacks waiting for a picked image. The single-Uri form is filled by the code-1
     * request and the array form by the code-2 request; each is set before its chooser opens and
     * nulled after one answer.
     */
    public ValueCallback<Uri> mUploadMessage;// 表明是5.0以下的
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;// 表明是5.0以上的

    /**
     * WebView
     **/
    private WebView web_sdk_agreement;

    /**
     * Log tag, the simple class name.
     */
    private final String TAG = getClass().getSimpleName();

    private void initView(View view) {
        web_sdk_agreement = view.findViewById(R.id.web_sdk_agreement);
        ((TextView) view.findViewById(R.id.tv_sdk_web_title)).setText(getArguments().getString("title", ""));
        view.findViewById(R.id.iv_sdk_web_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
    }

    private void initWebView(String url) {
        web_sdk_agreement.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Every page start opens the loading dialog and every finish closes it, so a chain
                // of redirects opens and closes it repeatedly.
                LoadingDialogHelper.stopProgressDialog();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.debug(TAG, url);
                LoadingDialogHelper.startProgressDialog(view.getContext());
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Any reported SSL error cancels the load; proceed is reached only when error is
                // null.
                if (error != null) {
                    handler.cancel();
                } else {
                    handler.proceed();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view,
                                                    final String url) {
                // Loads every link in this same WebView and returns true, so the system does not
                // hand the link to another app.
                view.loadUrl(url);
                return true;
            }
        });

        // Starts at 100% scale. Wide viewport with overview mode lays the page out at its declared
        // viewport width and zooms out to fit the screen.
        web_sdk_agreement.setInitialScale(100);
        web_sdk_agreement.getSettings().setJavaScriptEnabled(true);
        web_sdk_agreement.getSettings().setUseWideViewPort(true);
        web_sdk_agreement.getSettings().setLoadWithOverviewMode(true);

        // The chrome client is constructed with this dialog, which implements WebCall.
        web_sdk_agreement.setWebChromeClient(new MyWebChromeClient(this) {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                // Not cancelable and with only a confirm button, so the page's alert waits until
                // the user taps it; returning true stops the WebView from showing its own dialog.
                new AlertDialog.Builder(view.getContext())
                        .setTitle(R.string.text_dialog_title_tips).setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.text_confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                }).create().show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
                // This dialog also has only a confirm button, so the page's confirm() always
                // receives true, since result.cancel() is never called here.
                new AlertDialog.Builder(view.getContext())
                        .setTitle(R.string.text_dialog_title_tips).setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.text_confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (result != null) {
                                            result.confirm();
                                        }
                                    }
                                }).create().show();

                return true;
            }
        });
        // Lets window.open run without a user gesture.
        web_sdk_agreement.getSettings().setJavaScriptCanOpenWindowsAutomatically(
                true);
        // The page's calls arrive on the WebView's bridge thread, so their UI work is posted to
        // the main thread.
        Object jsBridge = new Object() {
            // Pages reach these methods as bind.WebTitleBackKeyPressed(), bind.doFinish() and
            // bind.showDownGameDialog(url), and only methods marked @JavascriptInterface are
            // exposed. The first two both just dismiss.
            @JavascriptInterface
            public void WebTitleBackKeyPressed() {
                web_sdk_agreement.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }

            @JavascriptInterface
            public void doFinish() {
                web_sdk_agreement.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }

            @JavascriptInterface
            public void showDownGameDialog(final String apkDownLoadUrl) {
                // web 调用此方法并传入 apk 下载地址，显示下载客户端的对话框
                web_sdk_agreement.post(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable may run after the fragment is detached, so the prompt is
                        // shown only while an activity is attached.
                        if (getActivity() != null) {
                            showIsDownGameDialog(getActivity(), apkDownLoadUrl);
                        }
                    }
                });
            }
        };
        // The bridge is added before loadUrl so the first page can already call bind.
        web_sdk_agreement.addJavascriptInterface(jsBridge, "bind");
        web_sdk_agreement.loadUrl(url);
    }

    /**
     * Creates the dialog with url and title arguments; when the SDK has no activity, nothing is
     * shown.
     */
    public static void showWebDialog(String url, String title) {
        WebDialog webDialog = new WebDialog();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        webDialog.setArguments(args);
        if(IlongSDK.getActivity()!= null){
        	webDialog.show(IlongSDK.getActivity().getFragmentManager(), "normal");
        }
    }

    // Android 5.0 以下
    @Override
    public void fileChose(ValueCallback<Uri> uploadMsg) {
        LogUtil.debug(TAG, "fileChose");
        openFileChooserImpl(uploadMsg);
    }

    // Android 5.0 及以上
    @Override
    public void fileChose5(ValueCallback<Uri[]> uploadMsg) {
        LogUtil.debug(TAG, "fileChose5");
        openFileChooserImplForAndroid5(uploadMsg);
    }

    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        LogUtil.debug(TAG, "openFileChooserImpl");
        // The callback is stored before the chooser starts so onActivityResult can answer it; the
        // chooser lists openable image content and replies with code 1.
        mUploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        LogUtil.debug(TAG, "openFileChooserImplForAndroid5");
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        // This chooser is built by hand, wrapping the image picker in EXTRA_INTENT with a title,
        // and replies with code 2.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5)
                return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }

    }

    @Override
    public void onBack() {
        super.onBack();
        // Back steps through the WebView history first and dismisses only when there is none left.
        // After following two links, two backs return to the first page and a third closes the
        // dialog.
        if (web_sdk_agreement == null || !web_sdk_agreement.canGoBack()) {
            dismiss();
            return;
        }
        web_sdk_agreement.goBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ilong_activity_web_dialog, container);
        // The language is applied to the host activity only while one is attached.
        if (getActivity() != null) {
            LanguageUtil.applyLanguage(getActivity(), IlongSDK.getInstance().targetLanguage);
        }
        initView(view);
        // An exception while setting up the WebView is printed and the view is still returned,
        // leaving a blank page.
        try {
            initWebView(getArguments().getString("url", ""));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Shows a prompt whose callback opens the download address in a viewer app.
     */
    public void showIsDownGameDialog(Context context, final String apkDownLoadUrl) {
        LYBaseDialog alert = new LYBaseDialog(context);
        alert.show();
        alert.setShowContent(getString(R.string.activity_web_3));
        alert.setConfirmText(getString(R.string.activity_web_4));
        alert.setCallBack(new ILongCallBack() {
            @Override
            public void onCall() {
                // A detached fragment does nothing, and an empty address logs and shows a toast.
                // An address whose first four characters are "http", https included, shows a toast
                // and opens with ACTION_VIEW, and any other address is ignored. A non-empty
                // address shorter than four characters makes substring throw, and the catch
                // absorbs it.
                try {
                    if (getActivity() == null) return;
                    Uri uri = Uri.parse(apkDownLoadUrl);
                    if (TextUtils.isEmpty(apkDownLoadUrl)) {
                        LogUtil.debug("SDK", getString(R.string.log_activity_web_3));
                        Toast.makeText(getActivity(), R.string.activity_web_5, Toast.LENGTH_LONG).show();
                        return;
                    }

                    if ("http".equals(apkDownLoadUrl.substring(0, 4))) {
                        LogUtil.debug(TAG, apkDownLoadUrl);
                        Toast.makeText(getActivity(), R.string.activity_web_6, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
