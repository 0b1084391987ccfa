package com.ixderia.sgsdkproject.sgtool;

import java.security.MessageDigest;
import java.util.Map;

/**
 * MD5 helpers; also builds the request signature.
 */
public class MD5Utils {

    /** Lower-case hex MD5 of the UTF-8 bytes of str. */
    public static String getMD5String(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signature: MD5 of "k1=v1&k2=v2&..." in the map's iteration order, null values as "". */
    public static String getMD5String(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return getMD5String(sb.toString());
    }
}
