/*
 * Properties subclass that can keep its values AES-encrypted. Given a Base64 key, the constructor
 * prepares one CBC cipher per direction with a fixed class-wide IV. setProperty stores Base64
 * ciphertext and getProperty decrypts it back to text. With a null or empty key both ciphers stay
 * null and values pass through unchanged.
 */
package com.beldetro.android.caa.config;

import android.util.Base64;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Properties that encrypt values in {@link #setProperty(String, String)} and decrypt them in
 * {@link #getProperty(String)} when a key is given. Without a key, values are stored and returned as they are.
 */
public class EncryptedProperties extends Properties {
    private static final long serialVersionUID = -2228341706533762876L;
    private static byte[] iv = {(byte) 0xd3, (byte) 0xd8, (byte) 0xa7, (byte) 0x0c, (byte) 0xfb, (byte) 0x81, (byte) 0x61, (byte) 0x9a,
            (byte) 0x6e, (byte) 0x0e, (byte) 0xa5, (byte) 0x57, (byte) 0x23, (byte) 0x83, (byte) 0xfc, (byte) 0x1b};

    private Cipher encrypter, decrypter;

    public EncryptedProperties(String encryptKey) throws Exception {
        // A key whose decoded length is not a valid AES size makes init throw, so construction
        // fails.
        if (encryptKey != null && encryptKey.length() > 0) {
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
            byte[] key = android.util.Base64.decode(encryptKey, Base64.NO_WRAP);
            SecretKey secretKey = new SecretKeySpec(key, "AES");
            encrypter = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decrypter = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Using the same key and IV in both directions lets decrypt undo encrypt; doFinal
            // returns each cipher to its initialized state for reuse.
            encrypter.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);
            decrypter.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
        }
    }

    @Override
    public String getProperty(String key) {
        try {
            return decrypt(super.getProperty(key));
        } catch (Exception e) {
            // A stored value that is not Base64 ciphertext under this key surfaces as an unchecked
            // exception rather than a null result.
            throw new RuntimeException("Couldn't decrypt property: " + key, e);
        }
    }

    @Override
    public synchronized Object setProperty(String key, String value) {
        try {
            return super.setProperty(key, encrypt(value));
        } catch (Exception e) {
            throw new RuntimeException("Couldn't encrypt property: " + key, e);
        }
    }

    /**
     * Synchronized because every call runs a shared Cipher through doFinal.
     */
    private synchronized String decrypt(String s) throws Exception {
        if (decrypter != null && s != null) {
            byte[] dec = Base64.decode(s, Base64.NO_WRAP);
            byte[] utf8 = decrypter.doFinal(dec);
            return new String(utf8, "UTF-8");
        }
        return s;
    }

    private synchronized String encrypt(String str) throws Exception {
        if (encrypter != null && str != null) {
            byte[] utf8 = str.getBytes("UTF-8");
            str = Base64.encodeToString(encrypter.doFinal(utf8), Base64.NO_WRAP);
        }
        return str;
    }
}
