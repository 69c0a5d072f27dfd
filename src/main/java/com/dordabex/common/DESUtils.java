/*
 * Encrypts a UTF-8 string with single DES in ECB mode with PKCS5 padding and returns the
 * ciphertext as a single Base64 line with no line breaks.
 */
package com.dordabex.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密（密码提交前使用）
 */
public class DESUtils {

    /**
     * DES/ECB/PKCS5Padding，密钥取 key 的前 8 字节，结果为 Base64
     */
    public static String encrypt(String key, String data) {
        try {
            // DESKeySpec reads only the first 8 bytes of the UTF-8 key. A key shorter than 8 bytes
            // raises InvalidKeyException, which the catch turns into IllegalStateException.
            DESKeySpec keySpec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] bytes = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
