package com.android.dazhihui.util;

import java.security.SecureRandom;

/**
 * The check code of the login screens (and a nonce for signed requests): four random digits.
 */
public final class CaptchaGenerator {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Four random digits, such as "0372". */
    public static String generate() {
        StringBuilder code = new StringBuilder(4);
        for (int i = 0; i < 4; i++) {
            code.append(RANDOM.nextInt(10));
        }
        return code.toString();
    }
}
