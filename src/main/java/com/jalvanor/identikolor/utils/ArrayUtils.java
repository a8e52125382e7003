/*
 * Linear search matching by identity or equals; a null value finds a null element.
 */
package com.jalvanor.identikolor.utils;

public class ArrayUtils {
    public static <T> boolean contains(T[] array, final T v) {
        for (final T e : array)
            if (e == v || v != null && v.equals(e))
                return true;

        return false;
    }
}
