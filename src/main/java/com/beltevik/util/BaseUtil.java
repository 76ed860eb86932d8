/*
 * Static helpers shared across the SDK: clipboard copy, clickable agreement links, language codes
 * derived from the SDK singleton's targetLanguage, de-duplicated toasts, a countdown starter,
 * money and timestamp formatting, an input filter, and masking of phone numbers and emails. Only
 * the toast helper keeps state, in two static fields holding the last text and when it was shown.
 */
package com.beltevik.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.ac.WebDialog;
import com.beltevik.sdk.enums.LanguageType;
import com.beltevik.sdk.support.CountDownTextTimer;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK 通用工具
 */
public class BaseUtil {

    /**
     * Read and written only by showToastNotSame.
     */
    private static String lastToast;
    private static long lastToastTime;

    /**
     * 复制文本到剪贴板
     */
    public static void doCopyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // No copy happens when the clipboard service is unavailable.
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * 协议链接：点击后在 WebDialog 中打开
     */
    public static ClickableSpan createAgreeSpan(final String url, final String title) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebDialog.showWebDialog(url, title);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link colour set by super but removes the underline.
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * 当前 SDK 语言的代码：zh、en、ja、ar
     */
    public static String getLang() {
        // Any language other than the three checked, including Chinese or a null targetLanguage,
        // falls back to zh.
        LanguageType type = IlongSDK.getInstance().targetLanguage;
        if (type == LanguageType.English) {
            return "en";
        } else if (type == LanguageType.Japanese) {
            return "ja";
        } else if (type == LanguageType.Arabic) {
            return "ar";
        }
        return "zh";
    }

    public static boolean isZh() {
        return IlongSDK.getInstance().targetLanguage == LanguageType.Chinese;
    }

    public static boolean isJp() {
        return IlongSDK.getInstance().targetLanguage == LanguageType.Japanese;
    }

    public static boolean isAr() {
        return IlongSDK.getInstance().targetLanguage == LanguageType.Arabic;
    }

    /**
     * 同一文本 2 秒内只提示一次
     */
    public static void showToastNotSame(Context context, String msg, int duration) {
        long now = System.currentTimeMillis();
        // A null message is dropped; the same text within 2000 ms of the last shown one is
        // skipped, while a different text always shows and resets the timer. E.g. "A" at 0 ms
        // shows, "A" at 1500 ms is skipped, and "A" at 2100 ms shows because the skipped call did
        // not move lastToastTime.
        if (msg == null || (msg.equals(lastToast) && now - lastToastTime < 2000)) {
            return;
        }
        lastToast = msg;
        lastToastTime = now;
        Toast.makeText(context, msg, duration).show();
    }

    /**
     * 验证码按钮倒计时
     */
    public static void startCaptureTimeCount(Context context, long millisInFuture, long countDownInterval, TextView tv) {
        new CountDownTextTimer(tv, millisInFuture, countDownInterval).start();
    }

    /**
     * 保留两位小数（四舍五入）
     */
    public static String ForceSetDoubleRoundTwo(double value) {
        // Going through Double.toString avoids the binary expansion of the double, so 2.675 rounds
        // half up to 2.68 instead of 2.67; toPlainString keeps large values out of exponent form.
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 秒级时间戳转为 yyyy-MM-dd HH:mm:ss
     */
    public static String timesOne(String time) {
        try {
            // Input is seconds, multiplied by 1000 for Date; "60" becomes 60000 ms, formatted in
            // the device time zone. Null, blank or non-numeric input lands in the catch and is
            // returned unchanged.
            long seconds = Long.parseLong(time.trim());
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(seconds * 1000));
        } catch (Exception e) {
            return time;
        }
    }

    /**
     * 限制输入长度，且不能输入空格
     */
    public static void setInputLenWithNoBlank(EditText editText, int maxLength) {
        // Filters apply in array order: the length limit first, then the whitespace filter on what
        // remains.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = new StringBuilder();
                for (int i = start; i < end; i++) {
                    if (!Character.isWhitespace(source.charAt(i))) {
                        sb.append(source.charAt(i));
                    }
                }
                // Returning null accepts the input as is; otherwise the text without whitespace
                // replaces it, e.g. pasted "ab c" becomes "abc".
                return sb.length() == end - start ? null : sb.toString();
            }
        }});
    }

    /**
     * 手机号中间四位打码：138****1234
     */
    public static String formatPhone(String phone) {
        // Null and strings under 7 characters come back unmasked; at exactly 7 nothing is hidden,
        // since 1234567 becomes 123****4567.
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * 邮箱用户名打码：ab***@example.com
     */
    public static String formatMail(String mail) {
        if (mail == null) {
            return null;
        }
        int at = mail.indexOf('@');
        // No '@', or one at the start, returns the address unchanged.
        if (at <= 0) {
            return mail;
        }
        String name = mail.substring(0, at);
        // Names longer than two characters keep two, otherwise one; abc@x keeps ab, while ab@x and
        // a@x both keep a.
        String head = name.length() > 2 ? name.substring(0, 2) : name.substring(0, 1);
        return head + "***" + mail.substring(at);
    }
}
