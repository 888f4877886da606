package com.syvolor.util;

public final class StringReverser {

    public static String reverse2(String str) {
        StringBuilder reversedStringBuilder = new StringBuilder(str);
        String reversedString = reversedStringBuilder.reverse().toString();
        return reversedString;
    }

}
