/*
 * Stateless static helpers for images: a SHA-512 hex digest of a string, and an image URL
 * rewritten to carry resize parameters before its file extension.
 */
package com.lanlatra.galaxy.discount.util;

import android.text.TextUtils;

import com.lanlatra.lib.log.LogUtil;

import java.security.MessageDigest;

public class ImageUtils {

    /**
     * Hashes the text's bytes in the platform default charset and returns 128 lowercase hex
     * characters. It returns null for null or empty text, or when the digest fails (the failure is
     * logged).
     */
    public static final String sha512Hex(String text) {
        if (TextUtils.isEmpty(text)) return null;
        MessageDigest messageDigest;
        String encodeStr = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-512");
            messageDigest.update(text.getBytes());
            encodeStr = byte2hex(messageDigest.digest());
        } catch (Exception e) {
            LogUtil.e("yi", "sha 512 error.", e);
        }
        return encodeStr;
    }

    private static String byte2hex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        String temp = null;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps a negative byte into 0–255. A one-digit result such as "a"
            // gets a leading "0" so every byte takes two characters.
            temp = Integer.toHexString(0xFF & bytes[i]);
            if (temp.length() == 1) {
                sb.append("0");
            }
            sb.append(temp);
        }
        return sb.toString();
    }

    /**
     * 获取缩小尺寸后的图片地址。
     * <p>
     * url：对应的原始图片地址。
     * w：lower image width
     * h：lower image height
     * p：要保留的质量。
     */
    public static String buildResizedUrl(String url, int w, int h, int p) {
        final StringBuilder result = new StringBuilder();
        int separatorIndex = url.indexOf('?');
        int pathEnd = separatorIndex > 0 ? separatorIndex : url.length();
        int extensionIndex = url.lastIndexOf('.', pathEnd - 1);
        // A dot at or before the path's last slash belongs to a directory, so no extension is
        // appended.
        if (extensionIndex <= url.lastIndexOf('/', pathEnd - 1)) {
            extensionIndex = -1;
        }
        if (separatorIndex > 0) {
            result.append(url.substring(0, separatorIndex));
        } else {
            result.append(url);
        }
        result.append('@').append(w).append("w_").append(h)
                .append("h_1e_1c_0i_0o_").append(p).append("q_0r");
        if (extensionIndex > 0) {
            if (separatorIndex > 0) {
                result.append(url.substring(extensionIndex, separatorIndex));
            } else {
                result.append(url.substring(extensionIndex));
            }
        }
        return result.toString();
    }

}
