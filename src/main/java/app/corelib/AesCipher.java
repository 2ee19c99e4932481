/*
 * Encrypts and decrypts byte arrays with AES in CBC mode, using the padding scheme the caller
 * names. Both directions derive the key through buildKey and use the IV string's bytes directly,
 * so a round trip needs the same key, iv and type strings, and any failure reaches the caller
 * unchanged through rethrow.
 */
package app.corelib;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public static byte[] decrypt(final byte[] target, String key, String iv, String type) {
        try {
            SecretKeySpec secretKeySpec = buildKey(key);
            // type completes the transformation; for example, "PKCS5Padding" gives
            // "AES/CBC/PKCS5Padding", and an unknown name throws here.
            Cipher cipher = Cipher.getInstance("AES/CBC/" + type);
            // AES takes a 16-byte IV, so iv must encode to exactly 16 bytes or init throws.
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv.getBytes()));
            return cipher.doFinal(target);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public static byte[] encrypt(final byte[] target, String key, String iv, String type) {
        try {
            SecretKeySpec secretKeySpec = buildKey(key);
            Cipher cipher = Cipher.getInstance("AES/CBC/" + type);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(iv.getBytes()));
            return cipher.doFinal(target);
        } catch (Throwable th) {
            throw rethrow(th);
        }

    }

    // Pads the key with '0' characters, or truncates it, to 32 characters.
    public static SecretKeySpec buildKey(String key) throws UnsupportedEncodingException {
        StringBuilder paddedKey = new StringBuilder(32);
        if (key == null) {
            key = "";
        }
        // For example, "abc" is appended once and then followed by 29 '0's to reach 32, a null key
        // yields 32 '0's, and a 40-character key is appended once and then cut below.
        do {
            paddedKey.append(key);
            key = "0";
        } while (paddedKey.length() < 32);
        if (paddedKey.length() > 32) {
            paddedKey.setLength(32);
        }
        byte[] bytes = paddedKey.toString().getBytes("UTF-8");
        return new SecretKeySpec(bytes, "AES");
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the erased T is unchecked, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw rethrow(th).
        throw (T) thrown;
    }
}
