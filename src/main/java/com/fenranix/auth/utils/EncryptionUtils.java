/*
 * Builds request signatures. md5VerifyCode2 joins the map into sorted key=value pairs, appends
 * SuperSDKManager.gameKey and hashes the result with md5, so initialize must have set the game key
 * first.
 */
package com.fenranix.auth.utils;

import com.fenranix.auth.SuperSDKManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class EncryptionUtils {

    /**
     * @return the MD5 of the UTF-8 bytes as lower-case hex
     */
    public static String md5(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps the leading zero, so a byte 0x0a becomes "0a". Every byte is two
                // characters, and the result is always 32 characters long.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to support MD5, so this branch is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The request's verify field: md5 of "k1=v1&k2=v2..." sorted by key, followed by the game key.
     */
    public static String md5VerifyCode2(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts keys by String.compareTo, that is by character code, so upper case comes
        // before lower case. For example, {time=5, account=a} gives "account=a&time=5" before the
        // key is added.
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Values go in raw, without URL encoding, and the input map is left unchanged.
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // The key is appended directly, with no "&" in front of it.
        return md5(sb.append(SuperSDKManager.gameKey).toString());
    }
}
