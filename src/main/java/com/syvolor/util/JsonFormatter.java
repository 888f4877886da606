/*
 * Pretty-prints a JSON string in one pass over its characters, breaking lines after opening
 * brackets and commas and before closing brackets, with one tab per nesting level. Quote tracking
 * lets brackets and commas inside string values pass through unchanged. stripWhitespace removes
 * the tabs and newlines again.
 */
package com.syvolor.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JsonFormatter {
    public static String formatJson(String jsonStr) {
        // Null or empty input returns an empty string.
        if (null == jsonStr || "".equals(jsonStr)) return "";
        StringBuilder sb = new StringBuilder();
        char last = '\0';
        boolean escaped = false;
        boolean isInQuotation = false;
        int indent = 0;
        for (int i = 0; i < jsonStr.length(); i++) {
            char current = jsonStr.charAt(i);
            switch (current) {
                case '"':
                    if (!escaped){
                        // Only an unescaped quote flips the in-string state, so \" inside a string
                        // value keeps the string open.
                        isInQuotation = isInQuotation == false;
                    }
                    sb.append(current);
                    break;
                case '{':
                case '[':
                    sb.append(current);
                    if (!isInQuotation) {
                        sb.append('\n');
                        indent++;
                        addIndentBlank(sb, indent);
                    }
                    break;
                case '}':
                case ']':
                    if (!isInQuotation) {
                        sb.append('\n');
                        indent--;
                        addIndentBlank(sb, indent);
                    }
                    sb.append(current);
                    break;
                case ',':
                    sb.append(current);
                    if (last != '\\' && !isInQuotation) {
                        sb.append('\n');
                        addIndentBlank(sb, indent);
                    }
                    break;
                default:
                    sb.append(current);
            }
            last = current;
            // A backslash escapes the next character only if it is not escaped itself. For \\" the
            // first backslash sets escaped, the second clears it, and the quote then toggles the
            // string state.
            escaped = current == '\\' && !escaped;
        }

        return sb.toString();
    }

    /**
     * 按层级追加制表符缩进
     */
    private static void addIndentBlank(StringBuilder sb, int indent) {
        for (int i = 0; i < indent; i++) {
            sb.append('\t');
        }
    }

    /**
     * Removes every tab and newline, including those inside string values, then trims whitespace
     * from both ends.
     */
    public static String stripWhitespace(String input) {
        Pattern pattern = Pattern.compile("[\t\n]");
        Matcher matcher = pattern.matcher(input);
        return matcher.replaceAll("").trim();
    }
}
