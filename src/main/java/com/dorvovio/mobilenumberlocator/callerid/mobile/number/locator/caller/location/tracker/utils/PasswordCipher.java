/*
 * Turns text into a password-protected Base64 string in one call and keeps no state between calls,
 * so one instance can encrypt any number of texts. The salt and the IV are drawn fresh on each
 * call, so encrypting the same text twice under one password gives different output each time.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password based text encryption: AES/CBC/PKCS5Padding under a 128-bit key derived from the
 * password with PBKDF2 (random salt). The result is Base64 of salt, IV and cipher text.
 */
public class PasswordCipher {

    private static final int SALT_LENGTH = 16;
    private static final int ITERATIONS = 1000;

    public PasswordCipher() {
    }

    public String encrypt(String plain, String password) throws Exception {
        byte[] salt = new byte[SALT_LENGTH];
        new SecureRandom().nextBytes(salt);
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 128);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new SecureRandom());
        byte[] iv = cipher.getIV();
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // The layout a reader must undo is bytes 0 to 15 for the salt, the next 16 for the AES IV,
        // and the rest for the cipher text. For example, 5 bytes of UTF-8 text pad to one 16-byte
        // block, so the output is 48 bytes in all.
        byte[] out = new byte[salt.length + iv.length + encrypted.length];
        System.arraycopy(salt, 0, out, 0, salt.length);
        System.arraycopy(iv, 0, out, salt.length, iv.length);
        System.arraycopy(encrypted, 0, out, salt.length + iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
