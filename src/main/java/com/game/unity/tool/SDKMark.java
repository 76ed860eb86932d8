/*
 * Static bridge between the Unity player and Android device services. It gathers a device ID,
 * location, network type, IP address, a carrier label and a marker file from the installed APK,
 * and sends results to the Unity object named by ObjectName through UnityPlayer.UnitySendMessage.
 * init must run first: it stores the activity that most other methods read, installs CrashHandler,
 * and asks for coarse location through PermissionsManager with a listener that sends the device ID
 * to Unity. The host activity must forward its permission results to onPermissionFinish and its
 * lifecycle events to onResume and onPause. The device ID is cached in private SharedPreferences,
 * so later runs return the same value.
 */
package com.game.unity.tool;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.game.unity.permission.MPerMissionTool;
import com.game.unity.permission.PermissionReslutListener;
import com.game.unity.permission.PermissionsManager;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SDKMark {
    public static final String ObjectName = "LyGame";
    private static final String KEY_IMEI_LOCAL_UNITY = "key_imei_local_unity";
    public static final String DATA_FIELD = "filed_user_unity";
    /**
     * Only coarse location is requested at start-up.
     */
    private static String[] PERMISSION = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Request code that PermissionsManager keeps pending until the result comes back through
     * onPermissionFinish.
     */
    private static int CODE_PERMISSION = 1100;

    /**
     * Set by init and read by getImei, setLocation, getNetwork, getResolution, setSysData and
     * getSysData, so each of these needs init to have run first.
     */
    private static Activity mActivity;

    public static void init(Activity activity){
        mActivity = activity;
        CrashHandler.init(mActivity);
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(mActivity,PERMISSION,new PermissionReslutListener() {
            @Override
            public void onFinish() {
                setImei();
            }
        },CODE_PERMISSION);


    }

    public static void androidGetlocation(Activity activity){
        // The location lookup is posted to the UI thread. Any exception while starting it is
        // printed rather than thrown back to the caller.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    setLocation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void onPermissionFinish( int requestCode,String[] permissions,int[] grantResults)
    {
        // Forwards to the shared manager, which calls the listener registered under requestCode
        // and frees that code for reuse.
        PermissionsManager.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    public static void onResume() {
        // The payload is empty; the method name alone tells Unity the activity resumed.
        UnityPlayer.UnitySendMessage(ObjectName, "onResumeActive", "");
    }

    public static void onPause() {
        UnityPlayer.UnitySendMessage(ObjectName, "onPauseActive", "");
    }

    private static void setImei() {
        UnityPlayer.UnitySendMessage(ObjectName,"onReceivedImei",getImei());
    }

    public static void setLocation() {
        Log.e("tag","setLocation calling...");
        // LocationUtil reports through this listener. Only success sends data to Unity; a failure
        // is only logged.
        new LocationUtil(mActivity, new LocationUtil.LocationListener() {
            @Override
            public void onSuccess(Address address) {

                Log.e("tag","setLocation onSuccess....");
                // Keys sent are state, province, city, district and lbs, the last as
                // "latitude,longitude", e.g. "31.2,121.5". JSONObject.put with a null value drops
                // that key, so Unity must treat every key as optional.
                JSONObject topJson = new JSONObject();
                try {

                    topJson.put("state",address.getCountryName());
                    topJson.put("province",address.getAdminArea());
                    topJson.put("city",address.getLocality());
                    topJson.put("district",address.getSubLocality());
                    topJson.put("lbs",address.getLatitude() + "," + address.getLongitude());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Sent even if a put threw, so Unity may receive a partly filled object.
                UnityPlayer.UnitySendMessage(ObjectName,"receiveLoaction",topJson.toString());
            }

            @Override
            public void OnFail() {
                Log.e("tag","setLocation onFail....");
            }
        });
    }

    @SuppressLint("NewApi")
    public static String getImei() {

        // Tries sources in this order: the telephony device ID, the value cached in preferences,
        // ANDROID_ID, then a random 16-character string. The first usable one is returned.
        String imei = null;
        try {
            if (MPerMissionTool.hasPhonePermision(mActivity)) {
                TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null)
                    imei = telephonyManager.getDeviceId();
                Log.e("getIMEI", "1: " + imei);
                // A value is unusable when it is null, empty, or contains eight zeros in a row;
                // the same rule is applied to each source below.
                if (imei == null || imei.length() <= 0
                        || imei.contains("00000000")) {
                } else {
                    return imei;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            // Reached when the phone permission is missing, the telephony value is unusable, or
            // reading it threw.
            imei = getData(mActivity, KEY_IMEI_LOCAL_UNITY);
            Log.e("getIMEI", "2: " + imei);
            if (imei == null || imei.length() == 0
                    || imei.contains("00000000")) {
            } else {
                // A cached value is returned directly, without writing preferences again.
                return imei;
            }

            imei = Settings.Secure.getString(mActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            Log.e("getIMEI", "3: " + imei);
            if (imei == null || imei.length() == 0
                    || imei.contains("00000000")) {
                // Last resort: 16 characters drawn from lowercase letters and digits, so a value
                // is still produced when ANDROID_ID is unusable.
                imei = getRandomString(16);
                Log.e("getIMEI", "4: " + imei);
            }
            Log.e("SDKMark","getImei calling...." + imei);

            try {
                // Saving ANDROID_ID or the random string lets the next call return it from the
                // cache, keeping the ID stable across launches.
                saveData(mActivity, KEY_IMEI_LOCAL_UNITY, imei);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return imei;
    }

    private static String getRandomString(int length) { // length表示生成字符串的长度
        // 36 characters, so nextInt(36) picks each position uniformly from a-z and 0-9.
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    public static void saveData(Context context, String key, String value) {
        try {
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences(DATA_FIELD, Context.MODE_PRIVATE); // 实例化SharedPreferences对象
            SharedPreferences.Editor mEditor = sharedPreferences.edit(); // 实例化SharedPreferences.Editor对象
            mEditor.putString(key, value); // 用putString的方法保存数据
            // commit writes synchronously, and its boolean result is ignored.
            mEditor.commit(); // 提交当前数据
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getData(Context context, String key) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    DATA_FIELD, Context.MODE_PRIVATE); // 实例化SharedPreferences对象
            // A missing key gives "", which getImei treats as unusable and moves on.
            String code = sharedPreferences.getString(key, ""); // 用getString的方法读取数据
            return code;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public static void setSysData(String key, String value) {
        try {
            // Writes to the global system settings table. A failure, such as missing the
            // permission to write settings, is printed and otherwise ignored.
            Settings.System.putString(mActivity.getContentResolver(), key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static String getSysData(String key) {
        try {
            // A key that is not present makes Settings return null, which is passed straight
            // through.
            return Settings.System.getString(mActivity.getContentResolver(),
                    key);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, including a null mActivity before init, ends in "".
        return "";
    }

    public static String getMark(Context context){
        // Returns the text of a fixed META-INF entry in this app's own installed APK, or "" when
        // the context is null, the entry is absent or reading fails.
        if (context == null) {
            return "";
        }
        try {

            String apkPath = getApkPath(context, context
                    .getPackageName());

            String contra = SDKMark.ZipContraFile(apkPath,
                    "META-INF/" + "9d0b011a75f9");
            return contra;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String getApkPath(Context ctx, String appPackageName)
            throws PackageManager.NameNotFoundException {
        ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(
                appPackageName,
                PackageManager.GET_UNINSTALLED_PACKAGES);
        if (appInfo != null) {
            // sourceDir is the path of the installed base APK file that ZipContraFile opens.
            String apkLocalPath = appInfo.sourceDir;
            return apkLocalPath;
        }
        return null;
    }
    /**
     * 读取文件内容
     *
     * @param apkPath
     * @param filePath
     * @return
     * @throws IOException
     */
    public static String ZipContraFile(String apkPath, String filePath)
            throws IOException {
        File apkFile = new File(apkPath);
        ZipFile zipFile = new ZipFile(apkFile);

        // An absent entry closes the archive and returns "" rather than throwing.
        ZipEntry zipEntry = zipFile.getEntry(filePath);
        if (zipEntry == null) {
            zipFile.close();
            return "";
        }
        InputStream inputStream = zipFile.getInputStream(zipEntry);
        ByteArrayOutputStream boutStream = new ByteArrayOutputStream();
        byte buff[] = new byte[1024];
        int len = -1;
        // Copies the entry in 1 KB chunks until read returns -1. The whole buffer is then decoded
        // as UTF-8 at once, so no multi-byte character is split across chunks.
        while ((len = inputStream.read(buff)) != -1) {
            boutStream.write(buff, 0, len);
        }

        byte[] bytes = boutStream.toByteArray();
        String content = new String(bytes, "UTF-8");
        inputStream.close();
        boutStream.close();
        zipFile.close();
        return content;
    }

    public static String getIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && ( inetAddress instanceof Inet4Address)) {
                        String ip = inetAddress.getHostAddress().toString();
                        if (!TextUtils.isEmpty(ip)) {
                            return ip;
                        }else {
                            return "unknown";
                        }
                    }
                }
            }
        } catch (Exception e) {}
        // Reached when no interface has such an address or the enumeration threw.
        return  "unknown";
    }

    public static String getNetwork() {
        // Checks the phone permission, not a network one; without it the result is "unknown".
        if (!MPerMissionTool.hasPhonePermision(mActivity)) {
            return "unknown";
        }
        String netWorkString = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network gives the literal string "null". It is non-empty, so it is returned as
        // is.
        if (info == null) {
            netWorkString = "null";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            netWorkString = "wifi";
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Mobile subtypes map to 2g, 3g or 4g. Any other subtype, and any connection type
            // besides Wi-Fi and mobile, leaves the string empty and falls through to "unknown".
            int netWorkType = info.getSubtype();
            if (netWorkType == TelephonyManager.NETWORK_TYPE_GPRS
                    || netWorkType == TelephonyManager.NETWORK_TYPE_EDGE || netWorkType == TelephonyManager.NETWORK_TYPE_CDMA) {
                netWorkString = "2g";
            } else if (netWorkType == TelephonyManager.NETWORK_TYPE_UMTS
                    || netWorkType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || netWorkType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || netWorkType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || netWorkType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                netWorkString = "3g";
            } else if (netWorkType == TelephonyManager.NETWORK_TYPE_LTE) {
                netWorkString = "4g";
            }
        }
        if (!TextUtils.isEmpty(netWorkString)) {
            return netWorkString;
        } else {
            return "unknown";
        }
    }

    public static String getManufacturer() {
        // Falls back to "unknown" when the build reports an empty or null manufacturer.
        String manufacturer = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(manufacturer)) {
            return manufacturer;
        }
        return "unknown";
    }

    public static String getResolution() {
        // Returns one of three fixed carrier labels, chosen by the leading digits of the
        // subscriber ID, or "unknown".
        String resolutionString = "unknown";
        TelephonyManager telephonyManager = null;
        try {
            if (!MPerMissionTool.hasPhonePermision(mActivity)) {
                return "unknown";
            }
            telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telephonyManager.getSubscriberId();
            // A null or empty subscriber ID skips the matching and ends in "unknown".
            if (!TextUtils.isEmpty(operator)) {
                // Prefixes 46000 and 46002 share one label; 46001 and 46003 each have their own.
                if (operator.startsWith("46000") || operator.startsWith("46002")) {
                    resolutionString = "中国移动";

                } else if (operator.startsWith("46001")) {
                    resolutionString = "中国联通";

                } else if (operator.startsWith("46003")) {
                    resolutionString = "中国电信";

                }
                // An unmatched prefix keeps the initial "unknown", so that is what is returned.
                if (!TextUtils.isEmpty(resolutionString)) {
                    return resolutionString;
                }else {
                    return "unknown";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "unknown";
    }
}
