/*
 * Runs a whole order-and-pay flow from its constructor, with no screen of its own. It registers an
 * ILongPayResult on IlongSDK that shows toasts and passes success to the caller's callback, reads
 * the order fields from the Bundle, builds payOrder with the amount in fen, and posts the order
 * request at once. The response either reports success directly for the sandbox mode, hands off to
 * OverseasPayInterface, or reports failure through callbackPay. The constructor shows a
 * ProgressDialog, so it needs the UI thread.
 */
package com.beltevik.sdk.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.support.JsonParser;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.sdk.i.ILongPayResult;
import com.beltevik.sdk.modle.LyPayOrder;
import com.beltevik.sdk.modle.OrderNumber;
import com.beltevik.sdk.modle.PayModeInfo;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.tools.http.HttpUtil;
import com.beltevik.sdk.tools.http.NetException;
import com.beltevik.sdk.tools.http.SdkJsonReqHandler;
import com.beltevik.util.LanguageUtil;
import com.beltevik.util.LogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayHelper {

    private final Activity activity;
    private final OverseasPayInterface payInterface;
    private final PaySuccessCallback callback;
    private ProgressDialog progressDialog;
    private LyPayOrder payOrder;
    private String productName = "";
    /**
     * Amount in yuan, parsed from the bundle's "amount" string.
     */
    private double amount = 0;
    private String appOrderId = "";
    private String appUid = "";
    private String productId = "";
    private String appUsername = "";
    private String accessToken = "";
    private String notifyUri = "";
    private String sid = "";

    public PayHelper(Activity activity, Bundle bundle, int payChannel, PaySuccessCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // Later overwritten by readArguments with the bundle's "access_token", which is null when
        // that key is absent.
        this.accessToken = IlongSDK.mToken;
        // 初始化支付对象
        payInterface = new OverseasPayInterface(activity);
        // Assigning this field replaces any listener set earlier, for example the one registered
        // by LyPayActivity.
        IlongSDK.getInstance().payResult = new ILongPayResult() {
            @Override
            public void lyPayNo(int payType, String msg) {
                ToastUtils.showToast(PayHelper.this.activity, msg);
            }

            @Override
            public void lyPayYes(int payType) {
                ToastUtils.showToast(PayHelper.this.activity, LanguageUtil.getString(R.string.user_center_pay_success));
                if (PayHelper.this.callback != null) {
                    PayHelper.this.callback.OnPaySuccess();
                }
            }
        };

        // A missing or non-numeric "amount" makes parseDouble throw, and nothing here catches it,
        // so the constructor throws before any request is sent.
        initArguments(bundle);

        if (payOrder == null) {
            // The multiplication is done in decimal through Double.toString: 0.29 gives exactly
            // 29.0, while 0.29 * 100 in double arithmetic gives 28.999999999999996.
            BigDecimal b1 = new BigDecimal(Double.toString(amount));
            BigDecimal b2 = new BigDecimal(Double.toString(100));
            double amount2 = b1.multiply(b2).doubleValue();
            payOrder = new LyPayOrder(
                    sid,
                    amount2 + "",
                    appOrderId,
                    appUid,
                    notifyUri,
                    productName,
                    productId,
                    appUsername,
                    accessToken
            );
        }
        createOrder(payChannel, payOrder);
    }

    // 关闭进度条
    private void dismissLoading() {
        try {
            if (null != this.progressDialog && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Recomputes the fen amount the same way as the constructor and sends it as a double, so 6.5
     * becomes 650.0. Modes 3, 4 and -2 map to channels that LyPayActivity never sends.
     */
    private void createOrder(final int payMode, LyPayOrder payOrder) {
        BigDecimal b1 = new BigDecimal(Double.toString(amount));
        BigDecimal b2 = new BigDecimal(Double.toString(100));
        double amount2 = b1.multiply(b2).doubleValue();
        showLoading(LanguageUtil.getString(R.string.payment_order_create_tips));
        String url = Constant.httpsHost + "/V201601/Order/game";
        Map<String, Object> params = new HashMap<>(0);
        params.put("pack_key", payOrder.getPack_key());
        params.put("amount", amount2);
        params.put("app_order_id", payOrder.getApp_order_id());
        params.put("app_uid", payOrder.getApp_uid());
        params.put("notify_uri", payOrder.getNotify_uri());
        params.put("product_name", payOrder.getProduct_name());
        params.put("product_id", payOrder.getProduct_id());
        params.put("app_username", payOrder.getApp_username());
        params.put("access_token", payOrder.getAccess_token());
        //是否海外 0国内
        params.put("is_oversea", "0");
        params.put("verification_mode", "nppa");

        if (payMode == 0) {
            params.put("channel", "alipayquick");
        } else if (payMode == 1) {
            params.put("channel", "weixin");
        } else if (payMode == 2) {
            params.put("channel", "upmp");
        } else if (payMode == 3) {
            params.put("channel", "ten");
        } else if (payMode == 4) {
            params.put("channel", "ilypay");
        } else if (payMode == -2) {
            params.put("channel", "sandbox");
        }
        if (!TextUtils.isEmpty(IlongSDK.getInstance().getSid())) {
            params.put("pack_key", IlongSDK.getInstance().getSid());
        }

        HttpUtil httpIntance = HttpUtil.newHttpsIntance(activity);
        SdkJsonReqHandler handler = new SdkJsonReqHandler(params) {
            @Override
            public void ReqNo(Object request, NetException exception) {
                LogUtil.debug("SdkJsonReqHandler", exception.toString());
                dismissLoading();
                notifyFailed();
            }

            @Override
            public void ReqYes(Object request, String response) {
                System.out.println("response：" + response);
                try {
                    dismissLoading();
                    RespModel resp = JsonParser.parseJson(response, RespModel.class);
                    if (resp != null) {
                        if (resp.getErrno() == 200) {
                            JSONObject jsonObject = new JSONObject(resp.getData());
                            OrderNumber number = JsonParser.parseJson(resp.getData(), OrderNumber.class);
                            if (number != null && number.getOut_trade_no() != null && !number.getOut_trade_no().isEmpty()) {
                                if (payMode == -2) {
                                    //沙盒环境不用再拉起支付
                                    if (callback != null) {
                                        callback.OnPaySuccess();
                                    }
                                    return;
                                }
                                doStartPay(jsonObject.getString("pay_info"), payMode, number.getOut_trade_no());
                            } else {
                                notifyFailed();
                            }
                        } else {
                            notifyFailed();
                        }
                    } else {
                        notifyFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyFailed();
                }
            }
        };
        httpIntance.httpsPostJSON(activity, url, params, handler);
    }

    private void initArguments(Bundle bundle) {
        //获取传递的支付参数
        readArguments(bundle);
        buildPayModes();
    }

    // 显示加载进度条
    private void showLoading(String message) {
        if (null == this.progressDialog) {
            this.progressDialog = new ProgressDialog(this.activity);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
        }
        this.progressDialog.setMessage(message);
        this.progressDialog.show();
    }

    /**
     * Only modes 0, 1 and 2 are dispatched; modes 3 and 4 create the order and then start nothing.
     */
    private void doStartPay(String pay_info, int payMode, String out_trade_no) {
        switch (payMode) {
            case 0:
                payInterface.aliPay(pay_info);
                break;
            case 2:
                payInterface.unionPay(out_trade_no);
                break;
            case 1:
                payInterface.wxPay(pay_info);
                break;
            default:
                break;
        }
    }

    // 构建支付方式列表
    private void buildPayModes() {
        ArrayList<PayModeInfo> payModes = new ArrayList<>();
        PayModeInfo payModeInfo_1 = new PayModeInfo(0, LanguageUtil.getString(R.string.payment_alipay), R.mipmap.ly_pay_icon_alipay, true);
        PayModeInfo payModeInfo_2 = new PayModeInfo(1, LanguageUtil.getString(R.string.payment_wx), R.mipmap.ly_pay_icon_wx, true);
        PayModeInfo payModeInfo_4 = new PayModeInfo(2, LanguageUtil.getString(R.string.payment_union), R.mipmap.ly_pay_icon_union, true);
        payModes.add(payModeInfo_1);
        if (payInterface.isUseWX()) {
            payModes.add(payModeInfo_2);
        }
        payModes.add(payModeInfo_4);
    }

    private void readArguments(Bundle bundle) {
        // Must run before the constructor builds payOrder, which reads these fields.
        amount = Double.parseDouble(bundle.getString("amount"));
        sid = IlongSDK.getInstance().getSid();
        appOrderId = bundle.getString("app_order_id");
        appUid = bundle.getString("app_uid");
        notifyUri = bundle.getString("notify_uri");
        productName = bundle.getString("product_name");
        productId = bundle.getString("product_id");
        appUsername = bundle.getString("app_username");
        accessToken = bundle.getString("access_token");
    }

    /**
     * Reports failure through callbackPay only; unlike LyPayActivity.notifyPayFailed, it closes
     * nothing.
     */
    public void notifyFailed() {
        IlongSDK.getInstance().callbackPay.onFailed();
    }

    /**
     * Called from lyPayYes, or directly once a sandbox order is created.
     */
    public interface PaySuccessCallback {
        void OnPaySuccess();
    }
}
