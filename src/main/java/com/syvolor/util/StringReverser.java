/*
 * Returns the characters in reverse order using StringBuilder.reverse, which keeps surrogate pairs
 * intact.
 */
package com.syvolor.util;

public final class StringReverser {

    public static String reverse(String str) {
        StringBuilder reversedStringBuilder = new StringBuilder(str);
        String reversedString = reversedStringBuilder.reverse().toString();
        return reversedString;
    }

}
