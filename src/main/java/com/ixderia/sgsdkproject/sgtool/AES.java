package com.ixderia.sgsdkproject.sgtool;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES {

    /**
     * Decrypts raw AES/ECB/PKCS5Padding bytes; the key is zero-padded (or cut) to 16, 24 or 32 bytes.
     * Returns the UTF-8 plain text.
     */
    public static String decrypt(byte[] data, byte[] key) throws Exception {
        int size = key.length <= 16 ? 16 : (key.length <= 24 ? 24 : 32);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, size), "AES"));
        return new String(cipher.doFinal(data), "UTF-8");
    }
}
