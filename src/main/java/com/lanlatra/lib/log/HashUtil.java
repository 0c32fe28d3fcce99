/*
 * Hashes a string's platform-default bytes with SHA-512 and returns 128 lowercase hex characters,
 * two per digest byte. Null or empty input, or a digest failure, gives null.
 */
package com.lanlatra.lib.log;

import android.text.TextUtils;

import java.security.MessageDigest;

public class HashUtil {

    public static final String sha512(String content) {
        String result = null;

        if (!TextUtils.isEmpty(content)) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-512");
                md.update(content.getBytes());
                byte[] bb = md.digest();
                StringBuffer buf = new StringBuffer();
                for (int offset = 0; offset < bb.length; offset++) {
                    // Masking maps a signed byte to 0..255, so byte -1 gives ff, not ffffffff.
                    int i = (bb[offset] & 0xff);
                    String hex = Integer.toHexString(i);
                    // Pads values below 16, so 10 becomes 0a.
                    if (hex.length() == 1) {
                        buf.append('0');
                    }
                    buf.append(hex);
                }
                result = buf.toString();
            } catch (Exception e) {
                LogUtil.error("yi", "sha 512 error.", e);
            }
        }
        return result;
    }
}
