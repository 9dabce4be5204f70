/*
 * Null-safe emptiness test: a null array and a zero-length one both count as empty.
 */
package com.qualabex.common.server.util;

public class ArrayUtil {
    private ArrayUtil() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
