/*
 * Runs a payment screen: it reads the order parameters from the launching Intent, shows the amount
 * and product name, and lists the pay modes in a two-column grid. Tapping pay posts an order to
 * the server, then passes the returned pay_info or out_trade_no to payInterface for the selected
 * mode. Results come back through payResultListener, which onCreate registers as IlongSDK's
 * payResult, or through onActivityResult for mode 2, and resultDialog shows them. Order failure or
 * leaving through the exit dialog is reported to IlongSDK's callbackPay and closes the screen.
 * onCreate must create payInterface and bind the views before setupViews runs.
 */
package com.beltevik.sdk.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.adapter.PayModeAdapter;
import com.beltevik.sdk.support.JsonParser;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.sdk.dialog.LYBaseDialog;
import com.beltevik.sdk.dialog.PayResultDialog;
import com.beltevik.sdk.enums.PayResultType;
import com.beltevik.sdk.i.ILongPayResult;
import com.beltevik.sdk.modle.LyPayOrder;
import com.beltevik.sdk.modle.OrderNumber;
import com.beltevik.sdk.modle.PayModeInfo;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.tools.http.HttpUtil;
import com.beltevik.sdk.tools.http.NetException;
import com.beltevik.sdk.tools.http.SdkJsonReqHandler;
import com.beltevik.sdk.usercenter.adapter.LYBaseHolder;
import com.beltevik.util.DeviceUtil;
import com.beltevik.util.LanguageUtil;
import com.beltevik.util.LogUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LyPayActivity extends Activity implements View.OnClickListener {
    // UI references.
    private TextView goPayButton;
    private ImageView backButton;
    private TextView orderNumberView;
    private TextView amountView;
    private RecyclerView payModeList;

    private PayModeAdapter payModeAdapter;
    /**
     * Created in onCreate before setupViews, because initPayModes asks it whether to offer mode 1
     * and doStartPay dispatches to it.
     */
    private OverseasPayInterface payInterface;

    /**
     * Built on the first pay tap and reused on later taps, so the field values captured at that
     * first tap stay fixed for the life of the screen.
     */
    private LyPayOrder payOrder;
    /**
     * Created in setupViews with FAIL_PAY; createOrder sets its pay type and the listener sets its
     * state before showing it.
     */
    private PayResultDialog resultDialog;
    private ArrayList<PayModeInfo> payModes;
    private String productName = "";
    /**
     * Parsed from the "amount" extra in yuan; stays 0 when parsing fails.
     */
    private float amount = 0;
    private String appOrderId = "";
    private String appUid = "";
    private String productId = "";
    private String appUsername = "";
    private String accessToken = "";
    private String notifyUri = "";
    private String sid = "";

    /**
     * Keeps at most two decimals and drops trailing zeros; for example 250.0 formats as "250" and
     * 12.345 as "12.35".
     */
    DecimalFormat amountFormat = new DecimalFormat("#.##");

    //数据请求加载ProgressDialog显示
    private ProgressDialog progressDialog;

    /**
     * Both callbacks show resultDialog after a 100 ms delay on a Handler bound to the calling
     * thread's looper, so the dialog appears after the toast.
     */
    private final ILongPayResult payResultListener = new ILongPayResult() {
        @Override
        public void lyPayNo(final int payType, final String payResult) {
            LogUtil.debug("lyPay", "payType:" + payType);
            //支付失败
            try {
                ToastUtils.showToast(getApplicationContext(), payResult);
                try {
                    // Only a message equal to the payment_cancel string changes the state; any
                    // other failure text leaves the dialog in the FAIL_PAY state it was built
                    // with.
                    if (payResult.equals(getString(R.string.payment_cancel))) {
                        resultDialog.setPayState(PayResultType.CANEL);
                    }
                } catch (Throwable e) {
                    resultDialog.setPayState(PayResultType.CANEL);
                    e.printStackTrace();
                }
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resultDialog.show();
                    }
                }, 100); //延时100毫秒执行dialog展示
            } catch (Throwable e) {
                e.printStackTrace();
                SdkTextProvider.onPayResultError();
            }
        }

        @Override
        public void lyPayYes(int payType) {
            {
                //支付成功
                try {
                    resultDialog.setPayState(PayResultType.SUCCESS);
                    resultDialog.setResultType(PayResultType.SUCCESS);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resultDialog.show();
                        }
                    }, 100); //延时100毫秒执行dialog展示
                } catch (Throwable e) {
                    e.printStackTrace();
                    SdkTextProvider.onPayResultError();
                }
            }
        }
    };

    /**
     * parseIntent must run first so amount and productName are filled, and initPayModes must run
     * before initPayModeList, which hands payModes to the adapter. If parseIntent calls finish,
     * these steps still run, because finish does not return early.
     */
    private void setupViews() {
        parseIntent();
        initPayModes();
        resultDialog = new PayResultDialog(this, PayResultType.FAIL_PAY);
        goPayButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // orderNumberView gets the formatted amount and amountView gets the product name.
        orderNumberView.setText(formatAmount(amount));
        amountView.setText(productName);
        initPayModeList();
        // Concatenates the raw float, so an amount of 6 appears as "6.0" between the two strings.
        goPayButton.setText(String.format("%s%s%s", getString(R.string.payment_pay_now_2), amount, getString(R.string.text_yuan)));
    }

    /**
     * Sends the amount in fen as an int, truncated from the float: "6.5" becomes 650. pack_key
     * starts as the order's value and is replaced by the SDK sid whenever that sid is non-empty.
     */
    private void createOrder(final int payMode, LyPayOrder payOrder, String amount) {
        LogUtil.debug("lyPay", "createOrderNumber");
        showLoading(getString(R.string.payment_order_create_tips));
        String url = Constant.httpsHost + "/V201601/Order/game";
        // The capacity of 0 only sets the starting size; the map grows as entries are added.
        Map<String, Object> params = new HashMap<>(0);
        params.put("pack_key", payOrder.getPack_key());
        params.put("amount", (int) (Float.parseFloat(amount) * 100));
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

        // A payMode outside 0 to 2 sends no channel and leaves resultDialog's pay type unchanged.
        if (payMode == 0) {
            params.put("channel", "alipayquick");
            resultDialog.setPayType("ALIPAY");
        } else if (payMode == 1) {
            params.put("channel", "weixin");
            resultDialog.setPayType("WXPAY");
        } else if (payMode == 2) {
            params.put("channel", "upmp");
            resultDialog.setPayType("UNIONPAY");
        }
        if (!TextUtils.isEmpty(IlongSDK.getInstance().getSid())) {
            params.put("pack_key", IlongSDK.getInstance().getSid());
        }

        HttpUtil httpIntance = HttpUtil.newHttpsIntance(LyPayActivity.this);
        SdkJsonReqHandler handler = new SdkJsonReqHandler(params) {
            @Override
            public void ReqNo(Object request, NetException exception) {
                LogUtil.debug("SdkJsonReqHandler", exception.toString());
                dismissLoading();
                if (DeviceUtil.isConnect(getApplicationContext())) {
                    notifyPayFailed();
                }
            }

            @Override
            public void ReqYes(Object request, String response) {
                try {
                    dismissLoading();
                    RespModel resp = JsonParser.parseJson(response, RespModel.class);
                    if (resp != null) {
                        if (resp.getErrno() == 200) {
                            JSONObject jsonObject = new JSONObject(resp.getData());
                            OrderNumber number = JsonParser.parseJson(resp.getData(), OrderNumber.class);
                            if (number != null && number.getOut_trade_no() != null && !number.getOut_trade_no().isEmpty()) {
                                doStartPay(jsonObject.getString("pay_info"), payMode, number.getOut_trade_no());
                            } else {
                                notifyPayFailed();
                            }
                        } else {
                            IlongSDK.getInstance().callbackPay.onFailed();
                            finish();
                        }
                    } else {
                        notifyPayFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyPayFailed();
                }
            }
        };
        httpIntance.httpsPostJSON(this, url, params, handler);
    }

    // 显示加载进度条
    private void showLoading(String msg) {
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * Modes 0 and 1 receive pay_info, mode 2 receives out_trade_no, and any other mode does
     * nothing. With OverseasPayInterface each call only shows a toast.
     */
    private void doStartPay(String pay_info, int payMode, String out_trade_no) {
        LogUtil.debug("lyPay", "doStartPay");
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

    /**
     * Must run before setupViews, which sets listeners and text on these views.
     */
    private void bindViews() {
        goPayButton = findViewById(R.id.ilong_activity_pay_goto);
        backButton = findViewById(R.id.ilong_activity_pay_back);
        orderNumberView = findViewById(R.id.ilong_order_number);
        amountView = findViewById(R.id.ilong_activity_pay_common_number);
        payModeList = findViewById(R.id.ilong_activity_pay_mode_list);
    }

    // 关闭进度条
    private void dismissLoading() {
        try {
            // Setting the field to null makes the next showLoading build a new dialog. Any
            // exception from dismiss is only printed.
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Everything is read inside one try. If amount is missing or not numeric, nothing after it is
     * assigned and amount stays 0. callbackPay is then told of the failure and the screen
     * closes. Missing bundle keys give null, not "".
     */
    private void parseIntent() {
        //获取当前打开当前活动的意图
        Intent intent = getIntent();
        // With no extras, bundle is null, but getStringExtra also yields null and parseFloat
        // rejects it, so the catch runs before bundle is used.
        Bundle bundle = intent.getExtras();
        try {
            String amountStr = intent.getStringExtra("amount");
            amount = Float.parseFloat(amountStr);
            // sid comes from the SDK singleton, not from the Intent.
            sid = IlongSDK.getInstance().getSid();
            appOrderId = bundle.getString("app_order_id");
            appUid = bundle.getString("app_uid");
            notifyUri = bundle.getString("notify_uri");
            productName = bundle.getString("product_name");
            productId = bundle.getString("product_id");
            appUsername = bundle.getString("app_username");
            accessToken = bundle.getString("access_token");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug("LyPay", "===============>请检查支付参数是否正确");
            if (null != IlongSDK.getInstance().callbackPay) {
                IlongSDK.getInstance().callbackPay.onFailed();
            }
            finish();
        }
    }

    // 获取用户选择的支付方式
    private int getSelectedPayType() {
        // Returns the index of the first selected entry, or 0 (Alipay) when none is selected. The
        // -1 padding entry is built unselected and its taps are ignored, so it is never returned.
        for (PayModeInfo info : payModeAdapter.getData()) {
            if (info.isSelect()) {
                return info.getPayModeIndex();
            }
        }
        return 0;
    }

    // 初始化支付方式
    private void initPayModes() {

        // Indices 0, 1 and 2 are the payMode values that createOrder and doStartPay branch on, and
        // only Alipay starts out selected. With OverseasPayInterface, isUseWX returns false, so
        // the list holds Alipay and UnionPay.
        payModes = new ArrayList<>();
        PayModeInfo payModeInfo_1 = new PayModeInfo(0, getString(R.string.payment_alipay), R.mipmap.ly_pay_icon_alipay, true);
        PayModeInfo payModeInfo_2 = new PayModeInfo(1, getString(R.string.payment_wx), R.mipmap.ly_pay_icon_wx, false);
        PayModeInfo payModeInfo_4 = new PayModeInfo(2, getString(R.string.payment_union), R.mipmap.ly_pay_icon_union, false);
        payModes.add(payModeInfo_1);

        if (payInterface.isUseWX()) {
            payModes.add(payModeInfo_2);
        }

        payModes.add(payModeInfo_4);
        // 两列网格，奇数时补一个空位
        if (payModes.size() % 2 != 0) {
            payModes.add(new PayModeInfo(-1, "", 0, false));
        }
    }

    // 初始化支付方式列表
    private void initPayModeList() {
        payModeAdapter = new PayModeAdapter();
        payModeAdapter.setNewData(payModes);
        // The grid has two columns, which is why initPayModes pads the list to an even count.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        payModeList.setLayoutManager(layoutManager);
        payModeList.setAdapter(payModeAdapter);
        // Tapping the selected mode or the -1 padding entry changes nothing. Otherwise, exactly
        // the entries with the tapped index become selected.
        payModeAdapter.setOnItemClickListener(new LYBaseHolder.OnItemClickListener<PayModeInfo>() {
            @Override
            public void onItemClick(LYBaseHolder holder, int position, PayModeInfo item) {
                //更新选择状态
                if (!item.isSelect() && item.getPayModeIndex() != -1) {
                    for (PayModeInfo modeInfo : payModeAdapter.getData()) {
                        modeInfo.setSelect(modeInfo.getPayModeIndex() == item.getPayModeIndex());
                    }
                    payModeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    // 格式化金额显示
    public String formatAmount(float amount) {
        try {
            if (amount > 100000000) {
                return amountFormat.format(amount / 100000000) + getString(R.string.text_yi);
            } else if (amount > 999999) {
                return amountFormat.format(amount / 10000) + getString(R.string.text_wan);
            } else {
                return String.valueOf(amount);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        //多语言sdk化
        super.attachBaseContext(LanguageUtil.wrapContext(newBase, IlongSDK.getInstance().targetLanguage));
    }


    /**
     * 退定支付确认框
     */
    public void showExitDialog() {
        // 对话框
        final LYBaseDialog dialog = new LYBaseDialog(this);
        // The dialog is shown before its texts are set. The cancel button reports onCancel to
        // callbackPay and closes the screen.
        dialog.show();
        dialog.setShowContent(getString(R.string.dialog_exit_pay_1));
        dialog.setCancelText(getString(R.string.dialog_exit_pay_2));
        dialog.setConfirmText(getString(R.string.dialog_exit_pay_3));
        dialog.setCancelClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                // 放弃充值，回调支付取消
                IlongSDK.getInstance().callbackPay.onCancel();
                finish();
            }
        });
    }

    /**
     * 回调通知支付失败
     */
    public void notifyPayFailed() {
        // Used by every failure branch of createOrder: it reports to callbackPay and closes the
        // screen.
        IlongSDK.getInstance().callbackPay.onFailed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle = data == null ? null : data.getExtras();
        if (bundle == null) {
            return;
        }
        final String payResult = bundle.getString("pay_result");
        if (payResult == null) {
            return;
        }
        if (payResult.equalsIgnoreCase("success")) {
            payResultListener.lyPayYes(2);
        } else if (payResult.equalsIgnoreCase("fail")) {
            payResultListener.lyPayNo(2, getString(R.string.payment_failed));
        } else if (payResult.equalsIgnoreCase("cancel")) {
            payResultListener.lyPayNo(2, getString(R.string.payment_cancel));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ilong_activity_pay_goto) {
            // payOrder stores amount * 100 as a float string, for example 6.5 gives "650.0".
            // createOrder instead sends its own amount, taken from the third argument.
            if (payOrder == null) {
                payOrder = new LyPayOrder(
                        sid,
                        "" + (amount * 100),
                        appOrderId,
                        appUid,
                        notifyUri,
                        productName,
                        productId,
                        appUsername,
                        accessToken);
            }
            createOrder(getSelectedPayType(), payOrder, amount + "");
        } else if (id == R.id.ilong_activity_pay_back) {
            showExitDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme is called before setContentView so the inflated layout uses the SDK theme. The
        // listener is registered before any payment can start.
        super.onCreate(savedInstanceState);
        //ios风格主题
        setTheme(IlongSDK.getInstance().targetTheme);
        setContentView(R.layout.ilong_activity_pay_new);
        IlongSDK.getInstance().payResult = payResultListener;
        // 初始化支付对象
        payInterface = new OverseasPayInterface(this);
        // When no pay channel is available the user only gets a toast; the screen still opens.
        if (!payInterface.hasPay()) {
            ToastUtils.showMainLong("海外版不支持支付");
        }

        bindViews();
        setupViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
        }
        return false;
    }
}
