/*
 * Null-safe check that a list holds at least one element.
 */
package com.calvemex.community.utils;

import java.util.List;

public class ListUtils {
    private ListUtils() {
    }

    public static boolean isNotEmpty(List list) {
        return list != null && list.size() > 0;
    }
}
