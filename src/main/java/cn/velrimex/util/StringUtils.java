/*
 * Null-tolerant string predicates. The negated and aliased forms each call one base check, so a
 * change to isEmpty, isBlank or isEqual carries through to them.
 */
package cn.velrimex.util;

/**
 * Null-safe string checks used across the app.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    // Whitespace-only text counts as blank.
    public static boolean isBlank(String s) {
        // trim drops leading and trailing characters up to U+0020, so " \t" is blank while "a " is
        // not.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /**
     * Same result as isNotBlank: null, "" and "  " all give false.
     */
    public static boolean hasText(String s) {
        return isNotBlank(s);
    }

    // Exact, case-sensitive comparison; two nulls are equal.
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equals(String a, String b) {
        return isEqual(a, b);
    }

    /**
     * False when either argument is null; an empty search string in a non-null text gives true.
     */
    public static boolean contains(String str, String search) {
        return str != null && search != null && str.contains(search);
    }

    // Names in the interface configuration are compared without regard to case.
    public static boolean nameEquals(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
