/*
 * Derives cache keys that are equal for equal paths across runs and always 32 characters long.
 */
package cn.valnevel.saas.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 由图片路径得到稳定的缓存key: UTF-8 字节的 MD5，小写十六进制
 */
public class KeyEncoder {

    public static String encode(String path) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(path.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps the leading zero, so byte 0x0a gives "0a" and each of the 16 digest
                // bytes gives exactly two characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
