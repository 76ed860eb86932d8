/*
 * Static helpers that a Unity game calls for platform work; most reach the current activity
 * through UnityPlayer.currentActivity, so a Unity activity must already exist. The main flow
 * resolves a download channel id. The APK path is looked up once and cached. The id is then read
 * from a marker that the writer places in the ZIP end-of-central-directory comment, with
 * application meta-data and a fixed id as fallbacks. The reader and writer share the byte arrays
 * that frame that marker. Other methods return fixed configuration, show exit dialogs, check
 * permissions and packages, and estimate cutout height per ROM type.
 */
package com.obrelin.autochess.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.tencent.bugly.agent.GameAgent;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import app.util.Pair;
import app.zip.ZipEocdLocator;

import java.io.BufferedReader;
import java.io.DataOutput;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import org.json.JSONObject;

public class AppUtil {
    /**
     * Caches the installed APK path for the whole process; an empty string means not yet resolved.
     */
    private static String apkAbsPath = "";

    public static String GetApkAbsPath() {
        return GetApkAbsPath(UnityPlayer.currentActivity.getApplicationContext());
    }

    public static String GetApkAbsPath(Context appContext) {
        // The cache is only filled when empty, so after a lookup failure the stored "error" is
        // returned on every later call without retrying; ReadApkChannelId then fails to open that
        // path and yields "".
        if (TextUtils.isEmpty(apkAbsPath)) {
            try {
                apkAbsPath = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), 0).sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.v(" GetApkAbsPath", "getapkpath failed");
                apkAbsPath = "error";
            }
        }

        return apkAbsPath;
    }

    public static String GetBuildChannelId() {
        return "vietnam";
    }


    public static String GetDownloadChannelId() {
        return GetDownloadChannelId(UnityPlayer.currentActivity.getApplicationContext());
    }

    /**
     * Tries three sources in order and returns the first non-empty one: the id embedded in the
     * APK's ZIP comment, then the CHANNEL_ID meta-data entry, then the fixed build channel.
     */
    public static String GetDownloadChannelId(Context appContext)
    {
        //额外准备的渠道Id
        String download_chid = ReadApkChannelId(GetApkAbsPath(appContext));
        if (!TextUtils.isEmpty(download_chid)) {
            return download_chid;
        }

        //渠道Id与打包的时候一样
        download_chid = GetMetaDataFromApplication(appContext, "CHANNEL_ID");
        if (!TextUtils.isEmpty(download_chid)){
            return download_chid;
        }

        return GetBuildChannelId();
    }

    public static String GetMetaDataFromApplication(Context context, String key) {
        try {
            // GET_META_DATA is needed for ApplicationInfo.metaData to be filled in at all.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, which the
            // NullPointerException branch turns into ""; a missing key gives null, which callers
            // treat as empty through TextUtils.isEmpty.
            return appInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        } catch (NullPointerException e) {
           return "";
        }
    }

    public static String GetCdnUrls() {
        // Returns two base URLs in one string, separated by a semicolon.
        return "https://dl1.game.example;https://dl2.game.example";
    }

    public static void InstallAPK(String _installFilePath){
        if (_installFilePath.isEmpty()){
            return;
        }

        Activity activity =  UnityPlayer.currentActivity;
        //定义安装使用的apk文件路径
        File _File = new File(_installFilePath);
        //定义安装用的intent
        Intent i = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(activity,
                    "com.vng.autochess.apputil.fileprovider", _File);
           i.setDataAndType(contentUri, "application/vnd.android.package-archive");
        }else{
            i.setDataAndType(Uri.fromFile(_File), "application/vnd.android.package-archive");
        }

        // Mode 644 lets the package installer read the file (owner read/write, everyone else
        // read); start() launches chmod without waiting for it, and a launch failure is only
        // logged.
        String permissionString[] = {"chmod", "644", _File.getPath()};
        ProcessBuilder pb1 = new ProcessBuilder(permissionString);
        try {
            pb1.start();
        }catch (IOException e){
            e.printStackTrace();
        }
        activity.startActivity(i);
    }

    /**
     * Returns the channel id stored between the 14-byte start marker and the 2-byte end marker in
     * the APK's ZIP comment, or "" on any failure. Example: for the comment of "abc" the comment
     * is 14+3+2 = 19 bytes, which passes the check of more than 16, and the string is decoded from
     * offset 14 with length 19-14-2 = 3.
     */
    public static String ReadApkChannelId(String apkPath) {

        RandomAccessFile raf = null;
        String channelStr = "";

        try {
            File apkFile = new File(apkPath);
            raf = new RandomAccessFile(apkFile, "r");
            Pair<ByteBuffer, Long> eocdPair = ZipEocdLocator.findEndOfCentralDirectory(raf);

            if (eocdPair == null) {
                return channelStr;
            }

            //check has comment
            long commentPositon = eocdPair.getSecond() + 22;

            int channelByteLength = (int)(raf.length() - commentPositon);

            // A comment of exactly 16 bytes, meaning an empty channel id, fails this strict check
            // and gives "".
            boolean hasComment = channelByteLength > ( CHANNEL_COMMENT_START.length + CHANNEL_COMMENT_END.length);
            if (hasComment) {
                byte[] commentBytes = new byte[channelByteLength];
                raf.seek(commentPositon);
                raf.readFully(commentBytes);

                boolean isChannelComment = true;
                for (int index = 0;index < CHANNEL_COMMENT_START.length;index++) {
                    //skip compare [2]
                    if (index != 2 && CHANNEL_COMMENT_START[index] != commentBytes[index]) {
                        isChannelComment = false;
                        break;
                    }
                }

                if (isChannelComment) {
                    channelStr = new String(commentBytes,
                            CHANNEL_COMMENT_START.length,
                            channelByteLength  - CHANNEL_COMMENT_START.length - CHANNEL_COMMENT_END.length,
                            "UTF-8"
                    );
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return channelStr;
    }

    /**
     * Shared and mutable: WriteApkChannelId writes into index 2 before each use, so the contents
     * of that slot depend on the last write in this process.
     */
    static final byte[] CHANNEL_COMMENT_START = new byte[] {
            -0x6, -0x6a, 0x14, 0x00,//headMagic
            0x63, 0x68, 0x61, 0x6e, 0x6e, 0x65, 0x6c,//channel
            0x49, 0x64, 0x3d//Id=
    };

    static final byte[] CHANNEL_COMMENT_END = new byte[]{
            0x0d, 0x0a
    };


    /**
     * Replaces or adds the ZIP comment so that it holds start marker + UTF-8 channel id + end
     * marker, then truncates the file right after it. Example: for "abc" the comment length is
     * 14+3+2 = 19, index 2 of the marker becomes 19-4 = 15, and the file ends at record offset +
     * 22 + 19. Every failure, including a file where the locator finds no record, is caught and
     * only printed.
     */
    public static void WriteApkChannelId(String apkPath,String channelInfo) {
        try {
            File apkfile = new File(apkPath);
            if (!apkfile.exists() || !apkfile.isFile() || TextUtils.isEmpty(channelInfo)) {
                throw new Exception("param error , file : " + apkfile + " , channel : "  + channelInfo);
            }

            byte[] channelInfoBytes = channelInfo.getBytes("UTF-8");

            RandomAccessFile randomAccessFile = new RandomAccessFile(apkfile, "rw");

            //check comment
            Pair<ByteBuffer, Long> eocdPair =  ZipEocdLocator.findEndOfCentralDirectory(randomAccessFile);
            // The code treats the first element as a buffer over the record; a remaining size of
            // exactly 22 means the record has no comment bytes after its fixed part.
            boolean hasComment = eocdPair.getFirst().remaining() != 22;

            long totalLength = apkfile.length();
            long commentPos = eocdPair.getSecond();

            int channelByteLength = CHANNEL_COMMENT_START.length + channelInfoBytes.length + CHANNEL_COMMENT_END.length;

            if (hasComment) {
                System.out.println("file : " + apkfile.getAbsolutePath() + " , has comment");
                try {
                    //commentSize
                    randomAccessFile.seek(commentPos + 22 - 0x2);
                    writeShort(channelByteLength,randomAccessFile);

                    //update comment content
                    CHANNEL_COMMENT_START[2] = (byte) (CHANNEL_COMMENT_START.length + channelInfoBytes.length + CHANNEL_COMMENT_END.length - 4);
                    randomAccessFile.write(CHANNEL_COMMENT_START);
                    randomAccessFile.write(channelInfoBytes);
                    randomAccessFile.write(CHANNEL_COMMENT_END);

                    // Cutting the file here drops the old comment bytes whenever the new comment
                    // is shorter.
                    randomAccessFile.setLength(commentPos + 22 + channelInfoBytes.length + CHANNEL_COMMENT_START.length + CHANNEL_COMMENT_END.length);
                }catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    randomAccessFile.close();
                }
            } else {
                System.out.println("file : " + apkfile.getAbsolutePath() + " , has no comment");
                try {
                    // With no comment, the record ends the file, so its length field is the last 2
                    // bytes and the new comment is appended after them.
                    randomAccessFile.seek(totalLength -  0x2);
                    writeShort(channelByteLength,randomAccessFile);

                    //update comment content
                    CHANNEL_COMMENT_START[2] = (byte) (CHANNEL_COMMENT_START.length + channelInfoBytes.length + CHANNEL_COMMENT_END.length - 4);
                    randomAccessFile.write(CHANNEL_COMMENT_START);
                    randomAccessFile.write(channelInfoBytes);
                    randomAccessFile.write(CHANNEL_COMMENT_END);

                    randomAccessFile.setLength(commentPos + 22+  channelInfoBytes.length + CHANNEL_COMMENT_START.length + CHANNEL_COMMENT_END.length);
                }catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    randomAccessFile.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AssetManager.open throws IOException for a missing asset, and that path returns false; a
     * stream that opens is closed again, and errors while closing are ignored.
     */
    public static boolean checkHasFileInApkFile(String _fileName) {

        boolean result = false;
        InputStream is = null;
        AssetManager mAm = UnityPlayer.currentActivity.getResources().getAssets();

        try {
            is = mAm.open(_fileName);
            result = is != null;
        } catch(IOException ex) {
            return result;
        }

        if (result) {
            try {
                is.close();
            } catch (Exception ex) {
            }
        }

        return result;
    }

    /**
     * Builds a fixed JSON object of help-desk and notice settings; any JSON failure returns ""
     * rather than partial data.
     */
    public static String getBaseConfig() {
        String resStr = "";
        try {
            JSONObject config = new JSONObject();
            config.put("aiHelpAppKey","YOUR_AIHELP_APP_KEY");
            config.put("aiHelpAppId","YOUR_AIHELP_APP_ID");
            config.put("aiHelpDomain","support.example");
            config.put("aiHelpAccelerate","support-cn.example");
            config.put("aiHelpNameKey","aiHelpShowNameVN");
            config.put("httpNoticeUrl","");
            config.put("accFileName","");
            resStr = config.toString();
        } catch(Exception e) {}
        return resStr;
    }

    /**
     * Dispatches on the ROM type reported by OSUtils to a vendor-specific probe; any other ROM
     * gets 0. One probe returns a measured height, while the other four return a fixed 80 when a
     * cutout is detected and 0 otherwise.
     */
    public static float getNotchHeight() {

        float height = 0;
        switch(OSUtils.GetRomType()) {
            case SAMSUNG:
                height = AppUtil.getNotchHeightAtSamsung(UnityPlayer.currentActivity.getApplicationContext());
                break;
            case EMUI:
                height = AppUtil.getNotchHeightAtHuawei(UnityPlayer.currentActivity.getApplicationContext());
                break;
            case OPPO:
                height = AppUtil.getNotchHeightAtOppo(UnityPlayer.currentActivity.getApplicationContext());
                break;
            case MIUI:
                height = AppUtil.getNotchHeightAtXiaomi(UnityPlayer.currentActivity.getApplicationContext());
                break;
            case VIVO:
                height = AppUtil.getNotchHeightAtVivo(UnityPlayer.currentActivity.getApplicationContext());
                break;
            default:
                height = 0;
        }
        return height;
    }

    /**
     * Finishes the activity first when one exists, then kills the process.
     */
    public static void forceExit() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            activity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public static void showExitDialog() {

        // Android dialogs must be built and shown on the UI thread, so the work is posted there;
        // the negative button has no action beyond the default dismissal, and only the positive
        // button exits.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // quit game here
                try{
                    AlertDialog.Builder builder= new AlertDialog.Builder(UnityPlayer.currentActivity);
                    builder.setTitle("退出");
                    builder.setMessage("确定退出游戏？");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            forceExit();
                        }
                    });
                    builder.create().show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Same flow as the no-argument version, but the caller supplies the title, message and both
     * button labels.
     */
    public static void showExitDialog(final String title, final String msg, final String ok, final String cancel) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // quit game here
                try{
                    AlertDialog.Builder builder= new AlertDialog.Builder(UnityPlayer.currentActivity);
                    builder.setTitle(title);
                    builder.setMessage(msg);
                    builder.setNegativeButton(cancel, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            forceExit();
                        }
                    });
                    builder.create().show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    public static String getCustomerGameId() {
        return "YOUR_CUSTOMER_GAME_ID";
    }

    public static String getStatisticsAppId() {
        return "YOUR_STATISTICS_APP_ID";
    }

    /**
     * The ad hooks are inert: canShowAd and showAd always return false, and preloadAd does
     * nothing.
     */
    public static boolean canShowAd() {
        return false;
    }

    public static void preloadAd() {

    }
    public static boolean showAd() {
        return  false;
    }

    public static String getGVoiceAppID_AppKey() {
        return "YOUR_GVOICE_APP_ID;YOUR_GVOICE_APP_KEY";
    }

    public static boolean useLeBianHotUpdate() { return false; }

    /**
     * The feedback, contacts and phone-number hooks do nothing, and the permission check always
     * returns false.
     */
    public static void ShowFeedBack(String name, String pid, String channelId, String serverId) {
        return;
    }

    public static boolean hasContactsPermission() {
        return false;
    }

    public static void getPhoneNumber() {
        return;
    }

    public static String getSupportLanguages() {
        return "Vietnamese,English";
    }

    public static String getSplashList() {
        return "";
    }

    public static String getLoginTypes() {
        return "international:0;41#1;26";
    }

    public static String getWxShareConfig() {
        return "YOUR_WX_APP_ID;YOUR_WX_APP_SECRET";
    }

    public static String getQqShareConfig() {
        return "YOUR_QQ_APP_ID;YOUR_QQ_APP_KEY";
    }
    public static String getSinaShareConfig() {
        return "YOUR_SINA_APP_KEY;YOUR_SINA_APP_SECRET";
    }

    /**
     * Returns comma-separated share platform names.
     */
    public static String getSharePlatforms() { return "facebook,instagram,whatsapp,zhangmeng_en"; }
    public static String getTencentParam() {
        return "";
    }
    public static String getDevice() {
        return  "";
    }
    public static String getRegionsFileName() {
        return  "regionsinfo_international_global_multiversion";
    }


    public static void reportException(Throwable tr) {
        CrashReport.postCatchedException(tr);
    }


    /**
     * Logs locally and then forwards the category and message to the Bugly GameAgent.
     */
    public static void reportError(String category, String message) {
        Log.v("Error", category + "\n" + message);
        GameAgent.setGameType(2);
        GameAgent.postException(4, category, "" , message, false);
    }

    /**
     * GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept, so this can
     * report true where checkAppInstalled reports false.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Any lookup failure, not just a missing package, is printed and counted as not installed.
     */
    public static boolean checkAppInstalled(Context context, String pkgName) {
        if (pkgName == null) {
            return false;
        }

        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo != null ? true : false;
    }

    public static int getOSSdkCode() {
        // 20 is returned only if reading SDK_INT throws.
        int osSdkCode = 20;
        try {
            osSdkCode = Build.VERSION.SDK_INT;
        } catch (Exception e) {

        }
        return osSdkCode;
    }

    /**
     * Dumps the current logcat buffer (-d) into a log file under app_logs on external storage,
     * overwriting it; nothing happens when storage isn't mounted, and every error is swallowed.
     */
    public static void SaveLog(){
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + "app_logs" + File.separator;

                Log.e("WriteFile", sdPath);

                File file = new File(sdPath);
                if (!file.exists()) {
                    file.mkdirs();
                }

                FileOutputStream outputStream = new FileOutputStream(sdPath + "zzq.log", false);

                ArrayList<String> commandLine = new ArrayList<String>();

                commandLine.add("logcat");
                commandLine.add("-d");

                ArrayList<String> argList = new ArrayList<String>();
                argList.add("logcat");
                argList.add("-c");


                Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[commandLine.size()]));
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));

                String line;
                while ((line = bufferedReader.readLine()) != null) {

                    // Starts a separate logcat -c process, which clears the device log buffer,
                    // once for every line read.
                    Runtime.getRuntime().exec(argList.toArray(new String[argList.size()]));
                    System.out.println(line);
                    // 写入文件
                    byte[] bytes = (line + "\n").getBytes();
                    outputStream.write(bytes);
                }

                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
            }
        }
    }

    public static String getChannelPkgName() {

        // The tested string is a non-empty literal, so the first package name is always returned.
        if (!TextUtils.isEmpty("com.obrelin.autochess.google")) {
            return "com.obrelin.autochess.google";
        }
        else {
            return "com.vng.autochess";
        }

    }

    /**
     * Looks up the MediaStore row whose _data column equals the path and builds its URI from the
     * row id; if there is no row, it inserts one for the path and returns whatever insert returns.
     * The cursor is closed on both paths.
     */
    public static Uri getImageContentUri(Context context, String filePath) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.close();
            return Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id);
        }
        if (cursor != null) {
            cursor.close();
        }
        // 未找到时插入新记录
        ContentValues values = new ContentValues();
        values.put("_data", filePath);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Uses the older android.text.ClipboardManager and posts the work to the UI thread.
     */
    public static void CopyTextToClipboard(final String text) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboardManager = (ClipboardManager)UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(text);
            }
        });
    }

    /**
     * Returns true only when the permission is already granted; otherwise it starts an
     * asynchronous request with request code 0 and returns false at once, so the user's answer
     * arrives later through the activity's permission-result callback.
     */
    public static boolean checkAndRequestPermission(String permission) {
        Activity activity = UnityPlayer.currentActivity;
        int hasPermission = ContextCompat.checkSelfPermission(activity,permission);
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        ActivityCompat.requestPermissions( activity, new String[]{permission}, 0);
        return false;
    }

    /**
     * Never prompts the user; a failed check, such as a null activity, counts as denied.
     */
    public static boolean checkHasPermission(String permission) {
        int hasPermission = PackageManager.PERMISSION_DENIED;
        try {
            hasPermission = ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permission);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }

    /**
     * ZIP length fields are 2-byte little-endian, so 19 is written as the bytes 0x13, 0x00; values
     * outside the short range keep only their low 16 bits.
     */
    private static void writeShort(int value, DataOutput output) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);

        buffer.putShort((short)value);
        output.write(buffer.array());
    }

    // 华为
    public static float getNotchHeightAtHuawei(Context context) {
        // Defaults to {0, 0} so that a failed reflective lookup reports a height of 0.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // The vendor utility class is resolved by reflection, so the code still loads on
            // devices that lack it.
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "getNotchSizeAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "getNotchSizeAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "getNotchSizeAtHuawei Exception");
        } finally {
            Log.d("流海高度", String.valueOf((float)ret[1]));
            // Returning from finally also discards any exception not caught above; the result is
            // the second array element, or 0 on failure.
            return ret[1];
        }
    }

    public static float getNotchHeightAtOppo(Context context) {
        // Reports only whether the vendor's cutout system feature is declared; when it is, the
        // height is the fixed 80.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism") ?
                80F : 0F;
    }

    public static float getNotchHeightAtSamsung(Context context) {
        try {
            Resources resources = context.getResources();
            // Looks up the framework's display-cutout config string; a missing resource id (0) or
            // an empty string means no cutout.
            int resId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String displayCutoutSpec = resId > 0 ? resources.getString(resId) : null;
            boolean notch = displayCutoutSpec != null && !TextUtils.isEmpty(displayCutoutSpec);

            return notch ? 80F : 0F;
        } catch (Exception e) {
        }
        return 0F;
    }

    public static final int VIVO_NOTCH = 0x00000020; //是否有刘海屏

    public static float getNotchHeightAtVivo(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // Calls the vendor feature class by reflection with the VIVO_NOTCH flag; the final
            // Throwable catch also turns linkage errors into a result of 0.
            return (boolean) get.invoke(FtFeature, VIVO_NOTCH) ? 80F : 0F;
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtVivo Exception");
        } catch (Throwable e) {
        }
        return 0F;

    }

    public static float getNotchHeightAtXiaomi(Context context) {
        // A system property value of 1 means a cutout; a missing property falls back to the
        // default 0.
        boolean isNotch = OSUtils.getPropertyInt("ro.miui.notch", 0) == 1;
        return isNotch ? 80F : 0F;
    }
}
