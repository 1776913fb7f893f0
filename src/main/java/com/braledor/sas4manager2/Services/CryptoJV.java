package com.braledor.sas4manager2.Services;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-CBC with a passphrase, in the OpenSSL "Salted__" form that CryptoJS reads and writes:
 * base64("Salted__" + 8-byte salt + ciphertext), key and iv from the passphrase and salt by
 * EVP_BytesToKey (MD5). The servers decrypt the "payload" of a request the same way.
 */
public class CryptoJV {

    public static String encrypt(String plain, String passphrase) {
        try {
            byte[] salt = new byte[8];
            new SecureRandom().nextBytes(salt);
            byte[][] keyIv = keyAndIv(passphrase.getBytes(StandardCharsets.UTF_8), salt);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyIv[0], "AES"), new IvParameterSpec(keyIv[1]));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[16 + encrypted.length];
            System.arraycopy("Salted__".getBytes(StandardCharsets.US_ASCII), 0, out, 0, 8);
            System.arraycopy(salt, 0, out, 8, 8);
            System.arraycopy(encrypted, 0, out, 16, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** EVP_BytesToKey with MD5 and one round: 32 bytes of key, then 16 bytes of iv. */
    static byte[][] keyAndIv(byte[] password, byte[] salt) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] derived = new byte[48];
        byte[] block = new byte[0];
        for (int filled = 0; filled < 48; filled += block.length) {
            md5.update(block);
            md5.update(password);
            md5.update(salt);
            block = md5.digest();
            System.arraycopy(block, 0, derived, filled, Math.min(block.length, 48 - filled));
        }
        byte[] key = new byte[32], iv = new byte[16];
        System.arraycopy(derived, 0, key, 0, 32);
        System.arraycopy(derived, 32, iv, 0, 16);
        return new byte[][]{key, iv};
    }
}
