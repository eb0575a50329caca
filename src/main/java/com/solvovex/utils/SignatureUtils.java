/*
 * Computes an HMAC-SHA1 of a string under a string key and returns it as lowercase hex. Both
 * strings are turned into bytes with the platform default charset, so the key and data must encode
 * the same way on the other side. SHA-1 gives 20 bytes, so the result is always 40 hex characters.
 */
package com.solvovex.utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Formatter;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureUtils {

    private static final String TAG = "SignatureUtils";
    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";

    private static String toHexString(byte[] bytes) {
        Formatter formatter = new Formatter();

        for (byte b : bytes) {
            // For a byte argument, %02x prints the unsigned value, so -1 becomes "ff" and every
            // byte gives exactly two characters.
            formatter.format("%02x", b);
        }

        return formatter.toString();
    }

    public static String calculateRFC2104HMAC(String data, String key)
            throws SignatureException, NoSuchAlgorithmException,
            InvalidKeyException {
        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(),
                HMAC_SHA1_ALGORITHM);
        Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
        mac.init(signingKey);
        return toHexString(mac.doFinal(data.getBytes()));
    }


    /**
     * Only delegates, but its throws clause widens the checked exceptions to Exception.
     */
    public static String calculateSignature(final String query,
                                            final String secretKey) throws Exception {
        return calculateRFC2104HMAC(query, secretKey);
    }
}
