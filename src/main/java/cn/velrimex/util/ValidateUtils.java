/*
 * Checks form input; matches requires the whole string to fit, so "+8613800138000" fails.
 */
package cn.velrimex.util;

/**
 * Input checks for forms.
 */
public class ValidateUtils {

    // A domestic mobile number: 11 digits starting with 1.
    public static boolean isMobileNo(String s) {
        return s != null && s.matches("1\\d{10}");
    }
}
