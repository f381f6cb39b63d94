/*
 * Turns a string into its encrypted Base64 form in one static call. A fresh key factory and cipher
 * are built on each call, so no cipher state is shared between callers or threads.
 */
package com.quadavan.library.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with the key shared with the server, Base64 text out: the same input
 * always gives the same text, so the server can compare it as it is.
 */
public class Des {

    private static final String KEY = "hiyd2019";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encode(String source) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // The key text is taken as UTF-8 bytes, and DESKeySpec uses their first eight bytes as the
        // key.
        cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(KEY.getBytes(UTF_8))));
        // NO_WRAP keeps the output on one line with no trailing newline.
        return Base64.encodeToString(cipher.doFinal(source.getBytes(UTF_8)), Base64.NO_WRAP);
    }
}
