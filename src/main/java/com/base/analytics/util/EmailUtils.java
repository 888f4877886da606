/*
 * Checks email addresses against a regular expression and masks the local part for display.
 */
package com.base.analytics.util;

import java.util.regex.Pattern;

public final class EmailUtils {
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^([\\.a-zA-Z0-9_+-])+@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,}){1,2})$");

    public EmailUtils() {
    }

    public static boolean isValidEmail(String email) {
        return email == null ? false : EMAIL_PATTERN.matcher(email).matches();
    }

    public static String maskEmail(String emailAddr) {
        int p = emailAddr.indexOf("@");
        if (p >= 0) {
            String emailName = emailAddr.substring(0, p);
            if (emailName.length() >= 3) {
                StringBuilder buf = new StringBuilder();
                buf.append(emailName.substring(0, 2));

                for(int i = 0; i < emailName.length() - 3; ++i) {
                    buf.append("*");
                }

                buf.append(emailName.substring(emailName.length() - 1, emailName.length()));
                buf.append(emailAddr.substring(p));
                String result = buf.toString();
                return result;
            }
        }

        return emailAddr;
    }
}
