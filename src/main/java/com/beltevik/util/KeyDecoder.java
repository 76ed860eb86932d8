package com.beltevik.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Opens the key text of the /keys/v3 reply: "res" is the Base64 of the key text, whose length
 * the reply gives as "len". The text is handed to LYSDKLayoutTool.a(context, key, len).
 */
public class KeyDecoder {

    public static String decode(String res) {
        try {
            return new String(Base64.decode(res, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
