package com.beltevik.stub.server;

import com.alibaba.fastjson.JSONObject;

/**
 * Part of the account server stand-in (AccountServer): the client text dictionary that
 * /dict/client serves, one object per language (zh, en, jp, xa) with the SDKDict keys. The
 * stand-in holds Chinese and English texts (the SDK_POPUP_AGREEMENT_* keys are page addresses);
 * jp and xa get copies of the English ones (a shared object would be written as a $ref).
 */
class Dict {

    private static final String[][] TEXTS = {
            {"SDK_POPUP_ADDICTION_NOTICE", "未成年人每日游戏时间受限，请合理安排。", "Play time for minors is limited each day."},
            {"SDK_POPUP_ADDICTION_NOTICE1", "请注意休息，合理游戏。", "Please take breaks while playing."},
            {"SDK_POPUP_ADDICTION_UNDERAGE_BAN", "当前时段未成年人无法进入游戏。", "Minors cannot play at this hour."},
            {"SDK_POPUP_ADDICTION_UNDERAGE_TIPS", "今日游戏时间已用完。", "Today's play time is used up."},
            {"SDK_POPUP_AGREEMENT_PRIVACY", "https://www.sdk-vendor.example/Index/Privacy.html", "https://www.sdk-vendor.example/Index/Privacy.html?lang=en"},
            {"SDK_POPUP_AGREEMENT_PRIVACY_CHILD", "https://www.sdk-vendor.example/Index/ChildPrivacy.html", "https://www.sdk-vendor.example/Index/ChildPrivacy.html?lang=en"},
            {"SDK_POPUP_AGREEMENT_USER", "https://www.sdk-vendor.example/Index/Agreement.html", "https://www.sdk-vendor.example/Index/Agreement.html?lang=en"},
            {"SDK_POPUP_CERTIFICATION_NOTICE", "根据规定，请完成实名认证。", "Please verify your real name."},
            {"SDK_POPUP_CUSTOMER_SERVICE_PHONE", "客服电话：400-000-0000", "Service phone: 400-000-0000"},
            {"SDK_POPUP_CUSTOMER_SERVICE_QQ", "客服QQ：10000", "Service QQ: 10000"},
            {"SDK_POPUP_GUEST_UPGRADE_TEXT", "游客账号请尽快升级为正式账号。", "Please upgrade your guest account."},
            {"SDK_TOAST_ACCOUNT_BLACKLIST_BAN", "账号已被封禁", "The account is banned"},
            {"SDK_TOAST_ACCOUNT_NOT_EXIST", "账号不存在", "The account does not exist"},
            {"SDK_TOAST_ACCOUNT_REGISTER_SUCCESS", "注册成功", "Registered"},
            {"SDK_TOAST_ACCOUNT_WHITELIST_BAN", "账号未激活", "The account is not activated"},
            {"SDK_TOAST_AUTH_FAILED", "认证失败", "Authentication failed"},
            {"SDK_TOAST_CERTIFICATION_FAILED", "实名认证失败", "Real-name check failed"},
            {"SDK_TOAST_CODE_FORMAT", "验证码格式不正确", "Wrong code format"},
            {"SDK_TOAST_CODE_SEND", "验证码已发送", "Code sent"},
            {"SDK_TOAST_CODE_VERIFY_FAILED", "验证码错误", "Wrong code"},
            {"SDK_TOAST_CONTACT_BIND_SUCCESS", "绑定成功", "Bound"},
            {"SDK_TOAST_EMAIL_DUPLICATE", "邮箱已被使用", "E-mail already in use"},
            {"SDK_TOAST_EMAIL_FORMAT", "邮箱格式不正确", "Wrong e-mail format"},
            {"SDK_TOAST_GUEST_UPGRADE_SUCCESS", "升级成功", "Upgraded"},
            {"SDK_TOAST_ID_NUM_FORMAT", "身份证号格式不正确", "Wrong ID number format"},
            {"SDK_TOAST_INIT_ERROR", "初始化失败", "Init failed"},
            {"SDK_TOAST_PASSWORD_DUPLICATE", "新密码不能与旧密码相同", "The new password equals the old one"},
            {"SDK_TOAST_PASSWORD_FORMAT", "密码为6-16位", "Password: 6-16 characters"},
            {"SDK_TOAST_PASSWORD_UPDATE_SUCCCESS", "密码修改成功", "Password changed"},
            {"SDK_TOAST_PHONE_NUM_DUPLICATE", "手机号已被使用", "Phone number already in use"},
            {"SDK_TOAST_PHONE_NUM_FORMAT", "手机号格式不正确", "Wrong phone number format"},
            {"SDK_TOAST_SERVICE_OAUTH_FAILED", "登录失败", "Login failed"},
            {"SDK_TOAST_SERVICE_OPERATOR_FAILED", "操作失败", "Operation failed"},
    };

    static JSONObject i18n() {
        JSONObject zh = new JSONObject(true);
        JSONObject en = new JSONObject(true);
        for (String[] t : TEXTS) {
            zh.put(t[0], t[1]);
            en.put(t[0], t[2]);
        }
        JSONObject i18n = new JSONObject(true);
        i18n.put("zh", zh);
        i18n.put("en", en);
        i18n.put("jp", en.clone());
        i18n.put("xa", en.clone());
        return i18n;
    }
}
