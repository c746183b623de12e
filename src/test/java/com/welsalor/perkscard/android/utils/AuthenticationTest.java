/*
 * Pins both hash helpers to lowercase hex output: hashPassword gives 128 digits (a 64-byte digest)
 * and hashUrl gives 40 digits (20 bytes), even when both of its parts are empty.
 */
package com.welsalor.perkscard.android.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AuthenticationTest {

    @Test
    public void hashesAreHexDigests() {
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
                + "2193c2ae364cd3106e83601a38741f1054d6c0e5b2479ec02d57eebb0494263c", Authentication.hashPassword("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Authentication.hashUrl("a", "bc"));
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", Authentication.hashUrl("", ""));
    }
}
