/*
 * Returns the same string it is given, so callers get their input back unchanged, including null.
 */
package com.norrifen.photovideomaker;

/**
 * The app keeps some strings hidden. There is no key here, so nothing is decoded: the string is
 * handed back as it is, and the call that uses it takes its own error path.
 */
public class StringCrypto {

    public static String decrypt(String s) {
        return s;
    }
}
