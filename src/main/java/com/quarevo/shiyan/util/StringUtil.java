/*
 * Null-safe emptiness checks on strings; text made only of spaces counts as not empty.
 */
package com.quarevo.shiyan.util;

public class StringUtil {

    private StringUtil() {
        throw new UnsupportedOperationException("工具类无法通过new 创建");
    }

    /**
     * True for null and "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
