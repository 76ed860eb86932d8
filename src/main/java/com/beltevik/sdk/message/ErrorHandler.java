/*
 * Reacts to a server status code: 200 is only logged, codes 303, 304 and 307 to 310 end a
 * logged-in session, and 109 refreshes the time. Any message that is neither empty nor "success"
 * is then shown as a long toast.
 */
package com.beltevik.sdk.message;

import android.text.TextUtils;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.util.LogUtil;

public class ErrorHandler {

    public static void handleError(int status, String errorMsg) {
        switch (status) {
            case 200:
                LogUtil.log("parseError", status + "..");
                break;
            case 303:
            case 304:
            case 307:
            case 308:
            case 309:
            case 310:
                if (IlongSDK.getInstance().isLoginSuccess) {
                    IlongSDK.getInstance().logout();
                }
                break;
            case 109:
                IlongSDK.getInstance().updateTime();
                break;
        }
        // This check runs for every status, including codes with no case above. A message
        // "success" is never shown.
        if (!TextUtils.isEmpty(errorMsg) && !errorMsg.equals("success")) {
            ToastUtils.showMainLong(errorMsg);
        }
    }
}
