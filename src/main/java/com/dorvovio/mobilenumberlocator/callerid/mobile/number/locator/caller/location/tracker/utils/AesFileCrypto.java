/*
 * encryptStreamToFile writes a file made of 16 IV bytes followed by the cipher text. decryptFile
 * reads the whole file back, takes those first 16 bytes as the IV and decrypts the rest with a key
 * derived the same way. Both sides must use the same key text; different text gives a different
 * key, and decryption then usually fails on padding.
 */
package com.dorvovio.mobilenumberlocator.callerid.mobile.number.locator.caller.location.tracker.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding encryption of the contacts backup archive. The 128-bit key is the first
 * half of the SHA-256 of the key text; the random IV is written in front of the cipher text.
 */
public class AesFileCrypto {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * This is the AES block size. A CBC IV is exactly one block long, so this is also the length
     * of the header that encryptStreamToFile writes.
     */
    private static final int IV_LENGTH = 16;

    private static SecretKeySpec keyFor(String key) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        // Cutting the 32-byte digest to 16 bytes gives an AES-128 key, and the same text always
        // gives the same key.
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    /**
     * Encrypts everything read from in into the backup key file
     * (ConData/BackUp/Coninfodatazen under the app folder) and closes in.
     */
    public static void encryptStreamToFile(String key, InputStream in) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The output path is fixed, so each call overwrites the previous backup.
        File outFile = new File(AppUtils.externalStoragePath, AppUtils.callerInfoPath + AppUtils.conBackUpPath + AppUtils.conBackUpKey);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // No IV is passed, so the cipher creates a fresh random one from the SecureRandom, and
        // getIV reads it back.
        cipher.init(Cipher.ENCRYPT_MODE, keyFor(key), new SecureRandom());
        OutputStream out = new FileOutputStream(outFile);
        try {
            // The IV is written first and unencrypted so that decryptFile can rebuild the cipher
            // from the file alone.
            out.write(cipher.getIV());
            CipherOutputStream cipherOut = new CipherOutputStream(out, cipher);
            byte[] buffer = new byte[2048];
            int count;
            while ((count = in.read(buffer)) != -1) {
                cipherOut.write(buffer, 0, count);
            }
            // Closing the cipher stream runs the final step and writes the padded last block; if
            // it were not closed, the tail of the data would be missing from the file.
            cipherOut.close();
        } finally {
            out.close();
            in.close();
        }
    }

    /**
     * Returns the plain bytes of a file written by encryptStreamToFile.
     */
    public static byte[] decryptFile(String key, File file) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            InvalidAlgorithmParameterException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[2048];
            int count;
            while ((count = in.read(buffer)) != -1) {
                data.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        // The whole file is held in memory before decryption starts.
        byte[] bytes = data.toByteArray();
        // A file shorter than one IV cannot have come from encryptStreamToFile.
        if (bytes.length < IV_LENGTH) {
            throw new IOException("Backup file too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keyFor(key), new IvParameterSpec(bytes, 0, IV_LENGTH));
        // Decrypts everything after the IV in one call; a wrong key or damaged data usually shows
        // up here as a BadPaddingException.
        return cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH);
    }
}
