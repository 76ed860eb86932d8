package com.obrelin.wb.util;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the vendor's native crypto library (the JNI "layout tool"), which cannot be had.
 * A small real replacement built from the JDK, used by the SDK and by the account server
 * stand-in alike:
 * - a(Context, key, len) keys it with the key text of the /keys/v3 reply (key text of len chars);
 *   a() forgets the key;
 * - encrypt/decrypt: AES-128/CBC/PKCS5 with a random IV in front, Base64 text; len is the byte
 *   length of the plain text, carried beside it in the {"len","res"} reply envelope;
 * - getSign: HMAC-SHA256 (hex) over appId, API version, SDK version, nonce, timestamp and body,
 *   keyed by the same key (before a key is set, by the app id: only /keys/v3 is sent then);
 * - encode/decode: Base64 of the saved-account store (reversible without the server key).
 * It is a protocol's encoding, not hidden text.
 */
public class LYSDKLayoutTool {

    private static volatile byte[] sKey;

    public static void a() {
        sKey = null;
    }

    public static boolean a(Context context, String key, int len) {
        if (key == null || key.length() < 16 || key.length() != len) {
            sKey = null;
            return false;
        }
        sKey = keyOf(key);
        return true;
    }

    public static String encrypt(byte[] data) {
        return seal(sKey, data);
    }

    public static String decrypt(String data, int len) {
        return open(sKey, data, len);
    }

    public static String getSign(String body, String appId, String apiVer, String sdkVer, String nonce, String ts) {
        byte[] key = sKey;
        return sign(key != null ? key : keyOf(appId), body, appId, apiVer, sdkVer, nonce, ts);
    }

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** len 0: the whole text; otherwise the first len bytes. "" when the text is not Base64. */
    public static String decode(String data, int len) {
        try {
            byte[] plain = Base64.getDecoder().decode(data.trim());
            if (len > 0 && len < plain.length) {
                plain = Arrays.copyOf(plain, len);
            }
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /* ---- the scheme itself, with the key given (the server stand-in keeps one key per app id) ---- */

    public static byte[] keyOf(String key) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The sealed text, or "" without a key (the server then refuses the request). */
    public static String seal(byte[] key, byte[] data) {
        if (key == null) {
            return "";
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(data);
            byte[] out = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text, or "" when the key is wrong or the length does not match (len 0: not checked). */
    public static String open(byte[] key, String data, int len) {
        try {
            byte[] in = Base64.getDecoder().decode(data.trim());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey(key), new IvParameterSpec(in, 0, 16));
            byte[] plain = cipher.doFinal(in, 16, in.length - 16);
            if (len > 0 && plain.length != len) {
                return "";
            }
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static String sign(byte[] key, String body, String appId, String apiVer, String sdkVer, String nonce, String ts) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            String text = appId + "\n" + apiVer + "\n" + sdkVer + "\n" + nonce + "\n" + ts + "\n" + (body == null ? "" : body);
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec aesKey(byte[] key) {
        return new SecretKeySpec(Arrays.copyOf(key, 16), "AES");
    }
}
