package com.bridania.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts every request value: AES-256-CBC (PKCS5) over UTF-8, sent as Base64. The key and the IV
 * travel beside the values as the "oauth" and "token" parameters.
 */
public class CryptLib {

    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final SecureRandom random = new SecureRandom();

    private Cipher cipher;

    public CryptLib() throws Exception {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    /**
     * Hex SHA-256 digest of the text, cut to length characters (32 for the key).
     */
    public static String SHA256(String text, int length) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.substring(0, Math.min(length, hex.length()));
    }

    /**
     * Random letters and digits, length characters long (16 for the IV).
     */
    public static String generateRandomIV(int length) {
        StringBuilder iv = new StringBuilder();
        for (int i = 0; i < length; i++) {
            iv.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
        }
        return iv.toString();
    }

    /**
     * Element [0] of the result is the Base64 cipher text; key and IV are taken as their UTF-8 bytes.
     */
    public String[] encrypt(String plainText, String key, String iv) throws Exception {
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(iv.getBytes("UTF-8")));
        byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
        return new String[]{Base64.encodeToString(encrypted, Base64.NO_WRAP)};
    }
}
