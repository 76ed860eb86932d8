/*
 * Reads a channel string that is stored as a fixed entry under META-INF in the app's own installed
 * APK. readChannelFromApk gets the APK path from PackageManager, and readZipEntry then opens that
 * file as a zip and decodes the entry as UTF-8. A null context, a missing entry or any exception
 * gives an empty string.
 */
package com.beltevik.sdk.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkChannelReader {

    public static String readChannelFromApk(Context context){
        if (context == null){
            return "";
        }
        try {
            String apkPath = getApkSourcePath(context, context.getPackageName());
            // If getApkSourcePath returns null, new File(null) throws a NullPointerException, and
            // the catch below turns it into "".
            return readZipEntry(apkPath,"META-INF/9d0b011a75f9");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    private static String getApkSourcePath(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
        if (applicationInfo != null) {
            // sourceDir is the full path of the installed base APK, which can be opened as a zip.
            return applicationInfo.sourceDir;
        } else {
            return null;
        }
    }

    public static String readZipEntry(String apkPath, String entryName) throws IOException {
        File apkFile = new File(apkPath);
        ZipFile zipFile = new ZipFile(apkFile);
        ZipEntry zipEntry = zipFile.getEntry(entryName);

        // A missing entry returns "", the same result the caller gets on an exception, so callers
        // cannot tell the two apart.
        if (zipEntry == null) {
            zipFile.close();
            return "";
        }

        InputStream inputStream = zipFile.getInputStream(zipEntry);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int readLength;
        // Copies in 1024-byte chunks until read returns -1, so an entry of any length is read in
        // full.
        while ((readLength = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, readLength);
        }

        byte[] bytes = outputStream.toByteArray();
        String channel = new String(bytes, StandardCharsets.UTF_8);

        inputStream.close();
        outputStream.close();
        zipFile.close();

        return channel;
    }
}
