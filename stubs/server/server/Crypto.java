// Stand-in for the ISP's subscriber server, written for tests and tries: reads the encrypted request payloads.
package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-CBC with a passphrase in the OpenSSL "Salted__" form that CryptoJS writes:
 * base64("Salted__" + 8-byte salt + ciphertext), key and iv by EVP_BytesToKey (MD5, one iteration).
 */
final class Crypto {

    private Crypto() {
    }

    /** The plain text of a cipher; IllegalArgumentException when it is not one made with this passphrase. */
    static String decrypt(String cipherText, String passphrase) {
        try {
            byte[] all = Base64.getMimeDecoder().decode(cipherText);
            if (all.length < 32 || !new String(all, 0, 8, StandardCharsets.US_ASCII).equals("Salted__")) {
                throw new IllegalArgumentException("not a salted cipher");
            }
            byte[] salt = Arrays.copyOfRange(all, 8, 16);
            byte[] derived = bytesToKey(passphrase.getBytes(StandardCharsets.UTF_8), salt);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(derived, 0, 32, "AES"),
                    new IvParameterSpec(derived, 32, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot decrypt the payload", e);
        }
    }

    /** EVP_BytesToKey with MD5: 32 bytes of key followed by 16 bytes of iv. */
    private static byte[] bytesToKey(byte[] password, byte[] salt) throws Exception {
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
        return derived;
    }
}
