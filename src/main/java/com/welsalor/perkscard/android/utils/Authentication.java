package com.welsalor.perkscard.android.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Authentication {

    public static String hashPassword(String password) {
        return hash(password, "SHA-512");
    }

    public static String hashUrl(String url, String hashedPassword) {
        return hash(url + hashedPassword, "SHA-1");
    }

    private static String hash(String toHash, String method) {
        String hashedString = "";
        try {
            MessageDigest digest = MessageDigest.getInstance(method); // SHA-512 or SHA-1
            digest.update(toHash.getBytes());
            byte messageDigest[] = digest.digest();
            for (int i = 0; i < messageDigest.length; i++) {
                // Negative bytes widen with sign extension, so -1 gives "ffffffff" and keeping the
                // last two characters yields "ff". Padding turns 10's "a" into "0a".
                String s = Integer.toHexString(new Byte(messageDigest[i]));
                while (s.length() < 2) {
                    s = "0" + s;
                }
                s = s.substring(s.length() - 2);
                hashedString += s;
            }

        } catch (NoSuchAlgorithmException e) {
            // When the algorithm is unavailable, an empty result is returned instead of an
            // exception.
            hashedString = "";
        }
        return hashedString;
    }

}
